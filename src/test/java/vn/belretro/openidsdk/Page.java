package vn.belretro.openidsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import vn.belretro.openidsdk.activity.WebViewAtivity;

/**
 * Plays the login page's part, which a WebView under Robolectric does not load, against the
 * sign-in service stand-in (stubs/SignInService).
 */
public final class Page {
    /** Opens the WebViewAtivity that host started, or gives null when it started none. */
    public static WebViewAtivity open(Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(WebViewAtivity.class, intent).create().get();
    }

    public static WebView webView(WebViewAtivity page) {
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Sends the page's form with username, as a browser would, and gives the redirect. */
    public static String submit(WebViewAtivity page, String username) throws IOException {
        URL url = new URL(shadowOf(webView(page)).getLastLoadedUrl() + "&username=" + URLEncoder.encode(username, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection.getHeaderField("Location");
    }

    /** Hands url to the page's WebViewClient, then gives the page's result back to the host. */
    public static void follow(Activity host, WebViewAtivity page, String url) {
        WebView webView = webView(page);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        shadowOf(host).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** Signs username in on the page that host started; false when it started none. */
    public static boolean signIn(Activity host, String username) throws IOException {
        WebViewAtivity page = open(host);
        if (page == null) {
            return false;
        }
        follow(host, page, submit(page, username));
        return true;
    }

    /** Runs the main looper, where Volley answers, until done or ten seconds have passed. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

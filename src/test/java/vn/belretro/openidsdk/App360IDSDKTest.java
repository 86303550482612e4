/*
 * Exercises the SDK under Robolectric. setUp starts the HTTPS sign-in service once per JVM and
 * builds a Host activity that passes results to a new, initialized SDK. Tests call login with a
 * Result listener, and Page plays the login page. Page.await then idles the main looper until a
 * callback arrives, and Session is read or written directly to set or check the stored token.
 */
package vn.belretro.openidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.SignInService;
import vn.belretro.openidsdk.activity.WebViewAtivity;
import vn.belretro.openidsdk.entity.App360User;
import vn.belretro.openidsdk.session.Session;

@RunWith(RobolectricTestRunner.class)
public class App360IDSDKTest {
    private static final String PAGE = "https://id.openid-service.example/";
    private Host host;
    private App360IDSDK sdk;
    /**
     * Replaced with a new Result before a wait that tests for a non-null field, so a value left by
     * an earlier step cannot end the wait early.
     */
    private Result result = new Result();

    /** A host app's activity: it passes its onActivityResult to the SDK's. */
    public static class Host extends Activity {
        App360IDSDK sdk;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    static class Result implements App360IDSDK.App360IDSDKListener {
        App360User user;
        String error;

        public void onSuccess(App360User user) {
            this.user = user;
        }

        public void onFail(App360IdSdkError error) {
            this.error = error.getErrorCode();
        }
    }

    @Before
    public void setUp() throws Exception {
        SignInService.start();
        host = Robolectric.buildActivity(Host.class).setup().get();
        // The host passes results to this same object, so the page's answer reaches the SDK that
        // started the login.
        host.sdk = sdk = new App360IDSDK(host);
        sdk.initialize("app-1", "secret");
    }

    /**
     * Returns null when the login fails. The assert fails when no page was started, as when a
     * stored token let the SDK skip it.
     */
    private App360User signIn(String username) throws Exception {
        sdk.login("openid", true, result);
        assertTrue(Page.signIn(host, username));
        Page.await(() -> result.user != null || result.error != null);
        return result.user;
    }

    @Test
    public void initializeReadsRedirectUriFromAssetsIntoThePageUrl() {
        assertEquals(BuildConfig.SDKVERSION, sdk.getSDKVersion());
        sdk.login("openid", true, result);
        // The expected query order is scope, then response_type=token, then the redirect URI read
        // from the assets file and percent-encoded (":" as %3A, "/" as %2F), then client_id from
        // initialize.
        assertEquals(PAGE + "auth?scope=openid&response_type=token&redirect_uri="
                + "https%3A%2F%2Fhost-app.example%2Fcallback&client_id=app-1",
                shadowOf(Page.webView(Page.open(host))).getLastLoadedUrl());
    }

    @Test
    public void loginWithoutUiAndNoTokenFailsWith101() {
        // Checked without await: with the second argument false and no stored token, onFail with
        // 101 is expected before login returns, and no page is started.
        sdk.login("openid", false, result);
        assertEquals("101", result.error);
        assertNull(Page.open(host));
    }

    @Test
    public void sessionKeepsGivesBackAndClearsTheToken() {
        Session.saveAccessToken(host, "token-1");
        assertEquals("token-1", Session.getActiveSession(host).getAccessToken());
        Session.clear(host);
        assertNull(Session.getActiveSession(host));
    }

    @Test
    public void loginThroughThePageGivesTheUserAndStoresTheToken() throws Exception {
        App360User user = signIn("lan");
        assertEquals("lan", user.getName());
        assertEquals("lan@openid-service.example", user.getEmail());
        String token = Session.getActiveSession(host).getAccessToken();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains(token));
        }
    }

    @Test
    public void storedTokenGivesTheUser_unknownTokenStartsTheLoginOver() throws Exception {
        String id = signIn("minh").getId();
        result = new Result();
        // With the token stored, this login is expected to fetch the same user without starting a
        // page.
        sdk.login("openid", true, result);
        Page.await(() -> result.user != null);
        assertEquals(id, result.user.getId());
        assertNull(Page.open(host));

        Session.saveAccessToken(host, "never-issued");
        sdk.login("openid", true, result);
        // The unknown token is expected to be dropped and a page started. peek leaves the intent
        // in place, so Page.open below can still take it.
        Page.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertNull(Session.getActiveSession(host));
        assertNotNull(Page.open(host));
    }

    @Test
    public void errorLinkGivesItsCode_closeLinkAndRedirectWithoutTokenGiveCancel() throws Exception {
        sdk.login("openid", true, result);
        WebViewAtivity page = Page.open(host);
        // An empty username makes the service redirect to its error page, whose error value,
        // invalid_request, is the expected code.
        Page.follow(host, page, Page.submit(page, ""));
        assertEquals("invalid_request", result.error);

        // result is not renewed, so this check relies on onFail replacing the earlier
        // invalid_request with CANCEL.
        sdk.login("openid", true, result);
        Page.follow(host, Page.open(host), "app360://openid?action=close");
        assertEquals("CANCEL", result.error);

        result = new Result();
        sdk.login("openid", true, result);
        // A callback redirect that carries an error but no access_token is expected to give
        // CANCEL, not that error.
        Page.follow(host, Page.open(host), "https://host-app.example/callback#error=access_denied");
        assertEquals("CANCEL", result.error);
    }

    @Test
    public void logoutClearsTheTokenAndCookies() {
        Session.saveAccessToken(host, "token-1");
        CookieManager.getInstance().setCookie(PAGE, "sid=1");
        sdk.logout();
        assertNull(CookieManager.getInstance().getCookie(PAGE));
        sdk.login("openid", true, result);
        assertNotNull(Page.open(host));
    }

    @Test
    public void onDestroyCancelsThePendingProfileRequest() throws Exception {
        signIn("lan");
        Result pending = new Result();
        sdk.login("openid", true, pending);
        // The first signIn stored a token, so this login waits on a profile request that onDestroy
        // must cancel. The second SDK's login and await give that request time to answer if it had
        // survived.
        sdk.onDestroy();
        App360IDSDK other = new App360IDSDK(host);
        other.initialize("app-1", "secret");
        result = new Result();
        other.login("openid", true, result);
        Page.await(() -> result.user != null);
        assertNull(pending.user);
    }
}

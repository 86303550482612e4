/*
 * Shows the login page in a full-screen WebView and finishes with a result that App360IDSDK reads.
 * start puts the page URL, two social-login URLs and the redirect URI into intent extras, and
 * onCreate reads them back and gives them to WorkWebViewClient as prefixes to watch. onHandleUrl
 * sorts each matched URL: a redirect carrying access_token is saved to Session and returned with
 * ACTK_RESULT_CODE, and a URL with the error marker returns ERROR_RESULT_CODE. The close URL, an
 * empty token or an empty error code returns RESULT_CANCELED.
 */
package vn.belretro.openidsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import vn.belretro.openidsdk.session.Session;
import vn.belretro.openidsdk.util.DebugLog;

public class WebViewAtivity extends Activity implements WorkWebViewClient.MWorkWebViewInterface {
	private static final String CLOSE_WEBVIEW_URL = "app360://openid?action=close";
	/**
	 * App360IDSDK tells results apart by these values, so each must stay distinct from the others
	 * and from RESULT_CANCELED.
	 */
	public static final int LOGIN_FACEBOOK_RESULT_CODE = 7798 - 14;
	public static final int LOGIN_GOOGLE_RESULT_CODE = 7798 - 13;
	public static final int LOGIN_REQUEST_CODE = 7798 - 21;
	public static final int ERROR_RESULT_CODE = 7798 - 11;
	public static final int ACTK_RESULT_CODE = 7798 - 12;
	public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
	public static final String ERROR = "ERROR";
	private static final String LOADPAGE = "LOADPAGE";
	private static final String LOGINFBURL = "LOGINFBURL";
	private static final String LOGINGGURL = "LOGINGGURL";
	private static final String REDIRECTURI = "REDIRECTURI";
	private String loginFBUrl;
	private String loginGGUrl;
	private String redirectUri;
	private String url;
	/**
	 * Marker shared with WorkWebViewClient: any URL containing it is an error page, and the text
	 * after it up to the next & is the error code.
	 */
	private String error_format = "errors?error=";

	public static void start(Activity activity, String loginPage,
			String loginFacebookUrl, String loginGGUrl, String redirectUri) {
		Intent intent = new Intent(activity, WebViewAtivity.class);
		intent.putExtra(LOADPAGE, loginPage);
		intent.putExtra(LOGINFBURL, loginFacebookUrl);
		intent.putExtra(LOGINGGURL, loginGGUrl);
		intent.putExtra(REDIRECTURI, redirectUri);
		activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WebView webView = new WebView(this);
		this.setContentView(webView);
		// Must run before loadUrl, because it is what fills the url field from the intent.
		String[] handleUrls = getHandleUrlsArgument();
		WorkWebViewClient workWebViewClient = new WorkWebViewClient(
				handleUrls, error_format, this);
		webView.setWebViewClient(workWebViewClient);
		// The login page is loaded with JavaScript turned on.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	/**
	 * Also fills url, loginFBUrl, loginGGUrl and redirectUri as a side effect, and returns the
	 * prefixes in the order social, social, redirect, close.
	 */
	private String[] getHandleUrlsArgument() {
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra(LOADPAGE);
			loginFBUrl = intent.getStringExtra(LOGINFBURL);
			loginGGUrl = intent.getStringExtra(LOGINGGURL);
			redirectUri = intent.getStringExtra(REDIRECTURI);
			return new String[] { loginFBUrl, loginGGUrl,
					redirectUri, CLOSE_WEBVIEW_URL };
		}
		return null;
	}

	@Override
	public void onPageStart(String url) {

	}

	/**
	 * Checks run in a fixed order: exact social URLs, then the redirect prefix, then the error
	 * marker, then the close URL. A redirect URL that also holds the marker is taken as a token.
	 * redirectUri must be non-empty because startsWith("") matches every URL.
	 */
	@Override
	public void onHandleUrl(String url) {
		DebugLog.d("url " + url);
		if (url.equals(loginFBUrl)) {
			loginFacebook();
		} else if (url.equals(loginGGUrl)) {
			loginGoogle();
		} else if (!TextUtils.isEmpty(redirectUri) && url.startsWith(redirectUri)) {
			catchAccessToken(url);
		} else if (url.contains(error_format)) {
			catchError(url);
		} else if (url.startsWith(CLOSE_WEBVIEW_URL)) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	private void catchError(String url) {
		int index = url.indexOf(error_format);
		String error = url.substring(index + error_format.length(),
				url.length());
		if (error.contains("&")) {
			error = error.substring(0, error.indexOf("&"));
		}
		DebugLog.d("error " + error);
		if (!TextUtils.isEmpty(error)) {
			Intent intent = new Intent();
			intent.putExtra(ERROR, error);
			setResult(ERROR_RESULT_CODE, intent);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * For redirect#access_token=T1&expires_in=3600 the token is T1. With no access_token= in the
	 * URL the token is empty and the result is RESULT_CANCELED.
	 */
	private void catchAccessToken(String url) {
		String accesstokenString = "access_token=";
		int index = url.indexOf(accesstokenString);
		String accesstoken = index < 0 ? "" : url.substring(
				index + accesstokenString.length(), url.length());
		if (accesstoken.contains("&")) {
			accesstoken = accesstoken.substring(0, accesstoken.indexOf("&"));
		}
		DebugLog.d("accesstoken received");
		Session.saveAccessToken(this, accesstoken);
		if (!TextUtils.isEmpty(accesstoken)) {
			Intent intent = new Intent();
			intent.putExtra(ACCESS_TOKEN, accesstoken);
			setResult(ACTK_RESULT_CODE, intent);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	private void loginFacebook() {
		closeActivity(LOGIN_FACEBOOK_RESULT_CODE);
	}

	/**
	 * Finishes with only a result code and no data intent, so App360IDSDK gets no extras for these
	 * codes.
	 */
	private void closeActivity(int resultCode) {
		setResult(resultCode);
		finish();
	}

	private void loginGoogle() {
		closeActivity(LOGIN_GOOGLE_RESULT_CODE);
	}

	@Override
	public void onReceivedError(int errorCode, String description,
			String failingUrl) {

	}
}

/*
 * Runs a browser-based token login for a host Activity. initialize reads the redirect URI from a
 * properties file. login then either reuses a stored Session token or opens WebViewAtivity with an
 * authorization URL that asks for response_type=token. The host must forward its onActivityResult
 * here so the returned token or error reaches the listener. getUserInfo turns a token into an
 * App360User through a UserRequest; on an invalid_token failure it clears the session and calls
 * login again with the saved scope, UI flag and listener.
 */
package vn.belretro.openidsdk;

import android.app.Activity;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import vn.belretro.openidsdk.activity.WebViewAtivity;
import vn.belretro.openidsdk.entity.App360User;
import vn.belretro.openidsdk.request.ApiManager;
import vn.belretro.openidsdk.request.BaseRequest;
import vn.belretro.openidsdk.request.RequestError;
import vn.belretro.openidsdk.request.UserRequest;
import vn.belretro.openidsdk.session.Session;
import vn.belretro.openidsdk.util.CookieUtil;
import vn.belretro.openidsdk.util.DebugLog;

public class App360IDSDK implements SDKInterface {
	private final ApiManager apiMng;
	private static final String PROPERTY_FILE = "app360.properties";
	/**
	 * Format string with one %s for the scope; login appends redirect_uri and client_id after
	 * formatting it.
	 */
	private static final String SOURCE_URL = BuildConfig.URL_LOGIN_SOURCE
			+ "auth?scope=%s&response_type=token";
	/**
	 * Held weakly so the SDK does not keep the host Activity alive; login, logout and
	 * loadProperties check get() before using it.
	 */
	private WeakReference<Activity> reference;
	private String redirect_uri;
	/**
	 * scope, shouldDisplayUI and the listener are stored by login so the invalid_token retry in
	 * getUserInfo can repeat login with the same arguments.
	 */
	private String scope;
	private boolean shouldDisplayUI;
	private App360IDSDKListener app360IDSDKListener;
	private String client_id;
	private String appSecret;

	public interface App360IDSDKListener {
		public void onSuccess(App360User id);

		public void onFail(App360IdSdkError error);
	}

	public App360IDSDK(Activity activity) {
		this.reference = new WeakReference<Activity>(activity);
		apiMng = new ApiManager();
	}

	/**
	 * Must run before login, which encodes redirect_uri and appends client_id, both set here; the
	 * redirect URI comes from the properties file, not from the arguments.
	 */
	public void initialize(String appId, String appSecret) {
		client_id = appId;
		this.appSecret = appSecret;
		redirect_uri = loadProperties();
	}

	/**
	 * Returns the REDIRECT_URI entry of app360.properties, or null when the Activity has already
	 * been collected.
	 */
	private String loadProperties() {
		if (reference.get() != null) {
			App360PropertyProvider pp = new App360PropertyProvider(
					reference.get());
			String result = pp.load(PROPERTY_FILE).getProperty(
					App360IdProperty.REDIRECT_URI);
			DebugLog.d("result " + result);
			return result;
		}
		return null;
	}

	@Override
	public String getSDKVersion() {
		return BuildConfig.SDKVERSION;
	}

	/**
	 * For scope "profile" the page is SOURCE_URL with scope=profile, then &redirect_uri=<encoded
	 * uri>&client_id=<id>. A stored Session skips the page and goes straight to getUserInfo. With
	 * no session, shouldDisplayUI opens the web login; otherwise the listener gets error code
	 * "101".
	 */
	public void login(String scope, boolean shouldDisplayUI,
			App360IDSDKListener app360IDSDKListener) {
		this.scope = scope;
		this.shouldDisplayUI = shouldDisplayUI;
		this.app360IDSDKListener = app360IDSDKListener;
		String redirect_uri_encode = "";
		// Encoded so the redirect URI stays a single query parameter value; on an encoding
		// exception it stays empty.
		try {
			redirect_uri_encode = URLEncoder.encode(redirect_uri, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String loadPage = String.format(SOURCE_URL, scope)
				+ "&redirect_uri="
				+ redirect_uri_encode + "&client_id=" + client_id;
		if (reference != null && reference.get() != null) {
			Session session = Session.getActiveSession(reference.get());
			if (session != null) {
				getUserInfo(session.getAccessToken());
			} else {
				if (shouldDisplayUI) {
					// The two empty strings leave the social-login URLs unset, so
					// WorkWebViewClient skips them when matching prefixes.
					WebViewAtivity.start(reference.get(),loadPage, "", "", redirect_uri);
				} else {
					if (app360IDSDKListener != null) {
						app360IDSDKListener.onFail(new App360IdSdkError("101"));
					}
				}
			}
		}

	}

	/**
	 * Removes the stored token and the WebView cookies, so the next login has no session and shows
	 * the page again.
	 */
	public void logout() {
		if (reference.get() != null) {
			Session.clear(reference.get());
			CookieUtil.clearCookies(reference.get());
		}
	}

	/**
	 * Only results for LOGIN_REQUEST_CODE are read. The token and the two social-login codes
	 * return true; error and cancel results reach the listener but return false.
	 */
	public boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == WebViewAtivity.LOGIN_REQUEST_CODE) {
			if (resultCode == WebViewAtivity.LOGIN_FACEBOOK_RESULT_CODE) {
				loginFacebook(data);
				return true;
			} else if (resultCode == WebViewAtivity.LOGIN_GOOGLE_RESULT_CODE) {
				loginGoogle();
				return true;
			} else if (resultCode == WebViewAtivity.ACTK_RESULT_CODE) {
				// WebViewAtivity has already saved this token to Session before returning it.
				String actk = data
						.getStringExtra(WebViewAtivity.ACCESS_TOKEN);
				getUserInfo(actk);
				return true;
			} else if (resultCode == WebViewAtivity.ERROR_RESULT_CODE) {
				String errorCode = data.getStringExtra(WebViewAtivity.ERROR);
				if (app360IDSDKListener != null) {
					app360IDSDKListener.onFail(new App360IdSdkError(errorCode));
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				if (app360IDSDKListener != null) {
					app360IDSDKListener.onFail(new App360IdSdkError("CANCEL"));
				}
			}
		}
		return false;
	}

	private void getUserInfo(String actk) {
		UserRequest request = new UserRequest(actk, apiMng, App360User.class);
		request.execute(new BaseRequest.RequestListener<App360User>() {

			@Override
			public void onSuccess(App360User resultObj) {
				if (app360IDSDKListener != null) {
					app360IDSDKListener.onSuccess(resultObj);
				}
			}

			@Override
			public void onFail(RequestError requestError) {
				// an expired token is dropped and the login is started again
				if (requestError.getHttpStatusCode().equals(
						"invalid_token")) {
					Session.clear(reference.get());
					login(scope,
							shouldDisplayUI, app360IDSDKListener);
				} else {
					// Any failure other than invalid_token reaches the caller as CANCEL, not as
					// the request's own error.
					if (app360IDSDKListener != null) {
						app360IDSDKListener.onFail(new App360IdSdkError(
								"CANCEL"));
					}
				}
			}

			@Override
			public void onStart() {

			}
		});

	}

	private void loginGoogle() {

	}

	private void loginFacebook(Intent data) {

	}

	/**
	 * Releases the ApiManager and drops the listener, so later request callbacks reach no one.
	 */
	public void onDestroy() {
		apiMng.destroy();
		app360IDSDKListener = null;
	}
}

/*
 * Watches navigations and resource loads for URLs the hosting screen cares about and reports them
 * through MWorkWebViewInterface. A URL containing error_format is always reported and its
 * navigation is stopped. Other URLs are matched by prefix against handleUrls and reported, while
 * loading is left to the superclass. Page starts and load errors are passed to the interface
 * unchanged.
 */
package vn.belretro.openidsdk.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vn.belretro.openidsdk.util.DebugLog;

public class WorkWebViewClient extends WebViewClient {

	public interface MWorkWebViewInterface {
		public void onPageStart(String url);
		public void onReceivedError(int errorCode, String description,
				String failingUrl);
		public void onHandleUrl(String url);
	}

	private MWorkWebViewInterface mWorkWebViewInterface;
	private String[] handleUrls;
	private String error_format;

	public WorkWebViewClient(String[] handleUrls, String error_format,
			MWorkWebViewInterface workWebViewInterface) {
		this.handleUrls = handleUrls;
		this.error_format = error_format;
		this.mWorkWebViewInterface = workWebViewInterface;
	}

	private boolean contain(String[] handleUrls, String url) {
		for (int i = 0; i < handleUrls.length; i++) {
			String handleUrl = handleUrls[i];
			if (handleUrl == null || handleUrl.length() == 0) {
				continue;
			}
			if (url.startsWith(handleUrl)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		DebugLog.d(url);
		if (url.contains(error_format)) {
			if (mWorkWebViewInterface != null) {
				mWorkWebViewInterface.onHandleUrl(url);
			}
			return true;
		}
		// A prefix match is reported, but whether the page loads is still left to the superclass;
		// WebViewAtivity finishes itself for most matches.
		if (contain(handleUrls, url)) {
			if (mWorkWebViewInterface != null) {
				mWorkWebViewInterface.onHandleUrl(url);
			}
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		DebugLog.d(url);
		super.onPageStarted(view, url, favicon);
		if (mWorkWebViewInterface != null) {
			mWorkWebViewInterface.onPageStart(url);
		}

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		DebugLog.d(url);
		super.onPageFinished(view, url);
	}

	/**
	 * Sub-resource loads are checked too, so a redirect URI that is fetched as a resource is still
	 * caught; matched resources skip the superclass call.
	 */
	@Override
	public void onLoadResource(WebView view, String url) {
		DebugLog.d(url);
		if (contain(handleUrls, url)) {
			if (mWorkWebViewInterface != null) {
				mWorkWebViewInterface.onHandleUrl(url);
			}
		} else {
			super.onLoadResource(view, url);
		}

	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		DebugLog.d(description);
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (mWorkWebViewInterface != null) {
			mWorkWebViewInterface.onReceivedError(errorCode, description,
					failingUrl);
		}
	}

}

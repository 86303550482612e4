/*
 * Stores itself in a static field in onCreate and owns one Volley request queue. The queue is
 * created lazily on the first add, and requests can later be cancelled by their string tag.
 */
package vn.belretro.openidsdk;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class SDKApplication extends Application {
	private static SDKApplication instance;
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Null until onCreate has run, or when the app's Application is not this class.
	 */
	public static SDKApplication getInstance() {
		return instance;
	}

	public void addToRequestQueue(Request request, String tag) {
		request.setTag(tag);
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		requestQueue.add(request);
	}

	/**
	 * Cancels every request whose tag equals tag; RequestQueue.cancelAll(Object) would compare
	 * the tags by identity.
	 */
	public void cancelPendingRequests(final String tag) {
		if (requestQueue != null) {
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return tag.equals(request.getTag());
				}
			});
		}
	}
}

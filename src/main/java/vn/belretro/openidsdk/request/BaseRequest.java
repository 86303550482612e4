/*
 * Sets out the common flow for a typed HTTP call. A subclass supplies the URL, method and form
 * parameters, and execute builds a Volley string request and queues it through the ApiManager. A
 * reply body is either failed by responseErrorHandled or parsed with Gson into the target class.
 * Each outcome reaches the listener as onSuccess or as onFail with a code string, and onStart
 * fires before the request is queued. The listener field is shared by execute and the callbacks,
 * so calling execute again replaces it for any reply still pending.
 */
package vn.belretro.openidsdk.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Map;

import org.json.JSONException;

public abstract class BaseRequest<T> {
    private Class<T> classType;
    private ApiManager apiManager;

    private String appId;
    private String appSecret;

    protected RequestListener<T> requestListener;

    public interface RequestListener<T> {
        void onStart();
        void onSuccess(T responses);
        void onFail(RequestError error);
    }

    /**
     * classType must be the concrete class that Gson should build, and apiManager must not be null
     * because execute queues through it.
     */
    public BaseRequest(Class<T> classType, ApiManager apiManager) {
        this.classType = classType;
        this.apiManager = apiManager;
    }

    public void execute(final RequestListener<T> requestListener) {
        this.requestListener = requestListener;
        if(requestListener != null) {
            requestListener.onStart();
        }
        StringRequest request = new StringRequest(getMethod(), getUrlRequest(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    handleResponse(response);
                } catch (JSONException | JsonParseException e) {
                    // JsonParseException covers malformed JSON thrown by Gson. It is reported as
                    // JSON_ERROR, which is distinct from RESPONSE_ERROR for empty bodies or bodies
                    // that parse to null.
                    e.printStackTrace();
                    //Json error
                    if(requestListener != null)
                        requestListener.onFail(new RequestError("JSON_ERROR"));
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorResponse(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley encodes this map as the form body for methods that carry one, and a null
                // map means no body is sent.
                return getParam();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A null map from getHeader keeps Volley's default headers, while any returned map
                // replaces them entirely instead of merging with them.
                Map<String, String> header = getHeader();
                if(header == null)
                    return super.getHeaders();
                else
                    return header;
            }
        };

        apiManager.add(request);
    }

    public Map<String, String> getHeader() {
        return null;
    }

    /**
     * Turns a failure into a code. Connection-level errors, and failures with no response such as
     * timeouts, give NETWORK_ERROR. Other failures give the HTTP status as text, so a 401 reply
     * gives "401".
     */
    private void handleErrorResponse(VolleyError error) {
        if(isNetworkError(error)) {
            //Error interner
            if(requestListener != null)
                requestListener.onFail(new RequestError("NETWORK_ERROR"));
        }else{
            //Other Error return from server
            if(requestListener != null) {
                // Errors such as timeouts carry no server response
                if(error.networkResponse == null)
                    requestListener.onFail(new RequestError("NETWORK_ERROR"));
                else
                    requestListener.onFail(new RequestError(String.valueOf(error.networkResponse.statusCode)));
            }
        }
    }

    /**
     * Volley's NoConnectionError is a subclass of NetworkError, so it is also reported as a
     * network error.
     */
    private boolean isNetworkError(VolleyError error) {
        if (error instanceof NetworkError) {
            return true;
        }
        return false;
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a null or empty body fails with RESPONSE_ERROR
     * before any parsing.
     */
    private void handleResponse(String response) throws JSONException {
        if(!TextUtils.isEmpty(response)) {
            parseResponse(response);
        }else{
            //Response error
            if(requestListener != null)
                requestListener.onFail(new RequestError("RESPONSE_ERROR"));
        }
    }

    private void parseResponse(String response) {
        // A subclass that reports the error itself returns true here, and parsing is then skipped,
        // so the listener gets only one callback.
        if(!responseErrorHandled(response)) {
            Gson gson = new Gson();
            T resultObj = gson.fromJson(response, classType);

            // Gson returns null for a body such as the JSON literal null, and that case is treated
            // as a parse failure.
            if (resultObj != null) {
                if (requestListener != null) {
                    requestListener.onSuccess(resultObj);
                }
            } else {
                //Parse error
                if (requestListener != null)
                    requestListener.onFail(new RequestError("RESPONSE_ERROR"));
            }
        }
    }

    /**
     * By default every non-empty body goes on to Gson.
     */
    protected boolean responseErrorHandled(String response) {
        return false;
    }

    protected abstract String getUrlRequest();

    protected abstract int getMethod();

    /**
     * May return null, as it does for GET requests.
     */
    protected abstract Map<String, String> getParam();
}

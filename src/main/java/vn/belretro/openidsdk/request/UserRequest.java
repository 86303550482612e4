/*
 * Fetches the current user as an App360User with a GET request whose access token goes in the
 * query string. Bodies that carry an error field are caught before Gson sees them.
 */
package vn.belretro.openidsdk.request;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vn.belretro.openidsdk.entity.App360User;

public class UserRequest extends BaseRequest<App360User> {
    private String actk;

    public UserRequest(String actk, ApiManager apiMng, Class<App360User> classType) {
        super(classType, apiMng);
        this.actk = actk;
    }

    @Override
    protected String getUrlRequest() {
        // The token is inserted without URL encoding, so it must already be safe for a query
        // string, and a null token becomes the text "null".
        return String.format("https://api-dev.openid-sdk.example/oauth/v1/me?access_token=%s", actk);
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected Map<String, String> getParam() {
        return null;
    }

    @Override
    public Map<String, String> getHeader() {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        return header;
    }

    /**
     * A body with an "error" key fails with that key's value, so {"error":"invalid_token"} gives
     * the code invalid_token. A body that is not a JSON object only logs and falls through to
     * normal parsing.
     */
    @Override
    protected boolean responseErrorHandled(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.has("error")) {
                if(requestListener != null)
                    requestListener.onFail(new RequestError(jsonObject.getString("error")));
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.responseErrorHandled(response);
    }
}

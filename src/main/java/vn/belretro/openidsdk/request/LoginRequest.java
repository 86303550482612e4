/*
 * Posts a login to a fixed endpoint as form fields and expects a LoginEntity back. The username,
 * token and grant type given to the constructor are sent unchanged.
 */
package vn.belretro.openidsdk.request;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import vn.belretro.openidsdk.entity.LoginEntity;

public class LoginRequest extends BaseRequest<LoginEntity> {
    private String username;
    private String fb_access_token;
    private String grant_type;

    public LoginRequest(String username, String fb_access_token, String grant_type, ApiManager apiMng, Class<LoginEntity> classType) {
        super(classType, apiMng);
        this.username = username;
        this.fb_access_token = fb_access_token;
        this.grant_type = grant_type;
    }

    @Override
    protected String getUrlRequest() {
        return "https://api.openid-sdk.example/oauth/v1";
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> getParam() {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        // The token is sent under the "password" key, so the server reads it as the password field
        // of the grant.
        params.put("password", fb_access_token);
        params.put("grant_type", grant_type);
        return params;
    }
}

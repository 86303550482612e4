/*
 * The field name matches the JSON key access_token of the token response.
 */
package vn.belretro.openidsdk.entity;

public class LoginEntity {
    private String access_token;

    public String getAccessToken() {
        return access_token;
    }
}

package vn.belretro.openidsdk.request;

/**
 * A failure code as text: NETWORK_ERROR, RESPONSE_ERROR, JSON_ERROR, the HTTP status or the
 * body's error.
 */
public class RequestError {
    private String httpStatusCode;

    public RequestError(String httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public String getHttpStatusCode() {
        return httpStatusCode;
    }
}

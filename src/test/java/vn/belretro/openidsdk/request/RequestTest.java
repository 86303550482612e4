/*
 * Runs the request classes directly against the HTTPS sign-in service, without the SDK or a page.
 * run executes one request with a Recorder listener and idles the main looper until a value or an
 * error code is recorded.
 */
package vn.belretro.openidsdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SignInService;
import vn.belretro.openidsdk.Page;
import vn.belretro.openidsdk.entity.App360User;
import vn.belretro.openidsdk.entity.LoginEntity;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own ApiManager.
     */
    private final ApiManager apiManager = new ApiManager();

    static class Recorder<T> implements BaseRequest.RequestListener<T> {
        T value;
        String error;

        public void onStart() {
        }

        public void onSuccess(T value) {
            this.value = value;
        }

        public void onFail(RequestError error) {
            this.error = error.getHttpStatusCode();
        }
    }

    /**
     * If neither callback comes within await's limit, both fields stay null and the assertion that
     * follows fails.
     */
    private static <T> Recorder<T> run(BaseRequest<T> request) throws InterruptedException {
        final Recorder<T> recorder = new Recorder<>();
        request.execute(recorder);
        Page.await(() -> recorder.value != null || recorder.error != null);
        return recorder;
    }

    @Before
    public void setUp() throws Exception {
        SignInService.start();
    }

    @Test
    public void tokenFromLoginRequestGivesItsUser() throws Exception {
        // The token from the password grant is passed straight to the profile request.
        LoginEntity login = run(new LoginRequest("lan", "secret", "password", apiManager, LoginEntity.class)).value;
        App360User user = run(new UserRequest(login.getAccessToken(), apiManager, App360User.class)).value;
        assertEquals("lan", user.getName());
        assertEquals("lan@openid-service.example", user.getEmail());
    }

    @Test
    public void failuresReachOnFailAsCodes() throws Exception {
        // The service answers an unknown token with status 200 and an error body, so the code is
        // the body's error.
        assertEquals("invalid_token", run(new UserRequest("never-issued", apiManager, App360User.class)).error);
        // An empty username gets status 400, and the expected code is that status rather than the
        // body's error.
        assertEquals("400", run(new LoginRequest("", "secret", "password", apiManager, LoginEntity.class)).error);
        // A host name that does not resolve is expected to give NETWORK_ERROR.
        assertEquals("NETWORK_ERROR", run(new LoginRequest("lan", "secret", "password", apiManager, LoginEntity.class) {
            @Override
            protected String getUrlRequest() {
                return "https://unknown.openid-sdk.example/oauth/v1";
            }
        }).error);
        // This path answers with an HTML form, so parsing fails and JSON_ERROR is expected.
        assertEquals("JSON_ERROR", run(new LoginRequest("lan", "secret", "password", apiManager, LoginEntity.class) {
            @Override
            protected String getUrlRequest() {
                return "https://id.openid-service.example/auth";
            }
        }).error);
    }

    @Test
    public void clearCancelsTheRequestsToOneUrl() throws Exception {
        Recorder<App360User> cleared = new Recorder<>();
        new UserRequest("a", apiManager, App360User.class).execute(cleared);
        // clear takes the full request URL, query included. Token a would also give invalid_token,
        // so a null error on cleared shows that the request was cancelled.
        apiManager.clear("https://api-dev.openid-sdk.example/oauth/v1/me?access_token=a");
        assertEquals("invalid_token", run(new UserRequest("b", apiManager, App360User.class)).error);
        assertNull(cleared.error);
    }
}

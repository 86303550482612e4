/*
 * Stand-in for the OpenID sign-in service that the SDK calls (a sign-in service is not rebuilt
 * here). It serves the three names in stubs/hosts over TLS on 127.0.0.1:443, with the certificate
 * that the build makes, and keeps the tokens it issued, for the user each names, in memory.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;

public final class SignInService {
    private static final String ERROR_PAGE = "https://id.openid-service.example/errors?error=invalid_request";
    private static final Map<String, String> users = new HashMap<>();
    private static final Map<String, Integer> ids = new HashMap<>();
    private static HttpsServer server;

    /** Starts the service once; the key store comes from -Djavax.net.ssl.keyStore. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/auth", SignInService::auth);
        server.createContext("/oauth/v1/me", SignInService::me);
        server.createContext("/oauth/v1", SignInService::token);
        server.start();
    }

    private static synchronized String issue(String user) {
        String token = UUID.randomUUID().toString();
        users.put(token, user);
        if (!ids.containsKey(user)) {
            ids.put(user, ids.size() + 1);
        }
        return token;
    }

    private static void auth(HttpExchange exchange) throws IOException {
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        String user = query.get("username");
        if (user == null) {
            StringBuilder form = new StringBuilder("<html><body><form action=\"/auth\">");
            for (Map.Entry<String, String> entry : query.entrySet()) {
                form.append("<input type=\"hidden\" name=\"").append(entry.getKey()).append("\" value=\"")
                        .append(entry.getValue().replace("&", "&amp;").replace("\"", "&quot;")).append("\">");
            }
            send(exchange, 200, "text/html", form + "<input name=\"username\"><button>Sign in</button></form></body></html>");
            return;
        }
        // client_id is only checked for being non-empty, and redirect_uri is used as given,
        // whereas OAuth requires the redirect to match one registered for the client.
        boolean valid = !user.isEmpty() && !empty(query.get("client_id"));
        exchange.getResponseHeaders().set("Location", valid ? query.get("redirect_uri")
                + "#access_token=" + issue(user) + "&token_type=bearer" : ERROR_PAGE);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void me(HttpExchange exchange) throws IOException {
        String user;
        Integer id;
        synchronized (SignInService.class) {
            user = users.get(params(exchange.getRequestURI().getRawQuery()).get("access_token"));
            id = ids.get(user);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        if (user == null) {
            // An unknown token still gets status 200 with an error body, where OAuth bearer-token
            // rules call for a 401 answer.
            body.put("error", "invalid_token");
        } else {
            body.put("id", id);
            body.put("name", user);
            body.put("email", user + "@openid-service.example");
        }
        send(exchange, 200, "application/json", new Gson().toJson(body));
    }

    private static void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = params(read(exchange.getRequestBody()));
        Map<String, String> body = new LinkedHashMap<>();
        int status = 200;
        // Only checks that the three fields are present: any password is accepted and grant_type
        // is not matched, whereas an OAuth password grant verifies the credentials and rejects
        // unsupported grant types.
        if (empty(form.get("username")) || empty(form.get("password")) || empty(form.get("grant_type"))) {
            status = 400;
            body.put("error", "invalid_request");
        } else {
            body.put("access_token", issue(form.get("username")));
            body.put("token_type", "bearer");
        }
        send(exchange, status, "application/json", new Gson().toJson(body));
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

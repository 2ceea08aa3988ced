// Stand-in for the platform's sign-in API (native_apps/app_token and native_apps/user_token), which is
// not here: an HTTPS server on localhost, on the port that the enza_platform_sdk_api_domain string
// names, with the key in stubs/localhost.p12 (the javax.net.ssl.trustStore that the app trusts).
// It issues random tokens, takes back only the app tokens it issued, and keeps what it was sent.
package com.galnetra.famistamo;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class TokenServer {
    /** A request as the server received it. */
    public record Request(String path, JSONObject body, String userAgent) {
    }

    private static TokenServer running;

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Set<String> appTokens = ConcurrentHashMap.newKeySet();

    /** Starts the server once for this process, and returns it. */
    public static synchronized TokenServer start(Context context) throws Exception {
        if (running == null) {
            String domain = context.getString(R.string.enza_platform_sdk_api_domain);
            running = new TokenServer(Integer.parseInt(domain.substring(domain.lastIndexOf(':') + 1)));
        }
        return running;
    }

    private TokenServer(int port) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/native_apps/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 404;
        String reply = "{}";
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            requests.add(new Request(path, body, exchange.getRequestHeaders().getFirst("User-Agent")));
            if (path.equals("/native_apps/app_token")) {
                status = 400;
                if (!body.isNull("app_id") && !body.getString("app_id").isEmpty()) {
                    String token = UUID.randomUUID().toString();
                    appTokens.add(token);
                    status = 200;
                    reply = new JSONObject().put("data", new JSONObject().put("native_app_token", token)).toString();
                }
            } else if (path.equals("/native_apps/user_token")) {
                status = 401;
                if (appTokens.contains(body.optString("native_app_token"))) {
                    status = 200;
                    reply = new JSONObject().put("data", new JSONObject().put("native_user_token", UUID.randomUUID().toString())).toString();
                }
            }
        } catch (Exception e) {
            status = 400;
        }
        byte[] bytes = (reply + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad server that AdConfig.FETCH_AD names (https://adserver.example), on
 * 127.0.0.1:443 only. The hosts file beside it points the name here and the keystore beside it
 * holds its certificate; surefire's argLine hands both to the test JVM.
 *
 * POST /getad/v1/360ad/ answers {"ad_link": ".../getad/v1/load/360ad/ADID"} for a non-empty adid,
 * {"message": "Ad Id not provided"} without one, and status 400 for a body that is not JSON. A GET
 * of any other path answers a small PNG.
 */
public final class AdServer {

    public static final String HOST = "adserver.example";
    private static final String FETCH_PATH = "/getad/v1/360ad/";
    private static final String LOAD_PATH = "/getad/v1/load/360ad/";

    private AdServer() {
    }

    /**
     * Starts the server once per JVM (the flag is a system property, which every Robolectric
     * sandbox shares); its threads are daemons, so it stops with the JVM.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("adserver.started") != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "adserver");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.setProperty("adserver.started", "true");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals(FETCH_PATH) && method.equals("POST")) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String answer;
            int status = 200;
            try {
                String adId = new JSONObject(body).optString("adid", "");
                answer = adId.length() > 0
                        ? new JSONObject().put("ad_link", "https://" + HOST + LOAD_PATH + adId).toString()
                        : new JSONObject().put("message", "Ad Id not provided").toString();
            } catch (JSONException e) {
                status = 400;
                answer = "{\"message\":\"Request body is not JSON\"}";
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            send(exchange, status, answer.getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET")) {
            BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 32; x++) {
                for (int y = 0; y < 32; y++) {
                    image.setRGB(x, y, 0x1565C0);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            send(exchange, 200, png.toByteArray());
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

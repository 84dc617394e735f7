/*
 * Stand-in for the app's web server, which can't be had here (see README): serves a folder over HTTPS on port 443,
 * stores uploaded signature images (/ajax/appupsign) and records who signed with which (/ajax/appsavesignimg, or any
 * other POST).
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PortalServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    /** id -> the image it signed with */
    public final Map<String, String> signs = new ConcurrentHashMap<>();
    private final Path root;
    private final HttpsServer server;

    public PortalServer(Path root) throws Exception {
        this.root = root;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of("target/stub.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        new PortalServer(Path.of(args[0]));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("GET")) {
            Path file = root.resolve("." + path);
            boolean found = Files.isRegularFile(file);
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
            return;
        }
        Map<String, String> fields = fields(exchange);
        String id = fields.get("id");
        String image = fields.get("file");
        String img = fields.get("img");
        String answer;
        if (path.equals("/ajax/appupsign") && id != null && !id.isEmpty() && image != null) {
            Files.createDirectories(root.resolve("upload"));
            Path stored = Files.createTempFile(root.resolve("upload"), "sign", ".jpg");
            Files.write(stored, image.getBytes(ISO_8859_1));
            answer = "{\"errcode\":\"200\",\"src\":\"/" + root.relativize(stored) + "\"}";
        } else if (path.equals("/ajax/appupsign")) {
            answer = "{\"errcode\":\"400\",\"errmsg\":\"缺少id或签名图片\"}";
        } else if (id != null && img != null && Files.isRegularFile(root.resolve("." + img))) {
            signs.put(id, img);
            System.out.println("signed: id=" + id + " img=" + img);
            answer = "{\"code\":\"200\"}";
        } else {
            answer = "{\"code\":\"400\",\"msg\":\"签名图片不存在\"}";
        }
        send(exchange, 200, answer.getBytes(UTF_8));
    }

    /** The form or multipart fields; a file's field holds its bytes, one ISO-8859-1 char each. */
    private static Map<String, String> fields(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> fields = new HashMap<>();
        if (type.startsWith("multipart/")) {
            for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                Matcher name = PART_NAME.matcher(part);
                int start = part.indexOf("\r\n\r\n") + 4;
                if (name.find() && start >= 4) {
                    fields.put(name.group(1), part.substring(start, part.length() - 2));
                }
            }
        } else {
            for (String pair : body.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    fields.put(URLDecoder.decode(keyValue[0], UTF_8), URLDecoder.decode(keyValue[1], UTF_8));
                }
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

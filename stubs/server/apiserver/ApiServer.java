// Replacement for the app's web API (speeches.example, api.lectures.example, feedback.example),
// which can't be had here. It serves lectures.txt beside it and takes proxy-form requests, so the
// app reaches it through http.proxyHost/http.proxyPort. Feedback is taken over HTTPS only: a
// CONNECT tunnel (https.proxyHost/https.proxyPort) leads to an HTTPS side whose certificate for
// feedback.example is made by the JDK's keytool at start; clientContext trusts it. Run from the
// project folder (it reads stubs/server/apiserver/lectures.txt): java apiserver.ApiServer [port]
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static final String SPEECHES_HOST = "speeches.example";
    private static final Pattern SPEECHES = Pattern.compile("/api/v1/users/speaker/(\\d+)/speeches(?:/(\\d+))?");
    private static final Pattern AUDIO = Pattern.compile("/audio/(\\d+)\\.mp3");
    private static final Pattern IMAGE = Pattern.compile("/images/speaker-(\\d+)\\.png");

    private final Map<String, String[]> speakers = new LinkedHashMap<>();
    private final Map<String, String[]> categories = new HashMap<>();
    private final Map<String, String[]> lectures = new LinkedHashMap<>();
    /** Every feedback body posted, in order. */
    public final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final HttpsServer secure;
    private final ServerSocket tunnel;
    /** Trusts the HTTPS side's certificate: what a device that takes this server in uses. */
    public final SSLContext clientContext;

    public ApiServer(int port) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(Paths.get("stubs/server/apiserver/lectures.txt"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\|", -1);
                Map<String, String[]> table = f[0].equals("speaker") ? speakers : f[0].equals("category") ? categories : lectures;
                table.put(f[1], f);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();

        File keys = new File(Files.createTempDirectory("apiserver").toFile(), "keys.p12");
        char[] password = "apiserver".toCharArray();
        try {
            new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                    "-alias", "feedback", "-keyalg", "RSA", "-dname", "CN=feedback.example", "-ext", "SAN=dns:feedback.example",
                    "-validity", "3650", "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", new String(password))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keys.toPath())) {
                store.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(store, password);
            SSLContext serverContext = SSLContext.getInstance("TLS");
            serverContext.init(keyManagers.getKeyManagers(), null, null);

            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("feedback", store.getCertificate("feedback"));
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            clientContext = SSLContext.getInstance("TLS");
            clientContext.init(null, trustManagers.getTrustManagers(), null);

            secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        } finally {
            keys.delete();
            keys.getParentFile().delete();
        }
        secure.createContext("/", this::handle);
        secure.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::tunnel);
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The port that takes CONNECT requests, for https.proxyPort. */
    public int securePort() {
        return tunnel.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        secure.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    /** Answers each CONNECT and then pipes its bytes both ways to the HTTPS side, which does the TLS. */
    private void tunnel() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                // The CONNECT request's head ends at the first empty line.
                String end = "\r\n\r\n";
                int matched = 0;
                for (int c; matched < end.length() && (c = in.read()) >= 0; ) {
                    matched = c == end.charAt(matched) ? matched + 1 : c == '\r' ? 1 : 0;
                }
                // Unlike a standard HTTP proxy, which opens a connection to the host and port
                // named in the CONNECT line, this one reads the request head only to skip it,
                // answers 200 without checking that the method is CONNECT or what target was asked
                // for, and always links the client to its own HTTPS side, so any host the client
                // tunnels to reaches this server's feedback handler.
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket side = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort());
                pipe(client, side);
                pipe(side, client);
            } catch (IOException ignored) {
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        Thread thread = new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException ignored) {
            }
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String path = uri.getPath();
        Map<String, String> query = new HashMap<>();
        if (uri.getQuery() != null) {
            for (String pair : uri.getQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Matcher m;
        boolean api = host.equals(SPEECHES_HOST) || host.equals("api.lectures.example");
        if (api && path.equals("/api/v1/users/speakers")) {
            List<String> items = new ArrayList<>();
            for (String[] s : speakers.values()) items.add(speakerJson(s));
            json(exchange, 200, "{\"data\":[" + String.join(",", items) + "]}");
        } else if (api && (m = SPEECHES.matcher(path)).matches() && speakers.containsKey(m.group(1))) {
            if (m.group(2) == null) {
                String after = query.get("updated_at");
                List<String> items = new ArrayList<>();
                for (String[] l : lectures.values()) {
                    if (l[2].equals(m.group(1)) && (after == null || l[10].compareTo(after) > 0)) items.add(lectureJson(l));
                }
                json(exchange, 200, "{\"data\":[" + String.join(",", items) + "]}");
            } else if (lectures.containsKey(m.group(2)) && lectures.get(m.group(2))[2].equals(m.group(1))) {
                json(exchange, 200, "{\"data\":" + lectureJson(lectures.get(m.group(2))) + "}");
            } else {
                json(exchange, 404, "{\"error\":\"Not found\"}");
            }
        } else if (host.equals("feedback.example") && exchange instanceof HttpsExchange && path.equals("/api/v1/feedback") && exchange.getRequestMethod().equals("POST")) {
            feedback.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            json(exchange, 200, "{\"data\":{\"message\":\"Thank you for your feedback\"}}");
        } else if (host.equals(SPEECHES_HOST) && (m = AUDIO.matcher(path)).matches() && lectures.containsKey(m.group(1))) {
            send(exchange, 200, "audio/mpeg", audio(lectures.get(m.group(1))));
        } else if (host.equals(SPEECHES_HOST) && (m = IMAGE.matcher(path)).matches() && speakers.containsKey(m.group(1))) {
            send(exchange, 200, "image/png", image(Integer.parseInt(m.group(1))));
        } else {
            json(exchange, 404, "{\"error\":\"Not found\"}");
        }
    }

    private String speakerJson(String[] s) {
        int count = 0;
        for (String[] l : lectures.values()) if (l[2].equals(s[1])) count++;
        return "{\"id\":" + s[1] + ",\"name\":" + quote(s[2]) + ",\"image\":" + quote("http://" + SPEECHES_HOST + "/images/speaker-" + s[1] + ".png")
                + ",\"created_at\":" + quote(s[3]) + ",\"updated_at\":" + quote(s[4]) + ",\"speeches_count\":" + count + "}";
    }

    private String lectureJson(String[] l) {
        List<String> cats = new ArrayList<>();
        for (String id : l[11].split(",")) {
            String[] c = categories.get(id);
            cats.add("{\"id\":" + c[1] + ",\"title\":" + quote(c[2]) + ",\"parent_id\":" + (c[3].equals("null") ? "null" : c[3]) + "}");
        }
        return "{\"id\":" + l[1] + ",\"user_id\":" + l[2] + ",\"title\":" + quote(l[3]) + ",\"type\":" + quote(l[4])
                + ",\"length\":" + quote(l[5]) + ",\"size\":" + quote(l[6]) + ",\"url\":" + quote("http://" + SPEECHES_HOST + "/audio/" + l[1] + ".mp3")
                + ",\"language\":{\"name\":" + quote(l[7]) + ",\"code\":" + quote(l[8]) + "},\"created_at\":" + quote(l[9])
                + ",\"updated_at\":" + quote(l[10]) + ",\"categories\":[" + String.join(",", cats) + "]}";
    }

    /** Bytes of the lecture's audio: its title repeated to a few kilobytes. */
    private static byte[] audio(String[] lecture) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] title = lecture[3].getBytes(StandardCharsets.UTF_8);
        while (out.size() < 4096) out.write(title, 0, title.length);
        return out.toByteArray();
    }

    /** A plain placeholder picture for a speaker: one solid circle, its colour set by the id. */
    private static byte[] image(int id) throws IOException {
        BufferedImage picture = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.getHSBColor(id * 0.3f, 0.6f, 0.8f));
        g.fillOval(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API replacement on 127.0.0.1:" + server.port()
                + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.securePort() + ")");
    }
}

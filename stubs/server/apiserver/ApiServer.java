// Replacement for the app's web API (speeches.example, api.lectures.example, feedback.example),
// which can't be had here. It serves lectures.txt beside it and takes proxy-form requests, so the
// app reaches it through http.proxyHost/http.proxyPort. Run from the project folder (it reads
// stubs/server/apiserver/lectures.txt): java apiserver.ApiServer [port]
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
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
        } else if (host.equals("feedback.example") && path.equals("/api/v1/feedback") && exchange.getRequestMethod().equals("POST")) {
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
                + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
    }
}

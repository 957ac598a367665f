// Stand-in for the online image search service that the cover search (sf.CoverSearchTask) asks, which
// can't be reached here: a small HTTP server on this machine that searches the image files of one folder
// by the words of their names and serves those images. The setting COVER_SEARCH_SERVER points the app at it.
// Run: java -cp <classes>:<gson.jar> imagesearch.ImageSearchServer FOLDER [PORT]
package imagesearch;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * GET /search?q=words answers {"imageUrls": [...]}: the folder's images whose names share the most
 * words with the query, best first (ties by name), each as http://HOST/image/NAME. GET /image/NAME
 * serves that file.
 */
public class ImageSearchServer {

    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");

    private final File folder;
    private HttpServer server;

    public ImageSearchServer(File folder) {
        this.folder = folder;
    }

    /** Listens on 127.0.0.1 at the port (0: a free one) and gives the base URL, ending in "/". */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search", this::search);
        server.createContext("/image/", this::image);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private void search(HttpExchange exchange) throws IOException {
        String query = "";
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.startsWith("q=")) query = URLDecoder.decode(pair.substring(2), "UTF-8");
            }
        }
        Set<String> wanted = words(query);
        List<String> names = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (!file.isFile() || !IMAGE_TYPES.contains(extension(name))) continue;
            Set<String> shared = words(name.substring(0, name.lastIndexOf('.')));
            shared.retainAll(wanted);
            if (!shared.isEmpty()) {
                names.add(name);
                scores.add(shared.size());
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) order.add(i);
        order.sort(Comparator.<Integer>comparingInt(i -> -scores.get(i)).thenComparing(names::get));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/image/";
        List<String> urls = new ArrayList<>();
        for (int i : order) urls.add(base + URLEncoder.encode(names.get(i), "UTF-8").replace("+", "%20"));
        byte[] body = new Gson().toJson(Collections.singletonMap("imageUrls", urls)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, body);
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/image/".length()), "UTF-8");
        File file = new File(folder, name);
        if (name.contains("/") || !file.isFile() || !IMAGE_TYPES.contains(extension(name))) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String type = extension(name).equals("jpg") ? "jpeg" : extension(name);
        exchange.getResponseHeaders().set("Content-Type", "image/" + type);
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        System.out.println("Image search serving " + args[0] + " at " + new ImageSearchServer(new File(args[0])).start(port));
    }
}

/* Stand-in for the content server that the app names (see README): a small working server,
 * on the JDK's HTTP server, that computes its answers from the tab-separated files in data/ and
 * serves the files under data/ (pictures and audio). */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ContentServer {
    private final Path data;
    private final HttpServer server;

    /** Serves data on 127.0.0.1 at port (0: a free one) until stop(). */
    public ContentServer(Path data, int port) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/diniy_kitab/mylist/", e -> answer(e, "application/json", catalogue(base(e)).toString()));
        server.createContext("/diniy_kitab/awazlar/", e -> {
            String id = e.getRequestURI().getPath().substring("/diniy_kitab/awazlar/".length());
            if (!id.matches("-?\\d+")) answer(e, 404, "text/plain", "no such book".getBytes(StandardCharsets.UTF_8));
            else answer(e, "application/json", parts(base(e), id).toString());
        });
        server.createContext("/", e -> {
            Path file = data.resolve(e.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(data) || !Files.isRegularFile(file))
                answer(e, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else answer(e, 200, URLConnection.guessContentTypeFromName(file.toString()), Files.readAllBytes(file));
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address that the client asked for, so that links lead back to this server. */
    private static String base(HttpExchange e) {
        return "http://" + e.getRequestHeaders().getFirst("Host") + "/";
    }

    private List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(name), StandardCharsets.UTF_8)) {
            if (!line.isEmpty()) rows.add(line.split("\t"));
        }
        return rows;
    }

    /** shelves.tsv (id, title), books.tsv (id, title, cat, favorite, picture), cats.tsv (id, title), sliders.tsv (picture, isURL, URL). */
    JSONObject catalogue(String base) throws IOException {
        try {
            JSONObject all = new JSONObject();
            JSONArray shelves = new JSONArray(), books = new JSONArray(), cats = new JSONArray(), sliders = new JSONArray();
            for (String[] r : rows("shelves.tsv")) shelves.put(new JSONObject().put("id", Integer.parseInt(r[0])).put("title", r[1]));
            for (String[] r : rows("books.tsv")) {
                books.put(new JSONObject().put("id", Integer.parseInt(r[0])).put("title", r[1]).put("cat", Integer.parseInt(r[2]))
                        .put("favorite", Integer.parseInt(r[3])).put("pic", base + r[4]));
            }
            for (String[] r : rows("cats.tsv")) cats.put(new JSONObject().put("id", Integer.parseInt(r[0])).put("title", r[1]));
            for (String[] r : rows("sliders.tsv")) {
                sliders.put(new JSONObject().put("pic", base + r[0]).put("isURL", Integer.parseInt(r[1])).put("URL", r[2]));
            }
            return all.put("shelves", shelves).put("books", books).put("cats", cats).put("sliders", sliders);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The rows of parts.tsv (id, book id, title, file) whose book is book_id, in order. */
    JSONArray parts(String base, String book_id) throws IOException {
        JSONArray parts = new JSONArray();
        try {
            for (String[] r : rows("parts.tsv")) {
                if (r[1].equals(book_id)) {
                    parts.put(new JSONObject().put("id", Integer.parseInt(r[0])).put("title", r[2]).put("path", base + r[3]));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return parts;
    }

    private static void answer(HttpExchange e, String type, String body) throws IOException {
        answer(e, 200, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange e, int status, String type, byte[] body) throws IOException {
        if (type != null) e.getResponseHeaders().set("Content-Type", type);
        e.sendResponseHeaders(status, body.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(body);
        }
    }
}

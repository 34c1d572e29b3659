// Stand-in for the download page server behind config "imageurl" + "vid/<videoId>/", which can't be
// had here. Its folder holds a folder for each video code with files named <itag>.<ext>; for a video
// code it serves a page listing those files, each an li with an .itag element and a .dl link, and
// it serves the files themselves. It listens on 127.0.0.1 only.
package downloadpage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class DownloadPageServer {
    private final File root;
    private HttpServer server;
    private String baseUrl;

    public DownloadPageServer(File root) {
        this.root = root;
    }

    /** Starts on a free port and returns the base URL, ending in a slash. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        byte[] body = null;
        if (parts.length == 3 && parts[1].equals("vid")) {
            body = page(parts[2]).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else if (parts.length == 4 && parts[1].equals("file") && new File(root, parts[2] + "/" + parts[3]).isFile()) {
            body = Files.readAllBytes(Paths.get(root.getPath(), parts[2], parts[3]));
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private String page(String code) {
        StringBuilder html = new StringBuilder("<html><body><ul>");
        String[] names = new File(root, code).list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                String itag = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
                html.append("<li><span class=\"itag\">").append(itag).append("</span> <a class=\"dl\" href=\"")
                        .append(baseUrl).append("file/").append(code).append('/').append(name)
                        .append("\">Download</a></li>");
            }
        }
        return html.append("</ul></body></html>").toString();
    }
}

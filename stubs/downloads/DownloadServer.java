/*
 * Stand-in for the video download server behind http://downloads.example/test.php, which can't be
 * had here. It serves one folder on 127.0.0.1: a POST to /test.php with name=KEY answers
 * {"url":"http://127.0.0.1:PORT/KEY.mp4"} when KEY.mp4 is in the folder, and a GET of a file in
 * the folder returns its bytes with a Content-Length; anything else is a 404.
 * Run alone: java stubs/downloads/DownloadServer.java FOLDER PORT
 * and point the app's JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
package downloads;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

import static java.nio.charset.StandardCharsets.UTF_8;

public class DownloadServer {

    /** Starts serving folder on port (0 picks a free one). */
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = null;
            if (exchange.getRequestMethod().equals("POST") && path.equals("/test.php")) {
                String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
                for (String pair : form.split("&")) {
                    String key = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), UTF_8);
                    if (pair.startsWith("name=") && new File(folder, key + ".mp4").isFile()) {
                        body = ("{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort()
                                + "/" + key + ".mp4\"}").getBytes(UTF_8);
                    }
                }
            } else if (exchange.getRequestMethod().equals("GET") && new File(folder, path).isFile()) {
                body = Files.readAllBytes(new File(folder, path).toPath());
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on http://127.0.0.1:" + args[1]);
    }
}

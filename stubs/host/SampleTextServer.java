// Stands in for the sample-text host that SampleFetchFragment asks (sample-text.example), which can't be reached
// here: a small HTTP server on loopback that serves the files of a folder. The run makes it the JVM's HTTP proxy
// (http.proxyHost / http.proxyPort, which OkHttp's default ProxySelector follows), so the app's URL stays as written.
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SampleTextServer {
    /** The URLs of the files served, in order. */
    public final List<String> served = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public SampleTextServer(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Through the proxy the request carries the whole URL, and only its path is read, so
            // every plain-HTTP host the JVM asks for is answered from this folder, not just the
            // sample-text host.
            File file = new File(folder, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            if (file.isFile()) served.add(exchange.getRequestURI().toString());
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Makes this server the HTTP proxy of the JVM. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", Integer.toString(getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}

// Stand-in for the update server (not reachable here): a small HTTP server on this machine that
// serves an update list. The app's JVM is pointed at it as its HTTP proxy (http.proxyHost and
// http.proxyPort), so the app's own address stays as it is and nothing goes to another machine.
// Used by the tests and the start, never by the app's code.
package update;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

public class UpdateServer {
    public static final String LIST_PATH = "/software/android/updatejson_multimeter.txt";
    private final HttpServer mServer;
    private volatile String mList;
    /** How many requests the server has answered. */
    public final AtomicInteger answered = new AtomicInteger();

    /** Serves the update list that stubs/ ships. */
    public UpdateServer() throws IOException {
        this(new String(Files.readAllBytes(Paths.get("stubs/host/update/updatejson_multimeter.txt")), StandardCharsets.UTF_8));
    }

    public UpdateServer(String list) throws IOException {
        mList = list;
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/", exchange -> {
            byte[] body = mList.getBytes(StandardCharsets.UTF_8);
            boolean found = exchange.getRequestURI().getPath().equals(LIST_PATH);
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
            answered.incrementAndGet();
        });
        mServer.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + mServer.getAddress().getPort());
    }

    public void setList(String list) {
        mList = list;
    }

    public void stop() {
        mServer.stop(0);
    }
}

// Stand-in for the update server (not reachable here): a small HTTPS server on this machine that
// serves an update list under a certificate for the app's update host, made here with keytool. The
// app's JVM reaches it through a tunnel that the server also runs as its HTTPS proxy
// (https.proxyHost and https.proxyPort), and trusts that certificate, so the app's own address stays
// as it is and nothing goes to another machine. Used by the tests and the start, never by the app's
// code.
package update;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class UpdateServer {
    public static final String HOST = "updates.example";
    public static final String LIST_PATH = "/software/android/updatejson_multimeter.txt";
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private final HttpsServer mServer;
    private final ServerSocket mTunnel;
    private volatile String mList;
    /** How many requests the server has answered. */
    public final AtomicInteger answered = new AtomicInteger();

    /** Serves the update list that stubs/ ships. */
    public UpdateServer() throws Exception {
        this(new String(Files.readAllBytes(Paths.get("stubs/host/update/updatejson_multimeter.txt")), StandardCharsets.UTF_8));
    }

    public UpdateServer(String list) throws Exception {
        mList = list;
        SSLContext tls = tlsFor(HOST);
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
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

        mTunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!mTunnel.isClosed()) {
                try {
                    Socket client = mTunnel.accept();
                    Thread join = new Thread(() -> tunnel(client));
                    join.setDaemon(true);
                    join.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "UpdateServer tunnel");
        accept.setDaemon(true);
        accept.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", "" + mTunnel.getLocalPort());
    }

    /** A key and certificate for the host, made by the JDK's keytool; the same context trusts it. */
    private static SSLContext tlsFor(String host) throws Exception {
        File store = File.createTempFile("update-server", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + host,
                "-ext", "SAN=dns:" + host, "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(PASSWORD)).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        store.delete();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("server", keys.getCertificate("server"));
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    /** Answers a proxy's CONNECT to the update host by joining the client to the HTTPS server. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), mServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT " + HOST + ":443 ")) {
                c.getOutputStream().write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> copy(in, server));
            up.setDaemon(true);
            up.start();
            copy(server.getInputStream(), c);
            up.join();
        } catch (IOException | InterruptedException e) {
            // the connection has ended
        }
    }

    private static void copy(InputStream from, Socket to) {
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = from.read(buffer)) >= 0; ) {
                to.getOutputStream().write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side has closed
        }
    }

    public void setList(String list) {
        mList = list;
    }

    public void stop() {
        mServer.stop(0);
        try {
            mTunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }
}

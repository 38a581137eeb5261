// The backend stand-in (stubs/server): a small working replacement for the app's placeholder
// backends, which cannot be had. Plain JDK HTTP server; the app reaches it through proxy settings.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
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
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One loopback port that acts as an HTTP proxy: plain requests (absolute URL) go to an internal
 * HttpServer, CONNECT tunnels go to an internal HttpsServer whose certificate names every https
 * host of the app. Both route by host and path into {@link Api}.
 */
public class StubServer {
    /** Every placeholder host the app's code names; the certificate covers all of them. */
    static final String[] HOSTS = {"api.app-backend.example", "api.authservice.example", "api.example",
            "api.host.example", "api.media-host.example", "api.sample.example", "api.service.example",
            "api.shortvideo.example", "api.video-app.example", "api.videoapp.example", "feedback.example",
            "gateway.sample-net.example", "images.example", "mobile.example", "passport-test.example",
            "passport.example", "soft.vendor.example", "stats.example", "upload.media-host.example",
            "video.example", "web.videoapp.example", "www.app.example", "www.home.example", "yy.app.example"};
    static final String PASS = "changeit";
    private static File certDir;

    private final ServerSocket front;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final List<String> queries = Collections.synchronizedList(new ArrayList<>());
    final Api api;

    private StubServer(int port) throws Exception {
        api = new Api(this);
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
        http.createContext("/", ex -> serve(ex, "http"));
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress(lo, 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", ex -> serve(ex, "https"));
        https.setExecutor(pool);
        front = new ServerSocket(port, 50, lo);
        http.start();
        https.start();
        pool.execute(this::acceptLoop);
    }

    /** Starts on the given port (0 = a free one), bound to the loopback address only. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    /** One line per request: "path?query", as the URL carried it. */
    public List<String> queries() {
        synchronized (queries) {
            return new ArrayList<>(queries);
        }
    }

    /** One line per served request: "METHOD host path status"; also "SMS phone code" for each verify code sent. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    void note(String line) {
        System.out.println("[stub] " + line);
    }

    /** An SMS the stand-in would have sent: logged instead. */
    void sms(String phone, String code) {
        log.add("SMS " + phone + " " + code);
        note("SMS to " + phone + ": verify code " + code);
    }

    /** Points this JVM's HttpURLConnection and OkHttp at the stand-in: proxy and trust store. */
    public static void pointJvmAtMe(StubServer s) {
        String port = String.valueOf(s.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("javax.net.ssl.trustStore", trustStore().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** The trust store holding the stand-in's certificate. */
    public static File trustStore() {
        return new File(certs(), "truststore.p12");
    }

    /** The stand-in's certificate in PEM form, for curl --cacert. */
    public static File certificatePem() {
        return new File(certs(), "stub-cert.pem");
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server listening on 127.0.0.1:" + s.port());
        System.out.println("JVM settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.port() + " -Dhttp.nonProxyHosts="
                + " -Djavax.net.ssl.trustStore=" + trustStore() + " -Djavax.net.ssl.trustStorePassword=" + PASS
                + " -Djavax.net.ssl.trustStoreType=PKCS12");
        System.out.println("curl: curl -x http://127.0.0.1:" + s.port() + " --cacert " + certificatePem()
                + " https://passport.example/api/product/icon");
        Thread.currentThread().join();
    }

    // ---- transport ----

    private void serve(HttpExchange ex, String scheme) {
        Req req = null;
        try {
            req = new Req(ex, scheme);
            final Req r = req;
            queries.add(r.path + "?" + r.rawQuery);
            // logged when the answer starts, so a client that has read it finds its line in the log
            req.onSend = status -> logLine(ex.getRequestMethod() + " " + r.host + " " + ex.getRequestURI().getPath() + " " + status);
            api.handle(req);
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                if (req != null && req.onSend != null) req.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                else logLine(ex.getRequestMethod() + " ? " + ex.getRequestURI().getPath() + " 500");
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    void logLine(String line) {
        log.add(line);
        note(line);
    }

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket s = front.accept();
                pool.execute(() -> tunnel(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the request head; CONNECT goes to the TLS server, anything else to the plain one. */
    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            byte[] head = new byte[65536];
            int n = 0;
            while (n < head.length) {
                int b = in.read();
                if (b < 0) break;
                head[n++] = (byte) b;
                if (n >= 4 && head[n - 4] == '\r' && head[n - 3] == '\n' && head[n - 2] == '\r' && head[n - 1] == '\n') break;
            }
            if (n == 0) {
                client.close();
                return;
            }
            boolean connect = new String(head, 0, Math.min(n, 8), StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            Socket inner = new Socket(InetAddress.getLoopbackAddress(),
                    connect ? https.getAddress().getPort() : http.getAddress().getPort());
            if (connect) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.getOutputStream().flush();
            } else {
                inner.getOutputStream().write(plainHead(new String(head, 0, n, StandardCharsets.ISO_8859_1)));
            }
            AtomicInteger done = new AtomicInteger();
            pool.execute(() -> pipe(inner, client, done));
            pipe(client, inner, done);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The app puts raw JSON into some URLs (FollowMainView's "&location={...}"), which the JDK server
     * refuses: such characters are percent-encoded here. Each request has a connection of its own
     * ("Connection: close" both ways), so each plain request comes through here.
     */
    static byte[] plainHead(String head) {
        int sp = head.indexOf(' '), end = head.indexOf(' ', sp + 1);
        StringBuilder sb = new StringBuilder(head.substring(0, sp + 1));
        for (char c : head.substring(sp + 1, end).toCharArray()) {
            if (c > 0x7e || c < 0x21 || "{}|\\^`\"<>[]".indexOf(c) >= 0) sb.append(String.format("%%%02X", (int) c));
            else sb.append(c);
        }
        sb.append(head.substring(end, head.indexOf("\r\n") + 2));
        for (String line : head.substring(head.indexOf("\r\n") + 2).split("\r\n")) {
            if (!line.isEmpty() && !line.toLowerCase().startsWith("connection:")) sb.append(line).append("\r\n");
        }
        return sb.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void pipe(Socket from, Socket to, AtomicInteger done) {
        byte[] buf = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int r; (r = in.read(buf)) > 0; ) {
                out.write(buf, 0, r);
                out.flush();
            }
            to.shutdownOutput();
            if (done.incrementAndGet() < 2) return;
        } catch (IOException ignored) {
        }
        try {
            from.close();
            to.close();
        } catch (IOException ignored) {
        }
    }

    // ---- certificate: made once per JVM with the JDK's keytool ----

    private static synchronized File certs() {
        if (certDir != null) return certDir;
        // Robolectric loads this class once per sandbox, but the JVM's trust store is read once:
        // the folder is kept in a system property so every copy of the class serves the same key.
        String made = System.getProperty("stubserver.certdir");
        if (made != null && new File(made, "truststore.p12").exists()) return certDir = new File(made);
        try {
            File dir = Files.createTempDirectory("stubserver-tls").toFile();
            StringBuilder san = new StringBuilder("SAN=dns:localhost,ip:127.0.0.1");
            for (String h : HOSTS) san.append(",dns:").append(h);
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            String ks = new File(dir, "server.p12").getPath();
            String pem = new File(dir, "stub-cert.pem").getPath();
            run(dir, keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=backend stand-in", "-ext", san.toString(), "-ext", "BC:c=ca:true",
                    "-keystore", ks, "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
            run(dir, keytool, "-exportcert", "-rfc", "-alias", "stub", "-keystore", ks, "-storepass", PASS, "-file", pem);
            run(dir, keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", pem,
                    "-keystore", new File(dir, "truststore.p12").getPath(), "-storetype", "PKCS12", "-storepass", PASS);
            dir.deleteOnExit();
            for (File f : dir.listFiles()) f.deleteOnExit();
            System.setProperty("stubserver.certdir", dir.getPath());
            certDir = dir;
            return dir;
        } catch (Exception e) {
            throw new IllegalStateException("keytool failed", e);
        }
    }

    private static void run(File dir, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException(String.join(" ", cmd) + ": " + out);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(certs(), "server.p12"))) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}

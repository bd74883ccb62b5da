// Stand-in for the app's server (the *.example hosts), not part of the app: a plain JDK HTTP server that the app
// reaches through the JVM's proxy settings. Plain requests come in absolute form and are routed by host and path
// (see Api); https URLs come as CONNECT and are tunnelled to an internal HTTPS server whose self-signed
// certificate for the https hosts (TLS_HOSTS) is made at start and trusted by useAsProxy().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {
    static final String PASS = "standin";
    /** The hosts the app reaches over https: the ad config, the phone login and the apk download. */
    static final String TLS_HOSTS = "dns:adconfig.example,dns:server.example,dns:download.example";
    static File keyStore, trustStore;

    final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });
    final ServerSocket front;
    final HttpServer http;
    final HttpsServer https;
    final Api api;
    volatile boolean streamed;

    Server(int port) throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        front = new ServerSocket(port, 50, lo);
        api = new Api("http://127.0.0.1:" + front.getLocalPort());
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        http.start();
        https.start();
        pool.execute(this::acceptLoop);
    }

    /** Starts the stand-in on the given port (0 = any free port). */
    public static Server start(int port) {
        try {
            return new Server(port);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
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

    /** Points this JVM's http and https proxies at the stand-in and trusts its certificate. */
    public void useAsProxy() {
        String p = "" + port();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", p);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", p);
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    // Test hooks: the stand-in never grants these by itself.
    /** isvip answers this retCode for the user (200 = VIP with a deadline, 199 expired, 198 not). */
    public void setVip(int uid, int retCode) {
        api.vip.put(uid, retCode);
    }

    public void setRemoveAd(int uid, boolean removeAd) {
        if (removeAd) api.removeAd.add(uid);
        else api.removeAd.remove(uid);
    }

    /** Failed comment posts are answered {"error":"fail"}, without the success key, as a failing server may. */
    public void setCommentFailWithoutSuccess(boolean on) {
        api.failWithoutSuccess = on;
    }

    /** The last SMS code "sent" to the phone (the stand-in only prints it to its log). */
    public String lastSmsCode(String phone) {
        return api.sms.get(phone);
    }

    /** Items per page of the lists (10 unless a test sets fewer, to page through a small seed). */
    public void setPageSize(int n) {
        api.pageSize = n;
    }

    /** Changes a setting of the getconfig answer (section "appconfig" or "SVideo"). */
    public void setConfig(String section, String key, Object value) {
        api.setConfig(section, key, value);
    }

    /** Sends bodies without a Content-Length (chunked), as a server that streams them does. */
    public void setStreamed(boolean streamed) {
        this.streamed = streamed;
    }

    /** Changes a key of the ad-control JSON served at https://adconfig.example/config/adcontrol1.json. */
    public void setAdControl(String key, Object value) {
        if (key.equals("vipcoder")) throw new IllegalArgumentException("the stand-in serves no trial code");
        api.setAdControl(key, value);
    }

    public static void main(String[] args) throws Exception {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[standin] server for *.example on 127.0.0.1:" + s.port()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.port()
                + " -Djavax.net.ssl.trustStore=" + trustStore + " -Djavax.net.ssl.trustStorePassword=" + PASS
                + " -Djavax.net.ssl.trustStoreType=PKCS12)");
        Thread.currentThread().join();
    }

    // ---- front socket: CONNECT is tunnelled to the HTTPS server, everything else is piped to the HTTP server

    void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket c = front.accept();
                pool.execute(() -> tunnel(c));
            } catch (IOException e) {
                return;
            }
        }
    }

    void tunnel(Socket c) {
        try (c) {
            InputStream in = c.getInputStream();
            String line = readLine(in);
            byte[] head;
            int target;
            if (line.startsWith("CONNECT ")) {
                while (!readLine(in).isEmpty()) {
                    // the proxy headers are not needed
                }
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                head = new byte[0];
                target = https.getAddress().getPort();
            } else {
                head = (line + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
                target = http.getAddress().getPort();
            }
            try (Socket t = new Socket(InetAddress.getLoopbackAddress(), target)) {
                t.getOutputStream().write(head);
                pool.execute(() -> {
                    copy(in, t);
                });
                InputStream back = t.getInputStream();
                OutputStream out = c.getOutputStream();
                byte[] buf = new byte[16384];
                for (int n; (n = back.read(buf)) > 0; ) out.write(buf, 0, n);
            }
        } catch (IOException ignored) {
        }
    }

    static void copy(InputStream in, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[16384];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') b.write(c);
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    // ---- the HTTP(S) side: every request goes to Api.handle

    void handle(HttpExchange x) throws IOException {
        try (x) {
            URI u = x.getRequestURI();
            String host = u.getHost();
            if (host == null) {
                host = x.getRequestHeaders().getFirst("Host");
                if (host == null) host = "";
                host = host.replaceAll(":\\d+$", "");
            }
            byte[] body = x.getRequestBody().readAllBytes();
            Api.Resp r;
            try {
                r = api.handle(new Api.Req(x.getRequestMethod(), host.toLowerCase(), u.getRawPath(), u.getRawQuery(),
                        body, x.getRequestHeaders().getFirst("Range")));
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = new Api.Resp(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
            x.getResponseHeaders().set("Content-Type", r.type);
            r.headers.forEach((k, v) -> x.getResponseHeaders().set(k, v));
            if ("HEAD".equals(x.getRequestMethod())) {
                x.getResponseHeaders().set("Content-Length", "" + r.body.length);
                x.sendResponseHeaders(r.code, -1);
                return;
            }
            x.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : streamed ? 0 : r.body.length);
            x.getResponseBody().write(r.body);
        }
    }

    // ---- certificate for the https hosts: made once per JVM by the JDK's keytool

    static synchronized SSLContext sslContext() throws Exception {
        String made = System.getProperty("standin.keystore"); // one certificate per JVM, also across Robolectric's class loaders
        if (keyStore == null && made != null && new File(made).exists()) {
            keyStore = new File(made);
            trustStore = new File(keyStore.getParentFile(), "trust.p12");
        }
        if (keyStore == null) {
            File dir = Files.createTempDirectory("standin-tls").toFile();
            dir.deleteOnExit();
            File ks = new File(dir, "server.p12");
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "adconfig", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=adconfig.example",
                    "-ext", "SAN=" + TLS_HOSTS, "-storetype", "PKCS12", "-keystore", ks.getPath(),
                    "-storepass", PASS, "-keypass", PASS).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IOException("keytool: " + out);
            KeyStore k = load(ks);
            KeyStore t = KeyStore.getInstance("PKCS12");
            t.load(null, null);
            t.setCertificateEntry("adconfig", k.getCertificate("adconfig"));
            File ts = new File(dir, "trust.p12");
            try (FileOutputStream o = new FileOutputStream(ts)) {
                t.store(o, PASS.toCharArray());
            }
            ks.deleteOnExit();
            ts.deleteOnExit();
            keyStore = ks;
            trustStore = ts;
            System.setProperty("standin.keystore", ks.getPath());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(keyStore), PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static KeyStore load(File f) throws Exception {
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(f)) {
            k.load(in, PASS.toCharArray());
        }
        return k;
    }
}

// Stand-in for the framework's server (login, order id, payment notify, Tencent balance, web-pay
// query) and the second SDK's server (/api/...), which are not rebuilt here: one HTTPS server on a
// free loopback port, with the certificate the build makes for both hosts (target/standin.p12).
// The code's addresses stay as they are; useAsProxy() points the JVM's https proxy setting at a
// tunnel to this server and trusts that certificate. It answers from what was posted; a payment
// stays unpaid and the Tencent balance 0 unless a test's own call sets them.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    private static final char[] PASSWORD = "standin".toCharArray();
    private final HttpsServer server;
    private final ServerSocket tunnel;
    private final SSLContext ssl;
    private final AtomicInteger orders = new AtomicInteger();
    private final Map<String, String> lastBodies = new ConcurrentHashMap<>();
    private final Set<String> paidTransactions = ConcurrentHashMap.newKeySet();
    private int balance = 0;
    private volatile boolean tencentPaid = false;
    private volatile boolean refuseLogin = false;

    public StandInServer() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptTunnels);
        accept.setDaemon(true);
        accept.start();
    }

    /** Sends the JVM's HTTPS requests to this server, and trusts its certificate. */
    public void useAsProxy() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    public void stop() {
        server.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    /** The proxy side: answers each CONNECT and then joins the client to the HTTPS server. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                for (int seen = 0, c; seen != 0x0d0a0d0a && (c = in.read()) >= 0; ) {
                    seen = seen << 8 | c;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                pipe(client, target);
                pipe(target, client);
            } catch (IOException e) {
                // closed by stop(), or a client gone
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        Thread copy = new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException ignored) {
            } finally {
                try {
                    to.close();
                } catch (IOException ignored) {
                }
            }
        });
        copy.setDaemon(true);
        copy.start();
    }

    /** For tests: the Tencent balance of every player. */
    public synchronized void setBalance(int balance) {
        this.balance = balance;
    }

    /** For tests: whether Tencent confirms the payments that are notified. */
    public void setTencentPaid(boolean paid) {
        tencentPaid = paid;
    }

    /** For tests: the web-pay transaction is paid. */
    public void markPaid(String transid) {
        paidTransactions.add(transid);
    }

    /** For tests: whether framework logins are refused. */
    public void setRefuseLogin(boolean refuse) {
        refuseLogin = refuse;
    }

    /** The body last posted to the path. */
    public String lastBody(String path) {
        return lastBodies.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        lastBodies.put(path, body);
        String answer;
        try {
            answer = path.startsWith("/api/") ? sdkAnswer(path, exchange.getRequestURI().getQuery(), body)
                    : frameworkAnswer(path, form(body));
        } catch (Exception e) {
            answer = "{\"status\":\"fail\",\"msg\":\"bad request\"}";
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String frameworkAnswer(String path, Map<String, String> form) throws JSONException {
        JSONObject data = new JSONObject();
        switch (path) {
            case "/user/login":
                if (refuseLogin) {
                    return fail("login refused");
                }
                JSONObject login = new JSONObject(form.get("rsdk_param"));
                data.put("pid", login.optString("r_pid"));
                data.put("pid_prefix", login.optString("r_sdkserver_name") + "_");
                data.put("user_type", login.optString("r_userType"));
                return ok(data);
            case "/pay/order":
                String orderId = "RS" + orders.incrementAndGet();
                data.put("orderId", orderId);
                data.put("pay_url", "https://rsdk-api.example/webpay/page?order=" + orderId);
                return ok(data);
            case "/tencent/balance":
                synchronized (this) {
                    return ok(data.put("balance", balance));
                }
            case "/tencent/notify":
                int coins = Integer.parseInt(form.get("gamecoin_num"));
                synchronized (this) {
                    if (!tencentPaid && balance < coins) {
                        return fail("not paid yet");
                    }
                    if (!tencentPaid) {
                        balance -= coins;
                    }
                }
                return ok(data.put("rayorderid", form.get("rayorderid")));
            case "/webpay/query":
                String transid = form.get("transid");
                if (!paidTransactions.contains(transid)) {
                    return "{\"status\":\"wait\",\"pay_result\":\"1\"}";
                }
                return new JSONObject().put("status", "ok").put("pay_result", "2").put("transid", transid).toString();
            default:
                return null;
        }
    }

    /** The second SDK's requests: a JSON body, and sign= the MD5 of it in the address. */
    private String sdkAnswer(String path, String query, String body) throws Exception {
        if (query == null || !query.equals("sign=" + md5(body))) {
            return "{\"code\":1,\"msg\":\"sign error\"}";
        }
        JSONObject posted = new JSONObject(body);
        JSONObject data = new JSONObject();
        switch (path) {
            case "/api/init":
                data.put("packageId", posted.getString("packageId"));
                break;
            case "/api/login":
                data.put("userId", "sq_" + posted.getString("randomId"));
                break;
            case "/api/pay":
                if (posted.optString("userId").isEmpty()) {
                    return "{\"code\":2,\"msg\":\"not logged in\"}";
                }
                data.put("orderId", "SQ" + orders.incrementAndGet());
                break;
            case "/api/player/upgrade":
                data.put("userId", posted.getString("userId"));
                data.put("sdkUserId", posted.getString("sdkUserId"));
                break;
            default:
                return null;
        }
        return new JSONObject().put("code", 0).put("msg", "success").put("data", data).toString();
    }

    private static String ok(JSONObject data) throws JSONException {
        return new JSONObject().put("status", "ok").put("data", data).toString();
    }

    private static String fail(String msg) throws JSONException {
        return new JSONObject().put("status", "fail").put("msg", msg).toString();
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}

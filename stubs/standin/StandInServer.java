// Stand-in for the framework's server (login, order id, payment notify, Tencent balance, web-pay
// query) and the second SDK's server (/api/...), which are not rebuilt here: one plain HTTP server
// on a free loopback port. The code's addresses stay as they are; useAsProxy() points the JVM's
// proxy setting at this server. It answers from what was posted; a payment stays unpaid and the
// Tencent balance 0 unless a test's own call sets them.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    private final HttpServer server;
    private final AtomicInteger orders = new AtomicInteger();
    private final Map<String, String> lastBodies = new ConcurrentHashMap<>();
    private final Set<String> paidTransactions = ConcurrentHashMap.newKeySet();
    private int balance = 0;
    private volatile boolean tencentPaid = false;
    private volatile boolean refuseLogin = false;

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Sends the JVM's plain-HTTP requests to this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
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
                data.put("pay_url", "http://rsdk-api.example/webpay/page?order=" + orderId);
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

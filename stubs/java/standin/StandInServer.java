/*
 * Stand-in for the two servers the app names (the forms host: ajaxRegister, ajaxLogin, ajaxLogout,
 * device/feedback/save; the download host: apk/kaloo/*), on the JDK's own HTTP server at
 * 127.0.0.1. Accounts and feedback are kept in memory; downloads are served from a folder. Point
 * the app at it with the system property norretia.http.host (see NorretiaHttp).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    private final HttpServer server;
    private final File downloads;
    private final List<Map<String, String>> accounts = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();

    /** Starts on a free port of 127.0.0.1, serving apk/kaloo/* from the downloads folder. */
    public StandInServer(File downloads) throws IOException {
        this.downloads = downloads;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The value for the norretia.http.host property. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<String> getFeedback() {
        return new ArrayList<>(feedback);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/apk/kaloo/")) {
                File file = new File(downloads, path.substring("/apk/kaloo/".length()));
                if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
                return;
            }
            Map<String, String> form = readForm(exchange.getRequestBody());
            JSONObject reply;
            synchronized (this) {
                if (path.equals("/ajaxRegister")) {
                    reply = register(form);
                } else if (path.equals("/ajaxLogin")) {
                    reply = login(form);
                } else if (path.equals("/ajaxLogout")) {
                    reply = new JSONObject().put("result", 1).put("data", new JSONObject());
                } else if (path.equals("/device/feedback/save")) {
                    reply = saveFeedback(form);
                } else {
                    send(exchange, 404, new byte[0]);
                    return;
                }
            }
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, new byte[0]);
        }
    }

    private JSONObject register(Map<String, String> form) throws JSONException {
        String logonId = form.get("logonId");
        if (logonId == null || form.get("password") == null || find(logonId) != null) {
            return refused(logonId == null ? "请输入email" : "该账号已被注册");
        }
        Map<String, String> account = new HashMap<>(form);
        account.put("id", String.valueOf(accounts.size() + 1));
        account.put("nickname", "");
        accounts.add(account);
        return user(account);
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        Map<String, String> account = find(form.get("logonId"));
        if (account == null || !account.get("password").equals(form.get("password"))) {
            return refused("用户名或密码错误");
        }
        return user(account);
    }

    private JSONObject saveFeedback(Map<String, String> form) throws JSONException {
        String content = form.get("content");
        if (content == null || content.trim().isEmpty()) {
            return new JSONObject().put("success", false).put("message", "反馈内容为空");
        }
        feedback.add(content);
        return new JSONObject().put("success", true);
    }

    /** An account by its logon id (email) or phone. */
    private Map<String, String> find(String logonId) {
        for (Map<String, String> account : accounts) {
            if (account.get("logonId").equals(logonId) || logonId != null && logonId.equals(account.get("phone"))) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject user(Map<String, String> account) throws JSONException {
        JSONObject data = new JSONObject()
                .put("id", Integer.parseInt(account.get("id")))
                .put("logonId", account.get("logonId"))
                .put("nickname", account.get("nickname"));
        return new JSONObject().put("result", 1).put("data", data);
    }

    private static JSONObject refused(String message) throws JSONException {
        return new JSONObject().put("result", 0).put("data", new JSONObject().put("message", message));
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

/* Stand-in for the game server (coreServlet), WeChat's OAuth web API (api.weixin.qq.com/sns/...) and the static pages, pictures and update APK, on 127.0.0.1: https 443, http 80. */
package server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the game's core endpoint, a WeChat-style OAuth login and static files on the local
 * loopback address, keeping issued codes and access tokens in memory for the life of the process.
 */
public class StandInServer {
    static final Game game = new Game();
    static final Set<String> usedCodes = new HashSet<>();
    static final Map<String, String> accessTokens = new HashMap<>();
    static final byte[] apk = new byte[64 * 1024];
    static byte[] png;

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++)
                img.setRGB(x, y, 0x9EC9F5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        png = out.toByteArray();

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/app-server/coreServlet", StandInServer::core);
        https.createContext("/cydmx-app-server/coreServlet", StandInServer::core);
        https.createContext("/sns/oauth2/access_token", StandInServer::accessToken);
        https.createContext("/sns/userinfo", StandInServer::userInfo);
        https.start();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", StandInServer::files);
        http.start();
    }

    static void core(HttpExchange ex) throws IOException {
        String json;
        try {
            json = game.answer(query(ex), ex.getRequestHeaders().getFirst("U_Token"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void accessToken(HttpExchange ex) throws IOException {
        // Only code and appid are read, so secret and grant_type are ignored; WeChat rejects a
        // request whose secret does not match the appid.
        Map<String, String> q = query(ex);
        String code = q.get("code");
        JSONObject r = new JSONObject(true);
        if (code == null || code.isEmpty()) {
            r.put("errcode", 40029);
            r.put("errmsg", "invalid code");
        } else if (!usedCodes.add(code)) {
            r.put("errcode", 40163);
            r.put("errmsg", "code been used");
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            accessTokens.put(token, q.get("appid"));
            r.put("access_token", token);
            r.put("expires_in", 7200);
            r.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            // The openid and unionid come from the appid alone, so every login with one appid gets
            // the same user, whereas WeChat gives each user a distinct openid.
            r.put("openid", id("o", q.get("appid")));
            r.put("scope", "snsapi_userinfo");
            r.put("unionid", id("u", q.get("appid")));
        }
        send(ex, 200, "application/json;charset=UTF-8", r.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    static void userInfo(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        JSONObject r = new JSONObject(true);
        // Tokens are never removed and the openid argument is ignored, unlike WeChat, where a
        // token lapses after expires_in seconds.
        if (!accessTokens.containsKey(q.get("access_token"))) {
            r.put("errcode", 40001);
            r.put("errmsg", "invalid credential, access_token is invalid or not latest");
        } else {
            String appid = accessTokens.get(q.get("access_token"));
            r.put("openid", id("o", appid));
            // The profile is fixed and is not tied to any real account.
            r.put("nickname", "微信用户");
            r.put("sex", 1);
            r.put("province", "广东");
            r.put("city", "广州");
            r.put("country", "中国");
            r.put("headimgurl", "http://images.example/avatar.png");
            r.put("unionid", id("u", appid));
        }
        send(ex, 200, "application/json;charset=UTF-8", r.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    static void files(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.endsWith(".png"))
            send(ex, 200, "image/png", png);
        else if (path.endsWith(".apk"))
            send(ex, 200, "application/vnd.android.package-archive", apk);
        else if (path.endsWith(".html"))
            send(ex, 200, "text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>用户协议与隐私政策</title></head>"
                    + "<body><h3>用户协议与隐私政策</h3><p>欢迎使用成语游戏。我们仅在提供服务所需的范围内使用您的信息。</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        else
            send(ex, 404, "text/plain", new byte[0]);
    }

    static String id(String prefix, String appid) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((prefix + appid).getBytes(StandardCharsets.UTF_8));
            return prefix + String.format("%032x", new BigInteger(1, md5)).substring(0, 27);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> query(HttpExchange ex) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return q;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

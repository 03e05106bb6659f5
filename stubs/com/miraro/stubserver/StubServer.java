/*
 * Stand-in for the two servers the app talks to, as one small loopback HTTP server (the JDK's
 * com.sun.net.httpserver):
 * - the account server (com.zalrelor.uac): a plain stand-in holding the accounts below. It answers
 *   RequestBuilder's form requests (POST /UserManage/..., field "Cmd", XML reply with RtnCode and
 *   Body), GET /UserManage/get_user_info (JSON, by access_token), the head image upload
 *   (/rest/2.0/upload/headimg) and the head images themselves (/head/UID.png).
 * - the playlist sync server (mymusic/gjson/NetUtil, /funambol/NewSyncApp/SyncAppService/...): a
 *   working replacement keeping each account's uploaded playlist files in memory. bizCode 010001
 *   stores the uploaded file (multipart part) under t, 010002 gives its download URL ("" when there
 *   is none), 010003 lists t and filename of every stored file, 010004 deletes; the download URL
 *   serves the file.
 * start(port) returns the base URL (port 0 picks a free one); the app reaches it when the system
 * property "miraro.server" holds that URL.
 */
package com.miraro.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    /** uid, account, password, nickname */
    static final String[][] ACCOUNTS = {
        { "10001", "demo", "demo1234", "Demo Listener" },
        { "10002", "alice", "alice1234", "Alice" },
        { "10003", "bob", "bob12345", "Bob" },
    };

    private static HttpServer server;
    private static String baseUrl;

    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, String> authCodes = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, byte[]> heads = new HashMap<>();
    /** account -> t -> {filename, content} */
    private static final Map<String, Map<String, Object[]>> playlists = new HashMap<>();

    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            baseUrl = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
        }
        return baseUrl;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            byte[] body = read(exchange.getRequestBody());
            synchronized (StubServer.class) {
                if (path.equals("/UserManage/get_user_info")) {
                    reply(exchange, 200, "application/json", userInfo(query.get("access_token")).getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/UserManage/")) {
                    Map<String, String> form = parse(new String(body, StandardCharsets.UTF_8));
                    reply(exchange, 200, "text/xml", account(form).getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/rest/2.0/upload/headimg")) {
                    heads.put(query.get("uid"), body);
                    reply(exchange, 200, "application/json", json("rtncode", "0", "IconUrl", headUrl(query.get("uid"))));
                } else if (path.startsWith("/head/")) {
                    reply(exchange, 200, "image/png", head(path.substring(6).replace(".png", "")));
                } else if (path.startsWith("/funambol/NewSyncApp/")) {
                    reply(exchange, 200, "application/json", sync(query, exchange.getRequestHeaders().getFirst("Content-Type"), body));
                } else if (path.equals("/funambol/download")) {
                    Object[] file = lists(query.get("account")).get(query.get("t"));
                    if (file == null) {
                        reply(exchange, 404, "text/plain", new byte[0]);
                    } else {
                        reply(exchange, 200, "application/octet-stream", (byte[]) file[1]);
                    }
                } else {
                    reply(exchange, 404, "text/plain", new byte[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", new byte[0]);
        }
    }

    // ---- account server ----

    private static String account(Map<String, String> form) throws Exception {
        String cmd = String.valueOf(form.get("Cmd"));
        String[] user = byUid(form.get("UserID"));
        switch (cmd) {
        case "Login": {
            String[] named = byName(form.get("UserName"));
            if (named == null) {
                return xml(1102);
            }
            if (!md5(named[2]).equalsIgnoreCase(String.valueOf(form.get("Password")))) {
                return xml(1103);
            }
            String sid = newId();
            sessions.put(sid, named[0]);
            return xml(0, "UserID", named[0], "Session", sid);
        }
        case "Logout":
            sessions.remove(form.get("Session"));
            return xml(0);
        case "GetUserInfo":
            if (user == null) {
                return xml(1102);
            }
            return xml(0, "UserName", user[1], "NickName", user[3], "IconUrl", headUrl(user[0]));
        case "GetAppInfo":
            return xml(0, "Appname", String.valueOf(form.get("AppID")), "Authorize", "1");
        case "CheckAuth":
            return xml(user == null ? 1102 : 0);
        case "RequestToken": {
            if (!isSession(form)) {
                return xml(1163);
            }
            String code = newId();
            authCodes.put(code, user[0]);
            return xml(0, "Authcode", code);
        }
        case "AccessToken": {
            String uid = authCodes.remove(form.get("Authcode"));
            return uid == null ? xml(1163) : token(uid);
        }
        case "RequestTokenDirectly":
            return isSession(form) ? token(user[0]) : xml(1163);
        case "ModifyPhoto":
            return user == null ? xml(1102) : xml(0, "IconUrl", headUrl(user[0]));
        default:
            return xml(4011);
        }
    }

    private static String token(String uid) {
        String token = newId();
        tokens.put(token, uid);
        return xml(0, "AccessToken", token, "RefreshToken", newId(), "Expiresin", "7200", "OwnId", uid);
    }

    private static boolean isSession(Map<String, String> form) {
        String uid = sessions.get(form.get("Session"));
        return uid != null && uid.equals(form.get("UserID"));
    }

    private static String userInfo(String accessToken) {
        String[] user = byUid(tokens.get(accessToken));
        if (user == null) {
            return new String(json("rtncode", "1163", "rtnmsg", "invalid access token"), StandardCharsets.UTF_8);
        }
        return new String(json("rtncode", "0", "uid", user[0], "username", user[1], "nickname", user[3],
                "name", user[3], "headIconUrl", headUrl(user[0]), "email", "", "mobile", "", "qqBinded", "",
                "sinaWeiboBinded", "", "msnBinded", "", "address", ""), StandardCharsets.UTF_8);
    }

    private static String headUrl(String uid) {
        return baseUrl + "/head/" + uid + ".png";
    }

    // The uploaded head image, else a plain square in a colour of the account's own
    private static byte[] head(String uid) throws IOException {
        if (heads.containsKey(uid)) {
            return heads.get(uid);
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((Math.abs(String.valueOf(uid).hashCode()) % 360) / 360f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String[] byUid(String uid) {
        for (String[] account : ACCOUNTS) {
            if (account[0].equals(uid)) {
                return account;
            }
        }
        return null;
    }

    private static String[] byName(String name) {
        for (String[] account : ACCOUNTS) {
            if (account[1].equals(name)) {
                return account;
            }
        }
        return null;
    }

    private static String xml(int rcode, String... fields) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><RtnCode>")
                .append(rcode).append("</RtnCode><RtnMsg>").append(rcode == 0 ? "ok" : "error").append("</RtnMsg><Body>");
        for (int i = 0; i + 1 < fields.length; i += 2) {
            sb.append('<').append(fields[i]).append('>').append(escape(fields[i + 1])).append("</").append(fields[i]).append('>');
        }
        return sb.append("</Body></Response>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- playlist sync server ----

    private static byte[] sync(Map<String, String> query, String contentType, byte[] body) throws Exception {
        Map<String, Object[]> lists = lists(query.get("account"));
        String t = query.get("t");
        switch (String.valueOf(query.get("bizCode"))) {
        case "010001":
            lists.put(t, new Object[] { query.get("name"), filePart(contentType, body) });
            return json("status", "0", "msg", "ok");
        case "010002": {
            String url = lists.containsKey(t) ? baseUrl + "/funambol/download?account="
                    + URLEncoder.encode(query.get("account"), "UTF-8") + "&t=" + URLEncoder.encode(t, "UTF-8") : "";
            return json("status", "0", "method", "getMusicList", "downloadurl", url);
        }
        case "010003": {
            StringBuilder data = new StringBuilder();
            for (Map.Entry<String, Object[]> entry : lists.entrySet()) {
                data.append(data.length() == 0 ? "" : ",").append(new String(json("t", entry.getKey(),
                        "filename", String.valueOf(entry.getValue()[0])), StandardCharsets.UTF_8));
            }
            return ("{\"status\":\"0\",\"data\":[" + data + "]}").getBytes(StandardCharsets.UTF_8);
        }
        case "010004":
            lists.remove(t);
            return json("status", "0", "msg", "ok");
        default:
            return json("status", "1", "msg", "unknown bizCode");
        }
    }

    private static Map<String, Object[]> lists(String account) {
        return playlists.computeIfAbsent(String.valueOf(account), k -> new LinkedHashMap<>());
    }

    // The content of the first part of a multipart/form-data body
    private static byte[] filePart(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- plumbing ----

    private static byte[] json(String... fields) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i + 1 < fields.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append('"').append(fields[i]).append("\":\"")
                    .append(fields[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return sb.append('}').toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=UTF-8"));
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

/*
 * Stand-in for the app's API server, for running and testing the app on this machine. Start it from
 * the project folder with: java stubs/server/ApiServer.java PORT [SEED_FILE]
 * It listens on 127.0.0.1, keeps users, videos, comments, praises, pay passwords and rooms in
 * memory from the seed file (stubs/server/seed.txt by default), and answers GET requests with the
 * JSON {resultCode, resultMsg, data}; resultCode 1 is success. Every call needs a known
 * access_token.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiServer {
    static class User {
        String id, token, nickname, payPassword;
        double balance;
    }

    static class Video {
        String msgId, url, text;
        User user;
        int type;
        final Set<String> praisedBy = new LinkedHashSet<>();
        final List<String> comments = new ArrayList<>();
    }

    static final Map<String, User> users = new HashMap<>();
    static final Map<String, User> tokens = new HashMap<>();
    static final List<Video> videos = new ArrayList<>();
    static final Map<String, Integer> rooms = new HashMap<>();
    static String mediaBase;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        mediaBase = "http://127.0.0.1:" + port + "/media/";
        for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.txt"))) {
            String[] f = line.split(" ", 6);
            if (f[0].equals("user")) {
                User user = new User();
                user.id = f[1];
                user.token = f[2];
                user.balance = Double.parseDouble(f[3]);
                user.nickname = f[4];
                users.put(user.id, user);
                tokens.put(user.token, user);
            } else if (f[0].equals("video")) {
                Video video = new Video();
                video.msgId = f[1];
                video.user = users.get(f[2]);
                video.type = Integer.parseInt(f[3]);
                video.url = f[4];
                video.text = f[5];
                videos.add(video);
            } else if (f[0].equals("room")) {
                rooms.put(f[1], Integer.parseInt(f[2]));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        System.out.println("API server listening on http://127.0.0.1:" + port + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String reply;
        synchronized (ApiServer.class) {
            reply = answer(exchange.getRequestURI().getPath(), params);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.startsWith("{") ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String answer(String path, Map<String, String> p) {
        User self = tokens.get(p.get("access_token"));
        if (self == null) {
            return result(1030, "access_token is invalid", null);
        }
        Video video = null;
        for (Video v : videos) {
            if (v.msgId.equals(p.get("messageId"))) {
                video = v;
            }
        }
        switch (path) {
            case "/video/list":
            case "/user/posts": {
                List<String> page = new ArrayList<>();
                for (Video v : videos) {
                    if ((p.get("type") == null || p.get("type").equals(String.valueOf(v.type)))
                            && (p.get("userId") == null || p.get("userId").equals(v.user.id))) {
                        page.add(toJson(v, self));
                    }
                }
                int size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
                int from = Math.min(page.size(), Integer.parseInt(p.getOrDefault("pageIndex", "0")) * size);
                return result(1, null, "[" + String.join(",", page.subList(from, Math.min(page.size(), from + size))) + "]");
            }
            case "/video/praise/add":
            case "/video/praise/delete":
                if (video == null) {
                    return result(0, "no such video", null);
                }
                boolean add = path.endsWith("add");
                if (add ? !video.praisedBy.add(self.id) : !video.praisedBy.remove(self.id)) {
                    return result(0, add ? "already praised" : "not praised", null);
                }
                return result(1, null, null);
            case "/video/comment/list":
                if (video == null) {
                    return result(0, "no such video", null);
                }
                return result(1, null, "[" + String.join(",", video.comments) + "]");
            case "/video/comment/add":
                if (video == null || p.getOrDefault("body", "").trim().isEmpty()) {
                    return result(0, video == null ? "no such video" : "the comment is empty", null);
                }
                String comment = "{\"nickname\":" + str(self.nickname) + ",\"body\":" + str(p.get("body")) + "}";
                video.comments.add(comment);
                return result(1, null, comment);
            case "/user/payPassword/set":
                if (p.getOrDefault("payPassword", "").length() != 32) {
                    return result(0, "the pay password is not valid", null);
                }
                self.payPassword = p.get("payPassword");
                return result(1, null, null);
            case "/room/size/pay": {
                Integer maxUserSize = rooms.get(p.get("roomId"));
                double money = Double.parseDouble(p.getOrDefault("money", "0"));
                if (maxUserSize == null) {
                    return result(0, "no such room", null);
                }
                if (self.payPassword == null) {
                    return result(0, "set a pay password first", null);
                }
                if (!md5(self.payPassword + p.get("money") + p.get("time")).equals(p.get("secret"))) {
                    return result(0, "wrong pay password", null);
                }
                if (money <= 0 || self.balance < money) {
                    return result(0, "the balance is too low", null);
                }
                self.balance -= money;
                rooms.put(p.get("roomId"), maxUserSize + Integer.parseInt(p.get("maxUserSize")));
                return result(1, null, "{\"roomId\":" + str(p.get("roomId")) + ",\"maxUserSize\":" + rooms.get(p.get("roomId"))
                        + ",\"money\":" + money + ",\"balance\":" + self.balance + "}");
            }
            default:
                return "not found";
        }
    }

    static String toJson(Video v, User self) {
        return "{\"msgId\":" + str(v.msgId) + ",\"userId\":" + str(v.user.id) + ",\"nickname\":" + str(v.user.nickname)
                + ",\"isPraise\":\"" + (v.praisedBy.contains(self.id) ? 1 : 0) + "\",\"body\":{\"text\":" + str(v.text)
                + ",\"videos\":[{\"oUrl\":" + str(mediaBase + v.url) + "}]},\"count\":{\"praise\":\"" + v.praisedBy.size()
                + "\",\"comment\":\"" + v.comments.size() + "\"}}";
    }

    static String result(int code, String msg, String data) {
        return "{\"resultCode\":" + code + (msg == null ? "" : ",\"resultMsg\":" + str(msg)) + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    static String str(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

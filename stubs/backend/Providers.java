package backend;

// Stand-in for the WeChat and Weibo open APIs the app calls itself after a login by those apps
// (WeChat's sns/oauth2/access_token and sns/userinfo, Weibo's 2/users/show.json), under weixin/ and
// weibo/. It redeems what the SDK stand-ins issue for their phone's user: a WeChat code
// "<user>.<nonce>", once, for an access token and the user's open id for the app; a Weibo token
// "<uid>.<nonce>" for that uid. The profile is computed from the user: the name from the user id,
// the gender from its last digit (odd male), the head a picture served here. Weibo's short_url/shorten.json
// gives a long link a short one, an address here under t/ that redirects to it.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.o;

class Providers {

    final BackendServer server;
    final Set<String> usedCodes = new HashSet<>();
    /** WeChat access tokens: token -> {user, open id}. */
    final Map<String, String[]> wxTokens = new HashMap<>();
    /** Weibo's short links: path under t/ -> long link. */
    final Map<String, String> shortUrls = new HashMap<>();

    Providers(BackendServer server) {
        this.server = server;
    }

    synchronized JsonElement answer(String path, Map<String, String> q) {
        switch (path) {
        case "/weixin/sns/oauth2/access_token": {
            String code = q.getOrDefault("code", ""), user = userOf(code);
            if (user == null || !usedCodes.add(code)) return o("errcode", 40029, "errmsg", "invalid code");
            String token = BackendServer.newId("wxat"), openId = "o" + BackendServer.md5(bytes(q.get("appid") + ":" + user));
            wxTokens.put(token, new String[]{user, openId});
            return o("access_token", token, "expires_in", 7200, "refresh_token", BackendServer.newId("wxrt"),
                    "openid", openId, "scope", "snsapi_userinfo", "unionid", "u" + BackendServer.md5(bytes(user)));
        }
        case "/weixin/sns/userinfo": {
            String[] t = wxTokens.get(q.get("access_token"));
            if (t == null || !t[1].equals(q.get("openid"))) return o("errcode", 40001, "errmsg", "invalid credential");
            return o("openid", t[1], "nickname", "微信用户" + t[0], "sex", male(t[0]) ? 1 : 2, "headimgurl", head("weixin", t[0]),
                    "unionid", "u" + BackendServer.md5(bytes(t[0])));
        }
        case "/weibo/2/users/show.json": {
            String uid = q.getOrDefault("uid", "");
            if (uid.isEmpty() || !uid.equals(userOf(q.getOrDefault("access_token", "")))) {
                return o("error", "invalid_access_token", "error_code", 21332);
            }
            String head = head("weibo", uid);
            return o("id", Long.parseLong(uid), "idstr", uid, "screen_name", "微博用户" + uid, "gender", male(uid) ? "m" : "f",
                    "avatar_hd", head, "avatar_large", head, "profile_image_url", head);
        }
        case "/weibo/short_url/shorten.json": {
            String longUrl = q.getOrDefault("url_long", "");
            if (longUrl.isEmpty()) return o("error", "url_long is empty", "error_code", 10016);
            String shortPath = "/t/" + BackendServer.md5(bytes(longUrl)).substring(0, 8);
            shortUrls.put(shortPath, longUrl);
            JsonArray list = new JsonArray();
            list.add(o("url_short", server.baseUrl() + shortPath.substring(1), "url_long", longUrl, "type", 0));
            return list;
        }
        default:
            return o("error", "not found: " + path);
        }
    }

    synchronized String longUrl(String shortPath) {
        return shortUrls.get(shortPath);
    }

    /** The user a code or token was issued for: the digits before its '.', or null. */
    static String userOf(String issued) {
        int dot = issued.indexOf('.');
        return dot > 0 && issued.substring(0, dot).matches("\\d+") && dot < issued.length() - 1 ? issued.substring(0, dot) : null;
    }

    static boolean male(String user) {
        return (user.charAt(user.length() - 1) - '0') % 2 == 1;
    }

    /** The user's picture, a colour of its own, served from files/head/. */
    String head(String provider, String user) {
        String path = "/files/head/" + provider + "-" + user + ".png";
        server.files.computeIfAbsent(path, p -> BackendServer.png(new Color(user.hashCode() & 0xFFFFFF)));
        return server.baseUrl() + path.substring(1);
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}

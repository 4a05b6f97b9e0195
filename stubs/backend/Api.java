package backend;

// Stand-in for the app's server: the JSON endpoints under right/ (accounts, codes, sessions, works,
// comments, praises, follows, black list, history, message lists, real-person checks, config and the
// OSS signature) and the update info.
// State lives in memory; every answer is computed from it.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import static backend.BackendServer.arr;
import static backend.BackendServer.err;
import static backend.BackendServer.flag;
import static backend.BackendServer.num;
import static backend.BackendServer.o;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.str;

class Api {

    static class Account {
        long uid, tms, created;
        String phone = "", pwd = "", name = "", head = "", note = "", birthday = "1997-07-01", city = "", cover = "",
                customCover = "", sid, did = "", token, clientId;
        int gender, coverId = 1;
        boolean cancelled;
        final Set<String> openIds = new HashSet<>();
    }

    static class Work {
        long id, uid, tms, effectId, bgmId;
        String des = "", audio = "", dry = "", cover = "";
        int dur, reads;
        JsonArray images = new JsonArray();
        JsonElement subtitles, ext;
        final Set<Long> praisers = new LinkedHashSet<>();
        boolean deleted;
    }

    static class Comment {
        long id, workId, rootId, uid, replyUid, tms;
        String content;
        final Set<Long> praisers = new LinkedHashSet<>();
        boolean deleted, top;
    }

    /** An entry of someone's comment or praise message list. */
    static class Notice {
        long owner, uid, id, contentId, tms;
        int type;
        String content = "";
        boolean praise;
    }

    /** Paths answered without a logged-in session (visitors browse too). */
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("register/get_vcode", "register/check_vcode",
            "register/register", "register/get_new_user_gift", "user/get_vcode", "user/check_vcode",
            "user/get_visitor_uid", "user/login", "user/logout", "user/reset_pwd", "system/sync_config",
            "system/popup_recommend", "system/query_banner", "system/report_page_view", "system/exposure_report",
            "system/report_user_action", "system/user_activity", "home/home_recommend_v1", "home/get_follow_page_info",
            "community/get_works_info", "community/get_comment_list", "community/get_sub_comment_list",
            "community/work_similar", "community/get_bgm_list", "community/get_subtitle_effect_list",
            "profile/get_works_list", "profile/get_praise_content_list", "profile/get_profile",
            "profile/user_vistor_history", "profile/get_follow_fans_info", "me/get_simple_user_info",
            "search/get_search_keys_result"));
    static final int PAGE = 10;

    final BackendServer server;
    final Random random = new Random();
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    /** Sessions ended by a login on another device. */
    final Set<String> replaced = new HashSet<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Long> visitors = new HashMap<>();
    final Map<Long, Work> works = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    /** uid -> (other uid or work id -> time): follows, black list, visit history. */
    final Map<Long, LinkedHashMap<Long, Long>> follows = new HashMap<>(), blacks = new HashMap<>(), visits = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>(), events = new ArrayList<>(), shares = new ArrayList<>();
    /** The coupons a share hands out: none are set up. */
    final JsonArray coupons = new JsonArray();
    /** Real-person checks by biz_id: uid, token and the request. */
    final Map<String, JsonObject> auths = new LinkedHashMap<>();
    long lastTms, nextUid = 100000, nextVisitor = 900000000L, popupTms;
    /** The latest app version, seeded as the app's own (the manifest's versionName), and its package's URL. */
    volatile String latestVersion = "0.0.0", latestUrl = "";

    Api(BackendServer server) {
        this.server = server;
    }

    synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    synchronized String clientIdOf(long uid) {
        Account a = accounts.get(uid);
        return a == null ? null : a.clientId;
    }

    synchronized boolean pushClicked(String pushId) {
        for (JsonObject e : events) {
            JsonObject r = obj(e, "request");
            if (str(e, "path").equals("system/report_user_action") && num(r, "type") == 2 && str(r, "mid").equals(pushId)) return true;
        }
        return false;
    }

    /** The work ids of the exposure reports, in order. */
    synchronized List<Long> exposedIds() {
        List<Long> ids = new ArrayList<>();
        for (JsonObject e : events) {
            if (str(e, "path").equals("system/exposure_report")) for (JsonElement id : arr(obj(e, "request"), "work_id_list")) ids.add(id.getAsLong());
        }
        return ids;
    }

    /** Two accounts with a work each, so the feed is not empty (password of both: 123456). */
    synchronized void seed() {
        String[][] seed = {{"13800000001", "小右", "今天的第一段声音"}, {"13800000002", "阿左", "下雨天录的歌"}};
        for (int i = 0; i < seed.length; i++) {
            Account a = newAccount(seed[i][0], mask(BackendServer.md5("123456".getBytes(StandardCharsets.UTF_8))));
            a.name = seed[i][1];
            a.head = file("files/head/" + (i + 1) + ".png");
            String audio = "/files/audio/seed" + (i + 1) + ".wav";
            server.files.put(audio, BackendServer.wav(16000, 4500, 330 + 110 * i, 1000));
            Work w = newWork(a.uid, seed[i][2], file(audio.substring(1)), 4500, file("files/cover/" + (i + 1) + ".png"));
            w.images.add(image(w.cover));
        }
        popupTms = now();
    }

    // ---- the endpoints, one case each ----

    synchronized JsonObject call(String path, JsonObject r, String sid) {
        Account me = sid == null ? null : accounts.get(sessions.get(sid));
        if (me != null && me.cancelled) return err(-2, "账号已注销");
        if (sid != null && replaced.contains(sid)) return err(-3, "其他设备登录");
        if (me == null && !OPEN.contains(path)) return err(-1, "登录已过期，请重新登录");
        long my = me == null ? 0 : me.uid;
        long page = Math.max(1, num(r, "page"));
        switch (path) {
        case "register/get_vcode": {
            String phone = str(r, "phone");
            if (!validPhone(phone)) return err(0, "请输入正确的手机号");
            if (byPhone(phone) != null) return err(0, "该手机号已注册");
            return issueCode(phone);
        }
        case "user/get_vcode": {
            String phone = str(r, "phone");
            long type = num(r, "type");
            if (!validPhone(phone)) return err(0, "请输入正确的手机号");
            if (type == 3 && byPhone(phone) == null) return err(0, "该手机号未注册");
            if (type == 4 && num(r, "src_type") == 0 && byPhone(phone) != null) return err(0, "该手机号已绑定其他账号");
            return issueCode(phone);
        }
        case "register/check_vcode":
        case "user/check_vcode":
            return codeOk(str(r, "phone"), str(r, "vcode")) ? ok(o()) : err(0, "验证码错误");
        case "register/get_new_user_gift":
            return ok(o("show", false));
        case "user/get_visitor_uid": {
            String did = str(obj(r, "version"), "did");
            if (!visitors.containsKey(did)) visitors.put(did, ++nextVisitor);
            return ok(o("userId", visitors.get(did)));
        }
        case "user/login": {
            long type = num(r, "type");
            String account = str(r, "account"), pwd = str(r, "pwd");
            boolean auto = flag(r, "auto_login");
            Account a;
            if (auto) {
                a = byToken(pwd);
                if (a == null) return err(0, "登录已失效，请重新登录");
            } else if (type == 0) {
                a = byPhone(account);
                if (a != null && !mask(pwd).equals(a.pwd)) return err(0, "账号或密码错误");
            } else if (type == 7) {
                if (!codeOk(account, pwd)) return err(0, "验证码错误");
                a = byPhone(account);
                if (a != null) codes.remove(account);
            } else if (type >= 1 && type <= 3) {
                a = byOpenId(type, account);
            } else {
                return err(0, "当前版本不支持此登录方式");
            }
            if (a == null) return err(2, "请先完善资料");
            if (a.cancelled) return err(0, "该账号已注销");
            a.clientId = str(r, "push_token");
            return login(a, str(obj(r, "version"), "did"));
        }
        case "register/register": {
            long type = num(r, "type");
            String phone = str(r, "phone"), bind = str(r, "bind_phone");
            Account a;
            if (type == 0 || type == 7) {
                if (!validPhone(phone)) return err(0, "请输入正确的手机号");
                if (byPhone(phone) != null) return err(0, "该手机号已注册");
                if (type == 7 && !codeOk(phone, str(r, "pwd"))) return err(0, "验证码错误");
                codes.remove(phone);
                a = newAccount(phone, type == 0 ? mask(str(r, "pwd")) : "");
            } else if (type >= 1 && type <= 3) {
                if (byOpenId(type, phone) != null) return err(0, "该账号已注册");
                if (!bind.isEmpty() && !codeOk(bind, str(r, "vcode"))) return err(0, "验证码错误");
                codes.remove(bind);
                a = bind.isEmpty() ? null : byPhone(bind);
                if (a == null) a = newAccount(bind, "");
                a.openIds.add(type + ":" + phone);
            } else {
                return err(0, "当前版本不支持此注册方式");
            }
            if (a.name.isEmpty()) {
                a.name = str(r, "name").trim().isEmpty() ? "用户" + a.uid : str(r, "name").trim();
                a.head = str(r, "head").isEmpty() ? str(r, "src_head") : str(r, "head");
                a.birthday = str(r, "birthday").isEmpty() ? a.birthday : str(r, "birthday");
                a.gender = (int) num(r, "gender");
            }
            a.clientId = str(r, "pt");
            return login(a, str(obj(r, "version"), "did"));
        }
        case "user/logout":
            if (me != null) {
                sessions.remove(sid);
                me.sid = null;
            }
            return ok(o());
        case "user/reset_pwd": {
            String phone = str(r, "phone");
            if (!codeOk(phone, str(r, "vcode"))) return err(0, "验证码错误");
            Account a = byPhone(phone);
            if (a == null) return err(0, "该手机号未注册");
            codes.remove(phone);
            a.pwd = mask(str(r, "pwd"));
            return ok(o());
        }
        case "setting/update_pwd":
            if (!me.pwd.isEmpty() && !mask(str(r, "old_pwd")).equals(me.pwd)) return err(0, "原密码错误");
            me.pwd = mask(str(r, "new_pwd"));
            return ok(o());
        case "user/bind_my_mobile": {
            String phone = str(r, "phone");
            if (!codeOk(phone, str(r, "vcode"))) return err(0, "验证码错误");
            Account other = byPhone(phone);
            if (other != null && other != me) return err(0, "该手机号已绑定其他账号");
            codes.remove(phone);
            me.phone = phone;
            return ok(o("phone", phone));
        }
        case "user/cancel_me":
            me.cancelled = true;
            return ok(o());
        case "profile/get_my_mobile":
            return ok(o("phone", me.phone));
        case "profile/get_profile": {
            long des = num(r, "des_uid") == 0 ? my : num(r, "des_uid");
            Account d = accounts.get(des);
            if (d == null) return err(0, "用户不存在");
            int praised = 0, got = 0, workNum = 0;
            for (Work w : works.values()) {
                if (w.deleted) continue;
                if (w.praisers.contains(des)) praised++;
                if (w.uid == des) {
                    workNum++;
                    got += w.praisers.size();
                }
            }
            return ok(o("profile", profile(d), "can_chat", !blocked(my, des) && !blocked(des, my),
                    "flw_state", Math.max(1, followState(my, des)), "fans_num", fans(des).size(),
                    "flow_num", map(follows, des).size(), "get_praise_num", got, "work_num", workNum,
                    "praise_num", praised));
        }
        case "me/get_qy_user_info":
            // The member info handed to customer service.
            return ok(o("name", me.name, "phone", me.phone, "vip_level", "", "qy_gid", 0));
        case "me/get_simple_user_info": {
            Account d = accounts.get(num(r, "uid"));
            return d == null ? err(0, "用户不存在") : ok(profile(d));
        }
        case "profile/update_profile": {
            JsonObject p = obj(r, "profile");
            if (p.has("name")) {
                String name = str(p, "name").trim();
                if (name.isEmpty() || name.length() > 20) return err(0, "昵称需为1到20个字");
                me.name = name;
            }
            if (p.has("head")) me.head = str(p, "head");
            if (p.has("gender")) me.gender = (int) num(p, "gender");
            if (p.has("birthday")) me.birthday = str(p, "birthday");
            if (p.has("city")) me.city = str(p, "city");
            if (p.has("note")) me.note = str(p, "note");
            if (p.has("cover")) {
                me.coverId = (int) num(p, "cover");
                if (me.coverId == -1 && !str(p, "cover_url").isEmpty()) me.customCover = str(p, "cover_url");
                me.cover = me.coverId == -1 ? me.customCover : file("files/cover/" + me.coverId + ".png");
            }
            me.tms = now();
            return ok(o("profile", profile(me)));
        }
        case "profile/get_profile_cover_list": {
            List<JsonObject> list = new ArrayList<>();
            for (int i = 1; i <= 3; i++) list.add(o("id", i, "url", file("files/cover/" + i + ".png"), "tag_url", "", "tms", 0));
            return ok(o("select_id", me.coverId, "custom_url", me.customCover, "list", list));
        }
        case "profile/get_user_status": {
            // 1: the account exists and is active; 0: it was cancelled.
            Account d = accounts.get(num(r, "des_uid"));
            return d == null ? err(0, "用户不存在") : ok(o("status", d.cancelled ? 0 : 1));
        }
        case "profile/auth": {
            // Issues the token and id the app hands to the real-person SDK; the request is kept by biz_id.
            if (str(r, "name").trim().isEmpty() || !str(r, "id_number").matches("\\d{17}[\\dXx]")) return err(0, "身份信息有误");
            for (JsonObject a : auths.values()) {
                boolean taken = num(a, "uid") != my && str(obj(a, "request"), "account").equals(str(r, "account"));
                if (taken) return err(-1001, "支付宝账号已存在");
            }
            String token = BackendServer.newId("rp"), bizId = BackendServer.newId("biz");
            auths.put(bizId, o("uid", my, "token", token, "request", r, "tms", now()));
            return ok(o("token", token, "biz_id", bizId));
        }
        case "profile/auth_callback": {
            // The verdict comes from the face service to the server; none has come for a recorded check.
            JsonObject a = auths.get(str(r, "biz_id"));
            return a == null || num(a, "uid") != my ? err(0, "认证信息不存在") : err(0, "人脸核验未完成");
        }
        case "profile/flow": {
            long type = num(r, "type");
            List<Long> targets = new ArrayList<>();
            for (JsonElement e : arr(r, "des_uid_list")) targets.add(e.getAsLong());
            if (!r.has("des_uid_list")) targets.add(num(r, "des_uid"));
            for (long t : targets) {
                if (!accounts.containsKey(t) || t == my) return err(0, "用户不存在");
                if (type == 1 && blocked(t, my)) return err(0, "由于对方设置，无法关注");
                if (type == 1 && map(follows, my).put(t, now()) == null) {
                    // the followed account's reminder (消息中心)
                    server.chat.notice(t, 3304, o("des_uid", t, "src_uid", my, "type", 1, "head", me.head,
                            "content", me.name + "关注了你", "tms", now()));
                }
                if (type == 2 || type == 3) map(follows, my).remove(t);
                if (type == 3) {
                    map(follows, t).remove(my);
                    map(blacks, my).put(t, now());
                }
                if (type == 4) map(blacks, my).remove(t);
            }
            long first = targets.isEmpty() ? 0 : targets.get(0);
            return ok(o("both", followState(my, first) == 3, "live_red_packet", 0));
        }
        case "setting/get_black_list":
            return ok(o("list", users(map(blacks, my), num(r, "tms"), page)));
        case "record/get_follow_list": {
            long type = num(r, "type");
            Map<Long, Long> mine = map(follows, my), fans = fans(my), both = new LinkedHashMap<>();
            for (Map.Entry<Long, Long> e : mine.entrySet()) {
                if (fans.containsKey(e.getKey())) both.put(e.getKey(), Math.max(e.getValue(), fans.get(e.getKey())));
            }
            Map<Long, Long> list = type == 1 ? both : type == 2 ? mine : fans;
            return ok(o("follow_num", both.size(), "my_follow_num", mine.size(), "follow_me_num", fans.size(),
                    "list", users(list, num(r, "tms"), 1)));
        }
        case "profile/get_follow_fans_info": {
            long des = num(r, "des_uid");
            return ok(o("list", users(num(r, "flow_type") == 2 ? fans(des) : map(follows, des), 0, page)));
        }
        case "profile/report_user":
        case "community/report_content":
            reports.add(o("path", path, "uid", my, "request", r, "tms", now()));
            return ok(o());
        case "home/home_recommend_v1":
            return ok(o("banner_list", page == 1 ? banners() : new JsonArray(),
                    "list", worksPage(visible(my, w -> true), page, my)));
        case "home/get_follow_page_info": {
            long ms = num(r, "ms");
            List<Work> list = ms != 0 ? visible(my, w -> w.uid == ms)
                    : visible(my, w -> my != 0 && map(follows, my).containsKey(w.uid));
            return ok(o("banner_list", new JsonArray(), "list", worksPage(list, page, my), "world_destruction", false));
        }
        case "community/work_similar": {
            long id = num(r, "work_id");
            return ok(o("list", worksPage(visible(my, w -> w.id != id), Math.max(1, num(r, "destruction_page")), my)));
        }
        case "profile/get_works_list": {
            long des = num(r, "des_uid");
            return ok(o("list", worksPage(visible(my, w -> w.uid == des), page, my)));
        }
        case "profile/get_praise_content_list": {
            long des = num(r, "des_uid");
            return ok(o("list", worksPage(visible(my, w -> w.praisers.contains(des)), page, my)));
        }
        case "search/get_search_keys_result": {
            String key = str(r, "keyword");
            List<JsonObject> users = new ArrayList<>();
            for (Account a : accounts.values()) if (!a.cancelled && !key.isEmpty() && a.name.contains(key)) users.add(profile(a));
            return ok(o("user_list", users, "works_list", worksPage(visible(my, w -> !key.isEmpty() && w.des.contains(key)), page, my)));
        }
        case "community/get_works_info": {
            Work w = works.get(num(r, "id"));
            if (w == null) return err(0, "作品不存在");
            w.reads++;
            long viewer = my != 0 ? my : num(r, "uid");
            if (viewer != 0) {
                map(visits, viewer).remove(w.id);
                map(visits, viewer).put(w.id, now());
            }
            return ok(o("works", work(w, my)));
        }
        case "profile/user_vistor_history": {
            List<Work> list = new ArrayList<>();
            for (long id : map(visits, my != 0 ? my : num(r, "uid")).keySet()) list.add(0, works.get(id));
            int size = num(r, "page_size") > 0 ? (int) num(r, "page_size") : PAGE;
            List<JsonObject> items = new ArrayList<>();
            for (Work w : slice(list, page, size)) items.add(work(w, my));
            return ok(o("banner_list", new JsonArray(), "list", items));
        }
        case "profile/del_user_vistor_history":
            if (flag(r, "is_del_all")) map(visits, my).clear();
            for (JsonElement e : arr(r, "id_list")) map(visits, my).remove(e.getAsLong());
            return ok(o());
        case "community/release_works": {
            if (str(r, "audio_url").isEmpty() && arr(r, "image_list").size() == 0) return err(0, "作品内容为空");
            Work w = newWork(my, str(r, "des"), str(r, "audio_url"), (int) num(r, "audio_dur"), str(r, "cover"));
            w.dry = str(r, "dry_audio_url");
            for (JsonElement e : arr(r, "image_list")) w.images.add(e.isJsonObject() ? e : image(e.getAsString()));
            if (w.cover.isEmpty() && w.images.size() > 0) w.cover = str(w.images.get(0).getAsJsonObject(), "url");
            if (r.has("subtitle_list")) w.subtitles = r.get("subtitle_list");
            if (r.has("ext") && r.get("ext").isJsonObject()) w.ext = r.get("ext");
            w.effectId = num(r, "subtitle_effect_id");
            w.bgmId = num(r, "sound_effect_id");
            return ok(o("works", work(w, my)));
        }
        case "community/release_comment": {
            String content = str(r, "content").trim();
            if (content.isEmpty()) return err(0, "评论内容不能为空");
            long type = num(r, "type"), id = num(r, "id");
            Comment to = type == 1 ? null : comments.get(id);
            if (type != 1 && (to == null || to.deleted)) return err(0, "评论已删除");
            Work w = works.get(to == null ? id : to.workId);
            if (w == null || w.deleted) return err(0, "作品已删除");
            Comment c = new Comment();
            c.id = server.nextId();
            c.workId = w.id;
            c.uid = my;
            c.content = content;
            c.tms = now();
            if (to != null) {
                c.rootId = to.rootId == 0 ? to.id : to.rootId;
                c.replyUid = to.rootId == 0 ? 0 : to.uid;
            }
            comments.put(c.id, c);
            notice(to == null ? w.uid : to.uid, my, to == null ? 1 : 2, c.id, w.id, content, false);
            return ok(o("comment", comment(c, my)));
        }
        case "community/get_comment_list":
        case "community/get_sub_comment_list": {
            long id = num(r, "id");
            Comment root = comments.get(id);
            if (!works.containsKey(id) && root == null) return err(0, "内容不存在");
            List<Comment> list = new ArrayList<>();
            for (Comment c : comments.values()) {
                if (!c.deleted && (root == null ? c.workId == id && c.rootId == 0 : c.rootId == id)) list.add(c);
            }
            if (root == null) {
                Collections.reverse(list);
                list.sort((a, b) -> Boolean.compare(b.top, a.top));
            }
            List<JsonObject> items = new ArrayList<>();
            for (Comment c : slice(list, page, PAGE)) items.add(comment(c, my));
            JsonObject data = o("comment_num", list.size(), "list", items);
            if (root != null) data.add("comment", comment(root, my));
            return ok(data);
        }
        case "community/praise_content": {
            long type = num(r, "type"), id = num(r, "id");
            boolean action = flag(r, "action");
            Set<Long> praisers;
            long owner, workId;
            if (type == 1 && works.containsKey(id)) {
                praisers = works.get(id).praisers;
                owner = works.get(id).uid;
                workId = id;
            } else if (type == 2 && comments.containsKey(id)) {
                praisers = comments.get(id).praisers;
                owner = comments.get(id).uid;
                workId = comments.get(id).workId;
            } else {
                return err(0, "内容不存在");
            }
            if (action && praisers.add(my)) notice(owner, my, (int) type, id, workId, "", true);
            if (!action) praisers.remove(my);
            return ok(o("praise_num", praisers.size(), "is_praise", action));
        }
        case "community/delete_content": {
            long type = num(r, "type"), id = num(r, "id");
            if (type == 1 && works.containsKey(id) && works.get(id).uid == my) {
                works.get(id).deleted = true;
            } else if (type == 2 && comments.containsKey(id)
                    && (comments.get(id).uid == my || works.get(comments.get(id).workId).uid == my)) {
                comments.get(id).deleted = true;
            } else {
                return err(0, "无权删除该内容");
            }
            return ok(o());
        }
        case "community/top_content": {
            Comment c = comments.get(num(r, "id"));
            if (c == null || c.rootId != 0 || works.get(c.workId).uid != my) return err(0, "只有作者可以置顶评论");
            boolean top = !c.top;
            for (Comment other : comments.values()) if (other.workId == c.workId) other.top = false;
            c.top = top;
            return ok(o("is_top", top));
        }
        case "message/get_comment_msg_list":
        case "message/get_praise_msg_list": {
            boolean praise = path.endsWith("praise_msg_list");
            long tms = num(r, "tms");
            List<JsonObject> list = new ArrayList<>();
            for (int i = notices.size() - 1; i >= 0 && list.size() < 20; i--) {
                Notice n = notices.get(i);
                if (n.owner == my && n.praise == praise && (tms <= 0 || n.tms < tms)) list.add(notice(n));
            }
            return ok(o("list", list));
        }
        case "community/get_bgm_list": {
            List<JsonObject> list = new ArrayList<>();
            String[] names = {"清晨", "晚风", "雨夜"};
            for (int i = 1; i <= names.length; i++) {
                list.add(o("id", i, "name", names[i - 1], "author_name", "后端替身", "time", 4000,
                        "url", file("files/bgm/" + i + ".wav"), "cover", file("files/cover/" + i + ".png")));
            }
            return ok(o("list", slice(list, page, PAGE)));
        }
        case "community/get_subtitle_effect_list": {
            List<JsonObject> list = new ArrayList<>();
            for (long id = 1; id <= 2; id++) list.add(effect(id));
            return ok(o("list", list));
        }
        case "system/sync_config": {
            List<JsonObject> fonts = new ArrayList<>();
            for (String p : server.files.keySet()) {
                if (p.startsWith("/files/font/")) {
                    String name = p.substring(12, p.lastIndexOf('.'));
                    fonts.add(o("name", name, "url", file(p.substring(1)), "bg_url", file("files/cover/2.png")));
                }
            }
            String[] colors = {"#FFFFFF", "#FFE14B", "#FF7A59"};
            List<JsonObject> colorList = new ArrayList<>(), pure = new ArrayList<>();
            for (int i = 0; i < colors.length; i++) {
                colorList.add(o("color_string", colors[i], "back_url", file("files/cover/" + (i + 1) + ".png")));
                pure.add(o("color_string", colors[i], "url", file("files/cover/" + (i + 1) + ".png")));
            }
            return ok(o("is_network_bgm", true, "upload_button_visibility", 1, "show_search", 1, "recognition_type", 1,
                    "fonts", fonts, "colors", colorList, "contours", colorList.subList(0, 2), "pure", pure,
                    "audio_edit_text", "录一段声音，配上字幕发布吧"));
        }
        case "system/query_banner":
            return ok(o("banner_list", banners()));
        case "system/popup_recommend":
            // One pop-up, shown to a client that has not asked since it was put up.
            return num(r, "tms") < popupTms ? ok(banners().get(0).getAsJsonObject()) : ok(null);
        case "file/get_ali_oss_signature": {
            String base = server.baseUrl();
            return ok(o("access_id", "stand-in", "access_secret", "stand-in", "endpoint", base.substring(0, base.length() - 1),
                    "dir", "upload/" + my, "bucket_name", "oss", "security_token", BackendServer.newId("sts"),
                    "expire", System.currentTimeMillis() + 3600 * 1000L, "host", base + "oss"));
        }
        case "system/report_page_view":
        case "system/exposure_report":
        case "system/report_user_action":
        case "system/user_activity":
        case "useraction/report_status":
        case "useraction/web_action":
            if (me != null && r.has("push_token")) me.clientId = str(r, "push_token");
            events.add(o("path", path, "uid", my, "request", r, "tms", now()));
            return ok(o());
        case "share/submit_share_result":
            shares.add(o("uid", my, "request", r, "tms", now()));
            return ok(o("coupon_list", coupons));
        default:
            return err(0, "未知接口: " + path);
        }
    }

    /**
     * The plug host's update info: update 1 when the latest version held is newer than the app's (cv),
     * with the URL of that version's package.
     */
    JsonObject updateInfo(JsonObject r) {
        String[] latest = latestVersion.split("\\."), cv = str(r, "cv").split("\\.");
        int diff = 0;
        for (int i = 0; diff == 0 && i < Math.max(latest.length, cv.length); i++) diff = Long.compare(part(latest, i), part(cv, i));
        return ok(o("update", diff > 0 ? 1 : 0, "cv", str(r, "cv"), "version", latestVersion,
                "content", diff > 0 ? "新版本 " + latestVersion : "", "url", latestUrl));
    }

    /** The number in a version's i-th dotted part (0 when absent). */
    static long part(String[] version, int i) {
        String digits = i < version.length ? version[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    // ---- the chat socket asks these ----

    /** rc of the socket auth frame for a session id: 1, -1 unknown, -2 cancelled, -3 replaced. */
    synchronized int chatAuth(String sid) {
        if (replaced.contains(sid)) return -3;
        Account a = accounts.get(sessions.get(sid));
        return a == null ? -1 : a.cancelled ? -2 : 1;
    }

    synchronized long uidOf(String sid) {
        Long uid = sessions.get(sid);
        return uid == null ? 0 : uid;
    }

    /** rc of a chat send: 1, -30104 the receiver blocked the sender, -30105 the sender blocked the receiver. */
    synchronized int chatAllowed(long src, long des) {
        Account d = accounts.get(des);
        return d == null || d.cancelled ? 0 : blocked(des, src) ? -30104 : blocked(src, des) ? -30105 : 1;
    }

    synchronized JsonObject chatPush(long src, long des, long msgId, long type, String content) {
        Account a = accounts.get(src);
        return o("msg_id", msgId, "des_uid", des, "src_uid", src, "user_type", 0, "src_name", a.name, "src_head", a.head,
                "type", type, "content", content, "tms", now());
    }

    // ---- state helpers ----

    JsonObject issueCode(String phone) {
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return ok(o("bind_phone", byPhone(phone) != null));
    }

    boolean codeOk(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone));
    }

    static boolean validPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    /** The client sends MD5 hex with the characters at 1 and 30 replaced at random; those two are ignored. */
    static String mask(String pwd) {
        if (pwd.length() != 32) return pwd;
        StringBuilder sb = new StringBuilder(pwd.toLowerCase());
        sb.setCharAt(1, '*');
        sb.setCharAt(30, '*');
        return sb.toString();
    }

    JsonObject login(Account a, String did) {
        if (a.sid != null) {
            sessions.remove(a.sid);
            if (!did.equals(a.did)) {
                replaced.add(a.sid);
                server.chat.kick(a.sid, 1);
            }
        }
        a.sid = BackendServer.newId("s");
        a.did = did;
        if (a.token == null) a.token = BackendServer.newId("t");
        sessions.put(a.sid, a.uid);
        return ok(o("sid", a.sid, "refresh_token", a.token, "ss_config", o("ip", "127.0.0.1", "port", server.chat.port),
                "phone_state", !a.phone.isEmpty(), "pwd_state", !a.pwd.isEmpty(), "profile", profile(a)));
    }

    Account newAccount(String phone, String pwd) {
        Account a = new Account();
        a.uid = ++nextUid;
        a.phone = phone;
        a.pwd = pwd;
        a.created = a.tms = now();
        a.cover = file("files/cover/1.png");
        accounts.put(a.uid, a);
        return a;
    }

    Work newWork(long uid, String des, String audio, int dur, String cover) {
        Work w = new Work();
        w.id = server.nextId();
        w.uid = uid;
        w.des = des;
        w.audio = audio;
        w.dur = dur;
        w.cover = cover;
        w.tms = now();
        works.put(w.id, w);
        return w;
    }

    /** An entry of the owner's comment or praise message list, with its socket notice (3316 or 3317). */
    void notice(long owner, long uid, int type, long id, long contentId, String content, boolean praise) {
        if (owner == uid) return;
        Notice n = new Notice();
        n.owner = owner;
        n.uid = uid;
        n.type = type;
        n.id = id;
        n.contentId = contentId;
        n.content = content;
        n.praise = praise;
        n.tms = now();
        notices.add(n);
        Account a = accounts.get(uid);
        server.chat.notice(owner, praise ? 3317 : 3316, o("des_uid", owner, "src_uid", uid, "name", a.name, "head", a.head,
                "type", type, "id", id, "content", content, "tms", n.tms));
    }

    Account byPhone(String phone) {
        for (Account a : accounts.values()) if (!phone.isEmpty() && phone.equals(a.phone) && !a.cancelled) return a;
        return null;
    }

    Account byToken(String token) {
        for (Account a : accounts.values()) if (token.equals(a.token)) return a;
        return null;
    }

    Account byOpenId(long type, String openId) {
        for (Account a : accounts.values()) if (a.openIds.contains(type + ":" + openId)) return a;
        return null;
    }

    static LinkedHashMap<Long, Long> map(Map<Long, LinkedHashMap<Long, Long>> all, long uid) {
        LinkedHashMap<Long, Long> m = all.get(uid);
        if (m == null) all.put(uid, m = new LinkedHashMap<>());
        return m;
    }

    /** Who follows uid, with the time they followed. */
    Map<Long, Long> fans(long uid) {
        Map<Long, Long> fans = new LinkedHashMap<>();
        for (Map.Entry<Long, LinkedHashMap<Long, Long>> e : follows.entrySet()) {
            if (e.getValue().containsKey(uid)) fans.put(e.getKey(), e.getValue().get(uid));
        }
        return fans;
    }

    boolean blocked(long by, long uid) {
        return map(blacks, by).containsKey(uid);
    }

    /** 0 oneself, 1 not followed, 2 followed, 3 following each other. */
    int followState(long viewer, long uid) {
        if (viewer == uid) return 0;
        if (!map(follows, viewer).containsKey(uid)) return 1;
        return map(follows, uid).containsKey(viewer) ? 3 : 2;
    }

    /** Works a viewer may see, newest first: not deleted, author present, no black list between them. */
    List<Work> visible(long viewer, Predicate<Work> filter) {
        List<Work> list = new ArrayList<>();
        for (Work w : works.values()) {
            Account a = accounts.get(w.uid);
            if (!w.deleted && !a.cancelled && !blocked(viewer, w.uid) && !blocked(w.uid, viewer) && filter.test(w)) list.add(0, w);
        }
        return list;
    }

    List<JsonObject> worksPage(List<Work> list, long page, long viewer) {
        List<JsonObject> items = new ArrayList<>();
        for (Work w : slice(list, page, PAGE)) items.add(work(w, viewer));
        return items;
    }

    /** Users of a uid -> time map, newest first; with tms > 0 the page after that time. */
    List<JsonObject> users(Map<Long, Long> m, long tms, long page) {
        List<Map.Entry<Long, Long>> entries = new ArrayList<>(m.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        if (tms > 0) entries.removeIf(e -> e.getValue() >= tms);
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Long, Long> e : slice(entries, tms > 0 ? 1 : page, 20)) {
            JsonObject u = profile(accounts.get(e.getKey()));
            u.addProperty("tms", e.getValue());
            list.add(u);
        }
        return list;
    }

    static <T> List<T> slice(List<T> all, long page, int size) {
        int from = (int) Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    long now() {
        return lastTms = Math.max(lastTms + 1, System.currentTimeMillis());
    }

    String file(String path) {
        return path.startsWith("http") || path.isEmpty() ? path : server.baseUrl() + path;
    }

    // ---- reply pieces ----

    JsonObject profile(Account a) {
        return o("uid", a.uid, "name", a.name, "gender", a.gender, "head", a.head, "birthday", a.birthday, "city", a.city,
                "note", a.note, "cover", a.cover, "tms", a.tms, "type", 0, "create_time", a.created);
    }

    static JsonObject image(String url) {
        return o("url", url, "small_url", url, "random", 0);
    }

    JsonObject work(Work w, long viewer) {
        Account a = accounts.get(w.uid);
        int commentNum = 0;
        for (Comment c : comments.values()) if (c.workId == w.id && !c.deleted) commentNum++;
        JsonObject j = o("id", w.id, "uid", w.uid, "name", a.name, "head", a.head, "follow_state", followState(viewer, w.uid),
                "audio_url", w.audio, "des", w.des, "release_tms", w.tms, "audio_dur", w.dur, "image_list", w.images,
                "praise_num", w.praisers.size(), "is_praise", w.praisers.contains(viewer), "collect_num", 0, "is_collect", false,
                "comment_num", commentNum, "read_num", w.reads, "is_review", false, "tms", w.tms, "deleted", w.deleted,
                "cover", w.cover, "share", o("title", a.name + "的作品", "content", w.des, "sina", w.des, "copy", w.des,
                        "web_url", file("share/works/" + w.id), "image_url", w.cover, "music_url", w.audio));
        if (w.subtitles != null) j.add("subtitle_list", w.subtitles);
        if (w.ext != null) j.add("ext", w.ext);
        if (w.effectId == 1 || w.effectId == 2) j.add("subtitle_effect", effect(w.effectId));
        return j;
    }

    JsonObject comment(Comment c, long viewer) {
        Account a = accounts.get(c.uid), to = accounts.get(c.replyUid);
        Comment hot = null;
        int replies = 0;
        for (Comment r : comments.values()) {
            if (r.rootId == c.id && !r.deleted) {
                replies++;
                hot = r;
            }
        }
        JsonObject j = o("id", c.id, "uid", c.uid, "name", a.name, "head", a.head, "follow_state", followState(viewer, c.uid),
                "content", c.content, "reply_name", to == null ? "" : to.name, "release_tms", c.tms,
                "praise_num", c.praisers.size(), "is_praise", c.praisers.contains(viewer), "reply_num", replies,
                "comment_deleted", c.deleted, "is_top", c.top, "tms", c.tms);
        if (hot != null) j.add("hot_reply", comment(hot, viewer));
        return j;
    }

    JsonObject notice(Notice n) {
        Account a = accounts.get(n.uid);
        Work w = works.get(n.contentId);
        Comment c = comments.get(n.id);
        return o("type", n.type, "id", n.id, "content_id", n.contentId,
                "uid", n.uid, "name", a.name, "head", a.head, "content", n.content, "image", w == null ? "" : w.cover,
                "des", w == null ? "" : w.des, "comment_deleted", c != null && c.deleted,
                "target_deleted", w == null || w.deleted, "tms", n.tms);
    }

    JsonObject effect(long id) {
        List<JsonObject> steps = new ArrayList<>();
        steps.add(o("duration", 300, "font_color", id == 1 ? "#FFFFFF" : "#FFE14B", "animation_type", (int) id, "font", ""));
        return o("id", id, "img_url", file("files/cover/" + id + ".png"), "background_color", id == 1 ? "#000000" : "#333333",
                "list", steps);
    }

    /**
     * UrlRouter's route table: host alias ("a|b" lists several) -> path -> intent config. The
     * intent's classname names the screen; intent.extra.map turns a query parameter into a typed
     * extra (jy://app.route/profile?uid=100002 opens ProfileActivity with long extra uid = 100002).
     */
    static final String ROUTES = ""
            + "app.route:\n"
            + "  /profile:\n"
            + "    intent:\n"
            + "      intent.classname: {packageName: com.qk.right, className: com.qk.right.module.profile.ProfileActivity}\n"
            + "    intent.extra.map:\n"
            + "      uid: {type: long, name: uid}\n"
            + "  /search:\n"
            + "    intent:\n"
            + "      intent.classname: {packageName: com.qk.right, className: com.qk.right.module.search.SearchActivity}\n"
            + "  /setting/about:\n"
            + "    intent:\n"
            + "      intent.classname: {packageName: com.qk.right, className: com.qk.right.module.setting.SettingAboutActivity}\n";

    JsonArray banners() {
        JsonArray list = new JsonArray();
        list.add(o("pic", file("files/cover/3.png"),
                "jump", o("type", 1, "web", o("url", file("app/help/index.html"), "title", "帮助"))));
        return list;
    }
}

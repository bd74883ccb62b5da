// Stand-in for the app's server, not part of the app: the routes of the *.example hosts and the data behind them.
// It starts from stubs/server/seed.json and keeps everything the app sends in memory: posted feeds and comments,
// likes, follows, deletes, uploads, logins and (unpaid) orders. Each answer has the format its caller parses.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

class Api {
    volatile int pageSize = 10;
    volatile boolean failWithoutSuccess;
    final String base;
    final Map<String, List<J>> db = new HashMap<>();
    final J config, adcontrol;
    final String policy;
    final Map<String, byte[]> oss = new HashMap<>();
    static final Map<String, byte[]> MADE = new java.util.concurrent.ConcurrentHashMap<>();
    final Map<Integer, Integer> vip = new HashMap<>();
    final Set<Integer> removeAd = new HashSet<>();
    final Map<String, String> sms = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    final Random random = new Random();
    int nextId = 10000;

    Api(String base) throws IOException {
        this.base = base;
        File f = new File(System.getProperty("standin.seed", "stubs/server/seed.json"));
        J seed = (J) J.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("@/", base + "/"));
        for (String table : seed.keySet()) {
            List<Object> a = seed.list(table);
            if (a == null) continue;
            List<J> l = new ArrayList<>();
            for (Object o : a) l.add((J) o);
            db.put(table, l);
        }
        config = seed.obj("config");
        adcontrol = seed.obj("adcontrol");
        policy = seed.str("policy");
    }

    synchronized void setConfig(String section, String key, Object value) {
        if (config.obj(section) == null) config.with(section, new J());
        config.obj(section).with(key, value);
    }

    synchronized void setAdControl(String key, Object value) {
        adcontrol.with(key, value);
    }

    // ---- requests and answers

    static class Req {
        final String method, host, path, range;
        final byte[] body;
        final Map<String, String> p = new LinkedHashMap<>();
        J d = new J();

        Req(String method, String host, String path, String query, byte[] body, String range) {
            this.method = method;
            this.host = host;
            this.path = path == null ? "/" : path;
            this.body = body;
            this.range = range;
            form(query);
            if ("POST".equals(method) && body.length > 0) {
                String b = new String(body, StandardCharsets.UTF_8).trim();
                if (b.contains("=")) form(b);
                else data(b);
            }
            if (p.containsKey("data")) data(p.get("data"));
        }

        void form(String s) {
            if (s == null) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
        }

        void data(String enc) {
            String plain = aesDecrypt(enc);
            if (plain == null) return;
            try {
                d.putAll((J) J.parse(plain));
            } catch (RuntimeException ignored) {
            }
        }

        String s(String k) {
            if (d.get(k) != null) return d.get(k).toString();
            return p.getOrDefault(k, "");
        }

        int i(String k) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The calling user: uid of the common suffix (in the query, or inside data= when a post is encrypted whole). */
        int caller() {
            return parseInt(p.containsKey("uid") ? p.get("uid") : d.str("uid"));
        }
    }

    static class Resp {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static Resp text(String s) {
        boolean json = s.startsWith("{") || s.startsWith("[");
        return new Resp(200, (json ? "application/json" : "text/plain") + "; charset=utf-8",
                s.getBytes(StandardCharsets.UTF_8));
    }

    static Resp ok() {
        return text("{\"success\":\"ok\"}");
    }

    static Resp fail(String why) {
        return text(new J().with("success", why).toString());
    }

    static Resp bytes(Req r, String type, byte[] b) {
        if (b == null) return new Resp(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        Resp whole = new Resp(200, type, b);
        whole.headers.put("Accept-Ranges", "bytes");
        if (r.range == null || !r.range.startsWith("bytes=")) return whole;
        String[] se = r.range.substring(6).split("-", -1);
        // HTTP reads bytes=-N as the last N bytes, but here an empty start is taken as 0, so
        // bytes=-500 gives bytes 0 to 500 of the body.
        int from = se[0].isEmpty() ? 0 : Integer.parseInt(se[0].trim());
        int to = se.length < 2 || se[1].isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(se[1].trim()));
        // A start at or past the end of the body gets the whole body with 200 here, where HTTP
        // answers 416 (Range Not Satisfiable).
        if (from >= b.length || from > to) return whole;
        Resp part = new Resp(206, type, java.util.Arrays.copyOfRange(b, from, to + 1));
        part.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        part.headers.put("Accept-Ranges", "bytes");
        return part;
    }

    // ---- EasyAES: AES/CBC/PKCS5Padding with the app's key and IV, standard Base64 (the app's protocol encoding)

    static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec("zenbedorfunvking".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("funvking20161231".getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    static String aesEncrypt(String s) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    static String aesDecrypt(String s) {
        try {
            byte[] raw = Base64.getDecoder().decode(s.trim().replace(' ', '+'));
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(raw), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- routing by host and path

    Resp handle(Req r) throws IOException {
        String[] s = r.path.substring(1).split("/");
        boolean local = r.host.equals("127.0.0.1") || r.host.equals("localhost");
        if (local && s.length >= 2 && List.of("img", "audio", "video").contains(s[0])) return generated(r, s); // made in code, no data: no lock
        synchronized (this) {
            return route(r);
        }
    }

    Resp route(Req r) throws IOException {
        String h = r.host;
        if (h.endsWith(".oss.example")) return ossObject(r, r.path.substring(1));
        if (h.equals("127.0.0.1") || h.equals("localhost")) return media(r);
        if (h.equals("adconfig.example")) return text(adcontrol.toString());
        if (h.equals("app.example"))
            return new Resp(200, "text/html; charset=utf-8", ("<html><body>" + policy + "</body></html>").getBytes(StandardCharsets.UTF_8));
        if (h.equals("download.example")) return bytes(r, "application/vnd.android.package-archive", apk(r.path));
        if (h.equals("upload.example")) return bytes(r, "image/png", png(300, 300, 0xdddddd));
        if (h.equals("account.example")) return accountLogin(r);
        if (h.equals("mobile.example")) return publishComment(r, r.path.substring(1).replace("commentpublish", ""));
        return act(r, r.s("act"));
    }

    Resp act(Req r, String act) {
        int me = r.caller();
        switch (act) {
            // phone login (server.example/api/login.php)
            case "phone": return phone(r);
            case "bindphone": {
                if (findBy("users", "_phone", r.s("phone")) != null) return fail("already");
                J u = byId("users", r.i("userid"));
                if (u == null || u.num("id") != me || !verified.remove(r.s("phone"))) return fail("fail");
                u.with("_phone", r.s("phone"));
                return text("{\"success\":\"OK\"}");
            }
            case "phonelogin": return phoneLogin(r);
            // user, VIP and remove-ad state (api.example/fuciyuanphp)
            case "admintype": return text("" + admin(me));
            case "getremoveadgoods": return text(new J().with("success", "ok").with("list", arr(t("removeadgoods"))).toString());
            case "vipgoods": return text(new J().with("success", "ok").with("list", arr(t("vipgoods"))).toString());
            case "isremoveaduser": return text(removeAd.contains(me) ? "200" : "197");
            case "isvip": {
                int code = vip.getOrDefault(r.i("uid"), 198);
                J o = new J().with("retCode", "" + code);
                if (code == 200) o.with("deadline", day(30));
                return text(aesEncrypt(o.toString()));
            }
            case "order": return order(r);
            case "getconfig": return text(config.toString());
            case "report": // a report of content: kept for the admins
                t("reports").add(new J().with("uid", me).with("type", r.s("type")).with("rid", r.s("rid")).with("reason", r.s("reason")).with("time", now()));
                return text("ok");
            case "advise": // feedback: kept and printed to the stand-in's log
                t("advice").add(new J().with("uid", me).with("content", r.s("content")).with("contact", r.s("contact")).with("time", now()));
                System.out.println("[standin] feedback from " + me + ": " + r.s("content") + " (" + r.s("contact") + ")");
                return text("ok");
            case "getcomicuserauth": {
                J c = findBy("comics", "rid", r.s("cid"));
                return text(new J().with("auth", c == null ? "0" : c.containsKey("_auth") ? c.str("_auth") : "0")
                        .with("msg", c == null ? "" : c.str("_authmsg")).toString());
            }
            // comic favourites, VIP section and marks (api.example/comicapi/getcomiclist.php)
            case "getfavorite": return text(new J().with("list", arr(find("comics", c -> favorite(me, c.str("rid"))), me)).toString());
            case "addfavorite":
                if (me != 0 && !favorite(me, r.s("cid"))) t("favorites").add(new J().with("uid", me).with("cid", r.s("cid")));
                return ok();
            case "delfavorite":
                t("favorites").removeIf(f -> f.num("uid") == me && f.str("cid").equals(r.s("cid")));
                return ok();
            case "getvipsection": return text(new J().with("list", arr(find("comics", c -> c.bool("_vip")), me)).toString());
            case "markcomic": {
                J c = findBy("comics", "rid", r.s("cid"));
                int mark = r.i("score");
                if (c == null || mark < 1 || mark > 10) return fail("fail");
                int n = c.num("scoreNum");
                c.with("score", Math.round((c.dbl("score") * n + mark) * 10.0 / (n + 1)) / 10.0).with("scoreNum", n + 1);
                return text(new J().with("success", "ok").with("score", c.dbl("score")).with("scoreNum", n + 1).toString());
            }
            // uploads (uploaddata.php)
            case "uploadfeed": return uploadFeed(r);
            case "updatefeedcontent": {
                J f = byId("feeds", r.i("id"));
                if (f == null || (f.num("uid") != me && admin(me) == 0)) return fail("fail");
                f.with("content", r.s("content")).with("tags", r.s("tag")).with("parentid", r.i("parentid"));
                return ok();
            }
            case "publishfeedcomment": {
                J f = byId("feeds", r.i("feedid"));
                if (f == null || r.i("uid") != me) return text("fail");
                addComment("feed", f, r.i("uid"), r.s("content"), r.s("reply"), pics(r.d.list("picarr"), "tmp/feedcommentpic/"));
                return text("success");
            }
            case "uploaduserpic": {
                J u = byId("users", r.i("uid"));
                if (u == null || r.i("uid") != me) return fail("fail");
                u.with("upic", base + "/oss/" + r.s("pictoken"));
                return text(new J().with("success", "ok").with("upic", u.str("upic")).toString());
            }
            case "uploadpic": return uploadPic(r);
            case "uploadanim": return uploadAnim(r);
            // likes and deletes
            case "likepic": return like("pics", r.i("rid")) ? ok() : fail("fail");
            case "likefeed": return text(like("feeds", r.i("rid")) ? "success" : "fail");
            case "likeanim": return text(like("videos", r.i("rid")) ? "success" : "fail");
            case "likepiccomment": case "likeanimcomment": case "likefeedcomment": {
                J c = findBy("comments", "rid", r.s("rid"));
                if (c == null) return text("fail");
                c.with("favnum", c.num("favnum") + 1);
                return text("success");
            }
            case "delpic": {
                boolean done = delete("pics", "userid", r.i("rid"), me);
                if (r.host.equals("api.example")) return done ? ok() : fail("fail");
                return text(done ? "ok" : "fail");
            }
            case "delfeed": return delete("feeds", "uid", r.i("rid"), me) ? ok() : fail("fail");
            case "delanim1": return text(delete("videos", "uid", r.i("rid"), me) ? "ok" : "fail");
            case "delcomment": {
                J c = findBy("comments", "rid", r.s("rid"));
                if (c == null) return fail("already");
                J target = target(c);
                int owner = target == null ? 0 : target.num("uid", target.num("userid"));
                if (c.num("uid") != me && owner != me && admin(me) == 0) return fail("fail");
                t("comments").remove(c);
                if (target != null) target.with("commentnum", Math.max(0, target.num("commentnum") - 1));
                return ok();
            }
            // admin (api.example/fuciyuanphp/server.php)
            case "forbiduser": case "safepic": case "checkrecentpic": {
                if (admin(me) == 0) return fail("fail");
                if (act.equals("forbiduser")) {
                    J u = byId("users", r.i("rid"));
                    if (u == null) return fail("fail");
                    u.with("stat", 1).with("forbdeadline", day(7));
                }
                for (J p : t("pics"))
                    if (act.equals("safepic") ? p.num("id") == r.i("rid") : p.num("id") <= r.i("rid")) p.with("stat", 1);
                return ok();
            }
            case "clpicrecent": case "clfeedrecent": case "clshortcomic1": case "resetuploadpic": case "clrecentcache":
            case "cluserhot": case "clshortcomic": case "clfeedlist":
                return text(admin(me) == 0 ? "fail" : "ok");
            // social (social.php)
            case "getfeeddetail": {
                J f = byId("feeds", r.i("fid"));
                if (f == null) return fail("fail");
                f.with("readnum", f.num("readnum") + 1);
                return text(new J().with("success", "ok").with("result", new J().with("id", f.num("id"))
                        .with("content", f.str("content"))).toString());
            }
            case "getonecontent": {
                String[] tables = {"feeds", "pics", "videos"};
                int type = r.i("type");
                J o = type >= 0 && type < 3 ? byId(tables[type], r.i("rid")) : null;
                return text(o == null ? "{\"type\":-1}" : view(o, me).toString());
            }
            case "getfowllowstatus": return text(follows(r.i("from"), r.i("to")) ? "1" : "0");
            case "followuser": {
                int from = r.i("from"), to = r.i("to");
                if (from != me || byId("users", to) == null) return fail("fail");
                t("follows").removeIf(x -> x.num("from") == from && x.num("to") == to);
                if ("1".equals(r.s("follow"))) t("follows").add(new J().with("from", from).with("to", to));
                return ok();
            }
            case "getuserinfo": {
                J u = byId("users", r.i("id"));
                return text(u == null ? "{}" : view(u, me).toString());
            }
            case "getuserlikenum": {
                int n = 0;
                for (J p : t("pics")) if (p.num("userid") == r.i("id")) n += p.num("prefer");
                return text("" + n);
            }
            case "getrecentmsgid": {
                List<J> m = messages(r.i("id"));
                return text("" + (m.isEmpty() ? 0 : m.get(0).num("msgid")));
            }
            case "delaccount": {
                if (r.i("uid") != me || byId("users", me) == null) return fail("fail");
                t("users").remove(byId("users", me));
                t("follows").removeIf(x -> x.num("from") == me || x.num("to") == me);
                return ok();
            }
            case "rewardscore": {
                J u = byId("users", r.i("uid"));
                if (u == null || r.i("uid") != me) return fail("fail");
                u.with("score", u.num("score") + r.i("score"));
                return ok();
            }
            default: return list(r, act, me);
        }
    }

    // ---- lists of getlist.php: act = RequestType name in lower case, para, page (from 1)

    Resp list(Req r, String act, int me) {
        String para = r.s("para");
        int uid = parseInt(para);
        List<J> items;
        J extra = new J();
        switch (act) {
            case "pic_search": items = find("pics", o -> matches(o, para, "tags", "usercontent", "username")); break;
            case "comic_search": items = find("comics", o -> matches(o, para, "name", "cartoonist", "intro")); break;
            case "novel_search": items = find("novels", o -> matches(o, para, "title", "author", "intro")); break;
            case "anim_search": items = find("videos", o -> matches(o, para, "description", "uname")); break;
            case "music_search":
                items = find("music", o -> matches(o, para, "name", "artist"));
                extra.with("musiclistarr", arr(find("musiclists", o -> matches(o, para, "title", "des")), me));
                break;
            case "user_pic": items = userPics(para.equals("mine") ? "" + me : para); break;
            case "feed_lib": items = feeds(para); break;
            case "feed_follow": items = newest(find("feeds", o -> follows(uid == 0 ? me : uid, o.num("uid")))); break;
            case "follow_content": {
                items = new ArrayList<>();
                for (String table : new String[]{"feeds", "pics", "videos"})
                    items.addAll(find(table, o -> follows(uid == 0 ? me : uid, o.num("uid", o.num("userid")))));
                items = newest(items);
                break;
            }
            case "feed_parent": {
                int parent = parseInt(para.replace("feedchild", ""));
                items = newest(para.startsWith("feedchild") ? find("feeds", o -> o.num("parentid") == parent)
                        : find("feeds", o -> o.num("uid") == uid && o.num("feedtype") == 2));
                break;
            }
            case "feed_comment": items = comments("feed", para); break;
            case "pic_comment": items = comments("pic", para); break;
            case "anim_comment": items = comments("anim", para); break;
            case "comic_comment": items = comments("comic", para); break;
            case "music_comment": items = comments("music", para); break;
            case "comic_info": {
                J c = findBy("comics", "rid", para);
                items = new ArrayList<>();
                if (c != null) {
                    extra = view(c, me);
                    List<Object> parts = c.list("arrComicParts");
                    for (int i = 0; parts != null && i < parts.size(); i++) items.add((J) parts.get(i));
                    items.sort(Comparator.comparingInt((J o) -> o.num("index")));
                    extra.remove("arrComicParts");
                }
                break;
            }
            case "comic_lib":
                items = para.equals("comichotv") ? sorted(t("comics"), "score") : para.startsWith("tag_")
                        ? find("comics", o -> matches(o, para.substring(4), "tags", "intro")) : newest(t("comics"));
                break;
            case "pic_channel": items = t("channels"); break;
            case "pic_child": { // the pages of a short comic, as pictures
                J pic = byId("pics", uid);
                items = new ArrayList<>();
                for (Object page : pic == null || pic.list("_pages") == null ? List.of() : pic.list("_pages"))
                    items.add(pic.copy().with("id", ((J) page).num("id")).with("url", ((J) page).str("url")).with("childnum", 0));
                break;
            }
            case "anim_lib": items = newest(para.isEmpty() ? t("videos") : find("videos", o -> o.num("uid") == uid)); break;
            case "novel_lib": items = t("novels"); break;
            case "music_lib": {
                String tag = para.startsWith("tag_") ? para.substring(4) : "";
                items = find("music", o -> matches(o, tag, "tags"));
                extra.with("musiclistarr", arr(find("musiclists", o -> matches(o, tag, "tags")), me));
                break;
            }
            case "music_list_info": {
                J l = findBy("musiclists", "serverlistid", para);
                items = new ArrayList<>();
                if (l != null) {
                    extra = view(l, me);
                    extra.remove("uid");
                    List<Object> ids = l.list("_music");
                    for (int i = 0; ids != null && i < ids.size(); i++) items.add(byId("music", (Integer) ids.get(i)));
                    items.removeIf(x -> x == null);
                }
                break;
            }
            case "follow_user": items = find("users", o -> follows(uid, o.num("id"))); break;
            case "fans_user": items = find("users", o -> follows(o.num("id"), uid)); break;
            case "vip_rank": items = sorted(find("users", o -> o.bool("bvip")), "score"); break;
            case "message_remind": items = messages(uid); break;
            case "my_comment": {
                String type = List.of("feed", "pic", "anim").get(Math.min(2, Math.max(0, uid)));
                items = newest(find("comments", o -> o.num("uid") == me && type.equals(o.str("_ctype"))));
                break;
            }
            default:
                System.out.println("[standin] no route: " + r.host + r.path + "?act=" + act);
                return new Resp(404, "text/plain", ("no such act: " + act).getBytes(StandardCharsets.UTF_8));
        }
        if (r.i("rand") != 0) java.util.Collections.shuffle(items = new ArrayList<>(items), new Random(r.i("rand")));
        int total = items.size(), totalpage = Math.max(1, (total + pageSize - 1) / pageSize);
        int page = Math.max(1, r.i("page"));
        if (page > 1) extra.remove("musiclistarr");
        List<J> slice = items.subList(Math.min(total, (page - 1) * pageSize), Math.min(total, page * pageSize));
        return text(extra.with("page", page).with("totalpage", totalpage).with("total", total).with("list", arr(slice, me)).toString());
    }

    List<J> userPics(String key) {
        if (key.equals("hot")) return sorted(find("pics", o -> o.num("stat") == 1), "prefer");
        if (key.equals("shortcomic")) return newest(find("pics", o -> o.num("stat") == 1 && o.num("childnum") > 0));
        if (key.equals("admin")) return newest(find("pics", o -> o.num("stat") == 0));
        if (key.equals("admin1")) return newest(find("pics", o -> o.num("stat") == 0 && o.num("childnum") > 0));
        if (key.startsWith("tag_")) return newest(find("pics", o -> o.num("stat") == 1 && matches(o, key.substring(4), "tags")));
        if (!key.isEmpty()) return newest(find("pics", o -> o.num("userid") == parseInt(key)));
        return newest(find("pics", o -> o.num("stat") == 1));
    }

    List<J> feeds(String key) {
        switch (key) {
            case "main": return sorted(find("feeds", o -> o.num("feedtype") == 0), "prefer");
            case "recent": return newest(find("feeds", o -> o.num("feedtype") == 0));
            case "admin": return newest(t("feeds"));
            case "novel": return newest(find("feeds", o -> o.num("feedtype") == 1));
            case "novelhot": return sorted(find("feeds", o -> o.num("feedtype") == 1), "readnum");
            default: return newest(find("feeds", o -> o.num("uid") == parseInt(key)));
        }
    }

    List<J> comments(String type, String cid) {
        return newest(find("comments", o -> type.equals(o.str("_ctype")) && cid.equals(o.str("cid"))));
    }

    /** Comments on the user's feeds, pictures and videos by others, and replies to the user: newest first. */
    List<J> messages(int uid) {
        List<J> m = new ArrayList<>();
        for (J c : t("comments")) {
            J target = target(c);
            int owner = target == null ? 0 : target.num("uid", target.num("userid"));
            if (c.num("uid") != uid && (owner == uid || c.num("replyuid") == uid))
                m.add(c.copy().with("msgid", parseInt(c.str("rid")))
                        .with("msgtype", List.of("feed", "pic", "anim").indexOf(c.str("_ctype"))));
        }
        m.sort(Comparator.comparingInt((J o) -> o.num("msgid")).reversed());
        return m;
    }

    // ---- posting

    Resp publishComment(Req r, String kind) {
        String[][] kinds = {{"", "comic", "comics", "work"}, {"pic", "pic", "pics", "pic"}, {"anim", "anim", "videos", "anim"},
                {"music", "music", "music", "music"}};
        for (String[] k : kinds) {
            if (!k[0].equals(kind)) continue;
            J target = k[1].equals("comic") ? findBy("comics", "rid", r.s("work")) : byId(k[2], r.i(k[3]));
            if (target == null || r.i("author") == 0 || r.i("author") != r.caller() || r.s("content").isEmpty())
                return failWithoutSuccess ? text(new J().with("error", "fail").toString()) : fail("fail");
            List<Object> pics = new ArrayList<>();
            if (!r.s("pictoken").isEmpty()) // a picture comment's image, put to OSS first
                pics.add(new J().with("id", nextId++).with("url", base + "/oss/" + r.s("pictoken")).with("thumb", base + "/oss/" + r.s("pictoken")));
            addComment(k[1], target, r.i("author"), r.s("content"), r.s("reply"), pics);
            return ok();
        }
        return new Resp(404, "text/plain", new byte[0]);
    }

    void addComment(String type, J target, int uid, String content, String reply, List<Object> pics) {
        J c = new J().with("rid", "" + nextId++).with("uid", "" + uid).with("content", content)
                .with("commenttime", now()).with("favnum", 0).with("arrpics", pics).with("_ctype", type)
                .with("cid", type.equals("comic") ? target.str("rid") : "" + target.num("id"));
        J to = findBy("comments", "rid", reply);
        if (to != null) c.with("replyuid", to.num("uid")).with("replycontent", to.str("content"));
        t("comments").add(c);
        target.with("commentnum", target.num("commentnum") + 1);
    }

    Resp uploadFeed(Req r) {
        int uid = r.i("uid");
        if (byId("users", uid) == null || uid != r.caller()) return text("fail");
        if (byId("users", uid).num("stat") != 0) return text("forbid");
        J f = new J().with("id", nextId++).with("type", 0).with("uid", uid).with("content", r.s("content"))
                .with("tags", r.s("tag")).with("feedtype", r.i("ftype")).with("parentid", r.i("parentid")).with("pubtime", now())
                .with("prefer", 0).with("commentnum", 0).with("readnum", 0)
                .with("arrpics", pics(r.d.list("picarr"), "tmp/feedpic/"));
        t("feeds").add(f);
        return text("success");
    }

    /** Pictures of a post: each token names an object put to OSS under prefix+token. */
    List<Object> pics(List<Object> picarr, String prefix) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; picarr != null && i < picarr.size(); i++) {
            J p = (J) picarr.get(i);
            String url = base + "/oss/" + prefix + p.str("token");
            out.add(new J().with("id", nextId++).with("url", url).with("thumb", url)
                    .with("width", p.num("x")).with("height", p.num("y")));
        }
        return out;
    }

    /** A picture upload: data {uid, tag, content, pictoken, picarr:[{token, fsize, ftype, x, y}], followtip, channel}, each
     *  picture put to OSS as tmp/uploadpic/<token> first; several pictures make one short comic (its pages: pic_child). */
    Resp uploadPic(Req r) {
        int uid = r.i("uid");
        List<Object> arr = r.d.list("picarr");
        if (byId("users", uid) == null || uid != r.caller() || arr == null || arr.size() == 0) return text("fail");
        if (byId("users", uid).num("stat") != 0) return text("forbid");
        List<Object> pages = pics(arr, "tmp/uploadpic/");
        J first = (J) pages.get(0);
        t("pics").add(new J().with("id", nextId++).with("type", 1).with("userid", uid).with("url", first.str("url"))
                .with("width", first.num("width")).with("height", first.num("height")).with("tags", r.s("tag"))
                .with("usercontent", r.s("content")).with("channel", r.i("channel")).with("prefer", 0).with("commentnum", 0).with("childnum", pages.size() > 1 ? pages.size() : 0)
                .with("_pages", pages).with("stat", 0).with("uploadtime", now()));
        return text("success");
    }

    /** A video upload: data {uid, description, token = OSS key of the video, thumbtoken, x, y, fsize}. */
    Resp uploadAnim(Req r) {
        int uid = r.i("uid");
        if (byId("users", uid) == null || uid != r.caller() || r.s("token").isEmpty()) return text("fail");
        t("videos").add(new J().with("id", nextId++).with("type", 2).with("uid", uid).with("url", base + "/oss/" + r.s("token"))
                .with("thumb", r.s("thumbtoken").isEmpty() ? base + "/img/320/180/405060.png" : base + "/oss/" + r.s("thumbtoken"))
                .with("width", r.i("x")).with("height", r.i("y")).with("filesize", r.i("fsize")).with("description", r.s("description"))
                .with("prefer", 0).with("commentnum", 0));
        return text("success");
    }

    boolean like(String table, int id) {
        J o = byId(table, id);
        if (o == null) return false;
        o.with("prefer", o.num("prefer") + 1);
        return true;
    }

    /** Deletes an item of the caller's own, or any item for an admin. */
    boolean delete(String table, String ownerField, int id, int me) {
        J o = byId(table, id);
        if (o == null || (o.num(ownerField) != me && admin(me) == 0)) return false;
        return t(table).remove(o);
    }

    // ---- accounts

    Resp accountLogin(Req r) {
        J u;
        if ("auto".equals(r.s("type"))) {
            u = byId("users", r.caller());
        } else {
            // a sign-in by another service (type, openid, name, pic): the account is made on its first login
            String key = r.s("type") + ":" + r.s("openid");
            u = r.s("openid").isEmpty() ? null : findBy("users", "_openid", key);
            if (u == null && !r.s("openid").isEmpty()) u = newUser(r.s("name"), r.s("pic"), r.i("type")).with("_openid", key);
        }
        if (u == null) return fail("fail");
        J o = new J().with("id", u.num("id")).with("name", u.str("name")).with("pic", u.str("upic"))
                .with("type", u.num("loginType"));
        return text(new J().with("success", "ok").with("result", List.of(o)).toString());
    }

    Resp phone(Req r) {
        String phone = r.s("phone");
        if ("send".equals(r.s("type"))) {
            if (!phone.matches("1\\d{10}")) return text("{\"Message\":\"手机号码不正确\"}");
            boolean bound = findBy("users", "_phone", phone) != null;
            if (r.p.containsKey("log") ? false : bound) return text("{\"Message\":\"alreadybind\"}");
            String code = String.format("%06d", random.nextInt(1000000));
            sms.put(phone, code);
            verified.remove(phone);
            System.out.println("[standin] SMS to " + phone + ": your code is " + code);
            return text("{\"Message\":\"OK\"}");
        }
        if ("vertify".equals(r.s("type"))) {
            if (!r.s("code").isEmpty() && r.s("code").equals(sms.get(phone))) {
                sms.remove(phone);
                verified.add(phone);
                return text("{\"RetCode\":\"200\"}");
            }
            return text("{\"RetCode\":\"400\",\"Msg\":\"验证码错误\"}");
        }
        return fail("fail");
    }

    Resp phoneLogin(Req r) {
        String phone = r.s("phone");
        if (!verified.remove(phone)) return fail("fail");
        J u = findBy("users", "_phone", phone);
        if (u == null) u = newUser("用户" + phone.substring(phone.length() - 4), base + "/img/120/120/a0c4e0.png", 2).with("_phone", phone);
        J o = new J().with("id", u.num("id")).with("uname", u.str("name")).with("pic", u.str("upic"))
                .with("type", "" + u.num("loginType")).with("phone", phone);
        return text(new J().with("success", "ok").with("result", o).toString());
    }

    J newUser(String name, String pic, int loginType) {
        J u = new J().with("id", nextId++).with("name", name).with("upic", pic).with("loginType", loginType)
                .with("admintype", 0).with("bvip", false).with("stat", 0).with("score", 0).with("regtime", now());
        t("users").add(u);
        return u;
    }

    /** A WeChat pay order: made and answered, never paid here (no payment can complete against the stand-in). */
    Resp order(Req r) {
        J good = findBy("vipgoods", "gid", r.s("gid"));
        if (good == null) good = findBy("removeadgoods", "gid", r.s("gid"));
        J o = new J();
        if (good == null || (r.i("uid") == 0 && r.s("did").isEmpty())) {
            o.with("retCode", "404");
        } else {
            String tid = "T" + nextId++;
            t("orders").add(new J().with("tid", tid).with("uid", r.i("uid")).with("did", r.s("did"))
                    .with("gid", good.get("gid")).with("paid", false).with("time", now()));
            // A WeChat pay request needs the merchant's real partner id and a sign computed over
            // its fields; here partnerid and sign are fixed words.
            o.with("retCode", "200").with("partnerid", "standin").with("prepayid", "prepay_" + tid).with("package", "Sign=WXPay")
                    .with("noncestr", Long.toHexString(random.nextLong())).with("timestamp", "" + System.currentTimeMillis() / 1000)
                    .with("sign", "unsigned").with("tid", tid);
        }
        return text(aesEncrypt(o.toString()));
    }

    // ---- media on the stand-in's own address

    Resp media(Req r) throws IOException {
        String[] s = r.path.substring(1).split("/");
        switch (s[0]) {
            case "oss": return ossObject(r, r.path.substring(5));
            case "novel": { // /novel/<id>.txt
                J n = byId("novels", parseInt(s[1].replace(".txt", "")));
                return bytes(r, "text/plain; charset=utf-8", n == null ? null : n.str("_text").getBytes(StandardCharsets.UTF_8));
            }
            default: return bytes(r, "", null);
        }
    }

    Resp ossObject(Req r, String key) {
        key = dec(key);
        if ("PUT".equals(r.method) || "POST".equals(r.method)) {
            oss.put(key, r.body);
            Resp ok = new Resp(200, "text/plain", new byte[0]);
            ok.headers.put("ETag", "\"" + md5(r.body).toUpperCase() + "\"");
            ok.headers.put("x-oss-request-id", "standin" + nextId++);
            return ok;
        }
        byte[] b = oss.get(key);
        return bytes(r, key.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", b);
    }

    /** /img/<w>/<h>/<rrggbb>.png, /audio/<id>.wav and /video/<id>.mp4: made on first use, then kept. */
    static Resp generated(Req r, String[] s) throws IOException {
        byte[] b = MADE.get(r.path);
        if (b == null && s[0].equals("img") && (s.length < 4 || !s[3].matches("[0-9a-fA-F]{6}\\.png"))) return bytes(r, "", null);
        if (b == null) {
            int id = parseInt(s[1].replaceAll("\\..*", ""));
            b = s[0].equals("img") ? png(id, parseInt(s[2]), Integer.parseInt(s[3].replace(".png", ""), 16))
                    : s[0].equals("audio") ? wav(id) : video(id);
            MADE.put(r.path, b);
        }
        return bytes(r, s[0].equals("img") ? "image/png" : s[0].equals("audio") ? "audio/wav" : "video/mp4", b);
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(Math.max(1, Math.min(w, 2000)), Math.max(1, Math.min(h, 2000)), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A short tone as 8 kHz 8-bit mono WAV, its pitch taken from the id. */
    static byte[] wav(int id) {
        int n = 8000 * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * (220 + id % 10 * 40) * i / 8000.0)));
        return b.array();
    }

    /** Placeholder bytes for a video (no encoder here): a fixed-size body so that downloads, ranges and caches work. */
    static byte[] video(int id) {
        byte[] b = new byte[64 * 1024];
        new Random(id).nextBytes(b);
        return b;
    }

    /** A small zip in place of an apk. */
    static byte[] apk(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("standin.txt"));
            z.write(("stand-in download of " + path).getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // ---- data helpers

    List<J> t(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    J byId(String table, int id) {
        for (J o : t(table)) if (o.num("id", o.num("gid", -1)) == id) return o;
        return null;
    }

    J findBy(String table, String field, String value) {
        for (J o : t(table)) if (o.containsKey(field) && o.get(field).toString().equals(value)) return o;
        return null;
    }

    List<J> find(String table, Predicate<J> p) {
        List<J> l = new ArrayList<>();
        for (J o : t(table)) if (p.test(o)) l.add(o);
        return l;
    }

    static boolean matches(J o, String word, String... fields) {
        for (String f : fields) if (o.str(f).contains(word)) return true;
        return false;
    }

    static List<J> sorted(List<J> l, String field) {
        List<J> s = new ArrayList<>(l);
        s.sort(Comparator.comparingDouble((J o) -> o.dbl(field)).reversed());
        return s;
    }

    static List<J> newest(List<J> l) {
        return sorted(l, l.isEmpty() || l.get(0).containsKey("id") ? "id" : "rid");
    }

    boolean favorite(int uid, String cid) {
        for (J f : t("favorites")) if (f.num("uid") == uid && f.str("cid").equals(cid)) return true;
        return false;
    }

    boolean follows(int from, int to) {
        for (J f : t("follows")) if (f.num("from") == from && f.num("to") == to) return true;
        return false;
    }

    int admin(int uid) {
        J u = byId("users", uid);
        return u == null ? 0 : u.num("admintype");
    }

    J target(J comment) {
        String type = comment.str("_ctype"), cid = comment.str("cid");
        if (type.equals("comic")) return findBy("comics", "rid", cid);
        String table = Map.of("feed", "feeds", "pic", "pics", "anim", "videos", "music", "music").get(type);
        return table == null ? null : byId(table, parseInt(cid));
    }

    /** The object as the app gets it: the author's current name and picture, counts, no stand-in-only fields. */
    J view(J o, int me) {
        J v = o.copy();
        for (String k : o.keySet()) if (k.startsWith("_")) v.remove(k);
        J u = byId("users", o.containsKey("userid") ? o.num("userid") : o.num("uid", -1));
        if (u != null) {
            if (o.containsKey("userid")) v.with("username", u.str("name")).with("userpic", u.str("upic"));
            else if (o.containsKey("commenttime")) v.with("username", u.str("name")).with("userface", u.str("upic"));
            else v.with("uname", u.str("name")).with("upic", u.str("upic"));
        }
        if (o.containsKey("replyuid")) {
            J ru = byId("users", o.num("replyuid"));
            if (ru != null) v.with("replyusername", ru.str("name"));
        }
        if (o.containsKey("loginType")) { // a user
            int id = o.num("id");
            int fans = 0, following = 0;
            for (J f : t("follows")) {
                if (f.num("to") == id) fans++;
                if (f.num("from") == id) following++;
            }
            v.with("fannum", fans).with("follownum", following).with("followstauts", follows(me, id) ? 1 : 0);
            if (id == me && o.containsKey("_phone")) v.with("phone", o.str("_phone"));
        }
        if (o.num("feedtype") == 1 && o.str("content").length() > 100 && !o.containsKey("commenttime"))
            v.with("content", o.str("content").substring(0, 100)).with("bbrief", true);
        return v;
    }

    List<Object> arr(List<J> l, int me) {
        List<Object> a = new ArrayList<>();
        for (J o : l) a.add(view(o, me));
        return a;
    }

    List<Object> arr(List<J> l) {
        return arr(l, 0);
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String day(int fromToday) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }
}

/*
 * Stand-in for the file-sharing service that the app talks to, and for its notice host and update
 * download: a small HTTP server on 127.0.0.1:80. Its state lives in memory, loaded from
 * stubs/seed.json, and every answer is computed from that state and the request. stubs/hosts
 * points the host names in the app's code at it. Tests and the start bring it up in their JVM.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceStandIn {

    private static final File STUBS = new File(System.getProperty("stubs.dir", "stubs"));
    private static HttpServer server;

    /** The state, open to tests: the seed's accounts, uploads, comments, notices and events. */
    public static JSONObject state;
    /** Device push keys from secret.do (gcm_key to the query), suggestions, known notice-host keys, sessions. */
    public static final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();
    public static final List<JSONObject> opinions = new ArrayList<JSONObject>();
    public static final Set<String> noticeHostKeys = new HashSet<String>();
    public static final Map<String, String> sessions = new HashMap<String, String>();

    private ServiceStandIn() {
    }

    /** Starts the server once per JVM, with the seed state. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", ServiceStandIn::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Reloads the seed: every account, upload and session as at the start. */
    public static synchronized void reset() throws IOException {
        try {
            state = new JSONObject(new String(Files.readAllBytes(new File(STUBS, "seed.json").toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        devices.clear();
        opinions.clear();
        noticeHostKeys.clear();
        sessions.clear();
    }

    public static JSONObject account(String id) {
        return state.optJSONObject("accounts").optJSONObject(id);
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            if (path.equals("/mobileSellerApp/login.do")) {
                login(ex, form(body(ex)));
            } else if (path.equals("/mobileSellerApp/logout.do")) {
                sessions.remove(sessionId(ex));
                send(ex, 200, "{}", StandardCharsets.UTF_8);
            } else if (path.equals("/mobileSellerApp/giveAndTakeJson.do")) {
                String user = sessions.get(sessionId(ex));
                JSONObject answer = user == null ? new JSONObject()
                        : command(user, new JSONObject(form(body(ex)).get("jsonItem")));
                send(ex, 200, answer.put("userStatus", user != null).toString(), StandardCharsets.UTF_8);
            } else if (path.equals("/mobileSellerApp/secret.do")) {
                devices.put(query.get("gcm_key"), query);
                send(ex, 200, "OK", StandardCharsets.UTF_8);
            } else if (path.equals("/mobileSellerApp/noticeView.do")) {
                JSONObject notice = find(state.getJSONArray("notices"), "id", query.get("id"));
                ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
                send(ex, notice == null ? 404 : 200, notice == null ? "" : notice.getString("body"), StandardCharsets.UTF_8);
            } else if (path.equals("/mobile/notific/notific_intro.jsp")) {
                noticeHostKeys.add(query.get("key"));
                ex.sendResponseHeaders(200, -1);
            } else if (path.equals("/mobile/notific/notific_chk.jsp") || path.equals("/mobile/notific/notific_info.jsp")) {
                send(ex, 200, noticeXml(path.endsWith("chk.jsp"), query), Charset.forName("EUC-KR"));
            } else if (path.startsWith("/mobile/module/") && path.endsWith(".apk")) {
                byte[] bytes = Files.readAllBytes(new File(STUBS, "update-package.txt").toPath());
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
            } else {
                send(ex, 404, "", StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            send(ex, 400, String.valueOf(e.getMessage()), StandardCharsets.UTF_8);
        } finally {
            ex.close();
        }
    }

    private static void login(HttpExchange ex, Map<String, String> form) throws IOException, JSONException {
        JSONObject account = account(form.get("userID"));
        boolean ok = account != null && account.getString("password").equals(form.get("passwd"));
        String message = account == null ? "등록되지 않은 아이디입니다." : ok ? "로그인 되었습니다." : "비밀번호가 일치하지 않습니다.";
        if (ok) {
            String id = UUID.randomUUID().toString();
            sessions.put(id, form.get("userID"));
            ex.getResponseHeaders().add("Set-Cookie", "SID=" + id + "; Path=/");
        }
        JSONObject answer = new JSONObject().put("loginBoolean", ok).put("loginMessage", message)
                .put("versionCheck", compareVersions(form.get("appVersion"), state.getJSONObject("newestVersion").getString("name")) >= 0);
        send(ex, 200, answer.toString(), StandardCharsets.UTF_8);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static JSONObject command(String user, JSONObject request) throws JSONException {
        JSONObject account = account(user);
        JSONObject param = request.optJSONObject("param");
        if (param == null) {
            param = new JSONObject();
        }
        JSONObject answer = new JSONObject();
        switch (request.optString("command")) {
        case "main-view":
            JSONArray notices = noticesNewestFirst();
            answer.put("addProfitView", profit(account, "perm_gu", "req_rate", "flog_rate", "upload_point", "upload_point_tot"));
            answer.put("noticeView", notices.length() == 0 ? new JSONObject() : notices.get(0));
            break;
        case "notice-list":
            answer.put("noticeList", noticesNewestFirst());
            break;
        case "reply-list":
            JSONArray replies = new JSONArray();
            for (JSONObject c : sortedBySeq(comments(user, null), true)) {
                if (!c.getString("quan_yn").equals("a") && answerOf(c.getString("bid")) == null) {
                    replies.put(new JSONObject().put("id", c.getString("upload")).put("memo", c.getString("memo"))
                            .put("service_gu", c.getString("service_gu")));
                }
            }
            answer.put("replyList", replies);
            break;
        case "reply-view":
            replyView(user, param.optString("content-id", null), answer);
            break;
        case "reply-comment":
            JSONObject asked = find(state.getJSONArray("comments"), "bid", param.getString("bid"));
            boolean stored = asked != null && answerOf(asked.getString("bid")) == null && param.optString("comment").length() > 0;
            if (stored) {
                state.getJSONArray("comments").put(new JSONObject().put("upload", asked.getString("upload"))
                        .put("bid", asked.getString("bid")).put("seq_no", nextSeq()).put("reg_user", user)
                        .put("memo", param.getString("comment")).put("quan_yn", "a").put("service_gu", asked.getString("service_gu")));
            }
            answer.put("replyComment", stored);
            break;
        case "contents-list-count":
            answer.put("contents-list-count", uploads(user, "1").size());
            break;
        case "contents-list":
            List<JSONObject> rows = uploads(user, request.optString("sortType", "1"));
            int endRow = request.optInt("endRowNum", 20);
            JSONArray list = new JSONArray();
            for (int i = Math.max(0, endRow - 20); i < Math.min(endRow, rows.size()); i++) {
                JSONObject u = rows.get(i);
                list.put(new JSONObject().put("id", u.getString("id")).put("title", u.getString("title"))
                        .put("memo_cnt", comments(user, u.getString("id")).size()).put("down_cnt", u.getInt("down"))
                        .put("freeContents", u.getBoolean("free")));
            }
            answer.put("contents-list", list);
            break;
        case "content-lift":
            answer.put("pullitem", new JSONObject().put("message", lift(account, user, param)));
            break;
        case "item-buy":
            int qty = Integer.parseInt(param.getString("itemQTY"));
            int cost = qty * state.getInt("liftItemCash");
            boolean bought = qty > 0 && account.getInt("cash") >= cost;
            if (bought) {
                account.put("cash", account.getInt("cash") - cost);
                addItems(account, param.getString("item-type"), qty);
            }
            answer.put("clientItemBuy", new JSONObject().put("itemBuyStatus", bought)
                    .put("message", bought ? "정상적으로 구매되었습니다." : "보유 캐시가 부족합니다."));
            break;
        case "accumulate-point-buy":
            String type = param.optString("item-type");
            int price = state.getJSONObject("pointItemPrices").optInt(type, -1);
            boolean paid = price > 0 && account.getInt("upload_point") >= price;
            if (paid) {
                account.put("upload_point", account.getInt("upload_point") - price);
                addItems(account, type, 1);
            }
            answer.put("addProfitView", profit(account, "upload_point", "upload_point_tot").put("profitStatus", paid)
                    .put("profitMessage", paid ? "아이템이 구매되었습니다." : price < 0 ? "아이템을 선택하여 주세요." : "적립금이 부족합니다."));
            break;
        case "user-info":
            JSONArray items = new JSONArray();
            for (String code : new String[] {"01", "02", "11"}) {
                if (account.getJSONObject("items").has(code)) {
                    items.put(new JSONObject().put("item_code", code).put("cur_item", account.getJSONObject("items").getInt(code)));
                }
            }
            answer.put("userItemInfoView", items);
            answer.put("userInfoView", new JSONObject().put("user_id", user).put("hold_amt", account.get("cash"))
                    .put("point", account.get("point")).put("coupon", account.get("coupon"))
                    .put("m_fixamt_ed_date", account.getString("freepassEnd")).put("minor_name", account.getString("freepassName")));
            answer.put("addProfitView", profit(account, "perm_gu", "req_rate"));
            break;
        case "withdraw-info":
            int cash = account.getInt("cash");
            answer.put("withdrawInfo", new JSONObject().put("holdCash", cash).put("possibleCash", cash / 10000 * 10000));
            break;
        case "delete-content":
            JSONArray ids = param.getJSONArray("content-id");
            JSONArray uploads = state.getJSONArray("uploads");
            int deleted = 0;
            for (int i = uploads.length() - 1; i >= 0; i--) {
                JSONObject u = uploads.getJSONObject(i);
                for (int j = 0; j < ids.length(); j++) {
                    if (u.getString("owner").equals(user) && u.getString("id").equals(ids.getString(j))) {
                        uploads.remove(i);
                        deleted++;
                        break;
                    }
                }
            }
            answer.put("deleteCount", deleted);
            break;
        case "user_opinion":
            boolean kept = param.optString("suggestion").trim().length() > 0;
            if (kept) {
                opinions.add(param);
            }
            answer.put("user_opinion", kept);
            break;
        default:
            answer.put("error", "unknown command");
        }
        return answer;
    }

    private static JSONObject profit(JSONObject account, String... keys) throws JSONException {
        JSONObject view = new JSONObject();
        for (String key : keys) {
            view.put(key, account.get(key));
        }
        return view;
    }

    private static void addItems(JSONObject account, String type, int count) throws JSONException {
        JSONObject items = account.getJSONObject("items");
        items.put(type, items.optInt(type) + count);
    }

    private static String lift(JSONObject account, String user, JSONObject param) throws JSONException {
        JSONObject upload = find(state.getJSONArray("uploads"), "id", param.optString("content-id"));
        if (upload == null || !upload.getString("owner").equals(user)) {
            return "보유한 자료 중에 없는 자료입니다.";
        }
        if (param.optBoolean("freeContents") && upload.getBoolean("free")) {
            upload.put("free", false);
        } else if (account.getJSONObject("items").getInt("11") > 0) {
            addItems(account, "11", -1);
        } else {
            return "보유한 끌어올리기 아이템이 없습니다.";
        }
        int newest = 0;
        for (JSONObject u : list(state.getJSONArray("uploads"))) {
            newest = Math.max(newest, u.getInt("order"));
        }
        upload.put("order", newest + 1);
        return "끌어올리기가 완료되었습니다.";
    }

    private static void replyView(String user, String contentId, JSONObject answer) throws JSONException {
        if (contentId == null) {
            List<JSONObject> all = sortedBySeq(comments(user, null), true);
            contentId = all.isEmpty() ? "" : all.get(0).getString("upload");
        }
        JSONObject upload = find(state.getJSONArray("uploads"), "id", contentId);
        JSONArray detail = new JSONArray();
        int count = 0;
        for (JSONObject c : sortedBySeq(comments(null, contentId), true)) {
            if (!c.getString("quan_yn").equals("a")) {
                count++;
                detail.put(detailOf(c));
                JSONObject reply = answerOf(c.getString("bid"));
                if (reply != null) {
                    detail.put(detailOf(reply));
                }
            }
        }
        answer.put("replyItemView", new JSONObject().put("id", contentId).put("count", count)
                .put("title", upload == null ? "" : upload.getString("title"))
                .put("pay_user", upload == null ? "" : upload.getString("owner")));
        answer.put("replyDetailList", detail);
    }

    private static JSONObject detailOf(JSONObject c) throws JSONException {
        return new JSONObject().put("memo", c.getString("memo")).put("reg_user", c.getString("reg_user"))
                .put("quan_yn", c.getString("quan_yn")).put("seq_no", c.getInt("seq_no"))
                .put("bid", c.getString("bid")).put("service_gu", c.getString("service_gu"));
    }

    private static JSONObject answerOf(String bid) throws JSONException {
        for (JSONObject c : list(state.getJSONArray("comments"))) {
            if (c.getString("bid").equals(bid) && c.getString("quan_yn").equals("a")) {
                return c;
            }
        }
        return null;
    }

    private static int nextSeq() throws JSONException {
        int seq = 0;
        for (JSONObject c : list(state.getJSONArray("comments"))) {
            seq = Math.max(seq, c.getInt("seq_no"));
        }
        return seq + 1;
    }

    /** The comments on one upload, or on all of the owner's uploads. */
    private static List<JSONObject> comments(String owner, String uploadId) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c : list(state.getJSONArray("comments"))) {
            JSONObject upload = find(state.getJSONArray("uploads"), "id", c.getString("upload"));
            if (upload != null && (uploadId == null || uploadId.equals(c.getString("upload")))
                    && (owner == null || owner.equals(upload.getString("owner")))) {
                found.add(c);
            }
        }
        return found;
    }

    private static List<JSONObject> sortedBySeq(List<JSONObject> rows, final boolean newestFirst) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int d = Integer.compare(a.optInt("seq_no"), b.optInt("seq_no"));
                return newestFirst ? -d : d;
            }
        });
        return rows;
    }

    /** The owner's uploads in a sort order: 1 latest first, 2 oldest first, 3 most downloaded, 4 least. */
    private static List<JSONObject> uploads(String owner, final String sortType) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject u : list(state.getJSONArray("uploads"))) {
            if (u.getString("owner").equals(owner)) {
                rows.add(u);
            }
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int byOrder = Integer.compare(b.optInt("order"), a.optInt("order"));
                int byDown = Integer.compare(b.optInt("down"), a.optInt("down"));
                switch (sortType) {
                case "2": return -byOrder;
                case "3": return byDown != 0 ? byDown : byOrder;
                case "4": return byDown != 0 ? -byDown : byOrder;
                default: return byOrder;
                }
            }
        });
        return rows;
    }

    private static JSONArray noticesNewestFirst() throws JSONException {
        List<JSONObject> notices = list(state.getJSONArray("notices"));
        Collections.sort(notices, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(Integer.parseInt(b.optString("id")), Integer.parseInt(a.optString("id")));
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject n : notices) {
            out.put(new JSONObject().put("id", n.getString("id")).put("title", n.getString("title")));
        }
        return out;
    }

    /** The notice host's XML: the newest event of the type (notific_chk) or the asked one (notific_info). */
    private static String noticeXml(boolean check, Map<String, String> query) throws JSONException {
        JSONObject event = null;
        for (JSONObject e : list(state.getJSONArray("events"))) {
            boolean asked = check || String.valueOf(e.getLong("seq")).equals(query.get("seq"));
            if (e.getString("type").equals(query.get("type")) && asked && (event == null || e.getLong("seq") > event.getLong("seq"))) {
                event = e;
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"EUC-KR\"?>\n<notific>");
        xml.append("<error>").append(event == null ? 0 : 1).append("</error>");
        if (event != null && check) {
            xml.append("<seq>").append(event.getLong("seq")).append("</seq><ver>")
                    .append(state.getJSONObject("newestVersion").getInt("code")).append("</ver>");
        } else if (event != null) {
            for (String key : new String[] {"seq", "ticker", "title", "content", "link", "edate", "etime", "dtime"}) {
                xml.append('<').append(key).append('>').append(escape(event.getString(key))).append("</").append(key).append('>');
            }
        }
        return xml.append("</notific>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JSONObject find(JSONArray rows, String key, String value) throws JSONException {
        for (JSONObject row : list(rows)) {
            if (row.getString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray rows) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < rows.length(); i++) {
            out.add(rows.getJSONObject(i));
        }
        return out;
    }

    private static String sessionId(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("SID")) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (encoded != null && encoded.length() > 0) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String text, Charset charset) throws IOException {
        byte[] bytes = text.getBytes(charset);
        if (!ex.getResponseHeaders().containsKey("Content-Type")) {
            ex.getResponseHeaders().add("Content-Type", "text/plain; charset=" + charset.name());
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
    }
}

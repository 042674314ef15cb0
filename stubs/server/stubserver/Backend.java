/*
 * Stand-in for the app's backend (house.example, HTTP on 127.0.0.1:80): the /api/N calls of
 * DownloadUtils and UploadFileTask, the pictures under /img/, the listing pages under /house/ and
 * the update package under /apk/. State lives in Store.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.Store.Agent;
import stubserver.Store.City;
import stubserver.Store.Company;
import stubserver.Store.Conversation;
import stubserver.Store.District;
import stubserver.Store.Erge;
import stubserver.Store.Estate;
import stubserver.Store.Listing;
import stubserver.Store.Message;
import stubserver.Store.Plate;

/**
 * Answers envelopes {"errorCode":"0","errorMsg":"ok","params":…} (failure: errorCode "1" and a
 * message), typed as the app's @Key beans declare; index 19 answers text lines, 22 and 23 HTML.
 * The caller is the agent whose sign-in token comes in the App-Token header.
 */
final class Backend extends Web.Handler {

    private static final int CHAT_PAGE = 10;

    Backend(Store store) {
        super(store);
    }

    @Override
    void route(Web web) throws Exception {
        String path = web.path;
        if (path.startsWith("/api/")) {
            api(web, Integer.parseInt(path.substring(5)));
        } else if (path.startsWith("/img/")) {
            String name = path.substring(5);
            byte[] data = store.uploads.get(name);
            if (data != null) {
                web.send(200, name.endsWith(".png") ? "image/png" : "image/jpeg", data);
            } else if (store.pictures.contains(name)) {
                web.send(200, "image/png", Web.png(name));
            } else {
                web.text(404, "text/plain", "no such picture");
            }
        } else if (path.startsWith("/house/") && path.endsWith(".html")) {
            Listing l = store.listing(path.substring(7, path.length() - 5));
            if (l == null) {
                web.text(404, "text/plain", "no such listing");
            } else {
                web.text(200, "text/html", housePage(l));
            }
        } else if (path.equals("/apk/" + store.seed.update.apk())) {
            web.send(200, "application/vnd.android.package-archive", updatePackage());
        } else {
            web.text(404, "text/plain", "not found");
        }
    }

    private void api(Web web, int index) throws Exception {
        Agent me = store.agentByToken(web.header("App-Token"), web.header("App-Id"));
        switch (index) {
            case 7:
                checkCode(web, me);
                return;
            case 8:
                sendCode(web);
                return;
            case 11:
                upload(web);
                return;
            case 12:
                cities(web);
                return;
            case 13:
                profile(web, me);
                return;
            case 14:
                plates(web);
                return;
            case 19:
                accountExists(web);
                return;
            default:
                break;
        }
        if (me == null) {
            if (index == 22 || index == 23) {
                web.text(401, "text/html", "<html><body>请先登录</body></html>");
            } else {
                web.json(fail("请先登录"));
            }
            return;
        }
        switch (index) {
            case 1:
                dictionary(web, me);
                break;
            case 2:
                estates(web, me);
                break;
            case 3:
                messageList(web, me);
                break;
            case 4:
                deleteConversation(web, me);
                break;
            case 5:
                listingPage(web, me);
                break;
            case 6:
                switchStatus(web, me);
                break;
            case 9:
                web.json(ok(person(me)));
                break;
            case 10:
                locations(web, me);
                break;
            case 15:
                viewedListings(web, me);
                break;
            case 16:
                send(web, me);
                break;
            case 17:
                history(web, me);
                break;
            case 18:
                web.json(ok(Map.of("status", me.status)));
                break;
            case 20:
                pushSignature(web, me);
                break;
            case 21:
                web.json(ok(assistantMessages()));
                break;
            case 22:
                web.text(200, "text/html", honourPage(me));
                break;
            case 23:
                web.text(200, "text/html", statisticsPage(me));
                break;
            case 24:
                getListing(web, me);
                break;
            case 25:
                saveListing(web, me);
                break;
            case 26:
                updateCheck(web);
                break;
            default:
                web.json(fail("未知请求"));
                break;
        }
    }

    // ---- envelopes

    static Map<String, Object> ok(Object params) {
        Map<String, Object> m = Store.map();
        m.put("errorCode", "0");
        m.put("errorMsg", "ok");
        if (params != null) {
            m.put("params", params);
        }
        return m;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> m = Store.map();
        m.put("errorCode", "1");
        m.put("errorMsg", message);
        return m;
    }

    // ---- 1, 2, 10, 12, 14: places and features

    private void dictionary(Web web, Agent me) throws IOException {
        if ("alldistrictplate".equals(web.p(0))) {
            List<Object> areas = new ArrayList<Object>();
            for (District d : store.city(me.cityename).districts) {
                Map<String, Object> area = Store.map();
                area.put("id", String.valueOf(d.id));
                area.put("name", d.name);
                area.put("plates", plateList(d.plates));
                areas.add(area);
            }
            Map<String, Object> m = ok(areas);
            m.put("total", areas.size());
            web.json(m);
        } else if ("getfeatures".equals(web.p(0))) {
            web.json(ok(Map.of("features", String.join(",", store.seed.features))));
        } else {
            web.json(fail("未知请求"));
        }
    }

    private static List<Object> plateList(List<Plate> plates) {
        List<Object> list = new ArrayList<Object>();
        for (Plate p : plates) {
            Map<String, Object> plate = Store.map();
            plate.put("id", String.valueOf(p.id));
            plate.put("name", p.name);
            list.add(plate);
        }
        return list;
    }

    /** Estates of the agent's city whose name holds the keyword, an exact match first. */
    private void estates(Web web, Agent me) throws IOException {
        String keyword = web.p(1).trim();
        int limit = parseInt(web.p(2), 10);
        List<Estate> exact = new ArrayList<Estate>();
        List<Estate> partial = new ArrayList<Estate>();
        for (District d : store.city(me.cityename).districts) {
            for (Plate p : d.plates) {
                for (Estate e : p.estates) {
                    if (e.name.equalsIgnoreCase(keyword)) {
                        exact.add(e);
                    } else if (e.name.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                        partial.add(e);
                    }
                }
            }
        }
        exact.addAll(partial);
        List<Object> list = new ArrayList<Object>();
        for (Estate e : exact.subList(0, Math.min(limit, exact.size()))) {
            Map<String, Object> m = Store.map();
            m.put("id", e.id);
            m.put("name", e.name);
            list.add(m);
        }
        web.json(ok(list));
    }

    /** Plates and estates in which the agent has listings of the status, in the city's order. */
    private void locations(Web web, Agent me) throws IOException {
        List<Listing> listings = store.listings(me, web.q("status"), "");
        List<Object> list = new ArrayList<Object>();
        for (City c : store.seed.cities) {
            for (District d : c.districts) {
                for (Plate p : d.plates) {
                    List<Object> xqmap = new ArrayList<Object>();
                    for (Estate e : p.estates) {
                        for (Listing l : listings) {
                            if (l.xqid.equals(String.valueOf(e.id))) {
                                Map<String, Object> m = Store.map();
                                m.put("id", e.id);
                                m.put("name", e.name);
                                xqmap.add(m);
                                break;
                            }
                        }
                    }
                    if (!xqmap.isEmpty()) {
                        Map<String, Object> m = Store.map();
                        m.put("id", p.id);
                        m.put("name", p.name);
                        m.put("xqmap", xqmap);
                        list.add(m);
                    }
                }
            }
        }
        web.json(ok(list));
    }

    private void cities(Web web) throws IOException {
        List<Object> list = new ArrayList<Object>();
        for (City c : store.seed.cities) {
            Map<String, Object> city = Store.map();
            city.put("cityename", c.cityename);
            city.put("cityname", c.cityname);
            List<Object> districts = new ArrayList<Object>();
            for (District d : c.districts) {
                Map<String, Object> m = Store.map();
                m.put("id", d.id);
                m.put("name", d.name);
                districts.add(m);
            }
            city.put("districts", districts);
            list.add(city);
        }
        web.json(ok(list));
    }

    /** Plates of a city's district, or of the whole city when no district is given. */
    private void plates(Web web) throws IOException {
        List<Plate> plates = new ArrayList<Plate>();
        for (District d : store.city(web.p(0)).districts) {
            if (web.p(1).length() == 0 || web.p(1).equals(String.valueOf(d.id))) {
                plates.addAll(d.plates);
            }
        }
        web.json(ok(plateList(plates)));
    }

    // ---- 5, 6, 15, 24, 25: listings

    private Map<String, Object> listingRow(Listing l) {
        Map<String, Object> m = Store.map();
        m.put("title", l.title);
        m.put("cover", l.cover);
        m.put("hrefurl", Store.BASE + "house/" + l.productid + ".html");
        m.put("shareurl", Store.BASE + "house/" + l.productid + ".html");
        m.put("status", l.status);
        m.put("xqname", store.estate(l.xqid).name);
        m.put("layout", l.layout);
        m.put("hall", l.hall);
        m.put("productid", l.productid);
        m.put("price", l.price);
        m.put("area", l.area);
        m.put("feature", l.feature);
        return m;
    }

    private void listingPage(Web web, Agent me) throws IOException {
        int pageNum = parseInt(web.q("pageNum"), 1);
        int pageSize = parseInt(web.q("pageSize"), 10);
        List<Listing> all = store.listings(me, web.q("status"), web.q("xqid"));
        List<Object> page = new ArrayList<Object>();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(all.size(), pageNum * pageSize); i++) {
            page.add(listingRow(all.get(i)));
        }
        web.json(ok(page));
    }

    /** Lists ("pro") or delists ("dow") the agent's listings named in productids. */
    private void switchStatus(Web web, Agent me) throws IOException {
        List<Listing> chosen = new ArrayList<Listing>();
        for (String id : web.q("productids").split(",")) {
            Listing l = mine(me, id);
            if (l == null) {
                web.json(fail("房源不存在"));
                return;
            }
            chosen.add(l);
        }
        long now = System.currentTimeMillis();
        for (Listing l : chosen) {
            l.status = web.q("status");
            l.updated = now;
        }
        web.json(ok(null));
    }

    /** Listings the customer of a conversation looked at. */
    private void viewedListings(Web web, Agent me) throws IOException {
        Conversation c = store.conversation(me, web.p(1));
        List<Object> list = new ArrayList<Object>();
        if (c != null) {
            for (String id : c.viewed) {
                list.add(listingRow(store.listing(id)));
            }
        }
        web.json(ok(list));
    }

    private Map<String, Object> listingDetail(Listing l) {
        Map<String, Object> m = Store.map();
        District d = store.district(l.districtid);
        Plate p = store.plate(l.plateid);
        m.put("title", l.title);
        m.put("layout", l.layout);
        m.put("hall", l.hall);
        m.put("districtid", l.districtid);
        m.put("plateid", l.plateid);
        m.put("platename", (d == null ? "" : d.name) + "：" + (p == null ? "" : p.name));
        m.put("price", l.price);
        List<Object> pictures = new ArrayList<Object>();
        for (String url : l.pictures) {
            pictures.add(Map.of("url", url));
        }
        m.put("pictures", pictures);
        m.put("feature", l.feature);
        m.put("decorate", l.decorate);
        m.put("area", l.area);
        m.put("towards", l.towards);
        m.put("buystatus", l.buystatus);
        m.put("infor", l.infor);
        m.put("curfloor", l.curfloor);
        m.put("totalfloor", l.totalfloor);
        m.put("cover", l.cover);
        m.put("xqid", l.xqid);
        m.put("xqname", store.estate(l.xqid).name);
        return m;
    }

    /** The agent's listing of that id, or null. */
    private Listing mine(Agent me, String productid) {
        Listing l = store.listing(productid);
        return l != null && l.agent.equalsIgnoreCase(me.passport) ? l : null;
    }

    private void getListing(Web web, Agent me) throws IOException {
        Listing l = mine(me, web.p(1));
        web.json(l == null ? fail("房源不存在") : ok(listingDetail(l)));
    }

    /** Publishes a new listing (no productid) or saves the agent's listing productid. */
    private void saveListing(Web web, Agent me) throws IOException {
        String productid = web.f("productid");
        Listing l = productid == null ? null : mine(me, productid);
        if (productid != null && l == null) {
            web.json(fail("房源不存在"));
            return;
        }
        int price = parseInt(web.f("price"), 0);
        float area = parseFloat(web.f("area"));
        String title = web.f("title") == null ? "" : web.f("title").trim();
        if (store.estate(web.f("xqid")) == null || price <= 0 || area <= 0 || title.length() == 0) {
            web.json(fail("房源信息不完整"));
            return;
        }
        if (l == null) {
            l = new Listing();
            l.productid = store.nextProductId();
            l.agent = me.passport;
            l.status = "pro";
            store.seed.listings.add(l);
        }
        l.title = title;
        l.xqid = web.f("xqid");
        l.plateid = web.f("plateid");
        l.districtid = web.f("districtid");
        l.layout = web.f("layout");
        l.hall = web.f("hall");
        l.price = price;
        l.area = area;
        l.buystatus = web.f("buystatus");
        l.decorate = web.f("decorate");
        l.towards = web.f("towards");
        l.curfloor = (short) parseInt(web.f("curfloor"), 0);
        l.totalfloor = (short) parseInt(web.f("totalfloor"), 0);
        // the app lists features with commas; they are kept separated by spaces
        l.feature = web.f("feature").replace(',', ' ');
        l.infor = web.f("infor") == null ? "" : web.f("infor");
        l.pictures = new ArrayList<String>();
        for (JsonElement e : JsonParser.parseString(web.f("pictures")).getAsJsonArray()) {
            l.pictures.add(e.getAsJsonObject().get("url").getAsString());
        }
        l.cover = web.f("cover");
        l.updated = System.currentTimeMillis();
        web.json(ok(listingDetail(l)));
    }

    // ---- 3, 4, 15, 16, 17, 21: messages

    private void messageList(Web web, Agent me) throws IOException {
        List<Conversation> conversations = new ArrayList<Conversation>();
        for (Conversation c : store.seed.conversations) {
            if (c.agent.equalsIgnoreCase(me.passport)) {
                conversations.add(c);
            }
        }
        Collections.sort(conversations, (a, b) -> Long.compare(last(b).createtime, last(a).createtime));
        List<Object> rows = new ArrayList<Object>();
        int unread = 0;
        for (Conversation c : conversations) {
            Map<String, Object> m = Store.map();
            m.put("un", c.un);
            m.put("us", c.us);
            m.put("createtime", last(c).createtime);
            m.put("msgsum", c.unread());
            m.put("content", last(c).content);
            rows.add(m);
            unread += c.unread();
        }
        Map<String, Object> answer = ok(rows);
        Erge newest = assistantMessages().get(0);
        answer.put("xcontent", newest.content);
        answer.put("xtime", newest.createtime);
        answer.put("total", unread);
        web.json(answer);
    }

    private static Message last(Conversation c) {
        return c.messages.get(c.messages.size() - 1);
    }

    private void deleteConversation(Web web, Agent me) throws IOException {
        store.seed.conversations.remove(store.conversation(me, web.p(1)));
        web.json(ok(null));
    }

    private Map<String, Object> messageData(Agent me, Conversation c, Message msg) {
        Map<String, Object> m = Store.map();
        m.put("fromuser", msg.fromAgent() ? me.passport : c.us);
        m.put("headPic", msg.fromAgent() ? me.photoUrl : c.headPic);
        m.put("createtime", msg.createtime);
        m.put("content", msg.content);
        m.put("fromname", msg.fromAgent() ? me.name : c.un);
        return m;
    }

    /** Sends the agent's message to the customer touser; the content is kept as escaped HTML. */
    private void send(Web web, Agent me) throws IOException {
        Conversation c = store.conversation(me, web.f("touser"));
        if (c == null) {
            web.json(fail("会话不存在"));
            return;
        }
        Message msg = store.append(c, true, Web.html(web.f("content")));
        web.json(ok(messageData(me, c, msg)));
    }

    /**
     * A page of the conversation, newest first: the latest page without lasttime; with lasttime,
     * direct "1" gives the page before it and "0" everything after it. Marks the customer's
     * messages read.
     */
    private void history(Web web, Agent me) throws IOException {
        Conversation c = store.conversation(me, web.p(1));
        List<Object> list = new ArrayList<Object>();
        if (c != null) {
            long lasttime = parseLong(web.p(4), -1);
            boolean older = "1".equals(web.p(3));
            for (int i = c.messages.size() - 1; i >= 0; i--) {
                Message msg = c.messages.get(i);
                if (lasttime < 0 || older) {
                    if ((lasttime < 0 || msg.createtime < lasttime) && list.size() < CHAT_PAGE) {
                        list.add(messageData(me, c, msg));
                    }
                } else if (msg.createtime > lasttime) {
                    list.add(messageData(me, c, msg));
                }
            }
            for (Message msg : c.messages) {
                msg.read = true;
            }
        }
        web.json(ok(list));
    }

    /** The assistant's messages (each its content and createtime), newest first. */
    private List<Erge> assistantMessages() {
        List<Erge> all = new ArrayList<Erge>(store.seed.assistant);
        Collections.sort(all, (a, b) -> Long.compare(b.createtime, a.createtime));
        return all;
    }

    // ---- 7, 8, 9, 13, 19, 20: accounts and profiles

    private void sendCode(Web web) throws IOException {
        String phone = web.p(1);
        String code = String.format("%06d", Store.RANDOM.nextInt(1000000));
        store.codes.put(phone, code);
        // In this stub the code is only printed to standard output and no SMS reaches the phone,
        // unlike a real backend that texts it; checkCode (index 7) then accepts it once and
        // removes it.
        System.out.println("[stubserver] SMS code for " + phone + ": " + code);
        web.json(ok(null));
    }

    /**
     * Checks the SMS code and tells who else owns the phone. An approved agent (changing the phone
     * in the app) always gets params, empty when the phone is free; during registration params is
     * left out when the phone is free.
     */
    private void checkCode(Web web, Agent me) throws IOException {
        String phone = web.p(1);
        String code = store.codes.get(phone);
        if (code == null || !code.equals(web.p(2))) {
            web.json(fail("验证码错误"));
            return;
        }
        store.codes.remove(phone);
        Agent owner = store.agentByPhone(phone);
        if (owner == me) {
            owner = null;
        }
        Map<String, Object> params = null;
        if (owner != null) {
            params = Store.map();
            params.put("oagentcode", owner.code);
            params.put("opassport", owner.passport);
            params.put("ocityename", owner.cityename);
        } else if (me != null && (me.status == 1 || me.status == 4)) {
            params = Store.map();
        }
        web.json(ok(params));
    }

    private void accountExists(Web web) throws IOException {
        Agent a = store.agent(web.p(0));
        web.text(200, "text/plain", a != null && a.locked ? "422\naccount locked" : "201\nflag=" + (a == null ? "0" : "1"));
    }

    /**
     * Index 13. With a token: updates the caller's profile; a changed name, company or
     * certificate sends an approved agent back to review (0), a redone registration (3) goes to
     * review too. Without a token: registers passport/password, under review.
     */
    private void profile(Web web, Agent me) throws IOException {
        Agent a = me;
        if (a == null) {
            if (store.agent(web.f("passport")) != null) {
                web.json(fail("账号已存在"));
                return;
            }
            if (Store.empty(web.f("name"))) {
                web.json(fail("请填写姓名"));
                return;
            }
            a = new Agent();
            a.passport = web.f("passport");
            a.password = web.f("password");
            a.code = store.nextAgentCode();
            apply(web, a);
            store.seed.agents.add(a);
        } else {
            List<String> before = certified(a);
            apply(web, a);
            if (a.status == 3 || (!before.equals(certified(a)) && (a.status == 1 || a.status == 4))) {
                a.status = 0;
            }
        }
        web.json(ok(person(a)));
    }

    /** What a review certifies: name, company and the two certificates. */
    private static List<String> certified(Agent a) {
        return Arrays.asList(a.name, a.company, a.identityCard, a.workCard);
    }

    /** The sent value (trimmed), or the stored one when the field is not sent. */
    private static String sent(Web web, String field, String stored) {
        String v = web.f(field);
        return v == null ? stored : v.trim();
    }

    private void apply(Web web, Agent a) {
        a.name = sent(web, "name", a.name);
        a.company = sent(web, "company", a.company);
        store.companyFor(a.company);
        a.cel = sent(web, "cel", a.cel);
        a.photoUrl = sent(web, "photoUrl", a.photoUrl);
        a.identityCard = sent(web, "identityCard", a.identityCard);
        a.workCard = sent(web, "workCard", a.workCard);
        a.cityename = sent(web, "cityename", a.cityename);
        a.districtId = parseInt(sent(web, "districtId", String.valueOf(a.districtId)), 0);
        a.plates = sent(web, "plates", a.plates);
    }

    /** The profile with its review status (index 9 and 13). */
    private Map<String, Object> person(Agent a) {
        Map<String, Object> m = Store.map();
        District d = store.district(String.valueOf(a.districtId));
        m.put("identityCard", a.identityCard);
        m.put("cel", a.cel);
        m.put("workCard", a.workCard);
        m.put("name", a.name);
        m.put("districtId", a.districtId);
        m.put("districtName", d == null ? "" : d.name);
        m.put("passport", a.passport);
        m.put("photoUrl", a.photoUrl);
        m.put("cityename", a.cityename);
        m.put("company", a.company);
        m.put("plates", a.plates);
        m.put("status", a.status);
        Company c = store.company(a.company);
        if (c != null) {
            int agents = 0;
            for (Agent other : store.seed.agents) {
                if (a.company.equals(other.company)) {
                    agents++;
                }
            }
            int listed = 0;
            for (Listing l : store.seed.listings) {
                if ("pro".equals(l.status) && a.company.equals(store.agent(l.agent).company)) {
                    listed++;
                }
            }
            Map<String, Object> detail = Store.map();
            detail.put("agentnum", agents);
            detail.put("companypic", c.companypic);
            detail.put("esfnum", listed);
            m.put("companydetail", detail);
        }
        return m;
    }

    /** Credentials for binding the agent's account at the push service, valid for a day. */
    private void pushSignature(Web web, Agent me) throws Exception {
        String nonce = Store.randomHex(8);
        long expireTime = System.currentTimeMillis() + 24L * 3600 * 1000;
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((me.passport + "\n" + nonce + "\n" + expireTime
                + "\n" + store.seed.pushSecret).getBytes(StandardCharsets.UTF_8));
        Map<String, Object> m = Store.map();
        m.put("signature", HexFormat.of().formatHex(digest));
        m.put("expireTime", expireTime);
        m.put("nonce", nonce);
        web.json(ok(m));
    }

    // ---- 11: uploads

    private void upload(Web web) throws IOException {
        Object[] part = web.part("file");
        if (part == null || ((byte[]) part[1]).length == 0) {
            web.json(fail("上传失败"));
            return;
        }
        web.json(ok(store.storeUpload((byte[]) part[1], (String) part[0])));
    }

    // ---- 26: update

    private void updateCheck(Web web) throws IOException {
        Store.Update u = store.seed.update;
        String version = web.q("version");
        Map<String, Object> m = Store.map();
        m.put("androidlevel", compareVersions(version, u.minimum) < 0 ? "force"
                : compareVersions(version, u.latest) < 0 ? "recommend" : "none");
        m.put("androidversion", u.latest);
        m.put("androidupdateContent", u.content);
        m.put("androiddownloadUrl", Store.BASE + "apk/" + u.apk());
        web.json(ok(m));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? parseInt(x[i], 0) : 0;
            int v = i < y.length ? parseInt(y[i], 0) : 0;
            if (u != v) {
                return Integer.compare(u, v);
            }
        }
        return 0;
    }

    /**
     * The update package: a zip naming the version. It is not signed like the app, so the app's
     * signature check refuses to install it.
     */
    private byte[] updatePackage() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        // The only entry is this text file, so unlike a real APK the package holds no manifest,
        // code or signature files.
        zip.putNextEntry(new ZipEntry("update.txt"));
        zip.write(("version=" + store.seed.update.latest + "\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    // ---- 22, 23 and the listing page: HTML

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + Web.html(title) + "</title><style>"
                + "body{font-family:sans-serif;margin:12px;color:#333}h2{color:#e4393c;font-size:18px}"
                + "table{border-collapse:collapse;width:100%}td,th{border-bottom:1px solid #ddd;padding:6px;"
                + "font-size:13px;text-align:left}.bar{background:#e4393c;height:10px}"
                + ".num{color:#e4393c;font-weight:bold}</style></head><body>" + body + "</body></html>";
    }

    private String honourPage(Agent me) {
        int listed = store.listings(me, "pro", "").size();
        int delisted = store.listings(me, "dow", "").size();
        StringBuilder b = new StringBuilder();
        b.append("<h2>").append(Web.html(me.name)).append("的荣誉</h2>");
        b.append("<p>经纪人编号 ").append(Web.html(me.code)).append(" · ").append(Web.html(me.company)).append("</p>");
        b.append("<table>");
        b.append("<tr><td>在售房源</td><td>").append(listed).append(" 套</td></tr>");
        b.append("<tr><td>已下架房源</td><td>").append(delisted).append(" 套</td></tr>");
        b.append("</table><h2>获得荣誉</h2><ul>");
        if (me.honors.isEmpty()) {
            b.append("<li>暂无荣誉</li>");
        }
        for (String h : me.honors) {
            b.append("<li>").append(Web.html(h)).append("</li>");
        }
        b.append("</ul>");
        return page("我的荣誉", b.toString());
    }

    /** Visits of the agent's listed houses on each of the last seven days. */
    private String statisticsPage(Agent me) {
        List<Listing> listed = store.listings(me, "pro", "");
        SimpleDateFormat day = new SimpleDateFormat("MM-dd", Locale.CHINA);
        long now = System.currentTimeMillis();
        int[] perDay = new int[7];
        int max = 1;
        for (Listing l : listed) {
            for (int i = 0; i < 7; i++) {
                perDay[i] += l.visits[i];
            }
        }
        for (int v : perDay) {
            max = Math.max(max, v);
        }
        StringBuilder b = new StringBuilder();
        b.append("<h2>一周访问</h2><table><tr><th>日期</th><th>访问量</th><th></th></tr>");
        int total = 0;
        for (int i = 0; i < 7; i++) {
            String date = day.format(new Date(now - (6 - i) * 24L * 3600 * 1000));
            total += perDay[i];
            b.append("<tr><td>").append(date).append("</td><td>").append(perDay[i])
                    .append("</td><td style=\"width:60%\"><div class=\"bar\" style=\"width:")
                    .append(perDay[i] * 100 / max).append("%\"></div></td></tr>");
        }
        b.append("</table><p>一周共 <span class=\"num\">").append(total).append("</span> 次访问，在售房源 ")
                .append(listed.size()).append(" 套</p>");
        b.append("<table><tr><th>房源</th><th>一周访问</th></tr>");
        for (Listing l : listed) {
            int sum = 0;
            for (int v : l.visits) {
                sum += v;
            }
            b.append("<tr><td>").append(Web.html(l.title)).append("</td><td>").append(sum).append("</td></tr>");
        }
        b.append("</table>");
        return page("房源统计", b.toString());
    }

    private String housePage(Listing l) {
        Estate e = store.estate(l.xqid);
        Agent a = store.agent(l.agent);
        StringBuilder b = new StringBuilder();
        b.append("<h2>").append(Web.html(l.title)).append("</h2>");
        if (l.cover != null && l.cover.length() > 0) {
            b.append("<img src=\"").append(Web.html(l.cover)).append("\" style=\"width:100%\">");
        }
        b.append("<table>");
        b.append("<tr><td>小区</td><td>").append(Web.html(e == null ? "" : e.name)).append("</td></tr>");
        b.append("<tr><td>户型</td><td>").append(Web.html(l.layout)).append("室").append(Web.html(l.hall))
                .append("厅</td></tr>");
        b.append("<tr><td>面积</td><td>").append(l.area).append("平米</td></tr>");
        b.append("<tr><td>售价</td><td class=\"num\">").append(l.price).append("万</td></tr>");
        b.append("<tr><td>楼层</td><td>").append(l.curfloor).append("/").append(l.totalfloor).append("</td></tr>");
        b.append("<tr><td>装修</td><td>").append(Web.html(l.decorate)).append("</td></tr>");
        b.append("<tr><td>朝向</td><td>").append(Web.html(l.towards)).append("</td></tr>");
        b.append("<tr><td>特色</td><td>").append(Web.html(l.feature)).append("</td></tr>");
        b.append("</table><div>").append(l.infor == null ? "" : l.infor).append("</div>");
        b.append("<p>经纪人：").append(Web.html(a.name)).append(" ").append(Web.html(a.cel)).append("</p>");
        if (!"pro".equals(l.status)) {
            b.append("<p>该房源已下架</p>");
        }
        return page(l.title, b.toString());
    }

    // ---- parsing

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    static float parseFloat(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

}

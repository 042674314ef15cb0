/*
 * Stand-in for the sign-in service (accounts.example, HTTPS on 127.0.0.1:443) that the app's
 * login client com.netease.loginapi (NELoginAPIImpl, NEProtocol, HttpEngine) talks to. It uses
 * the client's own crypto classes (AESUtil, NetEaseSignUtil, MD5Util, StringUtil) on this side.
 */
package stubserver;

import com.netease.loginapi.util.AESUtil;
import com.netease.loginapi.util.MD5Util;
import com.netease.loginapi.util.NetEaseSignUtil;
import com.netease.loginapi.util.StringUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Store.Agent;
import stubserver.Store.Grant;
import stubserver.Store.Session;
import stubserver.Store.SignInConfig;

/**
 * initSdk hands out a session (id and AES key, signed with the server key, sent encrypted for the
 * client key); every later call names the session id and carries its values AES-encrypted with
 * the session key. Login checks the account's password (MD5) and issues the token the backend
 * accepts as App-Token.
 * <p>
 * Test hook: while system property {@value #FAULT} is "sign", initSdk signs its id and key wrongly
 * (as a forged answer would); while it is "http", every call is answered with HTTP 503. Login
 * leaves the body it was posted (the device facts, read as UTF-8 JSON) in system property
 * {@value #LOGIN_BODY}.
 */
final class SignIn extends Web.Handler {

    /** System property naming the fault the service plays (JVM-wide, so every sandbox sees it). */
    static final String FAULT = "stubserver.signin.fault";

    static final String LOGIN_BODY = "stubserver.signin.loginbody";

    /** The salt NEProtocol.getSSOTiketsUrl signs with. */
    private static final String TICKETS_SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    SignIn(Store store) {
        super(store);
    }

    @Override
    void route(Web web) throws Exception {
        if ("http".equals(System.getProperty(FAULT))) {
            web.text(503, "text/plain", "unavailable");
            return;
        }
        switch (web.path) {
            case "/services/initSdk":
                initSdk(web);
                break;
            case "/services/safeUserLoginForMob":
                login(web);
                break;
            case "/services/checkMobToken":
                checkToken(web);
                break;
            case "/services/safeRemoveMobToken":
                logout(web);
                break;
            case "/interfaces/shareLogin/queryLoginInfo.do":
                tickets(web);
                break;
            case "/interfaces/shareLogin/exchageToken.do":
                exchangeToken(web);
                break;
            case "/getpasswd":
                // the password recovery page FindPasswordActivity shows
                web.text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>找回密码</title>"
                        + "</head><body><h2>找回密码</h2><p>请用注册时验证的手机号联系客服重置密码。</p></body></html>");
                break;
            default:
                web.text(404, "text/plain", "not found");
                break;
        }
    }

    private SignInConfig config() {
        return store.seed.signin;
    }

    private static Map<String, Object> result(int code, String msg) {
        Map<String, Object> m = Store.map();
        m.put("result", code);
        m.put("msg", msg);
        return m;
    }

    /** Whether params carry the client key's signature (sent URL-encoded) over text. */
    private boolean signed(Map<String, String> p, String text) {
        return NetEaseSignUtil.verifySHA1withRSASigature(config().clientPublicKey, Web.decode(p.get("sign")), text);
    }

    /** The session's decrypted "params", or null. */
    private Map<String, String> params(Web web, Session session) {
        if (session == null) {
            return null;
        }
        try {
            return StringUtil.splitUrl(AESUtil.desEncrypt(web.q("params"), session.key), "&");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * pinfo is "abcd" + a one-off AES key, RSA-encrypted for the server key; params (AES with that
     * key) carries the device and a client-key signature over product + "1.1" + uniqueID + ctt.
     */
    private void initSdk(Web web) throws Exception {
        SignInConfig cfg = config();
        Map<String, String> p;
        try {
            String pinfo = NetEaseSignUtil.decryptByPrivateKey(web.q("pinfo"), cfg.serverPrivateKey);
            p = StringUtil.splitUrl(AESUtil.desEncrypt(web.q("params"), pinfo.substring(4)), "&");
        } catch (Exception e) {
            web.json(result(400, "bad request"));
            return;
        }
        String uniqueId = p.get("uniqueID");
        if (uniqueId == null || !signed(p, cfg.product + "1.1" + uniqueId + p.get("ctt"))) {
            web.json(result(402, "sign error"));
            return;
        }
        Session session = new Session();
        session.id = Store.randomHex(8);
        session.key = AESUtil.createKey();
        session.uniqueId = uniqueId;
        store.sessions.put(session.id, session);

        Map<String, Object> msg = Store.map();
        msg.put("id", session.id);
        msg.put("key", session.key);
        String signed = "sign".equals(System.getProperty(FAULT)) ? session.key + session.id : session.id + session.key;
        msg.put("sign", NetEaseSignUtil.generateSHA1withRSASigature(cfg.serverPrivateKey, signed));
        String responseKey = AESUtil.createKey();
        Map<String, Object> answer = result(201, AESUtil.encrypt(Web.GSON.toJson(msg), responseKey));
        answer.put("rk", NetEaseSignUtil.encryptByPublicKey(responseKey.getBytes(StandardCharsets.UTF_8),
                cfg.clientPublicKey));
        web.json(answer);
    }

    /**
     * Text lines: "201", "ok", the session, then "params=" + AES("username=…&token=…"); a refusal
     * is its code and a message.
     */
    private void login(Web web) throws Exception {
        System.setProperty(LOGIN_BODY, new String(web.body, StandardCharsets.UTF_8));
        Session session = store.sessions.get(web.q("id"));
        Map<String, String> p = params(web, session);
        if (p == null) {
            web.text(200, "text/plain", "401\nid invalid");
            return;
        }
        if (!session.uniqueId.equals(p.get("uniqueID"))) {
            web.text(200, "text/plain", "401\ndevice mismatch");
            return;
        }
        Agent agent = store.agent(p.get("username"));
        if (agent == null) {
            web.text(200, "text/plain", "420\naccount not found");
        } else if (agent.locked) {
            web.text(200, "text/plain", "422\naccount locked");
        } else if (!MD5Util.convertToMd5(agent.password).equals(p.get("password"))) {
            web.text(200, "text/plain", "460\npassword error");
        } else {
            String token = store.issueToken(agent.passport, session.id, session.uniqueId);
            String payload = AESUtil.encrypt("username=" + agent.passport + "&token=" + token, session.key);
            web.text(200, "text/plain", "201\nok\nid=" + session.id + "\nparams=" + payload);
        }
    }

    /** "201" while the token (clear in the query) is valid for the session id. */
    private void checkToken(Web web) throws IOException {
        Grant g = store.tokens.get(web.q("token"));
        if (g != null && g.id.equals(web.q("id")) && store.agent(g.passport) != null) {
            web.text(200, "text/plain", "201\nok");
        } else {
            web.text(200, "text/plain", "420\ntoken invalid");
        }
    }

    /** Drops the token in params; success is "200". */
    private void logout(Web web) throws IOException {
        Map<String, String> p = params(web, store.sessions.get(web.q("id")));
        if (p == null) {
            web.text(200, "text/plain", "401\nid invalid");
            return;
        }
        Grant g = store.tokens.get(p.get("token"));
        if (g == null || !g.id.equals(web.q("id"))) {
            web.text(200, "text/plain", "420\ntoken invalid");
            return;
        }
        store.tokens.remove(p.get("token"));
        web.text(200, "text/plain", "200\nok");
    }

    /**
     * Share-login tickets: one for each account logged in on this device (same uniqueID), the
     * list AES-encrypted with the session key.
     */
    private void tickets(Web web) throws Exception {
        Session session = store.sessions.get(web.q("id"));
        Map<String, String> p = params(web, session);
        if (p == null) {
            web.json(result(401, "id invalid"));
            return;
        }
        String uniqueId = p.get("uniqueID");
        if (uniqueId == null || !signed(p, URLEncoder.encode(TICKETS_SIGN_SALT + uniqueId + p.get("ctt"), "UTF-8"))) {
            web.json(result(402, "sign error"));
            return;
        }
        List<Object> list = new ArrayList<Object>();
        Set<String> seen = new HashSet<String>();
        for (Grant g : new ArrayList<Grant>(store.tokens.values())) {
            Agent agent = store.agent(g.passport);
            if (uniqueId.equals(g.uniqueId) && agent != null && seen.add(agent.passport)) {
                String ticket = Store.randomHex(12);
                store.tickets.put(ticket, new Grant(agent.passport, session.id, uniqueId));
                Map<String, Object> t = Store.map();
                store.pictures.add("logo.png");
                t.put("logo", Store.BASE + "img/logo.png");
                t.put("product", config().product);
                t.put("productName", config().productName);
                t.put("scheme", "house://login");
                t.put("ticket", ticket);
                t.put("uico", agent.photoUrl);
                t.put("username", agent.passport);
                list.add(t);
            }
        }
        web.json(result(201, AESUtil.encrypt(Web.GSON.toJson(list), session.key)));
    }

    /** Trades a ticket (once) for a new token of its account, bound to this session. */
    private void exchangeToken(Web web) throws Exception {
        Session session = store.sessions.get(web.q("id"));
        Map<String, String> p = params(web, session);
        if (p == null) {
            web.json(result(401, "id invalid"));
            return;
        }
        String ticket = p.get("ticket");
        if (!signed(p, URLEncoder.encode(ticket + p.get("uniqueID"), "UTF-8"))) {
            web.json(result(402, "sign error"));
            return;
        }
        Grant g = store.tickets.remove(ticket);
        Agent agent = g == null ? null : store.agent(g.passport);
        if (agent == null || agent.locked) {
            web.json(result(420, "ticket invalid"));
            return;
        }
        Map<String, Object> account = Store.map();
        account.put("username", agent.passport);
        account.put("token", store.issueToken(agent.passport, session.id, session.uniqueId));
        web.json(result(201, AESUtil.encrypt(Web.GSON.toJson(account), session.key)));
    }
}

/*
 * Stand-in for the app's backend database and the sign-in service's account store: the in-memory
 * state both stub servers share, seeded from stubs/seed.json.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Agents, listings, places, conversations and the sign-in sessions. Callers hold the store's lock
 * ({@code synchronized (store)}) around every read and change.
 */
final class Store {

    static final String BASE = "http://house.example/";

    static final SecureRandom RANDOM = new SecureRandom();

    private final File seedFile;

    // data (replaced by reset)
    Seed seed;
    /** The SMS code sent to each phone and not yet used. */
    final Map<String, String> codes = new HashMap<String, String>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    /** Image names (under /img/) the data refers to that are drawn on demand. */
    final Set<String> pictures = new HashSet<String>();
    /** Districts, plates and estates by id. */
    private final Map<String, District> districts = new HashMap<String, District>();
    private final Map<String, Plate> plates = new HashMap<String, Plate>();
    private final Map<String, Estate> estates = new HashMap<String, Estate>();

    // sign-in state (kept across reset)
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final Map<String, Grant> tokens = new HashMap<String, Grant>();
    final Map<String, Grant> tickets = new HashMap<String, Grant>();

    private int uploadSeq;

    Store(File seedFile) throws IOException {
        this.seedFile = seedFile;
        reset();
    }

    /** Loads the seed again, dropping every change, code and upload; sessions and tokens stay. */
    synchronized void reset() throws IOException {
        String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        seed = new Gson().fromJson(text, Seed.class);
        codes.clear();
        uploads.clear();
        pictures.clear();
        Matcher m = Pattern.compile(Pattern.quote(BASE + "img/") + "([^\"\\s]+)").matcher(text);
        while (m.find()) {
            pictures.add(m.group(1));
        }
        for (City c : seed.cities) {
            for (District d : c.districts) {
                districts.put(String.valueOf(d.id), d);
                for (Plate p : d.plates) {
                    p.district = d;
                    plates.put(String.valueOf(p.id), p);
                    for (Estate e : p.estates) {
                        e.plate = p;
                        estates.put(String.valueOf(e.id), e);
                    }
                }
            }
        }
        for (Listing l : seed.listings) {
            Plate p = estate(l.xqid).plate;
            l.plateid = String.valueOf(p.id);
            l.districtid = String.valueOf(p.district.id);
        }
    }

    // ---- accounts and tokens

    Agent agent(String passport) {
        for (Agent a : seed.agents) {
            if (a.passport.equalsIgnoreCase(passport)) {
                return a;
            }
        }
        return null;
    }

    /**
     * The agent a sign-in token belongs to, or null. A token issued to a sign-in session counts
     * only together with that session's id (the app's App-Id).
     */
    Agent agentByToken(String token, String id) {
        Grant g = tokens.get(token);
        if (g == null || (g.id.length() > 0 && !g.id.equals(id))) {
            return null;
        }
        return agent(g.passport);
    }

    /** Issues a sign-in token for the account, bound to a sign-in session id ("" for none) and device. */
    String issueToken(String passport, String id, String uniqueId) {
        String token = randomHex(16);
        tokens.put(token, new Grant(passport, id, uniqueId));
        return token;
    }

    Agent agentByPhone(String cel) {
        for (Agent a : seed.agents) {
            if (a.cel.equals(cel)) {
                return a;
            }
        }
        return null;
    }

    Company company(String name) {
        for (Company c : seed.companies) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    /** The company of that name, created with a drawn picture when it is new. */
    Company companyFor(String name) {
        Company c = company(name);
        if (c == null && name != null && name.length() > 0) {
            c = new Company();
            c.name = name;
            String pic = "company" + (seed.companies.size() + 1) + ".png";
            pictures.add(pic);
            c.companypic = BASE + "img/" + pic;
            seed.companies.add(c);
        }
        return c;
    }

    String nextAgentCode() {
        int max = 0;
        for (Agent a : seed.agents) {
            if (a.code.matches("A\\d+")) {
                max = Math.max(max, Integer.parseInt(a.code.substring(1)));
            }
        }
        return String.format("A%04d", max + 1);
    }

    // ---- places

    City city(String cityename) {
        for (City c : seed.cities) {
            if (c.cityename.equals(cityename)) {
                return c;
            }
        }
        return null;
    }

    District district(String id) {
        return districts.get(id);
    }

    Plate plate(String id) {
        return plates.get(id);
    }

    Estate estate(String id) {
        return estates.get(id);
    }

    // ---- listings

    Listing listing(String productid) {
        for (Listing l : seed.listings) {
            if (l.productid.equals(productid)) {
                return l;
            }
        }
        return null;
    }

    /** The agent's listings, newest change first; status and xqid filter when not empty. */
    List<Listing> listings(Agent agent, String status, String xqid) {
        List<Listing> list = new ArrayList<Listing>();
        for (Listing l : seed.listings) {
            if (l.agent.equalsIgnoreCase(agent.passport) && (empty(status) || status.equals(l.status))
                    && (empty(xqid) || xqid.equals(l.xqid))) {
                list.add(l);
            }
        }
        Collections.sort(list, (a, b) -> a.updated != b.updated ? Long.compare(b.updated, a.updated)
                : Integer.compare(Integer.parseInt(b.productid), Integer.parseInt(a.productid)));
        return list;
    }

    String nextProductId() {
        int max = 1000;
        for (Listing l : seed.listings) {
            max = Math.max(max, Integer.parseInt(l.productid));
        }
        return String.valueOf(max + 1);
    }

    // ---- messages

    Conversation conversation(Agent agent, String us) {
        for (Conversation c : seed.conversations) {
            if (c.agent.equalsIgnoreCase(agent.passport) && c.us.equals(us)) {
                return c;
            }
        }
        return null;
    }

    /** Appends a message at the current time, kept after the conversation's last one. */
    Message append(Conversation c, boolean fromAgent, String content) {
        Message m = new Message();
        m.from = fromAgent ? "agent" : "user";
        m.content = content;
        m.read = fromAgent;
        long now = System.currentTimeMillis();
        if (!c.messages.isEmpty()) {
            now = Math.max(now, c.messages.get(c.messages.size() - 1).createtime + 1);
        }
        m.createtime = now;
        c.messages.add(m);
        return m;
    }

    // ---- helpers

    /** Keeps an uploaded file under a new name with the file's extension, and returns its URL. */
    String storeUpload(byte[] data, String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String name = "upload" + (++uploadSeq) + (dot < 0 ? ".jpg" : fileName.substring(dot).toLowerCase());
        uploads.put(name, data);
        return BASE + "img/" + name;
    }

    static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    // ---- the seed's shape

    static final class Seed {
        SignInConfig signin;
        String pushSecret;
        Update update;
        List<String> features = new ArrayList<String>();
        List<City> cities = new ArrayList<City>();
        List<Company> companies = new ArrayList<Company>();
        List<Agent> agents = new ArrayList<Agent>();
        List<Listing> listings = new ArrayList<Listing>();
        List<Conversation> conversations = new ArrayList<Conversation>();
        List<Erge> assistant = new ArrayList<Erge>();
    }

    /** The product the sign-in service knows, its private key and the client's public key. */
    static final class SignInConfig {
        String product;
        String productName;
        String serverPrivateKey;
        String clientPublicKey;
    }

    /** Latest app version; clients older than minimum must update. */
    static final class Update {
        String latest;
        String minimum;
        String content;

        /** The package's name under /apk/. */
        String apk() {
            return "house-" + latest + ".apk";
        }
    }

    static final class City {
        String cityename;
        String cityname;
        List<District> districts = new ArrayList<District>();
    }

    static final class District {
        int id;
        String name;
        List<Plate> plates = new ArrayList<Plate>();
    }

    static final class Plate {
        int id;
        String name;
        List<Estate> estates = new ArrayList<Estate>();
        transient District district;
    }

    static final class Estate {
        int id;
        String name;
        transient Plate plate;
    }

    static final class Company {
        String name;
        String companypic;
    }

    /** Review status: 0 under review, 1 approved, 2 refused, 3 registration to redo, 4 approved (changed). */
    static final class Agent {
        String passport;
        String password;
        int status;
        boolean locked;
        String name = "";
        String company = "";
        String cel = "";
        String code = "";
        String photoUrl = "";
        String identityCard = "";
        String workCard = "";
        String cityename = "";
        int districtId;
        String plates = "";
        List<String> honors = new ArrayList<String>();
    }

    static final class Listing {
        String productid;
        String agent;
        String status;
        String title;
        String layout;
        String hall;
        String xqid;
        String districtid;
        String plateid;
        Integer price;
        Float area;
        String cover;
        List<String> pictures = new ArrayList<String>();
        /** Features separated by spaces. */
        String feature = "";
        String decorate;
        String towards;
        String buystatus;
        String infor;
        short curfloor;
        short totalfloor;
        /** Visits on each of the last seven days, oldest first. */
        int[] visits = new int[7];
        long updated;
    }

    static final class Conversation {
        String agent;
        String us;
        String un;
        String headPic;
        /** Product ids of the listings the customer looked at. */
        List<String> viewed = new ArrayList<String>();
        List<Message> messages = new ArrayList<Message>();

        int unread() {
            int n = 0;
            for (Message m : messages) {
                if (!m.read) {
                    n++;
                }
            }
            return n;
        }
    }

    static final class Message {
        /** "agent" or "user" (the customer). */
        String from;
        String content;
        long createtime;
        boolean read;

        boolean fromAgent() {
            return "agent".equals(from);
        }
    }

    /** A message of the assistant (小二哥) to every agent. */
    static final class Erge {
        String content;
        long createtime;
    }

    /** A sign-in session made by initSdk: its id and AES key, and the device it was made on. */
    static final class Session {
        String id;
        String key;
        String uniqueId;
    }

    /** What a token or a share-login ticket stands for. */
    static final class Grant {
        final String passport;
        final String id;
        final String uniqueId;

        Grant(String passport, String id, String uniqueId) {
            this.passport = passport;
            this.id = id;
            this.uniqueId = uniqueId;
        }
    }

    static Map<String, Object> map() {
        return new LinkedHashMap<String, Object>();
    }
}

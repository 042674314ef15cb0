/*
 * Stand-in for the app's outside services: starts the backend (house.example, HTTP on
 * 127.0.0.1:80) and the sign-in service (accounts.example, HTTPS on 127.0.0.1:443) once per JVM,
 * sharing one state seeded from stubs/seed.json, and lets tests look at and steer that state.
 * Runs on its own too: java -cp … stubserver.StubServers (from the project directory).
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubserver.Store.Agent;
import stubserver.Store.Conversation;
import stubserver.Store.Listing;
import stubserver.Store.Message;

/**
 * The entry point for tests: {@code StubServers servers = StubServers.start();}. The servers are
 * registered JVM-wide (a platform MBean), so every class loader (each Robolectric sandbox loads
 * this class anew) reaches the same running servers and state.
 */
public final class StubServers {

    /** What tests can ask of the running servers; JDK types only, so any class loader can call it. */
    public interface Control {
        String lastCode(String phone);

        String token(String passport);

        void review(String passport, int status);

        List<String> listings(String passport, String status);

        List<String> messages(String passport, String us);

        void receive(String passport, String us, String content);

        void update(String latest, String minimum);

        void reset();
    }

    private static final String S = String.class.getName();
    private static final String I = int.class.getName();

    /** The loopback address both servers bind (property stubserver.address), which stubs/hosts names. */
    private static final String ADDRESS = System.getProperty("stubserver.address", "127.0.0.1");

    private static StubServers instance;

    private final MBeanServer mbs;
    private final ObjectName name;

    private StubServers(MBeanServer mbs, ObjectName name) {
        this.mbs = mbs;
        this.name = name;
    }

    /**
     * Starts both servers unless they already run in this JVM, and returns the handle to them.
     * The data files are read from stubs/ in the working directory.
     */
    public static synchronized StubServers start() {
        if (instance == null) {
            try {
                MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
                ObjectName name = new ObjectName("stubserver:type=StubServers");
                synchronized (mbs) {
                    if (!mbs.isRegistered(name)) {
                        Running running = new Running(new File("stubs"));
                        mbs.registerMBean(new StandardMBean(running, Control.class), name);
                    }
                }
                instance = new StubServers(mbs, name);
            } catch (Exception e) {
                throw new IllegalStateException("the stub servers did not start", e);
            }
        }
        return instance;
    }

    /** The SMS code index 8 sent to the phone and not yet used, or null. */
    public String lastCode(String phone) {
        return (String) call("lastCode", new Object[] {phone}, S);
    }

    /**
     * Signs the account in as a password login does and returns the token, for a test that
     * stores it as App-Token instead of going through the login screen; it is not bound to a
     * sign-in session, so any App-Id goes with it.
     */
    public String token(String passport) {
        return (String) call("token", new Object[] {passport}, S);
    }

    /** Sets the account's review status, as a finished review would. */
    public void review(String passport, int status) {
        call("review", new Object[] {passport, status}, S, I);
    }

    /** Product ids of the agent's listings with that status ("pro" listed, "dow" delisted, "" all). */
    @SuppressWarnings("unchecked")
    public List<String> listings(String passport, String status) {
        return (List<String>) call("listings", new Object[] {passport, status}, S, S);
    }

    /**
     * The conversation between the agent and customer us, oldest first, each entry
     * "agent: content" or "user: content"; null when there is no such conversation.
     */
    @SuppressWarnings("unchecked")
    public List<String> messages(String passport, String us) {
        return (List<String>) call("messages", new Object[] {passport, us}, S, S);
    }

    /** A new, unread message from customer us to the agent (as the push service would announce). */
    public void receive(String passport, String us, String content) {
        call("receive", new Object[] {passport, us, content}, S, S, S);
    }

    /** Sets the latest app version and the oldest one that may stay without updating. */
    public void update(String latest, String minimum) {
        call("update", new Object[] {latest, minimum}, S, S);
    }

    /** Puts the data back as seeded (accounts, listings, messages, codes, uploads). */
    public void reset() {
        call("reset", new Object[0]);
    }

    private Object call(String operation, Object[] args, String... signature) {
        try {
            return mbs.invoke(name, operation, args, signature);
        } catch (MBeanException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the servers and keeps them running. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[stubserver] backend on http://house.example/ (" + ADDRESS + ":80), "
                + "sign-in on https://accounts.example/ (" + ADDRESS + ":443)");
        new CountDownLatch(1).await();
    }

    /** The two servers and their shared store. */
    private static final class Running implements Control {

        private final Store store;

        Running(File dir) throws Exception {
            store = new Store(new File(dir, "seed.json"));
            ExecutorService threads = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });

            HttpServer backend = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
            backend.createContext("/", new Backend(store));
            backend.setExecutor(threads);

            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance(new File(dir, "accounts.jks"), password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            // The first TLS provider: under Robolectric that is its Conscrypt, since the JDK's own
            // TLS classes fail to initialise once Conscrypt answers their EC parameter lookups.
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer signIn = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
            signIn.setHttpsConfigurator(new HttpsConfigurator(tls));
            signIn.createContext("/", new SignIn(store));
            signIn.setExecutor(threads);

            // Started from a daemon thread, so that the servers' dispatcher threads (which inherit
            // it) never keep the JVM alive.
            Thread starter = new Thread(() -> {
                backend.start();
                signIn.start();
            }, "stubserver-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
        }

        @Override
        public String lastCode(String phone) {
            synchronized (store) {
                return store.codes.get(phone);
            }
        }

        @Override
        public String token(String passport) {
            synchronized (store) {
                return store.issueToken(agent(passport).passport, "", "");
            }
        }

        @Override
        public void review(String passport, int status) {
            synchronized (store) {
                agent(passport).status = status;
            }
        }

        @Override
        public List<String> listings(String passport, String status) {
            synchronized (store) {
                List<String> ids = new ArrayList<String>();
                for (Listing l : store.listings(agent(passport), status, "")) {
                    ids.add(l.productid);
                }
                return ids;
            }
        }

        @Override
        public List<String> messages(String passport, String us) {
            synchronized (store) {
                Conversation c = store.conversation(agent(passport), us);
                if (c == null) {
                    return null;
                }
                List<String> list = new ArrayList<String>();
                for (Message m : c.messages) {
                    list.add(m.from + ": " + m.content);
                }
                return list;
            }
        }

        @Override
        public void receive(String passport, String us, String content) {
            synchronized (store) {
                Conversation c = store.conversation(agent(passport), us);
                if (c == null) {
                    throw new IllegalArgumentException("no conversation with " + us);
                }
                store.append(c, false, Web.html(content));
            }
        }

        @Override
        public void update(String latest, String minimum) {
            synchronized (store) {
                store.seed.update.latest = latest;
                store.seed.update.minimum = minimum;
            }
        }

        @Override
        public void reset() {
            try {
                store.reset();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private Agent agent(String passport) {
            Agent a = store.agent(passport);
            if (a == null) {
                throw new IllegalArgumentException("no account " + passport);
            }
            return a;
        }
    }
}

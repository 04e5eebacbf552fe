/*
 * Serves the app's content API, its media files and the Twitter sign-in and status calls from
 * memory. start() builds one instance from the seed and binds both ports, and serve() hands each
 * request to secureHost or mediaHost; a thrown HttpError or other exception becomes a JSON error
 * reply. API calls that read or change a user's routines or preferences must be signed with the ts
 * and token that a login, register or facebook call returned. The maps that requests change are
 * touched only under the instance lock, and the test accessors take the same lock.
 */
package com.renleria.dev.stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's outside servers, in-process, with state kept in memory:
 * the content and account API (https://api.service.example/m/api/v2/), the media host
 * (http://www.media.example: default routines, images, videos) and the Twitter sign-in and status
 * API that twitter4j calls (https://api.twitter.com/oauth/..., /1.1/statuses/update.json).
 * Content comes from stubs/data/seed.json; users, sessions, routines, preferences and tweets are
 * made by the requests. Host names resolve to 127.0.0.1 through stubs/data/hosts; the TLS key is
 * stubs/data/stub.p12.
 */
public class StubServer {
    public static final String API = "/m/api/v2/";
    public static final String MEDIA = "http://www.media.example";
    public static final String ROUTINES_PATH = "/static/mobile-app/channels/data/routines.json";
    private static final String DATA_DIR = "stubs/data/";
    private static final Pattern AUTH = Pattern.compile("PopSugar ts=(-?\\d+), digest=([^,]*), uid=(-?\\d+)");
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private static StubServer instance;

    private final JSONObject seed;
    private final List<JSONObject> posts = new ArrayList<JSONObject>();
    private final Map<Integer, JSONObject> postsByNid = new HashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> authors = new HashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
    private final Map<String, List<String>> sessions = new HashMap<String, List<String>>();
    private final Map<String, Integer> facebookUsers = new HashMap<String, Integer>();
    private final Map<Integer, List<JSONObject>> routines = new HashMap<Integer, List<JSONObject>>();
    private final Map<Integer, Boolean> newsletter = new HashMap<Integer, Boolean>();
    private final Map<String, String[]> twitterTokens = new HashMap<String, String[]>();
    private final List<String> tweets = new ArrayList<String>();
    private final List<String> requests = new ArrayList<String>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 1001;
    private int nextRoutineNid = 70001;
    private long nextTweetId = 500001;

    private StubServer(JSONObject seed) throws JSONException {
        this.seed = seed;
        JSONArray p = seed.getJSONArray("posts");
        for (int i = 0; i < p.length(); i++) {
            posts.add(p.getJSONObject(i));
            postsByNid.put(p.getJSONObject(i).getInt("nid"), p.getJSONObject(i));
        }
        // Newest first, a stable order for paging.
        Collections.sort(posts, (a, b) -> Long.compare(b.optLong("date"), a.optLong("date")));
        JSONArray a = seed.getJSONArray("authors");
        for (int i = 0; i < a.length(); i++)
            authors.put(a.getJSONObject(i).getInt("uid"), a.getJSONObject(i));
    }

    /**
     * Starts the servers once per JVM (HTTPS on 127.0.0.1:443, HTTP on 127.0.0.1:80) and returns
     * the instance. A port already bound by this JVM (an earlier class loader) is taken as running;
     * one bound by another JVM is waited for.
     */
    public static synchronized StubServer start() {
        if (instance != null)
            return instance;
        try {
            StubServer server = new StubServer(new JSONObject(new String(
                    Files.readAllBytes(Paths.get(DATA_DIR + "seed.json")), StandardCharsets.UTF_8)));
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pass = "changeit".toCharArray();
            try (InputStream in = new FileInputStream(DATA_DIR + "stub.p12")) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // Ports held by another test JVM on this machine are waited for (at most 10 minutes).
            for (int tries = 0; ; tries++) {
                HttpsServer https = null;
                try {
                    https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                    server.serve(https, server::secureHost);
                    server.serve(http, server::mediaHost);
                    System.setProperty("stubserver.running", "true");
                    break;
                } catch (BindException e) {
                    if (https != null)
                        https.stop(0);
                    if (Boolean.getBoolean("stubserver.running") || tries >= 300) {
                        System.err.println("StubServer: ports already bound, using the running server");
                        break;
                    }
                    Thread.sleep(2000);
                }
            }
            instance = server;
            return server;
        } catch (Exception e) {
            throw new RuntimeException("StubServer failed to start", e);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("StubServer running on 127.0.0.1:443 (https) and 127.0.0.1:80 (http)");
        Thread.currentThread().join();
    }

    private void serve(HttpServer server, final Route route) {
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    synchronized (StubServer.this) {
                        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
                    }
                    route.handle(ex, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                } catch (HttpError e) {
                    sendJson(ex, e.code, new JSONObject(Collections.singletonMap("error", e.getMessage())));
                } catch (Exception e) {
                    sendJson(ex, 500, new JSONObject(Collections.singletonMap("error", String.valueOf(e))));
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    private interface Route {
        void handle(HttpExchange ex, String body) throws Exception;
    }

    private static class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- accessors for tests

    /** Makes an account as register would; returns its uid. */
    public synchronized int addUser(String name, String email, String password) throws JSONException {
        return newUser(name, email, password).getInt("uid");
    }

    /** A copy of the account whose name or email is given, with its password; null if none. */
    public synchronized JSONObject user(String nameOrEmail) throws JSONException {
        JSONObject u = findUser(nameOrEmail);
        return u == null ? null : new JSONObject(u.toString());
    }

    /** Copies of the routines of that user, as `lists` answers them. */
    public synchronized JSONArray routinesOf(int uid) throws JSONException {
        return new JSONArray(new JSONArray(routineList(uid)).toString());
    }

    /** The user's newsletter preference. */
    public synchronized boolean newsletterOf(int uid) {
        return Boolean.TRUE.equals(newsletter.get(uid));
    }

    /** Sets the user's newsletter preference, as `PUT self/preferences` would. */
    public synchronized void setNewsletter(int uid, boolean on) {
        newsletter.put(uid, on);
    }

    /** The last status posted to Twitter, or null. */
    public synchronized String lastTweet() {
        return tweets.isEmpty() ? null : tweets.get(tweets.size() - 1);
    }

    /** Makes a routine on the server for that user, as `POST list` and `PUT list/<nid>` would; returns its nid. */
    public synchronized int addRoutine(int uid, String title, int... nids) throws JSONException {
        JSONObject r = newRoutine(uid, title);
        for (int nid : nids)
            r.getJSONArray("children").put(nid);
        return r.getInt("nid");
    }

    /** Every request so far, in order, as "METHOD uri", e.g. "GET /m/api/v2/posts?limit=10". */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    // ---------------------------------------------------------------- routing

    private void secureHost(HttpExchange ex, String body) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith(API))
            api(ex, path.substring(API.length()), body);
        else if (path.startsWith("/oauth/") || path.startsWith("/1.1/"))
            twitter(ex, path, body);
        else
            throw new HttpError(404, "Not found");
    }

    private synchronized void api(HttpExchange ex, String path, String body) throws Exception {
        String method = ex.getRequestMethod();
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        if (method.equals("POST") && path.equals("login")) {
            JSONObject in = jsonBody(body);
            JSONObject u = findUser(in.has("email") ? in.optString("email") : in.optString("username"));
            if (u == null || !u.getString("password").equals(in.optString("password")))
                throw new HttpError(401, "Wrong username or password");
            sendJson(ex, 200, login(u));
        } else if (method.equals("POST") && path.equals("register")) {
            JSONObject in = jsonBody(body);
            String name = in.optString("username").trim(), email = in.optString("email").trim();
            if (name.isEmpty() || email.isEmpty() || in.optString("password").isEmpty())
                throw new HttpError(400, "Username, email and password are required");
            if (findUser(name) != null)
                throw new HttpError(409, "That username is taken");
            if (findUser(email) != null)
                throw new HttpError(409, "That email is already registered");
            sendJson(ex, 200, login(newUser(name, email, in.getString("password"))));
        } else if (method.equals("POST") && path.equals("facebook")) {
            String token = jsonBody(body).optString("token");
            if (token.isEmpty())
                throw new HttpError(400, "Facebook token required");
            // The account is found by the person id that begins the token.
            String person = token.replaceFirst("\\..*", "");
            Integer uid = facebookUsers.get(person);
            JSONObject u = uid == null ? null : users.get(uid);
            if (u == null) {
                u = newUser("facebook" + nextUid, JSONObject.NULL, "");
                facebookUsers.put(person, u.getInt("uid"));
            }
            sendJson(ex, 200, login(u));
        } else if (method.equals("POST") && path.equals("forgot-password")) {
            String email = jsonBody(body).optString("email");
            JSONObject u = findUser(email);
            if (u == null || !email.equalsIgnoreCase(u.optString("email")))
                throw new HttpError(404, "No account uses that email");
            sendJson(ex, 200, new JSONObject().put("success", true));
        } else if (method.equals("GET") && path.equals("lists")) {
            sendJson(ex, 200, new JSONArray(routineList(signedUser(ex, path, body))));
        } else if (method.equals("POST") && path.equals("list")) {
            int uid = signedUser(ex, path, body);
            String title = jsonBody(body).optString("title").trim();
            if (title.isEmpty())
                throw new HttpError(400, "Title required");
            sendJson(ex, 200, newRoutine(uid, title));
        } else if (path.startsWith("list/") && (method.equals("PUT") || method.equals("DELETE"))) {
            int uid = signedUser(ex, path, body);
            int nid = intParam(path.substring(5), "nid");
            JSONObject r = findRoutine(uid, nid, null);
            if (method.equals("DELETE")) {
                // Nid 0 is a default routine the server never had: nothing to remove.
                if (r == null && nid != 0)
                    throw new HttpError(404, "No such routine");
                routineList(uid).remove(r);
                sendJson(ex, 200, new JSONObject());
                return;
            }
            JSONObject in = jsonBody(body);
            String title = in.optString("title").trim();
            if (r == null && nid == 0 && !title.isEmpty())
                r = findRoutine(uid, -1, title);
            if (r == null && nid == 0 && !title.isEmpty())
                r = newRoutine(uid, title);
            if (r == null)
                throw new HttpError(404, "No such routine");
            if (!title.isEmpty())
                r.put("title", title);
            if (in.has("nids")) {
                JSONArray nids = in.optJSONArray("nids");
                if (nids == null)
                    throw new HttpError(400, "nids must be an array");
                // Each listed post joins this routine (kept if there) and leaves the user's others.
                for (int i = 0; i < nids.length(); i++) {
                    int post = intParam(nids.getString(i), "nids");
                    boolean has = false;
                    for (JSONObject other : routineList(uid)) {
                        JSONArray c = other.getJSONArray("children");
                        for (int j = c.length() - 1; j >= 0; j--) {
                            if (c.getInt(j) != post)
                                continue;
                            if (other == r)
                                has = true;
                            else
                                c.remove(j);
                        }
                    }
                    if (!has)
                        r.getJSONArray("children").put(post);
                }
            }
            sendJson(ex, 200, r);
        } else if (path.equals("self/preferences") && (method.equals("GET") || method.equals("PUT"))) {
            int uid = signedUser(ex, path, body);
            if (method.equals("PUT")) {
                Object v = jsonBody(body).opt("email_subscription");
                if (v == null)
                    throw new HttpError(400, "email_subscription required");
                newsletter.put(uid, Boolean.TRUE.equals(v) || "true".equalsIgnoreCase(v.toString()));
            }
            sendJson(ex, 200, new JSONObject().put("email_subscription", newsletterOf(uid)));
        } else if (method.equals("GET") && path.equals("posts")) {
            int limit = q.containsKey("limit") ? intParam(q.get("limit"), "limit") : 10;
            int offset = q.containsKey("offset") ? intParam(q.get("offset"), "offset") : 0;
            JSONArray out = new JSONArray();
            for (int i = Math.max(offset, 0); i < posts.size() && out.length() < limit; i++)
                out.put(post(posts.get(i)));
            sendJson(ex, 200, out);
        } else if (method.equals("GET") && path.equals("post")) {
            sendJson(ex, 200, post(knownPost(q.get("nid"))));
        } else if (method.equals("GET") && path.equals("featured")) {
            int limit = q.containsKey("limit") ? intParam(q.get("limit"), "limit") : 20;
            List<String> wanted = new ArrayList<String>();
            for (String t : (q.containsKey("tags") ? q.get("tags") : "").split(","))
                if (!t.trim().isEmpty())
                    wanted.add(t.trim().toLowerCase(Locale.US));
            JSONArray featured = seed.getJSONArray("featured"), out = new JSONArray();
            for (int i = 0; i < featured.length() && out.length() < limit; i++) {
                JSONObject f = featured.getJSONObject(i);
                boolean match = wanted.isEmpty();
                for (int k = 0; k < f.getJSONArray("tags").length(); k++)
                    match |= wanted.contains(f.getJSONArray("tags").getString(k).toLowerCase(Locale.US));
                if (match)
                    out.put(featuredItem(f));
            }
            sendJson(ex, 200, out);
        } else if (method.equals("GET") && path.equals("slides")) {
            JSONObject p = knownPost(q.get("nid"));
            if (!p.has("slides"))
                throw new HttpError(404, "Post " + p.getInt("nid") + " is not a gallery");
            JSONArray out = new JSONArray();
            for (int i = 0; i < p.getJSONArray("slides").length(); i++) {
                JSONObject s = new JSONObject(p.getJSONArray("slides").getJSONObject(i).toString());
                String img = image(p.getInt("nid"), "slide" + (i + 1) + "-");
                s.put("image_source", "Photo: " + authorName(p));
                s.put("images", new JSONObject().put("s", new JSONObject().put("url", img + "s.png"))
                        .put("xl", new JSONObject().put("url", img + "xl.png").put("w", 640).put("h", 480)));
                out.put(s);
            }
            sendJson(ex, 200, out);
        } else if (method.equals("GET") && path.equals("author")) {
            JSONArray out = new JSONArray();
            for (String uid : (q.containsKey("uids") ? q.get("uids") : "").split(",")) {
                JSONObject a = uid.trim().isEmpty() ? null : authors.get(intParam(uid.trim(), "uids"));
                if (a != null)
                    out.put(new JSONObject().put("uid", a.getInt("uid")).put("name", a.getString("name"))
                            .put("avatar_url", MEDIA + "/images/avatar/" + a.getInt("uid") + ".png"));
            }
            sendJson(ex, 200, out);
        } else {
            throw new HttpError(404, "No such call: " + method + " " + path);
        }
    }

    private void twitter(HttpExchange ex, String path, String body) throws Exception {
        Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
        params.putAll(parseForm(body));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("OAuth ")) {
            Matcher m = OAUTH_PARAM.matcher(auth);
            while (m.find())
                params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
        }
        String token = params.get("oauth_token");
        synchronized (this) {
            // Twitter shows a sign-in page at this address. This stub redirects at once to the
            // stored callback with a fresh verifier, for any request method, so no user step
            // happens between request token and access token.
            if (path.equals("/oauth/authenticate")) {
                String[] t = twitterTokens.get(token);
                if (t == null || !t[0].equals("request"))
                    throw new HttpError(401, "Unknown request token");
                t[2] = randomHex(8);
                String cb = t[3];
                ex.getResponseHeaders().set("Location", cb + (cb.contains("?") ? "&" : "?")
                        + "oauth_token=" + token + "&oauth_verifier=" + t[2]);
                ex.sendResponseHeaders(302, -1);
                return;
            }
            if (!ex.getRequestMethod().equals("POST"))
                throw new HttpError(405, "POST required");
            // Only the presence of the consumer key and signature is checked. Twitter itself
            // verifies the OAuth signature against the consumer and token secrets, so a badly
            // signed request that Twitter would refuse passes here.
            if (!params.containsKey("oauth_consumer_key") || !params.containsKey("oauth_signature"))
                throw new HttpError(401, "OAuth authorization required");
            if (path.equals("/oauth/request_token")) {
                String callback = params.get("oauth_callback");
                if (callback == null || callback.isEmpty())
                    throw new HttpError(400, "oauth_callback required");
                String newToken = randomHex(16), secret = randomHex(16);
                twitterTokens.put(newToken, new String[]{"request", secret, null, callback});
                sendText(ex, "oauth_token=" + newToken + "&oauth_token_secret=" + secret
                        + "&oauth_callback_confirmed=true");
            } else if (path.equals("/oauth/access_token")) {
                String[] t = twitterTokens.get(token);
                if (t == null || !t[0].equals("request") || t[2] == null || !t[2].equals(params.get("oauth_verifier")))
                    throw new HttpError(401, "Invalid request token or verifier");
                twitterTokens.remove(token);
                String access = randomHex(16), secret = randomHex(16), userId = String.valueOf(nextUid++);
                twitterTokens.put(access, new String[]{"access", secret, userId, "fitfan" + userId});
                sendText(ex, "oauth_token=" + access + "&oauth_token_secret=" + secret
                        + "&user_id=" + userId + "&screen_name=fitfan" + userId);
            } else if (path.equals("/1.1/statuses/update.json")) {
                String[] t = twitterTokens.get(token);
                if (t == null || !t[0].equals("access"))
                    throw new HttpError(401, "Invalid or expired token");
                String status = params.get("status");
                // Twitter allows 280 characters, counts some characters double and rejects a
                // status that repeats a recent one. Here the limit is 140 Java chars and a
                // repeated status is accepted.
                if (status == null || status.trim().isEmpty() || status.length() > 140)
                    throw new HttpError(403, "Status must be 1 to 140 characters");
                tweets.add(status);
                SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The reply carries only a few of the fields Twitter returns for a posted status,
                // so a client reading any other field finds it missing.
                sendJson(ex, 200, new JSONObject().put("id", nextTweetId).put("id_str", String.valueOf(nextTweetId++))
                        .put("text", status).put("created_at", f.format(new Date()))
                        .put("user", new JSONObject().put("id", Long.parseLong(t[2])).put("screen_name", t[3]).put("name", t[3])));
            } else {
                throw new HttpError(404, "Not found");
            }
        }
    }

    private void mediaHost(HttpExchange ex, String body) throws Exception {
        String path = ex.getRequestURI().getPath();
        Matcher img = Pattern.compile("/images/(\\w+)/([\\w-]+)\\.png").matcher(path);
        Matcher video = Pattern.compile("/videos/(\\d+)\\.mp4").matcher(path);
        if (path.equals(ROUTINES_PATH)) {
            sendJson(ex, 200, seed.getJSONArray("routines"));
        } else if (img.matches() && imageOwnerKnown(img.group(1), img.group(2))) {
            String size = img.group(2).substring(img.group(2).lastIndexOf('-') + 1);
            int w = size.equals("xl") ? 640 : size.equals("l") ? 320 : size.equals("m") ? 160 : 80;
            BufferedImage bi = new BufferedImage(w, w * 3 / 4, BufferedImage.TYPE_INT_RGB);
            // One solid colour per picture, taken from its path.
            int rgb = (path.hashCode() & 0x7f7f7f) + 0x404040;
            for (int y = 0; y < bi.getHeight(); y++)
                for (int x = 0; x < w; x++)
                    bi.setRGB(x, y, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(bi, "png", png);
            send(ex, 200, png.toByteArray(), "image/png");
        } else if (video.matches() && postsByNid.containsKey(Integer.parseInt(video.group(1)))
                && "video".equals(postsByNid.get(Integer.parseInt(video.group(1))).getString("type"))) {
            sendVideo(ex, Integer.parseInt(video.group(1)));
        } else {
            throw new HttpError(404, "Not found");
        }
    }

    // ---------------------------------------------------------------- users and sessions

    private JSONObject findUser(String nameOrEmail) {
        if (nameOrEmail == null || nameOrEmail.isEmpty())
            return null;
        for (JSONObject u : users.values())
            if (nameOrEmail.equals(u.optString("name")) || nameOrEmail.equalsIgnoreCase(u.optString("email")))
                return u;
        return null;
    }

    private JSONObject newUser(String name, Object email, String password) throws JSONException {
        int uid = nextUid++;
        JSONObject u = new JSONObject().put("uid", uid).put("name", name).put("email", email)
                .put("password", password).put("first_name", JSONObject.NULL).put("last_name", JSONObject.NULL)
                .put("avatar_url", MEDIA + "/images/avatar/" + uid + ".png");
        users.put(uid, u);
        return u;
    }

    /** Issues a timestamp and token for the user; the pair signs that user's later calls. */
    private JSONObject login(JSONObject u) throws JSONException {
        int ts = (int) (System.currentTimeMillis() / 1000);
        String token = randomHex(16);
        // Two logins of one user within a second share (uid, ts) and both sessions stay valid.
        sessions.computeIfAbsent(u.getInt("uid") + ":" + ts, k -> new ArrayList<String>()).add(token);
        JSONObject user = new JSONObject(u.toString());
        user.remove("password");
        return new JSONObject().put("ts", ts).put("token", token).put("user", user);
    }

    /**
     * Checks the Authorization header the way the app builds it: Base64 HMAC-SHA1, keyed with the
     * token of a session (uid, ts), over METHOD + "/m/api/v2/" + path + ("?" + decoded query,
     * or the JSON body) + the Date header. Returns the uid.
     */
    private int signedUser(HttpExchange ex, String path, String body) throws Exception {
        Headers h = ex.getRequestHeaders();
        Matcher m = AUTH.matcher(String.valueOf(h.getFirst("Authorization")));
        List<String> tokens = m.matches() ? sessions.get(m.group(3) + ":" + m.group(1)) : null;
        if (tokens == null || h.getFirst("Date") == null)
            throw new HttpError(401, "Invalid session");
        String query = ex.getRequestURI().getRawQuery();
        String data = query != null ? "?" + URLDecoder.decode(query, "UTF-8") : body;
        String src = ex.getRequestMethod() + API + path + data + h.getFirst("Date");
        Mac mac = Mac.getInstance("HmacSHA1");
        for (String token : tokens) {
            mac.init(new SecretKeySpec(token.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String digest = Base64.getEncoder().encodeToString(mac.doFinal(src.getBytes(StandardCharsets.UTF_8)));
            if (digest.equals(m.group(2)))
                return Integer.parseInt(m.group(3));
        }
        throw new HttpError(401, "Invalid session");
    }

    // ---------------------------------------------------------------- routines

    private List<JSONObject> routineList(int uid) {
        List<JSONObject> list = routines.get(uid);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            routines.put(uid, list);
        }
        return list;
    }

    private JSONObject findRoutine(int uid, int nid, String title) {
        for (JSONObject r : routineList(uid))
            if (r.optInt("nid") == nid || (title != null && title.equals(r.optString("title"))))
                return r;
        return null;
    }

    private JSONObject newRoutine(int uid, String title) throws JSONException {
        JSONObject r = new JSONObject().put("nid", nextRoutineNid++).put("title", title)
                .put("date", (int) (System.currentTimeMillis() / 1000)).put("children", new JSONArray());
        routineList(uid).add(r);
        return r;
    }

    // ---------------------------------------------------------------- content

    private JSONObject knownPost(String nid) throws HttpError {
        JSONObject p = postsByNid.get(intParam(nid, "nid"));
        if (p == null)
            throw new HttpError(404, "No post " + nid);
        return p;
    }

    /** A post as `posts` and `post` answer it, built from its seed entry. */
    private JSONObject post(JSONObject p) throws JSONException {
        int nid = p.getInt("nid");
        JSONObject out = new JSONObject().put("nid", nid).put("type", p.getString("type"))
                .put("title", p.getString("title")).put("date", p.getLong("date"))
                .put("channel", seed.getString("channel")).put("site", seed.getString("site"))
                .put("summary", p.getString("summary"))
                .put("body", p.optString("body", "<p>" + p.getString("summary") + "</p>"))
                .put("url", seed.getString("link") + nid)
                .put("author", String.valueOf(p.getInt("author")))
                .put("tags", p.getJSONArray("tags"))
                .put("images", sizes(image(nid, "")));
        if (p.getString("type").equals("video")) {
            out.put("video_url", MEDIA + "/videos/" + nid + ".mp4").put("duration", p.getInt("duration"))
                    .put("video_images", sizes(image(nid, "video-")));
        } else if (p.has("slides")) {
            out.put("slide_count", p.getJSONArray("slides").length());
        }
        return out;
    }

    private JSONObject featuredItem(JSONObject f) throws JSONException {
        JSONObject out = post(postsByNid.get(f.getInt("nid")));
        out.put("heading", f.getString("heading")).put("tags", f.getJSONArray("tags"));
        out.put("hero_images", sizes(image(f.getInt("nid"), "hero-")));
        return out;
    }

    private static String image(int nid, String prefix) {
        return MEDIA + "/images/" + nid + "/" + prefix;
    }

    private static JSONObject sizes(String base) throws JSONException {
        JSONObject o = new JSONObject();
        for (String s : Arrays.asList("s", "m", "l", "xl"))
            o.put(s, new JSONObject().put("url", base + s + ".png"));
        return o;
    }

    private String authorName(JSONObject p) throws JSONException {
        JSONObject a = authors.get(p.getInt("author"));
        return a == null ? "" : a.getString("name");
    }

    private synchronized boolean imageOwnerKnown(String owner, String name) {
        if (owner.equals("avatar"))
            return name.matches("\\d+") && (authors.containsKey(Integer.parseInt(name))
                    || users.containsKey(Integer.parseInt(name)));
        if (!owner.matches("\\d+") || !postsByNid.containsKey(Integer.parseInt(owner)))
            return false;
        JSONObject p = postsByNid.get(Integer.parseInt(owner));
        Matcher slide = Pattern.compile("slide(\\d+)-(s|xl)").matcher(name);
        if (slide.matches())
            return p.has("slides") && Integer.parseInt(slide.group(1)) <= p.optJSONArray("slides").length();
        return name.matches("(video-|hero-)?(s|m|l|xl)")
                && (!name.startsWith("video-") || "video".equals(p.optString("type")));
    }

    /** A few bytes of MP4 (an ftyp box and an empty mdat), with byte ranges honoured. */
    private void sendVideo(HttpExchange ex, int nid) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[]{0, 0, 0, 24});
        b.write("ftypisom\0\0\2\0isommp41".getBytes(StandardCharsets.US_ASCII));
        b.write(new byte[]{0, 0, 0, 16});
        b.write(("mdat" + String.format("%08d", nid)).getBytes(StandardCharsets.US_ASCII));
        byte[] all = b.toByteArray();
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            int from = m.group(1).isEmpty() ? all.length - Integer.parseInt(m.group(2)) : Integer.parseInt(m.group(1));
            int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? all.length - 1
                    : Math.min(Integer.parseInt(m.group(2)), all.length - 1);
            if (from < 0 || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
            send(ex, 206, Arrays.copyOfRange(all, from, to + 1), "video/mp4");
        } else {
            send(ex, 200, all, "video/mp4");
        }
    }

    // ---------------------------------------------------------------- plumbing

    private static JSONObject jsonBody(String body) throws HttpError {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new HttpError(400, "Body must be a JSON object");
        }
    }

    private static int intParam(String value, String name) throws HttpError {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new HttpError(400, name + " must be a number");
        }
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> out = new HashMap<String, String>();
        if (raw == null || raw.isEmpty())
            return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int code, Object json) throws IOException {
        send(ex, code, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void sendText(HttpExchange ex, String text) throws IOException {
        send(ex, 200, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
    }
}

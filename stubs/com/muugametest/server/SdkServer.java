/*
 * Stand-in for the game's account (passport) and billing servers, which cannot be reached here.
 * A loopback HTTP server that speaks the SDK's protocol (form field "data" = Base64 of the JSON
 * params, signed with "sn") and answers every endpoint the SDK calls from in-memory users, tokens,
 * codes, roles and orders. Paths under "cdn/" serve static files from a folder.
 * It runs only inside the Robolectric JVM, where org.json is available.
 */
package com.muugametest.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * All accounts and state live in plain maps guarded by this object's lock. serve, lastCode and
 * expireToken are synchronized, so requests are handled one at a time, and test code can read or
 * change state between them.
 */
public class SdkServer {

    /**
     * These codes go in the "status" field of the JSON reply, not in the HTTP status. HTTP is 200
     * for every answered endpoint, 404 for unknown paths and 500 when handling throws.
     */
    public static final int OK = 200;
    public static final int BAD_SIGN = 1001;
    public static final int BAD_PARAM = 1002;
    /** Unknown account, wrong password or wrong auto token. */
    public static final int BAD_LOGIN = 1003;
    public static final int NAME_TAKEN = 1004;
    /** Wrong or already used verification code. */
    public static final int BAD_CODE = 1005;
    /** account/sendCode for an account without a bound email; data carries kf_email. */
    public static final int NO_EMAIL = 1006;
    /** Same value as HttpConsts.TOKEN_INVALID. */
    public static final int TOKEN_INVALID = 4001;

    /**
     * Sent as kf_email in NO_EMAIL replies and as email in account/findAccount.
     */
    public static final String SERVICE_EMAIL = "support@sdk.example";

    /** Paths that need the token (t) of the user (ui). */
    private static final Set<String> TOKEN_PATHS = new HashSet<>(Arrays.asList("login/userLogout",
            "game/userGame", "game/roleLevel", "game/enterGame", "stat/gameHeart", "user/bindEmail",
            "user/verifyEmail", "pay/orderInfo", "pay/verifyOrderNew"));

    /**
     * id is the decimal string from newUser. token is null after logout until the next login, and
     * pw is null for guests. lastServer is the last "pn" sent to game/userGame or game/enterGame.
     */
    private static class User {
        String id, name, pw, token, autoToken, email, lastServer = "";
        long lastLogin;
    }

    /**
     * One is made per pay/orderInfo call, keyed by the sdk order number. verified turns true on
     * the first matching pay/verifyOrderNew purchase, so verifying the same order again answers
     * status "0".
     */
    private static class Order {
        String product, gameOrder, price, unit;
        boolean verified;
    }

    /**
     * appKey ends the string hashed in sign, latestVersion decides the update offer in sdk/init,
     * and cdnDir is the root for "cdn/" paths.
     */
    private final String appKey;
    private final int latestVersion;
    private final File cdnDir;
    private final SecureRandom random = new SecureRandom();
    /**
     * Null until start, so stop and getBaseUrl need start first.
     */
    private HttpServer server;

    /** Lower-cased account names to users. */
    private final Map<String, User> users = new HashMap<>();
    /**
     * Holds the same User objects as users, keyed by id. Its size also numbers new ids and default
     * names, and users are never removed from it.
     */
    private final Map<String, User> usersById = new HashMap<>();
    /** "tp:ta" and guest device numbers to user names. */
    private final Map<String, String> thirdUsers = new HashMap<>();
    /**
     * Maps a guest device number (dn) to the guest's user name, so each device gets one guest
     * account, reused on later guest logins.
     */
    private final Map<String, String> guests = new HashMap<>();
    /** Device number to the names used on it, oldest first. */
    private final Map<String, LinkedHashSet<String>> devices = new HashMap<>();
    /** Address to the unused code last mailed to it. */
    private final Map<String, String> codes = new HashMap<>();
    /**
     * Maps the server key ps to a sequential server id, "1" for the first ps seen in
     * game/enterGame.
     */
    private final Map<String, String> serverIds = new HashMap<>();
    /** "userid|ps|cr" to the sdk role id. */
    private final Map<String, String> roles = new HashMap<>();
    /**
     * Maps each sdk order number to its order.
     */
    private final Map<String, Order> orders = new HashMap<>();

    /**
     * Clients that send a lower gv to sdk/init get an update offer pointing to
     * cdn/<latestGameVersion>/.
     */
    public SdkServer(String appKey, int latestGameVersion, File cdnDir) {
        this.appKey = appKey;
        this.latestVersion = latestGameVersion;
        this.cdnDir = cdnDir;
    }

    /** Listens on a free port of 127.0.0.1. */
    public SdkServer start() throws IOException {
        // Port 0 lets the system pick a free port; getBaseUrl reads it back. Backlog 0 asks for
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // One context for "/" sends every path to serve.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        // Delay 0 does not wait for exchanges still in progress.
        server.stop(0);
    }

    public String getBaseUrl() {
        // Ends with "/" so endpoint paths such as "sdk/init" can be appended directly.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The code last mailed to this address, or null once it has been used. */
    public synchronized String lastCode(String email) {
        // codes holds only unused codes, so null also means no code was mailed to that address.
        return codes.get(email);
    }

    /** Replaces the user's current token, so the one the SDK holds becomes stale. */
    public synchronized void expireToken(String userName) {
        // The old token no longer matches, so each later call that sends t gets TOKEN_INVALID
        // until a login or sdk/refreshToken hands the SDK a new token.
        account(userName).token = newToken();
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        // Strips the leading "/", so "/sdk/init" becomes "sdk/init", the form used in answer and
        // TOKEN_PATHS. The query string is not part of the path.
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            // Static files skip signing and token checks entirely.
            if (path.startsWith("cdn/")) {
                // Drops "cdn/", so "cdn/7/patch.json" reads cdnDir/7/patch.json.
                File file = new File(cdnDir, path.substring(4));
                // A path containing ".." is answered 404, as are folders and absent files.
                if (path.contains("..") || !file.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, path.endsWith(".json") ? "application/json" : "application/octet-stream",
                            Files.readAllBytes(file.toPath()));
                }
                return;
            }
            // answer gives null only for an unknown path.
            Object reply = answer(path, readParams(ex));
            if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any exception, such as bad JSON in the data field, becomes a 500 whose body is the
            // exception's text.
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer that no body follows; otherwise the exact length is
        // declared before writing.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The decoded "data" field of the query or the url-encoded form body, or null. */
    private static JSONObject readParams(HttpExchange ex) throws IOException, JSONException {
        // The whole body is read even for GET. Query fields come before body fields, so a "data"
        // field in the query wins over one in the body.
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String query = ex.getRequestURI().getRawQuery();
        // The "&" joins query and body into one field list; an empty query only adds an empty
        // field, which matches nothing.
        String form = (query == null ? "" : query) + "&" + new String(body.toByteArray(), StandardCharsets.UTF_8);
        for (String field : form.split("&")) {
            if (field.startsWith("data=")) {
                // A "+" left unencoded decodes to a space; put it back before Base64.
                String data = URLDecoder.decode(field.substring(5), "UTF-8").trim().replace(' ', '+');
                // The MIME decoder skips line breaks and other characters outside the Base64
                // alphabet, so wrapped Base64 still decodes.
                return new JSONObject(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8));
            }
        }
        // answer turns this null into BAD_PARAM.
        return null;
    }

    /**
     * Checks run in order: data present, then signature, then token, and only then the path. An
     * unknown path with a bad sign therefore answers BAD_SIGN rather than 404.
     */
    private Object answer(String path, JSONObject p) throws JSONException {
        if (p == null) {
            return reply(BAD_PARAM, "missing data", null);
        }
        // A missing sn reads as "", which never equals the hex digest.
        if (!sign(p).equals(p.optString("sn"))) {
            return reply(BAD_SIGN, "bad sign", null);
        }
        User me = null;
        // Any request carrying t is token-checked, even on paths outside TOKEN_PATHS. For example,
        // login/normalLogin sent with a stale t fails with TOKEN_INVALID.
        if (p.has("t") || TOKEN_PATHS.contains(path)) {
            me = usersById.get(p.optString("ui"));
            // A logged-out user has a null token, so every token path fails for them until the
            // next login.
            if (me == null || me.token == null || !me.token.equals(p.optString("t"))) {
                return reply(TOKEN_INVALID, "token invalid", null);
            }
        }
        // optString gives "" for absent keys, so the isEmpty checks below catch missing params.
        String un = p.optString("un"), pw = p.optString("pw"), dn = p.optString("dn");
        String ps = p.optString("ps"), cr = p.optString("cr"), e = p.optString("e");
        // Looked up for every path, ignoring case; null when no account has that name.
        User user = account(un);
        JSONObject data = new JSONObject();
        switch (path) {
            case "sdk/init":
                int gv;
                // A gv that is absent or not a number counts as 0. Example: gv "3" with
                // latestVersion 5 gets update_url base+"cdn/5/" and version_code 5, while gv "5"
                // gets empty data.
                try {
                    gv = Integer.parseInt(p.optString("gv"));
                } catch (NumberFormatException ignored) {
                    gv = 0;
                }
                if (gv < latestVersion) {
                    data.put("update_url", getBaseUrl() + "cdn/" + latestVersion + "/");
                    data.put("update_content", "Version " + latestVersion + " is available.");
                    data.put("version_code", latestVersion);
                }
                break;
            case "stat/deviceActive":
                if (dn.isEmpty()) {
                    return reply(BAD_PARAM, "missing dn", null);
                }
                // Only creates the device entry; accounts join it when they log in.
                device(dn);
                break;
            case "register/normalReg":
                if (un.isEmpty() || pw.isEmpty()) {
                    return reply(BAD_PARAM, "missing user name or password", null);
                }
                if (user != null) {
                    return reply(NAME_TAKEN, "user name taken", null);
                }
                // The new account logs in at once, so the reply carries a token like any login.
                return login(newUser(un, pw), dn, data);
            case "login/normalLogin":
                if (user == null || !pw.equals(user.pw)) {
                    return reply(BAD_LOGIN, "wrong user name or password", null);
                }
                return login(user, dn, data);
            case "login/autoLogin":
                // autoToken is set once in newUser and never changes, so it stays valid across
                // logins, logouts and password changes.
                if (user == null || !user.autoToken.equals(p.optString("at"))) {
                    return reply(BAD_LOGIN, "auto login refused", null);
                }
                return login(user, dn, data);
            case "login/thirdLogin": {
                String tp = p.optString("tp"), ta = p.optString("ta");
                if (tp.isEmpty() || ta.isEmpty()) {
                    return reply(BAD_PARAM, "missing tp or ta", null);
                }
                // Each tp:ta pair maps to one account. The first call creates it with isReg "1";
                // later calls reuse it with isReg "0". Both return its password in passwd.
                String name = thirdUsers.get(tp + ":" + ta);
                data.put("isReg", name == null ? "1" : "0");
                if (name == null) {
                    // Example: with two users already stored, tp "1" gives "fb_10003", and tp "5"
                    // gives "tp5_10003".
                    String prefix = "1".equals(tp) ? "fb_" : "2".equals(tp) ? "gg_" : "tp" + tp + "_";
                    // The password is the first 12 of the 32 hex characters of a fresh token.
                    user = newUser(prefix + (usersById.size() + 10001), newToken().substring(0, 12));
                    thirdUsers.put(tp + ":" + ta, user.name);
                } else {
                    user = account(name);
                }
                data.put("passwd", user.pw);
                return login(user, dn, data);
            }
            case "login/guestLogin":
                if (dn.isEmpty()) {
                    return reply(BAD_PARAM, "missing dn", null);
                }
                if (guests.containsKey(dn)) {
                    user = account(guests.get(dn));
                } else {
                    // Guest accounts have a null password, so normalLogin and password-based
                    // refresh refuse them; they come back only through guestLogin or their auto
                    // token.
                    user = newUser("guest_" + (usersById.size() + 10001), null);
                    guests.put(dn, user.name);
                }
                return login(user, dn, data);
            case "login/userLogout":
                // The path is in TOKEN_PATHS, so me is set and its token was checked. Clearing the
                // token ends the session.
                me.token = null;
                break;
            case "sdk/refreshToken":
                String at = p.optString("at");
                // Needs the account name plus either its password or its auto token; empty values
                // never match. This path is not in TOKEN_PATHS, so it still works after
                // expireToken as long as no t is sent.
                if (user == null || !(!pw.isEmpty() && pw.equals(user.pw) || !at.isEmpty() && at.equals(user.autoToken))) {
                    return reply(BAD_LOGIN, "refresh refused", null);
                }
                // The old token stops matching from here on.
                user.token = newToken();
                data.put("token", user.token);
                break;
            case "game/userGame":
                if (ps.isEmpty()) {
                    return reply(BAD_PARAM, "missing ps", null);
                }
                // ps must be present, but only pn is stored; account/findAccount later reports it
                // as login_state.
                me.lastServer = p.optString("pn");
                break;
            case "game/roleLevel":
                // A role exists only after game/enterGame was called with the same user, ps and
                // cr.
                if (!roles.containsKey(me.id + "|" + ps + "|" + cr)) {
                    return reply(BAD_PARAM, "unknown role", null);
                }
                break;
            case "game/enterGame": {
                if (ps.isEmpty() || cr.isEmpty()) {
                    return reply(BAD_PARAM, "missing ps or cr", null);
                }
                if (!serverIds.containsKey(ps)) {
                    // Example: the first ps seen gets "1" and the next new one gets "2"; a
                    // repeated ps keeps its id.
                    serverIds.put(ps, String.valueOf(serverIds.size() + 1));
                }
                String key = me.id + "|" + ps + "|" + cr;
                // Must be read before the put below, after which the key always exists and this
                // would always be "0".
                data.put("isFirstRole", roles.containsKey(key) ? "0" : "1");
                if (!roles.containsKey(key)) {
                    // Role ids count across all users, so the third new role anywhere gets "3".
                    roles.put(key, String.valueOf(roles.size() + 1));
                }
                me.lastServer = p.optString("pn");
                data.put("server_id", serverIds.get(ps));
                data.put("role_id", roles.get(key));
                // A fresh value each call; it is not stored, so nothing later checks it.
                data.put("session_id", newToken());
                data.put("pay_sort", "1");
                break;
            }
            case "stat/gameHeart":
                break;
            case "user/bindEmail":
                if (!e.contains("@")) {
                    return reply(BAD_PARAM, "bad email", null);
                }
                // Mailing does not bind the address; only user/verifyEmail with the code does. A
                // new mail replaces any unused code for the same address.
                mail(e);
                break;
            case "user/verifyEmail":
                // On success checkCode deletes the code, so each code works once.
                if (!checkCode(e, p.optString("ac"))) {
                    return reply(BAD_CODE, "wrong code", null);
                }
                me.email = e;
                break;
            case "account/sendCode": {
                // Here e carries the account name, not an address.
                user = account(e);
                if (user == null) {
                    return reply(BAD_LOGIN, "unknown account", null);
                }
                // Only an email verified through user/verifyEmail is bound; an email-shaped name is not.
                String mail = user.email;
                if (mail == null) {
                    return reply(NO_EMAIL, "no email bound to this account", new JSONObject().put("kf_email", SERVICE_EMAIL));
                }
                mail(mail);
                data.put("email", mail);
                break;
            }
            case "account/modifyPasswd":
                // e is again the account name. The code must be the one last mailed to the
                // account's bound email, so an account without one always gets BAD_CODE.
                user = account(e);
                if (user == null || p.optString("np").isEmpty()) {
                    return reply(BAD_PARAM, "unknown account or empty password", null);
                }
                if (!checkCode(user.email, p.optString("ac"))) {
                    return reply(BAD_CODE, "wrong code", null);
                }
                // The new password comes as typed; logins send its MD5, so that is what is kept.
                user.pw = md5(p.optString("np"));
                break;
            case "account/findAccount": {
                JSONArray list = new JSONArray();
                // An empty or unknown dn creates an empty entry and answers an empty list.
                // Reversing puts the newest first. Example: logins a, b, a on one device store [b,
                // a] and answer a, then b.
                List<String> names = new ArrayList<>(device(dn));
                Collections.reverse(names);
                // Formats in the JVM's default time zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                for (String name : names) {
                    User u = account(name);
                    list.put(new JSONObject().put("username", u.name).put("login_state", u.lastServer)
                            .put("last_login", format.format(new Date(u.lastLogin))));
                }
                data.put("email", SERVICE_EMAIL);
                data.put("account", list);
                break;
            }
            case "pay/orderInfo": {
                if (p.optString("pi").isEmpty()) {
                    return reply(BAD_PARAM, "missing pi", null);
                }
                Order order = new Order();
                order.product = p.optString("pi");
                order.gameOrder = p.optString("co");
                order.price = p.optString("pa");
                order.unit = p.optString("u");
                // String concatenation, not addition. Example: clock 5000 with two orders stored
                // gives "50003".
                String no = System.currentTimeMillis() + "" + (orders.size() + 1);
                orders.put(no, order);
                data.put("sdk_orderno", no);
                data.put("money", order.price);
                break;
            }
            case "pay/verifyOrderNew": {
                JSONArray in = new JSONArray(p.optString("oi")), out = new JSONArray();
                for (int i = 0; i < in.length(); i++) {
                    JSONObject purchase = in.getJSONObject(i).optJSONObject("data");
                    Order order = purchase == null ? null : orders.get(purchase.optString("obfuscatedProfileId"));
                    // Fails for an unknown order, an order already verified, or a productId that
                    // differs from the order's product. unit, order and price are filled whenever
                    // the order exists, even on failure.
                    boolean ok = order != null && !order.verified && order.product.equals(purchase.optString("productId"));
                    if (ok) {
                        order.verified = true;
                    }
                    out.put(new JSONObject().put("status", ok ? "1" : "0")
                            .put("unit", order == null ? "" : order.unit)
                            .put("order", order == null ? "" : order.gameOrder)
                            .put("price", order == null ? "" : order.price));
                }
                // Unlike other paths, data is the array itself rather than an object.
                return reply(OK, "success", out);
            }
            default:
                // serve answers 404 for this null.
                return null;
        }
        return reply(OK, "success", data);
    }

    private static JSONObject reply(int status, String msg, Object data) throws JSONException {
        // A null data becomes {}, so every reply has a data object.
        return new JSONObject().put("status", status).put("msg", msg).put("data", data == null ? new JSONObject() : data);
    }

    /** MD5 (upper-case hex) of the params but sn, sorted as k=v joined by "&", then the app key. */
    private String sign(JSONObject p) {
        // Example: params ui "7", t "ab" and sn give MD5("t=ab&ui=7" + appKey) in upper case. The
        // sort is by String order, so upper-case keys come before lower-case ones, and no "&"
        // comes before the app key.
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = p.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!"sn".equals(key)) {
                keys.add(key);
            }
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(sb.length() == 0 ? "" : "&").append(key).append('=').append(p.optString(key));
        }
        // Upper case here, while md5 itself gives lower case for passwords.
        return md5(sb.append(appKey).toString()).toUpperCase(Locale.US);
    }

    /** Lower-case hex MD5, as the SDK hashes passwords. */
    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints a negative byte as its unsigned value, so each byte yields exactly
                // two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private User newUser(String name, String pw) {
        User user = new User();
        // Ids start at 10001 and rise by one per user, so the third user gets "10003".
        user.id = String.valueOf(usersById.size() + 10001);
        user.name = name;
        user.pw = pw;
        user.autoToken = newToken();
        // Keys are lower-cased, so "Bob" and "bob" are one account, while the stored name keeps
        // its case.
        users.put(name.toLowerCase(Locale.US), user);
        usersById.put(user.id, user);
        return user;
    }

    /** A new current token for the user; answers userid, username, token, auto_token and isBind. */
    private JSONObject login(User user, String dn, JSONObject data) throws JSONException {
        // Each login replaces the token, so a token held elsewhere for the same user goes stale.
        user.token = newToken();
        user.lastLogin = System.currentTimeMillis();
        if (!dn.isEmpty()) {
            // Removing and then adding moves the name to the end of the insertion-ordered set, so
            // the most recent login is last.
            device(dn).remove(user.name);
            device(dn).add(user.name);
        }
        data.put("userid", user.id).put("username", user.name).put("token", user.token)
                .put("auto_token", user.autoToken)
                // "1" once an email was verified, so the SDK stops prompting to bind one.
                .put("isBind", user.email != null ? "1" : "0");
        return reply(OK, "success", data);
    }

    /**
     * Creates the entry on first use, so looking up an unknown device also adds it.
     */
    private LinkedHashSet<String> device(String dn) {
        if (!devices.containsKey(dn)) {
            devices.put(dn, new LinkedHashSet<String>());
        }
        return devices.get(dn);
    }

    /** The user of this account name, whatever its case. */
    private User account(String name) {
        return users.get(name.toLowerCase(Locale.US));
    }

    private void mail(String address) {
        // Six digits with leading zeros, so 4821 becomes "004821". The code is printed to stdout
        // and can also be read through lastCode.
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(address, code);
        System.out.println("SdkServer mail to " + address + ": verification code " + code);
    }

    /** True once for the code last mailed to the address. */
    private boolean checkCode(String address, String code) {
        // A null address, meaning no email is bound, or an empty code never matches.
        if (address == null || code.isEmpty() || !code.equals(codes.get(address))) {
            return false;
        }
        codes.remove(address);
        return true;
    }

    private String newToken() {
        // Two random longs as 16 hex digits each, 32 characters in all; negative longs print as
        // their unsigned value.
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }
}

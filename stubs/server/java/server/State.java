/*
 * Part of the stand-in for the app's server (see AppServer): the state it keeps in memory. It
 * starts from the seed file (tabs, banners, icons, adverts, policy text, banks, regions ...) and
 * the requests change it: users, sessions, SMS codes, uploaded files. Tests read it through
 * AppServer.state() (e.g. smsCode(phone), the code the server sent to a phone).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class State {

    static final Gson GSON = new Gson();

    /** Salt of the signature the send-code answers carry (the one ResetpwdActivity checks). */
    static final String SIGN_SALT = "YOUR_SIGN_SALT";

    private final SecureRandom random = new SecureRandom();

    /** The seed file as read; areas answer from its sections. */
    public final JsonObject seed;
    /** Users by their phone (u_account), in order of registration. */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Logged-in sessions (plum_session_api) and their users. */
    public final Map<String, User> sessions = new HashMap<>();
    /** The last SMS code sent to each phone, with the timestamp of its signature. */
    final Map<String, String[]> codes = new HashMap<>();
    /** Uploaded files by their path, served back under <base><path>. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** The merchant side of each user (channels, label cards, devices, deposit ...), made on first use. */
    public final Map<User, Merchant> merchants = new HashMap<>();
    /** Orders by their number, in order of creation: collections and purchases alike. */
    public final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextUserId = 10001;
    private int nextId = 1;

    State(JsonObject seed) {
        this.seed = seed;
    }

    static JsonObject readSeed(File file) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** A section of the seed, copied, so an answer built on it leaves the seed as it was. */
    public JsonObject seedObject(String name) {
        return seed.getAsJsonObject(name).deepCopy();
    }

    public JsonArray seedArray(String name) {
        return seed.getAsJsonArray(name).deepCopy();
    }

    /** The SMS code last sent to this phone, null if none is pending. */
    public String smsCode(String phone) {
        String[] code = codes.get(phone);
        return code == null ? null : code[0];
    }

    public User user(String phone) {
        return users.get(phone);
    }

    /** For tests: a registered user with this password, as registerUrl leaves one. */
    public User register(String phone, String password) {
        User user = newUser(phone);
        user.password = password;
        return user;
    }

    User newUser(String phone) {
        User user = new User(nextUserId++, phone);
        users.put(phone, user);
        return user;
    }

    /** A new session for this user. */
    String login(User user) {
        String session = md5Lower(Long.toHexString(random.nextLong()) + user.id + System.nanoTime());
        sessions.put(session, user);
        return session;
    }

    void logout(User user) {
        sessions.values().removeIf(u -> u == user);
    }

    public Merchant merchant(User user) {
        return merchants.computeIfAbsent(user, u -> new Merchant());
    }

    /** A new id for a card, file or other record. */
    int nextId() {
        return nextId++;
    }

    /**
     * Sends a new code to the phone, after checking the token the caller made from it:
     * md5Lower(md5Lower(phone) + salt), characters 1-4 and the four before the last two, upper case.
     * The answer's timestamp and signature (md5Lower of phone, code, timestamp and SIGN_SALT sorted
     * and joined, as ResetpwdActivity checks it) come back with the code when it is used.
     */
    Answer sendCode(String phone, String token, String salt) {
        String hash = md5Lower(md5Lower(phone) + salt);
        String expected = (hash.substring(1, 5) + hash.substring(hash.length() - 6, hash.length() - 2)).toUpperCase();
        if (!expected.equals(token)) {
            return Answer.fail(400, "验证码请求无效");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        codes.put(phone, new String[]{code, timestamp});
        // 短信网关不在此处：发出的验证码打印出来（测试从 smsCode(phone) 读取）
        System.out.println("sms to " + phone + ": " + code);
        JsonObject data = new JsonObject();
        data.addProperty("timestamp", timestamp);
        data.addProperty("signature", signature(phone, code, timestamp));
        data.addProperty("msg", "验证码已发送至" + User.hide(phone));
        return Answer.ok("验证码已发送", data);
    }

    /** Checks a code sent to the phone, with the timestamp and signature its answer carried; a good code is used up. */
    boolean useCode(Request request, String phone) {
        String[] sent = codes.get(phone);
        String code = request.param("code");
        String timestamp = request.param("timestamp");
        if (sent == null || !sent[0].equals(code) || !sent[1].equals(timestamp)
                || !signature(phone, code, timestamp).equals(request.param("signature"))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    static String signature(String phone, String code, String timestamp) {
        String[] keys = {phone, code, timestamp, SIGN_SALT};
        Arrays.sort(keys);
        return md5Lower(String.join("", keys));
    }

    /** Stores an upload and returns its path. */
    String store(String folder, byte[] content, String fileName) {
        String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        String path = "upload/" + folder + "/" + nextId() + ext;
        files.put(path, content);
        return path;
    }

    /** The seed's banks (id, name, code, logo, types, bins). */
    JsonObject bank(int id) {
        for (JsonElement bank : seed.getAsJsonArray("banks")) {
            if (bank.getAsJsonObject().get("id").getAsInt() == id) {
                return bank.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The seed's regions (AddressBean: sa_code, sa_name): level 1 the provinces, 2 the cities of the
     * province with this code, 3 the counties of the city with this code; null for an unknown code.
     */
    public JsonArray regions(int level, String code) {
        JsonArray provinces = seed.getAsJsonArray("regions");
        if (level == 1) {
            return regionBeans(provinces);
        }
        for (JsonElement province : provinces) {
            JsonArray cities = province.getAsJsonObject().getAsJsonArray("children");
            if (level == 2 && province.getAsJsonObject().get("sa_code").getAsString().equals(code)) {
                return regionBeans(cities);
            }
            for (JsonElement city : cities) {
                if (level == 3 && city.getAsJsonObject().get("sa_code").getAsString().equals(code)) {
                    return regionBeans(city.getAsJsonObject().getAsJsonArray("children"));
                }
            }
        }
        return null;
    }

    private static JsonArray regionBeans(JsonArray regions) {
        JsonArray beans = new JsonArray();
        for (JsonElement region : regions) {
            JsonObject bean = new JsonObject();
            bean.add("sa_code", region.getAsJsonObject().get("sa_code"));
            bean.add("sa_name", region.getAsJsonObject().get("sa_name"));
            beans.add(bean);
        }
        return beans;
    }

    /** 32 lowercase hex digits of the UTF-8 MD5, as Md5Utils.md5Lower. */
    public static String md5Lower(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

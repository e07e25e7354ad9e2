// State of the replacement server: seed data plus what users created (users, sessions, SMS codes, records).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Everything the server knows. Records are plain maps kept per kind ("user", "viewing", "order", "demand",
 * "quality", "sell", "repair", "fav", "message"), each with a "userId" (Long) except users themselves.
 */
class Store {

    /** How long an SMS code stays valid. */
    static final long CODE_MILLIS = 10 * 60 * 1000;

    final Data data = Data.load();
    final Map<String, List<Map<String, Object>>> records = new HashMap<>();
    /** token (== sessionId) -> user id */
    final Map<String, Long> sessions = new HashMap<>();
    /** phone -> {code, time made} */
    final Map<String, Object[]> codes = new HashMap<>();
    /** uploaded files by relative path ("upload/avatar/1_1.png") */
    final Map<String, byte[]> uploads = new HashMap<>();
    final Random random = new Random();
    /** next id per kind */
    final Map<String, Long> nextIds = new HashMap<>();
    /** {versionNum, description, url} offered by checkVer; at first the app's own version from the data file. */
    String[] latestVersion = {data.appVersion, "", null};

    List<Map<String, Object>> list(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** Adds a record with a fresh "id" (1, 2, ... per kind) and returns it. */
    Map<String, Object> add(String kind, Long userId) {
        Map<String, Object> r = new LinkedHashMap<>();
        long id = nextIds.getOrDefault(kind, 1L);
        nextIds.put(kind, id + 1);
        r.put("id", id);
        if (userId != null) {
            r.put("userId", userId);
        }
        list(kind).add(r);
        return r;
    }

    /** The given user's records of a kind, newest first. */
    List<Map<String, Object>> of(String kind, long userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : list(kind)) {
            if (Long.valueOf(userId).equals(r.get("userId"))) {
                out.add(0, r);
            }
        }
        return out;
    }

    Map<String, Object> userByPhone(String phone) {
        for (Map<String, Object> u : list("user")) {
            if (u.get("userName").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    Map<String, Object> user(Long id) {
        for (Map<String, Object> u : list("user")) {
            if (u.get("id").equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** Starts a session for the user; the value is both sessionId and token. */
    String newSession(long userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new Object[]{code, System.currentTimeMillis()});
        System.out.println("[stubserver] SMS code for " + phone + ": " + code);
        return code;
    }

    boolean codeOk(String phone, String code) {
        Object[] c = codes.get(phone);
        return c != null && c[0].equals(code) && System.currentTimeMillis() - (Long) c[1] < CODE_MILLIS;
    }

    /** Writes a message for the user (shown on the messages page). */
    void message(long userId, String text) {
        Map<String, Object> m = add("message", userId);
        m.put("text", text);
        m.put("time", now("yyyy-MM-dd HH:mm"));
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}

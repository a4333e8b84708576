/* Backend stand-in (see Backend): one call of a page, with its query and form fields (names ignore case). */
package backend;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class Request {
    public final String page;
    public final Store store;
    private final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** A refusal: the page answers {@code <data>} with status Failure and this message. */
    public static class Refused extends RuntimeException {
        public Refused(String message) {
            super(message);
        }
    }

    Request(String page, Store store, String query, String body) {
        this.page = page;
        this.store = store;
        parse(query);
        parse(body);
    }

    private void parse(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(decode(name), decode(value));
            } catch (IllegalArgumentException e) {
                params.put(name, value);
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Every field of the call. */
    public Map<String, String> params() {
        return params;
    }

    /** A field's value, trimmed; "" when absent. */
    public String get(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    /** A field that must be there. */
    public String need(String name, String what) {
        String v = get(name);
        if (v.isEmpty() || v.equals("null")) throw new Refused("Please enter " + what);
        return v;
    }

    /** The signed-in user: UserName and Password must match a user of the store. */
    public User user() {
        User u = store.user(get("UserName"));
        if (u == null || !u.get("password").equals(get("Password"))) throw new Refused("Invalid user name or password");
        if (u.is("status", "Inactive")) throw new Refused("Your account is inactive");
        return u;
    }

    /** When the call says pinsecurity=on, its PIN must be the user's. */
    public void checkPin(User u) {
        if ("on".equalsIgnoreCase(get("pinsecurity")) && !u.get("pin").equals(get("PIN"))) throw new Refused("Invalid PIN");
    }

    /** A positive amount field. */
    public BigDecimal amount(String name) {
        try {
            BigDecimal v = new BigDecimal(get(name));
            if (v.signum() > 0) return User.scale(v);
        } catch (NumberFormatException ignored) {
        }
        throw new Refused("Please enter a valid amount");
    }
}

/*
 * Backend stand-in (see Backend): a user of the app. Its fields are those of the "user" rows in seed.txt
 * (username, password, pin, name, mobile, email, usertype, parent, package, kyc, gateway, pinsecurity, askotp,
 * main, dmr ...); balances are kept as text with two decimals.
 */
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class User extends Row {

    public String name() {
        return get("username");
    }

    /** The balance of a wallet: "Main" or "DMR". */
    public BigDecimal balance(String wallet) {
        String v = get(key(wallet));
        return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    void setBalance(String wallet, BigDecimal value) {
        put(key(wallet), Store.money(value));
    }

    private static String key(String wallet) {
        return "DMR".equalsIgnoreCase(wallet) ? "dmr" : "main";
    }

    static BigDecimal scale(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }
}

/* Backend stand-in (see Backend): sign-in, account and app pages. */
package backend;

import java.math.BigDecimal;
import java.security.SecureRandom;

class HubPages {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend b) {
        b.store.load("hub.txt");
        b.page("fpwd.aspx", HubPages::forgotPassword);
        b.page("getappsettings.aspx", r -> {
            r.user();
            Row s = r.store.table("setting").get(0);
            return Xml.ok("", "CC", s.get("CC"), "Hrs", s.get("Hrs"), "Emails", s.get("Emails"), "Address", s.get("Address"));
        });
        b.page("login.aspx", HubPages::login);
        b.page("verifyotp.aspx", HubPages::verifyOtp);
        b.page("updateprofile.aspx", r -> {
            User u = r.user();
            u.put("name", r.need("Name", "name"));
            u.put("email", r.get("Email"));
            return Xml.ok("Profile updated successfully", "name", u.get("name"), "email", u.get("email"));
        });
        b.page("changepwd.aspx", r -> {
            User u = r.user();
            if (!u.get("password").equals(r.get("OldPassword"))) return Xml.fail("Old password is not correct");
            u.put("password", r.need("NewPassword", "new password"));
            return Xml.ok("Password changed successfully");
        });
        b.page("changepin.aspx", r -> {
            User u = r.user();
            if (!u.get("pin").equals(r.get("OldPin"))) return Xml.fail("Old PIN is not correct");
            if (!r.get("NewPin").matches("\\d{4}")) return Xml.fail("PIN must be 4 digits");
            u.put("pin", r.get("NewPin"));
            return Xml.ok("PIN changed successfully");
        });
        b.page("aeps.aspx", HubPages::aeps);
    }

    /** fpwd.aspx: Mobile is a user name or a registered mobile number; the password goes to that mobile. */
    static String forgotPassword(Request r) {
        String key = r.need("Mobile", "user name or mobile number");
        for (User u : r.store.users.values()) {
            if (u.name().equalsIgnoreCase(key) || u.get("mobile").equals(key)) {
                String mobile = u.get("mobile");
                return Xml.ok("Your password has been sent to your registered mobile number XXXXXX" + mobile.substring(mobile.length() - 4));
            }
        }
        return Xml.fail("User name or mobile number is not registered");
    }

    /**
     * login.aspx: the session and home data of a user. A user marked askotp=yes who signs in from a device (SerialNo)
     * other than the one registered gets askotp=yes and a fresh otp, which the app checks; SerialNoUpdate=true
     * registers the device. The otp sent is held as the user's "otp" (the SMS its registered mobile receives).
     * f, s, p, r: the user's recharges by status (failed, successful, pending, refunded).
     */
    static String login(Request r) {
        User u = r.user();
        String serial = r.get("SerialNo");
        String otp = "";
        if ("true".equalsIgnoreCase(r.get("SerialNoUpdate"))) u.put("serial", serial);
        else if (u.is("askotp", "yes") && !u.get("serial").equals(serial)) u.put("otp", otp = otp());
        BigDecimal[] sums = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        String[] statuses = {"fail", "success", "pending", "refund"};
        for (Txn t : r.store.ledger(u.name())) {
            for (int i = 0; i < statuses.length; i++) {
                if (t.category.equals("Recharge") && t.status.toLowerCase().startsWith(statuses[i])) sums[i] = sums[i].add(t.amount);
            }
        }
        Row s = r.store.table("setting").get(0);
        String xml = Xml.ok(otp.isEmpty() ? "Login successful" : "OTP sent to your registered mobile number XXXXXX" + last4(u.get("mobile")),
                "askotp", otp.isEmpty() ? "no" : "yes", "otp", otp,
                "balance", Store.money(u.balance("Main")), "balance2", Store.money(u.balance("DMR")),
                "usertype", u.get("usertype"), "memberstatus", u.get("status").isEmpty() ? "Active" : u.get("status"),
                "email", u.get("email"), "name", u.get("name"), "mobile", u.get("mobile"),
                "f", Store.money(sums[0]), "s", Store.money(sums[1]), "p", Store.money(sums[2]), "r", Store.money(sums[3]),
                "color", s.get("color"), "news", s.get("news"),
                "MinRet", s.get("MinRet"), "MaxRet", s.get("MaxRet"), "MinDist", s.get("MinDist"), "MaxDist", s.get("MaxDist"),
                "MinSd", s.get("MinSd"), "MaxSd", s.get("MaxSd"), "MinAPIUser", s.get("MinAPIUser"), "MaxAPIUser", s.get("MaxAPIUser"),
                "MinUser", s.get("MinUser"), "MaxUser", s.get("MaxUser"),
                "EnableGateway", u.get("gateway"), "whatsapp", s.get("whatsapp"), "PINStatus", u.get("pinsecurity"),
                "KycStatus", u.get("kyc"));
        StringBuilder sliders = new StringBuilder();
        for (Row slide : r.store.table("slider")) {
            sliders.append("<slider>").append(Xml.element("sliderimage", slide.get("Image"))).append("</slider>");
        }
        return xml.replace("</data>", sliders + "</data>");
    }

    /**
     * verifyotp.aspx: verify=no makes an OTP for a registered mobile and holds it (table "otp": Mobile, OTP, and the
     * sms the mobile receives, for the SMS Retriever of the app named by package); verify=yes checks the OTP given.
     */
    static String verifyOtp(Request r) {
        String mobile = r.need("Mobile", "mobile number");
        boolean known = false;
        for (User u : r.store.users.values()) known |= u.get("mobile").equals(mobile);
        if (!known) return Xml.fail("Mobile number is not registered");
        Row held = r.store.find("otp", "Mobile", mobile);
        if (!r.get("verify").equalsIgnoreCase("yes")) {
            if (held == null) held = r.store.insert("otp", "Mobile", mobile);
            String otp = otp();
            held.with("OTP", otp, "sms", "<#> " + otp + " is your OTP. Do not share it with anyone. " + r.get("package"));
            return Xml.ok("OTP sent to XXXXXX" + last4(mobile));
        }
        if (held == null || !held.get("OTP").equals(r.get("OTP"))) return Xml.fail("Invalid OTP");
        r.store.table("otp").remove(held);
        return Xml.ok("OTP verified");
    }

    /**
     * aeps.aspx: Aadhaar-enabled banking at the retailer's counter. The customer's account is the "aeps" row of the
     * Aadhaar number and bank; the fingerprint (PidData from the reader) must be captured. Type "Balance Enquiry"
     * tells the account's balance; "Cash Withdrawal" takes Amount from the account and credits it to the user's Main
     * wallet (the retailer hands the cash over), written to the ledger.
     */
    static String aeps(Request r) {
        User u = r.user();
        String type = r.need("Type", "transaction type");
        String aadhaar = r.need("Aadhaar", "Aadhaar number");
        String bank = r.need("Bank", "bank");
        if (!r.get("PidData").contains("errCode=\"0\"")) return Xml.fail("Fingerprint not captured, please scan again");
        Row account = null;
        for (Row a : r.store.table("aeps")) if (a.is("Aadhaar", aadhaar) && a.is("Bank", bank)) account = a;
        if (account == null) return Xml.fail("Aadhaar number is not linked to an account in " + bank);
        BigDecimal held = new BigDecimal(account.get("Balance"));
        if (type.equalsIgnoreCase("Balance Enquiry")) {
            return Xml.ok("Account balance of " + account.get("Name") + " in " + bank + ": Rs " + Store.money(held),
                    "balance", Store.money(u.balance("Main")), "balance2", Store.money(u.balance("DMR")), "TransId", "");
        }
        if (!type.equalsIgnoreCase("Cash Withdrawal")) return Xml.fail("Invalid transaction type");
        BigDecimal amount = r.amount("Amount");
        if (held.compareTo(amount) < 0) return Xml.fail("Insufficient balance in the customer's account");
        account.put("Balance", Store.money(held.subtract(amount)));
        Txn t = new Txn();
        t.user = u.name();
        t.category = "AePS";
        t.service = "Cash Withdrawal";
        t.opcode = "AEPS";
        t.opname = bank;
        t.number = "XXXXXXXX" + last4(aadhaar);
        t.amount = amount;
        t.cost = amount;
        t.drcr = "Cr";
        t.extra.with("mobile", r.get("Mobile"), "customer", account.get("Name"));
        r.store.post(t);
        return Xml.ok("Cash withdrawal of Rs " + Store.money(amount) + " from the " + bank + " account of " + account.get("Name")
                        + " is successful. Pay Rs " + Store.money(amount) + " to the customer. Txn Id " + t.id,
                "balance", Store.money(u.balance("Main")), "balance2", Store.money(u.balance("DMR")), "TransId", String.valueOf(t.id));
    }

    private static String otp() {
        return String.format("%06d", RANDOM.nextInt(1_000_000));
    }

    private static String last4(String s) {
        return s.length() < 4 ? s : s.substring(s.length() - 4);
    }
}

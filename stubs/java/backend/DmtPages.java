/*
 * Backend stand-in (see Backend): money transfer (DMR). Senders are keyed by mobile and confirmed by an OTP that the
 * stand-in makes and keeps on the sender row (as the SMS would bring it); beneficiaries belong to a sender and are
 * deleted with an OTP kept on their row. dmr.aspx pays from the user's DMR wallet into the one ledger
 * ("Money Transfer") and adds to the sender's used limit; getdmrlist.aspx and getdmr.aspx read the ledger.
 * Data: dmt.txt (ifsc, bankaccount, sender, bene rows).
 */
package backend;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the money-transfer pages from rows in the shared Store. Each page first demands a user
 * through r.user() and refuses bad input by throwing Request.Refused, which Backend turns into a
 * failure reply. A sender becomes verified only by passing checkOtp with the code otp() left on
 * its row, and the beneficiary and transfer pages then demand a verified sender. transfer posts a
 * "Money Transfer" ledger entry, which getdmrlist.aspx and getdmr.aspx read back for the same
 * user.
 */
class DmtPages {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend b) {
        b.store.load("dmt.txt");
        b.page("getsender.aspx", r -> {
            r.user();
            Row s = r.store.find("sender", "mobile", r.need("mobile", "mobile number"));
            if (s == null) return Xml.fail("Sender not registered");
            if (!s.is("verified", "yes")) {
                s.put("otp", otp());
                return Xml.ok("Remitter not verified", "remitterid", s.get("Id"));
            }
            return sender(r.store, s, "Sender found");
        });
        b.page("sendervalidate.aspx", r -> {
            r.user();
            Row s = checkOtp(sender(r, "remitterid"), r.get("otp"));
            s.put("verified", "yes");
            return Xml.ok("Sender verified");
        });
        b.page("addsender.aspx", DmtPages::addSender);
        b.page("getsender2.aspx", r -> {
            r.user();
            Row s = checkOtp(sender(r, "senderid"), r.get("OTP"));
            s.put("verified", "yes");
            return sender(r.store, s, "Sender registered");
        });
        b.page("getifsc.aspx", r -> {
            r.user();
            List<Row> banks = new ArrayList<>();
            for (Row i : r.store.table("ifsc")) banks.add(new Row().with("Bank", i.get("Bank"), "IFSCode", i.get("IFSCode"), "Id", i.get("Id")));
            return Xml.list("Recharge", banks);
        });
        b.page("addbene.aspx", DmtPages::addBene);
        b.page("beneverify.aspx", r -> {
            r.user();
            verified(r.store.find("sender", "mobile", r.get("mobile")));
            String account = r.need("accountno", "account number");
            for (Row a : r.store.table("bankaccount")) {
                if (a.get("number").equals(account) && a.is("ifsc", r.get("ifsc"))) {
                    return Xml.ok("Account verified. Name at the bank: " + a.get("holder"));
                }
            }
            return Xml.fail("Account " + account + " not found at " + r.get("bank"));
        });
        b.page("deletebene.aspx", r -> {
            r.user();
            Row bene = bene(r, verified(r.store.find("sender", "Id", r.get("senderid"))));
            bene.put("otp", otp());
            return Xml.ok("OTP sent");
        });
        b.page("deletebeneotp.aspx", r -> {
            r.user();
            Row s = sender(r, "senderid");
            r.store.table("bene").remove(checkOtp(bene(r, s), r.get("otp")));
            return sender(r.store, s, "Beneficiary deleted");
        });
        b.page("dmr.aspx", DmtPages::transfer);
        b.page("getdmrlist.aspx", r -> {
            User u = r.user();
            // A searchtext of the literal "null" becomes the empty string, which every value
            // contains, so the whole list is returned.
            String text = r.get("searchtext").equals("null") ? "" : r.get("searchtext").toLowerCase();
            List<Row> rows = new ArrayList<>();
            for (Txn t : transfers(r.store, u)) {
                Row row = new Row().with("ifsc", t.extra.get("ifsc"), "id", String.valueOf(t.id), "name", t.extra.get("name"),
                        "ttype", t.extra.get("transtype"), "account", t.number, "bank", t.extra.get("bank"), "status", t.status,
                        "date", t.time.format(TIME), "transid", t.extra.get("OperatorRef"), "amount", Store.money(t.amount),
                        "balance", Store.money(t.closing));
                if (row.values().stream().anyMatch(v -> v.toLowerCase().contains(text))) rows.add(row);
            }
            return Xml.list("Recharge", rows);
        });
        b.page("getdmr.aspx", r -> {
            User u = r.user();
            LocalDate from = day(r.get("from")), to = day(r.get("to"));
            List<Row> rows = new ArrayList<>();
            for (Txn t : transfers(r.store, u)) {
                if (t.time.toLocalDate().isBefore(from) || t.time.toLocalDate().isAfter(to)) continue;
                rows.add(new Row().with("IFSC", t.extra.get("ifsc"), "Bank", t.extra.get("bank"), "Id", String.valueOf(t.id),
                        "AccountName", t.extra.get("name"), "AccountNo", t.number, "TotalAmount", Store.money(t.cost),
                        "Amount", Store.money(t.amount), "ClosingBal", Store.money(t.closing), "Status", t.status,
                        "CommAmt", Store.money(t.comm), "TransType", t.extra.get("transtype"), "Date", t.time.format(TIME),
                        "OperatorRef", t.extra.get("OperatorRef")));
            }
            return Xml.list("Recharge", rows);
        });
    }

    static String addSender(Request r) {
        r.user();
        String mobile = r.need("mobile", "mobile number");
        if (!mobile.matches("\\d{10}")) throw new Request.Refused("Mobile number must be 10 digits");
        String name = r.need("name", "name"), surname = r.need("surname", "surname"), pincode = r.need("pincode", "pincode");
        if (!pincode.matches("\\d{6}")) throw new Request.Refused("Please enter a valid pincode");
        Row s = r.store.find("sender", "mobile", mobile);
        if (s != null && s.is("verified", "yes")) throw new Request.Refused("Sender " + mobile + " is already registered");
        if (s == null) s = r.store.insert("sender", "mobile", mobile, "verified", "no", "totallimit", "25000.00", "consumedlimit", "0.00");
        s.with("name", name, "surname", surname, "pincode", pincode, "otp", otp());
        return Xml.ok("OTP sent to " + mobile, "id", s.get("Id"));
    }

    static String addBene(Request r) {
        r.user();
        Row s = verified(sender(r, "senderid"));
        String account = r.need("accountno", "account number"), ifsc = r.need("beneifsc", "IFSC"), name = r.need("benename", "name");
        Row bank = null;
        for (Row i : r.store.table("ifsc")) {
            if (ifsc.length() == 11 && i.get("IFSCode").regionMatches(true, 0, ifsc, 0, 4)) bank = i;
        }
        if (bank == null) throw new Request.Refused("Invalid IFSC code " + ifsc);
        for (Row e : r.store.rows("bene", e -> e.is("sender", s.get("Id")))) {
            if (e.get("account").equals(account) && e.is("ifsc", ifsc)) throw new Request.Refused("Beneficiary already added");
        }
        r.store.insert("bene", "sender", s.get("Id"), "name", name, "bank", bank.get("Bank"), "ifsc", ifsc.toUpperCase(), "account", account, "otp", "");
        return sender(r.store, s, "Beneficiary added");
    }

    static String transfer(Request r) {
        User u = r.user();
        String mode = r.get("mode");
        if (!mode.equals("IMPS") && !mode.equals("NEFT")) throw new Request.Refused("Please choose IMPS or NEFT");
        Row s = verified(r.store.find("sender", "mobile", r.get("mobile")));
        Row bene = bene(r, s);
        BigDecimal amount = r.amount("Amount");
        BigDecimal used = new BigDecimal(s.get("consumedlimit"));
        BigDecimal left = new BigDecimal(s.get("totallimit")).subtract(used);
        if (amount.compareTo(left) > 0) throw new Request.Refused("Amount is more than the sender's remaining limit of Rs " + Store.money(left));
        if (u.balance("DMR").compareTo(amount) < 0) throw new Request.Refused("Insufficient balance");
        Txn t = new Txn();
        t.user = u.name();
        t.category = "Money Transfer";
        t.service = "Money Transfer";
        t.opname = bene.get("bank");
        t.number = bene.get("account");
        t.amount = amount;
        t.cost = amount;
        t.wallet = "DMR";
        t.drcr = "Dr";
        t.remark = mode + " to " + bene.get("name");
        t.extra.with("bank", bene.get("bank"), "ifsc", bene.get("ifsc"), "name", bene.get("name"), "transtype", mode,
                "sendermobile", s.get("mobile"), "beneid", bene.get("Id"));
        r.store.post(t);
        // The reference is fixed by the ledger id and set only after post has assigned that id, so
        // id 7 gives 100000000007.
        t.extra.put("OperatorRef", String.valueOf(100000000000L + t.id));
        s.put("consumedlimit", Store.money(used.add(amount)));
        return Xml.ok("Rs " + Store.money(amount) + " sent to " + bene.get("name") + " by " + mode + ". Txn Id " + t.id,
                "balance", Store.money(u.balance("Main")), "balance2", Store.money(u.balance("DMR")), "TransId", String.valueOf(t.id));
    }

    /** The reply that carries a sender (Recharges2) and the sender's beneficiaries (Recharge), which the app keeps. */
    static String sender(Store store, Row s, String message) {
        BigDecimal left = new BigDecimal(s.get("totallimit")).subtract(new BigDecimal(s.get("consumedlimit")));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<NewDataSet><data>")
                .append(Xml.element("status", "Success")).append(Xml.element("message", message)).append("</data><Recharges2>")
                .append(Xml.element("name", s.get("name") + " " + s.get("surname"))).append(Xml.element("mobile", s.get("mobile")))
                .append(Xml.element("id", s.get("Id"))).append(Xml.element("consumedlimit", s.get("consumedlimit")))
                .append(Xml.element("remaininglimit", Store.money(left))).append(Xml.element("totallimit", s.get("totallimit")))
                .append("</Recharges2>");
        for (Row e : store.rows("bene", e -> e.is("sender", s.get("Id")))) {
            sb.append("<Recharge>").append(Xml.element("id", e.get("Id"))).append(Xml.element("name", e.get("name")))
                    .append(Xml.element("bank", e.get("bank"))).append(Xml.element("ifsc", e.get("ifsc")))
                    .append(Xml.element("account", e.get("account"))).append("</Recharge>");
        }
        return sb.append("</NewDataSet>").toString();
    }

    /** The sender a call names by its id field and mobile. */
    static Row sender(Request r, String idField) {
        Row s = r.store.find("sender", "Id", r.get(idField));
        if (s == null || !s.get("mobile").equals(r.get("mobile"))) throw new Request.Refused("Sender not found");
        return s;
    }

    static Row verified(Row s) {
        if (s == null || !s.is("verified", "yes")) throw new Request.Refused("Sender not found");
        return s;
    }

    static Row bene(Request r, Row s) {
        for (Row e : r.store.table("bene")) if (e.is("Id", r.get("beneid")) && e.is("sender", s.get("Id"))) return e;
        throw new Request.Refused("Beneficiary not found");
    }

    /** A row whose last OTP is the one sent; the OTP is spent. */
    static Row checkOtp(Row row, String otp) {
        if (row.get("otp").isEmpty() || !row.get("otp").equals(otp)) throw new Request.Refused("Invalid OTP");
        row.put("otp", "");
        return row;
    }

    /**
     * Pads to six digits, so a draw of 42 gives "000042".
     */
    static String otp() {
        return String.format("%06d", RANDOM.nextInt(1_000_000));
    }

    static List<Txn> transfers(Store store, User u) {
        List<Txn> list = new ArrayList<>();
        for (Txn t : store.ledger(u.name())) if (t.category.equals("Money Transfer")) list.add(t);
        return list;
    }

    static LocalDate day(String text) {
        try {
            return LocalDate.parse(text, DAY);
        } catch (Exception e) {
            throw new Request.Refused("Please enter a valid date");
        }
    }
}

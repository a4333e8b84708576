/*
 * Backend stand-in (see Backend): the report pages, all read from the one ledger that the money jobs write.
 * getrecharges.aspx (the user's recharges and bills) with its status choices getstatus.aspx; acreport.aspx (the user's
 * ledger lines with debit, credit and running balance) with its type choices getypes.aspx; acstmt.aspx (a statement
 * of the days asked, for the Main and DMR wallets); getusers.aspx and getrecharges2.aspx (the downline's transactions).
 * Dates come as dd-MM-yyyy; "null" (or nothing) for a date, status, number, type or user leaves that filter open.
 * A choice list starts with an "All" entry: the screens send "null" for their first entry.
 */
package backend;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

class ReportPages {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    /** Categories that move money between users or into the system (the rest are payments: recharges, transfers, orders). */
    static final Set<String> MOVES = Set.of("credit", "debit", "add money", "payment request");

    static void register(Backend b) {
        b.page("getrecharges.aspx", ReportPages::recharges);
        b.page("getstatus.aspx", r -> {
            r.user();
            Set<String> statuses = new LinkedHashSet<>(List.of("Success", "Pending", "Failure"));
            for (Txn t : r.store.ledger) if (t.category.equals("Recharge")) statuses.add(t.status);
            return choices(statuses);
        });
        b.page("acreport.aspx", ReportPages::accountReport);
        b.page("getypes.aspx", r -> {
            r.user();
            Set<String> types = new LinkedHashSet<>(List.of("Recharge", "Money Transfer", "Credit", "Debit", "Payment Request", "Add Money", "Order"));
            for (Txn t : r.store.ledger) types.add(t.category);
            return choices(types);
        });
        b.page("acstmt.aspx", ReportPages::statement);
        b.page("getusers.aspx", r -> {
            List<Row> rows = new ArrayList<>();
            for (User d : downline(r.store, r.user())) rows.add(new Row().with("User", d.get("name") + " (" + d.name() + ")", "Id", d.name()));
            return Xml.list("Recharge", rows);
        });
        b.page("getrecharges2.aspx", ReportPages::downlineRecharges);
    }

    /** getrecharges.aspx: the user's "Recharge" lines, newest first, by days, status and (part of) number. */
    static String recharges(Request r) {
        User u = r.user();
        Predicate<Txn> days = days(r);
        String status = open(r.get("status")), number = open(r.get("searchno"));
        List<Row> rows = new ArrayList<>();
        for (Txn t : r.store.ledger(u.name())) {
            if (t.category.equals("Recharge") && days.test(t) && (status == null || t.status.equalsIgnoreCase(status))
                    && (number == null || t.number.contains(number))) rows.add(line(r.store, t));
        }
        return Xml.list("Recharge", rows);
    }

    /** getrecharges2.aspx: every line of the user's downline (or of one downline user), newest first, by days. */
    static String downlineRecharges(Request r) {
        User u = r.user();
        Predicate<Txn> days = days(r);
        String one = open(r.get("userid"));
        Set<String> names = new LinkedHashSet<>();
        for (User d : downline(r.store, u)) if (one == null || d.name().equalsIgnoreCase(one)) names.add(d.name().toLowerCase());
        List<Row> rows = new ArrayList<>();
        for (int i = r.store.ledger.size() - 1; i >= 0; i--) {
            Txn t = r.store.ledger.get(i);
            if (names.contains(t.user.toLowerCase()) && days.test(t)) rows.add(line(r.store, t));
        }
        return Xml.list("Recharge", rows);
    }

    /** A ledger line as the recharge lists show it. */
    static Row line(Store store, Txn t) {
        Row op = store.operator(t.opcode);
        return new Row().with("Logo", op == null ? "" : op.get("Image"), "Service", t.service.isEmpty() ? t.category : t.service,
                "Id", String.valueOf(t.id), "Operator", t.opname.isEmpty() ? t.other : t.opname, "Number", t.number,
                "Cost", Store.money(t.cost), "Amount", Store.money(t.amount), "ClosingBal", Store.money(t.closing),
                "Status", t.status, "CommAmt", Store.money(t.comm), "User", t.user, "Date", t.time.format(SHOWN),
                "OperatorRef", t.extra.get("OperatorRef"), "Dispute", t.extra.get("Dispute"));
    }

    /** acreport.aspx: the user's lines in the order they were written, each with the balance it left, by days and type. */
    static String accountReport(Request r) {
        User u = r.user();
        Predicate<Txn> days = days(r);
        String type = open(r.get("rtype"));
        List<Row> rows = new ArrayList<>();
        for (Txn t : r.store.ledger) {
            if (!t.user.equalsIgnoreCase(u.name()) || !days.test(t) || (type != null && !t.category.equalsIgnoreCase(type))) continue;
            boolean cr = "Cr".equals(t.drcr);
            rows.add(new Row().with("Id", String.valueOf(t.id), "Debit", cr ? "0.00" : Store.money(t.cost),
                    "Credit", cr ? Store.money(t.cost) : "0.00", "Balance", Store.money(t.closing),
                    "TransactionType", "DMR".equalsIgnoreCase(t.wallet) ? t.category + " (DMR)" : t.category,
                    "User", t.other.isEmpty() ? t.user : t.other, "Date", t.time.format(SHOWN)));
        }
        return Xml.list("Recharge", rows);
    }

    /**
     * acstmt.aspx: for each wallet (Main, then DMR with suffix 2) the balance at the start of the first day and at the
     * end of the last, what came in from users or top-ups, what went out to users, the face amount of successful
     * recharges and money transfers, and the surcharge and commission of the successful lines of those days.
     */
    static String statement(Request r) {
        User u = r.user();
        LocalDate from = day(r.get("from")), to = day(r.get("to"));
        List<String> pairs = new ArrayList<>(List.of("username", u.get("name"), "mobile", u.get("mobile")));
        for (String wallet : new String[]{"Main", "DMR"}) {
            BigDecimal open = u.balance(wallet), close = u.balance(wallet), added = BigDecimal.ZERO, sent = BigDecimal.ZERO,
                    success = BigDecimal.ZERO, surcharge = BigDecimal.ZERO, comm = BigDecimal.ZERO;
            for (Txn t : r.store.ledger) {
                if (!t.user.equalsIgnoreCase(u.name()) || !t.wallet.equalsIgnoreCase(wallet)) continue;
                LocalDate d = t.time.toLocalDate();
                BigDecimal net = "Cr".equals(t.drcr) ? t.cost : t.cost.negate();
                if (from == null || !d.isBefore(from)) open = open.subtract(net);
                if (to != null && d.isAfter(to)) close = close.subtract(net);
                if ((from != null && d.isBefore(from)) || (to != null && d.isAfter(to))) continue;
                if (MOVES.contains(t.category.toLowerCase())) {
                    if ("Cr".equals(t.drcr)) added = added.add(t.cost);
                    else sent = sent.add(t.cost);
                } else if ("Success".equalsIgnoreCase(t.status)) {
                    if ("Dr".equals(t.drcr) && (t.category.equals("Recharge") || t.category.equals("Money Transfer"))) success = success.add(t.amount);
                    surcharge = surcharge.add(t.surcharge);
                    comm = comm.add(t.comm);
                }
            }
            String s = wallet.equals("Main") ? "" : "2";
            pairs.addAll(List.of("addbal" + s, Store.money(added), "baltransfer" + s, Store.money(sent), "success" + s, Store.money(success),
                    "surcharge" + s, Store.money(surcharge), "comm" + s, Store.money(comm), "opBal" + s, Store.money(open), "cloBal" + s, Store.money(close)));
        }
        return Xml.ok("", pairs.toArray(new String[0]));
    }

    /** The users below a user, at every level. */
    static List<User> downline(Store store, User u) {
        List<User> all = new ArrayList<>();
        for (User d : store.downline(u, "")) {
            all.add(d);
            all.addAll(downline(store, d));
        }
        return all;
    }

    /** A choice list: "All" first, then each value as its own Id. */
    static String choices(Set<String> values) {
        List<Row> rows = new ArrayList<>();
        rows.add(new Row().with("User", " - All - ", "Id", "null"));
        for (String v : values) if (!v.isEmpty()) rows.add(new Row().with("User", v, "Id", v));
        return Xml.list("Recharge", rows);
    }

    /** The lines of the days from..to (both kept), either end open when not given. */
    static Predicate<Txn> days(Request r) {
        LocalDate from = day(r.get("from")), to = day(r.get("to"));
        return t -> (from == null || !t.time.toLocalDate().isBefore(from)) && (to == null || !t.time.toLocalDate().isAfter(to));
    }

    static LocalDate day(String text) {
        if (open(text) == null) return null;
        try {
            return LocalDate.parse(text, DAY);
        } catch (DateTimeParseException e) {
            throw new Request.Refused("Invalid date " + text);
        }
    }

    /** A filter's value, or null when it is left open ("" or "null"). */
    static String open(String v) {
        return v == null || v.isEmpty() || v.equalsIgnoreCase("null") ? null : v;
    }
}

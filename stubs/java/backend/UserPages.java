/*
 * Backend stand-in (see Backend): users and commission. The user types a user may add and the recharge API routes
 * (getusertype.aspx), packages (getpackage.aspx, createpackage.aspx), adding a user under the signed-in one
 * (register2.aspx), credit and debit of a downline wallet (CreditTransfer.aspx: Main, CreditTransfer2.aspx: DMR),
 * the downline lists, one's own commission (getcomm.aspx) and the commission of a package (setcomm.aspx).
 * Commission rows are the "comm" table (package, operator = the operator's Id, setper, Chargetype, api1..api5) that
 * Store.commission reads on every recharge; API routes are the "api" rows (Id, API). Seed rows: users.txt.
 */
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class UserPages {
    /** The user types each user type may add (and make packages for). */
    static final Map<String, List<String>> CREATES = Map.of(
            "Administrator", List.of("Super Distributor", "Distributor", "Retailer"),
            "Super Distributor", List.of("Distributor", "Retailer"),
            "Distributor", List.of("Retailer"));

    static void register(Backend b) {
        b.store.load("users.txt");
        b.page("getusertype.aspx", UserPages::userTypes);
        b.page("getpackage.aspx", r -> {
            User u = r.user();
            List<Row> list = new ArrayList<>();
            for (Row p : own(r, u)) if (p.is("Usertype", r.get("Usertype"))) list.add(new Row().with("Service", p.get("Name"), "Id", p.get("Id")));
            return Xml.list("Recharge", list);
        });
        b.page("register2.aspx", UserPages::addUser);
        b.page("CreditTransfer.aspx", r -> transfer(r, "Main"));
        b.page("CreditTransfer2.aspx", r -> transfer(r, "DMR"));
        b.page("sdlistnew.aspx", r -> downline(r, "Super Distributor"));
        b.page("distlistnew.aspx", r -> downline(r, "Distributor"));
        b.page("retlistnew.aspx", r -> downline(r, "Retailer"));
        b.page("getcomm.aspx", UserPages::myCommission);
        b.page("createpackage.aspx", UserPages::packagePage);
        b.page("setcomm.aspx", UserPages::commissionPage);
    }

    private static List<String> creates(User u) {
        return CREATES.getOrDefault(u.get("usertype"), List.of());
    }

    /** getusertype.aspx: message {"usertypes":[{"Type"}]}, or with gettype=api {"usertypes":[{"API","Id"}]}. */
    static String userTypes(Request r) {
        User u = r.user();
        List<Row> list = new ArrayList<>();
        if (r.get("gettype").equalsIgnoreCase("api")) {
            if (!u.is("usertype", "Administrator")) return Xml.fail("Only the administrator routes recharges");
            for (Row a : r.store.table("api")) list.add(new Row().with("API", a.get("API"), "Id", a.get("Id")));
        } else {
            for (String t : creates(u)) list.add(new Row().with("Type", t));
            if (list.isEmpty()) return Xml.fail("You can not add users");
        }
        return Xml.ok(Xml.json(Map.of("usertypes", list)));
    }

    /** The signed-in user's packages. */
    private static List<Row> own(Request r, User u) {
        return r.store.rows("package", p -> p.is("owner", u.name()));
    }

    private static Row ownPackage(Request r, User u) {
        for (Row p : own(r, u)) if (p.is("Id", r.get("packageid"))) return p;
        throw new Request.Refused("Package not found");
    }

    /** register2.aspx: a new user under the signed-in one, of a type it may add, on one of its packages. */
    static String addUser(Request r) {
        User u = r.user();
        String type = r.get("Usertype");
        if (!creates(u).contains(type)) throw new Request.Refused("You can not add a " + type);
        Row p = r.store.find("package", "Id", r.get("Package"));
        if (p == null || !p.is("owner", u.name()) || !p.is("Usertype", type)) throw new Request.Refused("Please select package");
        String username = r.need("Username1", "username");
        if (r.store.user(username) != null) throw new Request.Refused("Username " + username + " is already taken");
        String name = r.need("Name", "name");
        String mobile = r.need("Mobile", "mobile number");
        String pin = ("0000" + mobile).substring(mobile.length());
        User n = new User();
        n.with("username", username, "password", "Welcome@" + pin, "pin", pin, "name", name, "mobile", mobile,
                "email", r.need("Email", "email"), "address", r.need("Address", "address"), "usertype", type, "parent", u.name(),
                "package", p.get("Id"), "kyc", "no", "gateway", "no", "pinsecurity", "on", "askotp", "no", "main", "0.00", "dmr", "0.00");
        r.store.users.put(username.toLowerCase(), n);
        return Xml.ok(type + " " + username + " added. The password and PIN are sent to " + mobile);
    }

    /** Whether a user is below another (its parent, its parent's parent ...). */
    private static boolean below(Store s, User x, User upline) {
        for (User p = s.user(x.get("parent")); p != null; p = s.user(p.get("parent"))) {
            if (p.name().equalsIgnoreCase(upline.name())) return true;
        }
        return false;
    }

    /** CreditTransfer(2).aspx: TransType C moves the wallet's amount to the downline user, D takes it back. */
    static String transfer(Request r, String wallet) {
        User u = r.user();
        r.checkPin(u);
        String username = r.need("CreditUser", "username");
        User other = r.store.user(username);
        if (other == null || !below(r.store, other, u)) throw new Request.Refused("User " + username + " is not in your downline");
        BigDecimal amount = r.amount("Amount");
        boolean credit = r.get("TransType").equalsIgnoreCase("C");
        User from = credit ? u : other, to = credit ? other : u;
        if (from.balance(wallet).compareTo(amount) < 0) {
            throw new Request.Refused(credit ? "Insufficient balance" : "Insufficient balance in " + other.name() + "'s " + wallet + " wallet");
        }
        post(r, from, to, "Dr", credit, wallet, amount);
        post(r, to, from, "Cr", credit, wallet, amount);
        return Xml.ok("Rs " + Store.money(amount) + (credit ? " credited to " : " debited from ") + other.name() + "'s " + wallet + " wallet",
                "balance", Store.money(u.balance("Main")), "balance2", Store.money(u.balance("DMR")));
    }

    private static void post(Request r, User user, User other, String drcr, boolean credit, String wallet, BigDecimal amount) {
        Txn t = new Txn();
        t.user = user.name();
        t.category = credit ? "Credit" : "Debit";
        t.amount = amount;
        t.cost = amount;
        t.wallet = wallet;
        t.drcr = drcr;
        t.other = other.name();
        t.remark = r.get("Remarks");
        r.store.post(t);
    }

    /** sdlistnew.aspx and the other lists: the signed-in user's downline of a type, matching searchtext ("null": all). */
    static String downline(Request r, String type) {
        User u = r.user();
        String search = r.get("searchtext").equals("null") ? "" : r.get("searchtext").toLowerCase();
        List<Row> list = new ArrayList<>();
        int id = 0;
        for (User x : r.store.users.values()) {
            id++;
            if (!x.is("usertype", type) || !below(r.store, x, u)) continue;
            if (!(x.name() + "\n" + x.get("name") + "\n" + x.get("mobile")).toLowerCase().contains(search)) continue;
            list.add(new Row().with("Name", x.get("name"), "Id", String.valueOf(id), "Username", x.name(), "Mobile", x.get("mobile"),
                    "Balance", Store.money(x.balance("Main")), "DMR", Store.money(x.balance("DMR")), "CreditId", x.name()));
        }
        return Xml.list("Recharge", list);
    }

    /** The commission row of a package for an operator, or null (the first, as Store.commission reads it). */
    private static Row comm(Store s, String pack, String operator) {
        for (Row c : s.table("comm")) if (c.is("package", pack) && c.is("operator", operator)) return c;
        return null;
    }

    private static String rate(String chargeType, String value) {
        return chargeType.equalsIgnoreCase("Rs") ? "Rs " + value : value + " %";
    }

    /** getcomm.aspx: the signed-in user's commission per operator (its package's rows). */
    static String myCommission(Request r) {
        User u = r.user();
        List<Row> list = new ArrayList<>();
        for (Row op : r.store.table("operator")) {
            Row c = comm(r.store, u.get("package"), op.get("Id"));
            if (c == null || c.get("setper").isEmpty()) continue;
            list.add(new Row().with("Service", op.get("Service"), "Operator", op.get("Name"), "Id", op.get("Id"), "Amount", rate(c.get("Chargetype"), c.get("setper"))));
        }
        return Xml.list("Recharge", list);
    }

    /** createpackage.aspx: commandtype get, add (packagename, usertype), edit (and packageid), delete (packageid). */
    static String packagePage(Request r) {
        User u = r.user();
        String command = r.get("commandtype").toLowerCase();
        if (command.equals("get")) {
            List<Row> list = new ArrayList<>();
            for (Row p : own(r, u)) list.add(new Row().with("Id", p.get("Id"), "Name", p.get("Name"), "Usertype", p.get("Usertype")));
            return Xml.list("Recharge", list);
        }
        Row p = command.equals("add") ? null : ownPackage(r, u);
        if (command.equals("delete")) {
            long users = r.store.users.values().stream().filter(x -> x.is("package", p.get("Id"))).count();
            if (users > 0) throw new Request.Refused("Package " + p.get("Name") + " is given to " + users + " user(s)");
            r.store.table("package").remove(p);
            r.store.table("comm").removeIf(c -> c.is("package", p.get("Id")));
            return Xml.ok("Package " + p.get("Name") + " deleted");
        }
        if (!command.equals("add") && !command.equals("edit")) throw new Request.Refused("Invalid command");
        String name = r.need("packagename", "package name");
        String type = r.get("usertype");
        if (!creates(u).contains(type)) throw new Request.Refused("You can not make packages for " + type);
        for (Row q : own(r, u)) if (q != p && q.is("Name", name)) throw new Request.Refused("Package " + name + " already exists");
        if (p == null) {
            r.store.insert("package", "Name", name, "Usertype", type, "owner", u.name());
            return Xml.ok("Package " + name + " created");
        }
        p.with("Name", name, "Usertype", type);
        return Xml.ok("Package " + name + " updated");
    }

    /**
     * setcomm.aspx on a package of the signed-in user: commandtype get / getadmin (a row per operator), edit
     * (percentage, operatorid: the charge type is the one of the user's own commission, which it may not pass) and,
     * for the administrator, editadmin (also chargetype and api1..api5, the Ids of API routes). The administrator
     * sets every operator; another user the operators it earns on itself, and sees its profit.
     */
    static String commissionPage(Request r) {
        User u = r.user();
        Row p = ownPackage(r, u);
        boolean admin = u.is("usertype", "Administrator");
        String command = r.get("commandtype").toLowerCase();
        if (command.startsWith("get")) {
            List<Row> list = new ArrayList<>();
            for (Row op : r.store.table("operator")) {
                Row mine = comm(r.store, u.get("package"), op.get("Id"));
                if (!admin && (mine == null || mine.get("setper").isEmpty())) continue;
                Row c = comm(r.store, p.get("Id"), op.get("Id"));
                String set = c == null ? "" : c.get("setper");
                String type = admin ? (c == null ? "" : c.get("Chargetype")) : mine.get("Chargetype");
                Row row = new Row().with("Id", op.get("Id"), "Operator1", op.get("Name"), "ServiceName", op.get("Service"), "setper", set, "Chargetype", type);
                if (command.equals("getadmin")) {
                    for (int i = 1; i <= 5; i++) {
                        Row api = c == null ? null : r.store.find("api", "Id", c.get("api" + i));
                        row.put("api" + i, api == null ? "" : api.get("API"));
                    }
                } else {
                    BigDecimal own = mine == null ? BigDecimal.ZERO : new BigDecimal(mine.get("setper"));
                    row.put("yourprofit", rate(type, Store.money(own.subtract(set.isEmpty() ? BigDecimal.ZERO : new BigDecimal(set)))));
                }
                list.add(row);
            }
            return Xml.list("Recharge", list);
        }
        if (!command.equals("edit") && !command.equals("editadmin")) throw new Request.Refused("Invalid command");
        if (command.equals("editadmin") && !admin) throw new Request.Refused("Only the administrator routes recharges");
        Row op = r.store.find("operator", "Id", r.get("operatorid"));
        if (op == null) throw new Request.Refused("Invalid operator");
        BigDecimal set;
        try {
            set = new BigDecimal(r.get("percentage"));
        } catch (NumberFormatException e) {
            throw new Request.Refused("Please enter a valid commission");
        }
        if (set.signum() < 0) throw new Request.Refused("Please enter a valid commission");
        Row mine = admin ? null : comm(r.store, u.get("package"), op.get("Id"));
        if (!admin && (mine == null || mine.get("setper").isEmpty())) throw new Request.Refused("You earn no commission on " + op.get("Name"));
        Row c = comm(r.store, p.get("Id"), op.get("Id"));
        String type = command.equals("editadmin") ? r.get("chargetype") : mine != null ? mine.get("Chargetype") : c != null ? c.get("Chargetype") : "";
        if (!type.equals("Percentage") && !type.equals("Rs")) throw new Request.Refused("Please select charge type");
        if (mine != null && set.compareTo(new BigDecimal(mine.get("setper"))) > 0) {
            throw new Request.Refused("Commission on " + op.get("Name") + " can not be more than your own " + rate(type, mine.get("setper")));
        }
        if (c == null) c = r.store.insert("comm", "package", p.get("Id"), "operator", op.get("Id"));
        c.with("setper", Store.money(set), "Chargetype", type);
        if (command.equals("editadmin")) {
            for (int i = 1; i <= 5; i++) {
                Row api = r.store.find("api", "Id", r.get("api" + i));
                c.put("api" + i, api == null ? "" : api.get("Id"));
            }
        }
        return Xml.ok("Commission of " + op.get("Name") + " is now " + rate(type, Store.money(set)));
    }
}

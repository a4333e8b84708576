/*
 * Backend stand-in (see Backend): the state it keeps. Users, the one ledger, and named tables of rows that each
 * area of pages seeds from its data file (operators, bills, plans, banks, senders, catalogue ...) and changes, and the
 * pictures the pages keep by path (files), which the server answers to a GET of that path.
 */
package backend;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Store {
    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Txn> ledger = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<Row>> tables = new LinkedHashMap<>();
    private long nextId = 1000;

    /** Loads a data file that lies beside this class: one row a line, "table<TAB>field=value<TAB>...". */
    public void load(String resource) {
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("no data file " + resource);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] cells = line.split("\t");
                Row row = "user".equals(cells[0]) ? new User() : new Row();
                for (int i = 1; i < cells.length; i++) {
                    int eq = cells[i].indexOf('=');
                    if (eq > 0) row.put(cells[i].substring(0, eq).trim(), cells[i].substring(eq + 1).trim());
                }
                if (row instanceof User) users.put(((User) row).name().toLowerCase(), (User) row);
                else table(cells[0]).add(row);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes of a file that lies beside this class. */
    public byte[] bytes(String resource) {
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("no file " + resource);
            return in.readAllBytes();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<Row> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public List<Row> rows(String table, Predicate<Row> filter) {
        return table(table).stream().filter(filter).collect(Collectors.toList());
    }

    /** The first row of a table whose field equals the value (ignoring case), or null. */
    public Row find(String table, String field, String value) {
        for (Row r : table(table)) if (r.is(field, value)) return r;
        return null;
    }

    /** Adds a row with a fresh "Id" and the given pairs. */
    public Row insert(String table, String... pairs) {
        Row row = new Row().with("Id", String.valueOf(newId())).with(pairs);
        table(table).add(row);
        return row;
    }

    public synchronized long newId() {
        return ++nextId;
    }

    public User user(String username) {
        return username == null ? null : users.get(username.toLowerCase());
    }

    /** Users whose parent is the given user, of a user type ("" for all). */
    public List<User> downline(User parent, String usertype) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.is("parent", parent.name()) && (usertype.isEmpty() || u.is("usertype", usertype))) list.add(u);
        }
        return list;
    }

    /** An operator of the "operator" table (Id, Name, Code, Service, Image) by its code. */
    public Row operator(String code) {
        return find("operator", "Code", code);
    }

    /**
     * The commission a user earns on an amount paid to an operator: the "comm" row of the user's package for that
     * operator (package, operator = the operator's Id, setper, Chargetype "Percentage" or "Rs"), else nothing.
     */
    public BigDecimal commission(User user, Row operator, BigDecimal amount) {
        if (operator == null) return BigDecimal.ZERO;
        for (Row c : table("comm")) {
            if (c.is("package", user.get("package")) && c.is("operator", operator.get("Id")) && !c.get("setper").isEmpty()) {
                BigDecimal set = new BigDecimal(c.get("setper"));
                if (c.is("Chargetype", "Rs")) return User.scale(set);
                if (c.is("Chargetype", "Percentage")) return User.scale(amount.multiply(set).divide(BigDecimal.valueOf(100)));
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * Moves t.cost on t.user's t.wallet (taken for "Dr", added for "Cr"), fills id, opening and closing, and writes
     * the line to the ledger. The caller checks the balance first.
     */
    public synchronized Txn post(Txn t) {
        User u = user(t.user);
        t.id = newId();
        t.opening = u.balance(t.wallet);
        t.closing = User.scale("Cr".equals(t.drcr) ? t.opening.add(t.cost) : t.opening.subtract(t.cost));
        u.setBalance(t.wallet, t.closing);
        ledger.add(t);
        return t;
    }

    /** The ledger lines of a user, newest first. */
    public List<Txn> ledger(String username) {
        List<Txn> list = new ArrayList<>();
        for (Txn t : ledger) if (t.user.equalsIgnoreCase(username)) list.add(0, t);
        return list;
    }

    public static String money(BigDecimal v) {
        return User.scale(v).toPlainString();
    }
}

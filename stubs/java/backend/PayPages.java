/*
 * Backend stand-in (see Backend): the pages every service screen pays through. MobRecharge.aspx pays a recharge or
 * a bill from the Main wallet, billinfo.aspx fetches a bill, verifypin.aspx checks the PIN.
 * Operators are the "operator" rows (Id, Name, Code, Service, Image) of the areas' data files; bills the "bill" rows
 * (opcode, number, field1 when the operator needs it, amount, autoamount, lines "Label:value;Label:value").
 */
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PayPages {
    static void register(Backend b) {
        b.page("MobRecharge.aspx", PayPages::recharge);
        b.page("billinfo.aspx", PayPages::billInfo);
        b.page("verifypin.aspx", r -> {
            User u = r.user();
            return u.get("pin").equals(r.get("Pin")) ? Xml.ok("PIN verified") : Xml.fail("Invalid PIN");
        });
    }

    static String recharge(Request r) {
        User u = r.user();
        r.checkPin(u);
        Row op = r.store.operator(r.need("operatorcode", "operator"));
        if (op == null) throw new Request.Refused("Invalid operator");
        String number = r.need("number", "number");
        BigDecimal amount = r.amount("amount");
        Txn t = new Txn();
        t.user = u.name();
        t.category = "Recharge";
        t.service = r.get("rechargeType").isEmpty() ? op.get("Service") : r.get("rechargeType");
        t.opcode = op.get("Code");
        t.opname = op.get("Name");
        t.number = number;
        t.amount = amount;
        t.comm = r.store.commission(u, op, amount);
        t.cost = amount.subtract(t.comm);
        for (Map.Entry<String, String> e : r.params().entrySet()) {
            if (!e.getKey().matches("(?i)UserName|Password|PIN|pinsecurity")) t.extra.put(e.getKey(), e.getValue());
        }
        if (u.balance("Main").compareTo(t.cost) < 0) throw new Request.Refused("Insufficient balance");
        r.store.post(t);
        Row bill = bill(r, op.get("Code"), number);
        if (bill != null) bill.put("amount", Store.money(new BigDecimal(bill.get("amount")).subtract(amount).max(BigDecimal.ZERO)));
        return Xml.ok(t.service + " of Rs " + Store.money(amount) + " for " + number + " (" + t.opname + ") is successful. Txn Id " + t.id,
                "balance", Store.money(u.balance("Main")), "balance2", Store.money(u.balance("DMR")), "TransId", String.valueOf(t.id));
    }

    static String billInfo(Request r) {
        r.user();
        String code = r.need("operatorcode", "operator");
        String number = r.need("number", "number");
        Row bill = bill(r, code, number);
        if (bill == null) return Xml.fail("No bill found for " + number, "autoamount", "", "amount", "");
        BigDecimal due = new BigDecimal(bill.get("amount"));
        if (due.signum() == 0) return Xml.fail("No amount is due for " + number, "autoamount", "", "amount", "");
        List<Map<String, String>> lines = new ArrayList<>();
        for (String line : bill.get("lines").split(";")) {
            int colon = line.indexOf(':');
            if (colon > 0) lines.add(label(line.substring(0, colon), line.substring(colon + 1)));
        }
        lines.add(label("Bill Amount", Store.money(due)));
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("data", lines);
        return Xml.ok(Xml.json(message), "autoamount", bill.get("autoamount"), "amount", Store.money(due), "desc", "");
    }

    /** The bill of an operator and number; when the bill names a field1 (field2), the call must send the same. */
    static Row bill(Request r, String code, String number) {
        for (Row b : r.store.table("bill")) {
            if (b.is("opcode", code) && b.get("number").equals(number)
                    && (b.get("field1").isEmpty() || b.get("field1").equalsIgnoreCase(r.get("field1")))
                    && (b.get("field2").isEmpty() || b.get("field2").equalsIgnoreCase(r.get("field2")))) return b;
        }
        return null;
    }

    private static Map<String, String> label(String label, String value) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("label", label);
        m.put("value", value);
        return m;
    }
}

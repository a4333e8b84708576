/*
 * Backend stand-in (see Backend): the recharge area's pages. Operators of the recharge services, circles, plans, DTH
 * customers, DTH boxes and packages and the FASTag/broadband/landline bills are seeded from recharge.txt; paying goes
 * through PayPages (MobRecharge.aspx, billinfo.aspx, verifypin.aspx).
 */
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RechargePages {
    static void register(Backend b) {
        b.store.load("recharge.txt");
        b.page("dthinfo.aspx", RechargePages::dthInfo);
        b.page("getdth.aspx", r -> {
            r.user();
            return Xml.list("Recharge", r.store.rows("dthbox", x -> x.is("OperatorId", r.get("opid"))));
        });
        b.page("getsubPackagelist.aspx", r -> Xml.list("Recharge", r.store.rows("dthpackage", x -> x.is("box", r.get("Id")))));
        b.page("getstateop.aspx", r -> Xml.list("Recharge", r.store.table("circle")));
        b.page("getoffer2.aspx", r -> {
            r.user();
            Row op = operator(r, r.get("operator"));
            String circle = r.get("CircleCode");
            if (r.store.find("circle", "circlecode", circle) == null) throw new Request.Refused("Please select a circle");
            return plansXml(plans(r, op, circle));
        });
        b.page("dthplan.aspx", r -> {
            r.user();
            return plansXml(plans(r, operator(r, r.get("operatorcode")), ""));
        });
        b.page("getplan.aspx", r -> {
            r.user();
            return plansJson(plans(r, operator(r, r.get("operator")), ""));
        });
        b.page("getdthplan.aspx", r -> plansJson(plans(r, operator(r, r.get("operator")), "")));
    }

    /** An operator by its name (what the plan screens send) or its code. */
    static Row operator(Request r, String nameOrCode) {
        for (Row op : r.store.table("operator")) {
            if (op.is("Name", nameOrCode) || op.is("Code", nameOrCode)) return op;
        }
        throw new Request.Refused("Invalid operator");
    }

    /** The plans of an operator by category: those for every circle, and those of the given circle. */
    static Map<String, List<Row>> plans(Request r, Row op, String circle) {
        Map<String, List<Row>> byCategory = new LinkedHashMap<>();
        for (Row p : r.store.table("plan")) {
            if (p.is("operator", op.get("Code")) && (p.get("circle").isEmpty() || p.is("circle", circle))) {
                byCategory.computeIfAbsent(p.get("Category"), k -> new ArrayList<>()).add(p);
            }
        }
        return byCategory;
    }

    /** getoffer2/dthplan: a Plan element per category, holding its Category and an Item per plan. */
    static String plansXml(Map<String, List<Row>> plans) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<NewDataSet>");
        for (Map.Entry<String, List<Row>> e : plans.entrySet()) {
            sb.append("<Plan>").append(Xml.element("Category", e.getKey()));
            for (Row p : e.getValue()) {
                sb.append("<Item>").append(Xml.element("Amount", p.get("Amount"))).append(Xml.element("Validity", p.get("Validity")))
                        .append(Xml.element("Desc", p.get("Desc"))).append("</Item>");
            }
            sb.append("</Plan>");
        }
        return sb.append("</NewDataSet>").toString();
    }

    /** getplan/getdthplan: {"plans":[{"name": category, "subplan":[{"amount","validity","desc"}]}]} */
    static String plansJson(Map<String, List<Row>> plans) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<Row>> e : plans.entrySet()) {
            List<Object> subplan = new ArrayList<>();
            for (Row p : e.getValue()) {
                subplan.add(new Row().with("amount", p.get("Amount"), "validity", p.get("Validity"), "desc", p.get("Desc")));
            }
            Map<String, Object> plan = new LinkedHashMap<>();
            plan.put("name", e.getKey());
            plan.put("subplan", subplan);
            list.add(plan);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("plans", list);
        return Xml.json(json);
    }

    /**
     * dthinfo.aspx: the subscriber's details as text the app shows as it is (HTML line breaks). The balance is the
     * seeded one plus every DTH recharge of that number and operator in the ledger.
     */
    static String dthInfo(Request r) {
        try {
            r.user();
            Row op = operator(r, r.get("Operator"));
            String number = r.get("number");
            Row c = null;
            for (Row x : r.store.table("dthcustomer")) if (x.is("operator", op.get("Code")) && x.get("number").equals(number)) c = x;
            if (c == null) return "No " + op.get("Name") + " subscriber found for " + number;
            BigDecimal balance = new BigDecimal(c.get("balance"));
            Txn last = null;
            for (Txn t : r.store.ledger) {
                if (t.service.equals("DTH") && t.opcode.equalsIgnoreCase(op.get("Code")) && t.number.equals(number) && t.status.equals("Success")) {
                    balance = balance.add(t.amount);
                    last = t;
                }
            }
            return "Customer Name: " + c.get("name") + "<br>Pack: " + c.get("pack") + " (Rs " + c.get("monthly") + " a month)"
                    + "<br>Balance: Rs " + Store.money(balance)
                    + (last == null ? "" : "<br>Last Recharge: Rs " + Store.money(last.amount) + " on " + last.time.toLocalDate());
        } catch (Request.Refused e) {
            return e.getMessage();
        }
    }
}

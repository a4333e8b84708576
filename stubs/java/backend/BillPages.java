/*
 * Backend stand-in (see Backend): the pages of the bills area. getoperator.aspx lists the operators of a service for
 * the operator picker; getcity.aspx the cities of a board that bills by city; the offers vendor's pick lists
 * (billing units, gas agencies, subdivisions) that the app calls on fixed http://*.example/offer/ hosts answer here
 * under "offer/..." (a test points those hosts at this server through the JVM's http.proxyHost/http.proxyPort).
 * Bills are fetched and paid through PayPages (billinfo.aspx, MobRecharge.aspx) from the "bill" rows of bills.txt.
 */
package backend;

class BillPages {
    static void register(Backend b) {
        b.store.load("bills.txt");
        b.page("getoperator.aspx", r -> {
            r.user();
            String service = r.need("rechargetype", "service");
            return Xml.list("Recharge", r.store.rows("operator", o -> o.is("Service", service)));
        });
        b.page("getcity.aspx", r -> {
            r.user();
            return Xml.list("Recharge", r.store.table("city"));
        });
        b.page("offer/billingunit.aspx", r -> Xml.list("Recharge", r.store.table("billingunit")));
        b.page("offer/gasagency.aspx", r -> Xml.list("Recharge", r.store.table("gasagency")));
        b.page("offer/subdivision.aspx", r -> Xml.list("Recharge", r.store.table("subdivision")));
    }
}

/*
 * Backend stand-in (see Backend): the Digital Mall (shop/*.aspx). The catalogue is the "dmcategory", "dmsubcat" and
 * "dmproduct" rows of shop.txt; each user's cart ("dmcart": user, ProductId, Qty), delivery addresses ("dmaddress")
 * and orders ("dmorder") are kept here. placeorder.aspx pays the cart (items and delivery) from the Main wallet.
 * The catalogue's art is missing: every picture it names is served as one plain placeholder (shop-art.png).
 */
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ShopPages {
    static void register(Backend b) {
        b.store.load("shop.txt");
        byte[] art = b.store.bytes("shop-art.png");
        for (String t : new String[]{"dmcategory", "dmsubcat", "dmproduct"}) {
            for (Row row : b.store.table(t)) b.store.files.put("shop/images/" + row.get("Image"), art);
        }
        b.page("shop/gedmcategory.aspx", r -> {
            r.user();
            List<Row> rows = new ArrayList<>();
            for (Row c : r.store.table("dmcategory")) rows.add(new Row().with("Id", c.get("Id"), "Image", image(b, c), "Name", c.get("Name")));
            return Xml.list("Recharge", rows);
        });
        b.page("shop/gedmsubcat.aspx", r -> categories(b, r, "Subcategory"));
        b.page("shop/gedmsubcatwithproduct.aspx", r -> categories(b, r, "Product"));
        b.page("shop/getsubcategory.aspx", r -> {
            r.user();
            List<Row> rows = new ArrayList<>();
            for (Row s : r.store.rows("dmsubcat", s -> s.is("Category", r.get("Id")))) rows.add(new Row().with("Id", s.get("Id"), "Name", s.get("Name")));
            return Xml.list("Recharge", rows);
        });
        b.page("shop/getproduct.aspx", r -> {
            r.user();
            return products(b, groups(r.store.rows("dmproduct", p -> p.is("Subcategory", r.get("Id")))));
        });
        b.page("shop/getsubproduct.aspx", r -> {
            r.user();
            return products(b, r.store.rows("dmproduct", p -> p.is("GroupNo", r.get("Id"))));
        });
        b.page("shop/getsingleproduct.aspx", r -> {
            r.user();
            Row p = r.store.find("dmproduct", "Id", r.get("Id"));
            if (p == null) return Xml.fail("Product not found");
            Row f = product(b, p);
            return Xml.ok("", "Id", f.get("Id"), "Name", f.get("Name"), "MRP", f.get("MRP"), "Image", f.get("Image"),
                    "Description", f.get("Description"), "Discount", f.get("Discount"), "DiscountType", f.get("DiscountType"),
                    "MRPGrams", f.get("MRPGrams"), "MaxMrp", f.get("MaxMrp"));
        });
        b.page("shop/addcheckout.aspx", r -> {
            User u = r.user();
            Row p = r.store.find("dmproduct", "Id", r.get("Id"));
            if (p == null) return Xml.fail("Product not found");
            Row line = null;
            for (Row c : cart(r.store, u)) if (c.is("ProductId", p.get("Id"))) line = c;
            if (line == null) r.store.insert("dmcart", "user", u.name(), "ProductId", p.get("Id"), "Qty", "1");
            else line.put("Qty", String.valueOf(Long.parseLong(line.get("Qty")) + 1));
            return Xml.ok(p.get("Name") + " " + p.get("MRPGrams") + " is added to your cart");
        });
        b.page("shop/getcheckouttotal.aspx", r -> {
            long[] t = totals(r.store, cart(r.store, r.user()));
            List<Row> rows = new ArrayList<>();
            rows.add(new Row().with("AmountTotal", String.valueOf(t[0]), "Count", String.valueOf(t[1]), "DeliveryCharge", String.valueOf(t[2])));
            return Xml.list("Product", rows);
        });
        b.page("shop/getcheckoutproduct.aspx", r -> {
            List<Row> rows = new ArrayList<>();
            for (Row c : cart(r.store, r.user())) {
                Row p = r.store.find("dmproduct", "Id", c.get("ProductId"));
                rows.add(new Row().with("Name", p.get("Name"), "ProductId", p.get("Id"), "Image", image(b, p), "Qty", c.get("Qty"),
                        "MRP", p.get("MRP"), "MRPGrams", p.get("MRPGrams"), "DeliveryCharge", p.get("DeliveryCharge")));
            }
            return Xml.list("Product", rows);
        });
        b.page("shop/getAddress.aspx", r -> {
            User u = r.user();
            List<Row> rows = new ArrayList<>();
            for (Row a : r.store.rows("dmaddress", a -> a.is("user", u.name()))) {
                Row row = new Row();
                row.putAll(a);
                row.remove("user");
                rows.add(row);
            }
            return Xml.list("Recharge", rows);
        });
        b.page("shop/addaddress.aspx", r -> {
            User u = r.user();
            Row a = new Row().with("user", u.name());
            fill(r, a);
            r.store.insert("dmaddress").putAll(a);
            return Xml.ok("Address added successfully");
        });
        b.page("shop/updateaddress.aspx", r -> {
            User u = r.user();
            Row a = r.store.find("dmaddress", "Id", r.get("AddressId"));
            if (a == null || !a.is("user", u.name())) return Xml.fail("Address not found");
            fill(r, a);
            return Xml.ok("Address updated successfully");
        });
        b.page("shop/placeorder.aspx", ShopPages::placeOrder);
    }

    /** placeorder.aspx: pays the cart with its delivery charge from the Main wallet, records the order, empties the cart. */
    static String placeOrder(Request r) {
        User u = r.user();
        List<Row> cart = cart(r.store, u);
        if (cart.isEmpty()) return Xml.fail("Your cart is empty");
        List<Row> addresses = r.store.rows("dmaddress", a -> a.is("user", u.name()));
        if (addresses.isEmpty()) return Xml.fail("Please add delivery address");
        Row a = addresses.get(addresses.size() - 1);
        String address = a.get("Name") + ", " + a.get("HouseNo") + (a.is("LandMark", "null") ? "" : " " + a.get("LandMark")) + ", "
                + a.get("Area") + ", " + a.get("City") + ", " + a.get("State") + " " + a.get("PinCode") + ", " + a.get("Mobile");
        long[] totals = totals(r.store, cart);
        BigDecimal amount = User.scale(BigDecimal.valueOf(totals[0] + totals[2]));
        if (u.balance("Main").compareTo(amount) < 0) return Xml.fail("Insufficient balance");
        StringBuilder items = new StringBuilder();
        for (Row c : cart) {
            Row p = r.store.find("dmproduct", "Id", c.get("ProductId"));
            items.append(items.length() > 0 ? "; " : "").append(p.get("Name")).append(' ').append(p.get("MRPGrams")).append(" x ").append(c.get("Qty"));
        }
        Row order = r.store.insert("dmorder", "user", u.name(), "AddressId", a.get("Id"), "Address", address, "Items", items.toString(),
                "Amount", Store.money(amount), "Status", "Placed");
        Txn t = new Txn();
        t.user = u.name();
        t.category = "Order";
        t.opname = "Digital Mall";
        t.number = order.get("Id");
        t.amount = amount;
        t.cost = amount;
        t.extra.with("OrderId", order.get("Id"), "Address", address, "Items", items.toString());
        r.store.post(t);
        order.put("TxnId", String.valueOf(t.id));
        r.store.table("dmcart").removeAll(cart);
        return Xml.ok("Your order " + order.get("Id") + " of Rs " + Store.money(amount) + " is placed. It will be delivered to " + address,
                "balance", Store.money(u.balance("Main")), "balance2", Store.money(u.balance("DMR")), "OrderId", order.get("Id"));
    }

    /** gedmsubcat.aspx / gedmsubcatwithproduct.aspx: every category with its sub-categories, or with one product a group. */
    static String categories(Backend b, Request r, String inner) {
        r.user();
        List<Map<String, Object>> data = new ArrayList<>();
        for (Row c : r.store.table("dmcategory")) {
            List<Row> items = new ArrayList<>();
            for (Row s : r.store.rows("dmsubcat", s -> s.is("Category", c.get("Id")))) {
                if (inner.equals("Subcategory")) items.add(new Row().with("Id", s.get("Id"), "Name", s.get("Name"), "Image", image(b, s)));
                else for (Row p : r.store.rows("dmproduct", p -> p.is("Subcategory", s.get("Id")))) items.add(p);
            }
            if (inner.equals("Product")) {
                List<Row> products = new ArrayList<>();
                for (Row p : groups(items)) products.add(product(b, p));
                items = products;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Id", c.get("Id"));
            m.put("Name", c.get("Name"));
            m.put(inner, items);
            data.add(m);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Data", data);
        return Xml.json(answer);
    }

    /** The first product of each group: what a list shows for a product with several pack sizes. */
    static List<Row> groups(List<Row> products) {
        Set<String> seen = new HashSet<>();
        List<Row> first = new ArrayList<>();
        for (Row p : products) if (seen.add(p.get("GroupNo"))) first.add(p);
        return first;
    }

    static String products(Backend b, List<Row> products) {
        List<Row> rows = new ArrayList<>();
        for (Row p : products) rows.add(product(b, p));
        return Xml.list("Recharge", rows);
    }

    /** A product as the app's lists read it. */
    static Row product(Backend b, Row p) {
        return new Row().with("Id", p.get("Id"), "Name", p.get("Name"), "Image", image(b, p), "MRP", p.get("MRP"),
                "DiscountType", p.get("DiscountType"), "Discount", p.get("Discount"), "MRPGrams", p.get("MRPGrams"),
                "MaxMrp", p.get("MaxMrp"), "Description", p.get("Description"), "GroupNo", p.get("GroupNo"));
    }

    static String image(Backend b, Row row) {
        return b.url() + "shop/images/" + row.get("Image");
    }

    static List<Row> cart(Store store, User u) {
        return store.rows("dmcart", c -> c.is("user", u.name()));
    }

    /** Items total, item count and delivery charge (each line's product charge) of cart lines, in whole rupees. */
    static long[] totals(Store store, List<Row> cart) {
        long[] t = new long[3];
        for (Row c : cart) {
            Row p = store.find("dmproduct", "Id", c.get("ProductId"));
            long qty = Long.parseLong(c.get("Qty"));
            t[0] += Long.parseLong(p.get("MRP")) * qty;
            t[1] += qty;
            t[2] += Long.parseLong(p.get("DeliveryCharge"));
        }
        return t;
    }

    /** The address fields of addaddress.aspx / updateaddress.aspx; an empty landmark or alternate phone comes as "null". */
    static void fill(Request r, Row a) {
        a.with("PinCode", r.need("Pincode", "pincode"), "HouseNo", r.need("Houseno", "house no."), "Area", r.need("Area", "area"),
                "City", r.need("City", "city"), "State", r.need("State", "state"), "LandMark", r.get("Landmark"),
                "Name", r.need("CName", "customer name"), "Mobile", r.need("CMobile", "mobile no."), "Mobile2", r.get("CAltPhoneNo"));
    }
}

/*
 * Backend stand-in (see Backend): the wallet pages, seeded from wallet.txt. The bank master ("bank": Id, Bank), the
 * company bank accounts users pay into ("bankdetail": Id, bankid, AccountType, AccountNo, IFSCode, Branch,
 * AccountName), payment requests to the upline ("payreq"), the UPI apps Add Money offers ("upi"), UPI top-ups
 * ("upiorder"; the UPI gateway is billing, so its result always answers unpaid) and one KYC record a user ("kyc").
 */
package backend;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

class WalletPages {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
    static final String[] KYC_IMAGES = {"PanImage", "PancardImage", "AadhaarFImage", "AadhaarImage1", "AadhaarBImage", "AadhaarImage2", "ProfileImage", "ProfilePhoto"};

    static void register(Backend b) {
        b.store.load("wallet.txt");
        b.page("addbank.aspx", WalletPages::addBank);
        b.page("banklist.aspx", r -> {
            r.user();
            return Xml.list("Recharge", r.store.table("bank"));
        });
        b.page("bankdetails.aspx", WalletPages::addBankDetails);
        b.page("bankdetailslist.aspx", WalletPages::bankDetailsList);
        b.page("getbanks.aspx", r -> {
            r.user();
            List<Row> list = new ArrayList<>();
            for (Row d : r.store.table("bankdetail")) {
                list.add(new Row().with("Id", d.get("Id"), "Bank", bank(r, d), "AccountNo", d.get("AccountNo"), "IFSCode", d.get("IFSCode"),
                        "Branch", d.get("Branch"), "AccountName", d.get("AccountName")));
            }
            return Xml.list("Recharge", list);
        });
        b.page("paymentreq.aspx", WalletPages::paymentRequest);
        b.page("paymentreqlist2.aspx", WalletPages::requestList);
        b.page("updatepayrequest.aspx", WalletPages::decide);
        b.page("updatepayment.aspx", WalletPages::upiOrder);
        b.page("getupi.aspx", r -> {
            r.user();
            return Xml.list("Recharge", r.store.table("upi"));
        });
        b.page("updateupi.aspx", WalletPages::upiResult);
        b.page("getkyc.aspx", r -> kyc(b, r));
        b.page("addkyc.aspx", WalletPages::addKyc);
    }

    /** AddBank: a new name in the bank master. */
    static String addBank(Request r) {
        admin(r.user());
        String name = r.need("Bank", "bank name");
        if (r.store.find("bank", "Bank", name) != null) return Xml.fail(name + " is already in the bank list");
        r.store.insert("bank", "Bank", name);
        return Xml.ok(name + " added to the bank list");
    }

    /** AddBankDetails: a company bank account at a bank of the master. */
    static String addBankDetails(Request r) {
        admin(r.user());
        Row bank = r.store.find("bank", "Id", r.get("bankid"));
        if (bank == null) throw new Request.Refused("Please select bank");
        r.store.insert("bankdetail", "bankid", bank.get("Id"), "AccountType", r.need("AccountType", "account type"),
                "AccountNo", r.need("AccountNo", "account no"), "IFSCode", r.need("IFSCode", "IFSC").toUpperCase(),
                "Branch", r.need("Branch", "branch"), "AccountName", r.need("AccountName", "account name"));
        return Xml.ok("Bank details added successfully");
    }

    /** BankDetalisList: the company bank accounts whose bank, account, IFSC, name, branch or type holds the search text ("null": all). */
    static String bankDetailsList(Request r) {
        r.user();
        String text = r.get("searchtext").equals("null") ? "" : r.get("searchtext").toLowerCase();
        List<Row> list = new ArrayList<>();
        for (Row d : r.store.table("bankdetail")) {
            Row row = new Row().with("Bank", bank(r, d), "Id", d.get("Id"), "Branch", d.get("Branch"), "AccountNo", d.get("AccountNo"),
                    "IFSCode", d.get("IFSCode"), "AccountName", d.get("AccountName"), "AccountType", d.get("AccountType"));
            if (row.values().stream().anyMatch(v -> v.toLowerCase().contains(text))) list.add(row);
        }
        return Xml.list("Recharge", list);
    }

    /** Paymentreq: the user paid into a company account and asks the upline to credit that amount to a wallet. */
    static String paymentRequest(Request r) {
        User u = r.user();
        User upline = r.store.user(u.get("parent"));
        if (upline == null) throw new Request.Refused("You have no upline to send a payment request to");
        Row account = r.store.find("bankdetail", "Id", r.get("bankid"));
        if (account == null) throw new Request.Refused("Please select bank");
        String mode = r.need("mode", "payment mode");
        BigDecimal amount = r.amount("amount");
        String tranNo = r.need("TranNo", "transaction number");
        Row q = r.store.insert("payreq", "user", u.name(), "upline", upline.name(), "bankid", account.get("Id"), "Bank", bank(r, account),
                "Accountno", account.get("AccountNo"), "PaymentMode", mode, "Amount", Store.money(amount), "TranNo", tranNo,
                "Balancetype", wallet(r), "Date", LocalDateTime.now().format(DATE), "Status", "Pending");
        return Xml.ok("Payment request of Rs " + Store.money(amount) + " sent to " + upline.name() + " for approval. Request Id " + q.get("Id"), "Id", q.get("Id"));
    }

    /** UserPaymentRequest: the pending requests of the user's direct downline. */
    static String requestList(Request r) {
        User u = r.user();
        List<Row> list = new ArrayList<>();
        for (Row q : r.store.rows("payreq", q -> q.is("upline", u.name()) && q.is("Status", "Pending"))) {
            list.add(new Row().with("Id", q.get("Id"), "User", q.get("user"), "Bank", q.get("Bank"), "Accountno", q.get("Accountno"),
                    "PaymentMode", q.get("PaymentMode"), "Amount", q.get("Amount"), "TranNo", q.get("TranNo"),
                    "Balancetype", q.get("Balancetype"), "Date", q.get("Date")));
        }
        return Xml.list("Recharge", list);
    }

    /** Accepted: the upline's wallet pays the requester's (Dr and Cr lines); Rejected: only the request changes. */
    static String decide(Request r) {
        User u = r.user();
        Row q = r.store.find("payreq", "Id", r.get("payid"));
        if (q == null || !q.is("upline", u.name()) || !q.is("Status", "Pending")) throw new Request.Refused("Payment request not found");
        String status = r.get("status");
        if (!status.equals("Accepted") && !status.equals("Rejected")) throw new Request.Refused("Invalid status");
        if (status.equals("Accepted")) {
            BigDecimal amount = new BigDecimal(q.get("Amount"));
            if (u.balance(q.get("Balancetype")).compareTo(amount) < 0) throw new Request.Refused("Insufficient balance");
            post(r, q, u.name(), "Dr", q.get("user"));
            post(r, q, q.get("user"), "Cr", u.name());
        }
        q.with("Status", status, "Remarks", r.get("Remarks"));
        return Xml.ok("Payment request of " + q.get("user") + " for Rs " + q.get("Amount") + " " + status.toLowerCase());
    }

    private static void post(Request r, Row q, String user, String drcr, String other) {
        Txn t = new Txn();
        t.user = user;
        t.category = "Payment Request";
        t.amount = new BigDecimal(q.get("Amount"));
        t.cost = t.amount;
        t.wallet = q.get("Balancetype");
        t.drcr = drcr;
        t.other = other;
        t.remark = r.get("Remarks");
        t.extra.with("payid", q.get("Id"), "Bank", q.get("Bank"), "PaymentMode", q.get("PaymentMode"), "TranNo", q.get("TranNo"));
        r.store.post(t);
    }

    /** Addmoney's first call: a UPI top-up order. Its key (a private key under the app's hidden cipher) is not read here. */
    static String upiOrder(Request r) {
        User u = postUser(r);
        BigDecimal amount = r.amount("amount");
        Row o = r.store.insert("upiorder", "user", u.name(), "Amount", Store.money(amount), "Balancetype", wallet(r),
                "mode", r.get("mode"), "Date", LocalDateTime.now().format(DATE), "Status", "Pending");
        return Xml.ok("Payment request created", "Id", o.get("Id"));
    }

    /** Addmoney's UPI result. The UPI gateway is billing: no payment ever arrives, the user's open orders stay unpaid. */
    static String upiResult(Request r) {
        User u = postUser(r);
        for (Row o : r.store.rows("upiorder", o -> o.is("user", u.name()) && o.is("Status", "Pending"))) o.put("Status", "Unpaid");
        return Xml.fail("Payment not received: your UPI payment is unpaid and your balance is unchanged",
                "balance", Store.money(u.balance("Main")), "balance2", Store.money(u.balance("DMR")));
    }

    /** MyKYC: the user's KYC record (Accepted, Pending or Rejected with a reason) with its images' URLs, or Failure when none was sent. */
    static String kyc(Backend b, Request r) {
        User u = r.user();
        Row k = r.store.find("kyc", "user", u.name());
        if (k == null) return Xml.fail("KYC documents not submitted");
        return Xml.ok("", "KycStatus", k.get("Status"), "Reason", k.get("Reason"), "AadhaarNo", k.get("AadhaarNo"), "PanNo", k.get("PanNo"),
                "PancardImage", b.url() + k.get("PancardImage"), "AadhaarImage1", b.url() + k.get("AadhaarImage1"),
                "AadhaarImage2", b.url() + k.get("AadhaarImage2"), "ProfilePhoto", b.url() + k.get("ProfilePhoto"));
    }

    /** MyKYC's submit: numbers and four JPEG images; the record waits as Pending. The images are kept as files under kyc/<user>/. */
    static String addKyc(Request r) {
        User u = postUser(r);
        String aadhaar = r.need("AadhaarNo", "Aadhaar number");
        String pan = r.need("PanNo", "PAN number").toUpperCase();
        if (!aadhaar.matches("\\d{12}")) throw new Request.Refused("Invalid Aadhaar number");
        if (!pan.matches("[A-Z]{5}\\d{4}[A-Z]")) throw new Request.Refused("Invalid PAN number");
        Row k = r.store.find("kyc", "user", u.name());
        if (k == null) k = r.store.insert("kyc", "user", u.name());
        k.with("AadhaarNo", aadhaar, "PanNo", pan, "Status", "Pending", "Reason", "");
        for (int i = 0; i < KYC_IMAGES.length; i += 2) {
            byte[] jpeg = Base64.getMimeDecoder().decode(r.need(KYC_IMAGES[i], "all four images"));
            if (jpeg.length < 2 || jpeg[0] != (byte) 0xFF || jpeg[1] != (byte) 0xD8) throw new Request.Refused("Images must be JPEG");
            String path = "kyc/" + u.name() + "/" + KYC_IMAGES[i] + ".jpg";
            r.store.files.put(path, jpeg);
            k.put(KYC_IMAGES[i + 1], path);
        }
        return Xml.ok("Your KYC documents have been submitted. Status: Pending");
    }

    static String bank(Request r, Row detail) {
        Row bank = r.store.find("bank", "Id", detail.get("bankid"));
        return bank == null ? "" : bank.get("Bank");
    }

    static String wallet(Request r) {
        String w = r.get("balancetype");
        if (!w.equals("Main") && !w.equals("DMR")) throw new Request.Refused("Please select balance type");
        return w;
    }

    static void admin(User u) {
        if (!u.is("usertype", "Administrator")) throw new Request.Refused("Only the administrator can manage the company banks");
    }

    /** The POST pages' callers (MyKYC, Addmoney) URL-encode UserName and Password themselves before the form encoding. */
    static User postUser(Request r) {
        for (String f : new String[]{"UserName", "Password"}) r.params().put(f, URLDecoder.decode(r.get(f), StandardCharsets.UTF_8));
        return r.user();
    }
}

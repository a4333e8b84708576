/*
 * A record of eleven string fields with no validation or defaults, so any field never set reads as
 * null. Amount, balance and date keep the exact text they were given, and any parsing or
 * formatting falls to the code that reads them. The fields are independent; none is derived from
 * another.
 */
package com.mobile.androidapprecharge;

/** One money transfer of the transfers list (Dmrlist). */
public class GridItem9 {
    private String ifsc;
    private String id;
    private String name;
    /**
     * ttype is stored and returned as given; this class attaches no set of allowed values to it.
     */
    private String ttype;
    private String account;
    private String bank;
    private String status;
    /**
     * The date is held as text in whatever format it was set, so ordering by it compares
     * characters, not times.
     */
    private String date;
    private String transId;
    /**
     * amount and balance are separate strings, and nothing here computes one from the other.
     */
    private String amount;
    private String balance;

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTtype() {
        return ttype;
    }

    public void setTtype(String ttype) {
        this.ttype = ttype;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}

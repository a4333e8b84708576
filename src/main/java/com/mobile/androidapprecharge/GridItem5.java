/*
 * A record of twelve string fields with no validation or defaults, so any field never set reads as
 * null. Values keep their exact text, and balance is never parsed here. The fields are
 * independent: for example, creditid, id and tranNo are separate slots, and setting one leaves the
 * others unchanged.
 */
package com.mobile.androidapprecharge;

public class GridItem5 {
    /**
     * The balance is kept as text exactly as given, for example "1050.00", so a caller that
     * compares or adds balances must parse it first.
     */
    private String balance;
    private String creditid;
    private String dmr;
    private String id;
    private String name;
    private String number;
    /**
     * paymentMode and tranNo are stored as given, and nothing checks that a transaction number
     * accompanies a payment mode.
     */
    private String paymentMode;
    private String tranNo;
    private String username;
    private String deliveryCharge;
    private String image;
    /**
     * mrpGrams is read and written only through getMRPGrams and setMRPGrams, whose spelling
     * differs from the field name.
     */
    private String mrpGrams;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCreditid() {
        return creditid;
    }

    public void setCreditid(String creditid) {
        this.creditid = creditid;
    }

    public String getDmr() {
        return dmr;
    }

    public void setDmr(String dmr) {
        this.dmr = dmr;
    }

    public String getId() {
        return id;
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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getTranNo() {
        return tranNo;
    }

    public void setTranNo(String tranNo) {
        this.tranNo = tranNo;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDeliveryCharge(String deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMRPGrams(String mrpGrams) {
        this.mrpGrams = mrpGrams;
    }

    public String getImage() {
        return image;
    }

    public String getMRPGrams() {
        return mrpGrams;
    }
}

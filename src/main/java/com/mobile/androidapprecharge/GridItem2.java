/*
 * A record of eighteen string fields with no constructor logic, validation or defaults, so any
 * field never set reads as null. It carries amount, cost, commission and balance figures, operator
 * and service details, a dispute flag, and three complaint fields. Every value keeps the exact
 * text it was given, and the caller parses or formats it.
 */
package com.mobile.androidapprecharge;

public class GridItem2 {
    /**
     * amount, cost, commamt and balance are separate strings; nothing in this class derives one
     * from another or checks that they add up.
     */
    private String amount;
    private String balance;
    private String commamt;
    private String cost;
    /**
     * dispute is free text like the rest, not a boolean, so a reader must compare it against
     * whatever string was stored.
     */
    private String dispute;
    private String image;
    private String name;
    private String number;
    private String operatorid;
    private String opname;
    /**
     * The date stays as the text that was set, so ordering items by it compares strings, not
     * times.
     */
    private String rechargedate;
    private String rechargeid;
    private String servicetype;
    private String status;
    private String complainMsg;
    private String complainReply;
    private String complainStatus;
    /**
     * user is independent of name and number; setting one does not fill the others.
     */
    private String user;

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

    public String getCommamt() {
        return commamt;
    }

    public void setCommamt(String commamt) {
        this.commamt = commamt;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getDispute() {
        return dispute;
    }

    public void setDispute(String dispute) {
        this.dispute = dispute;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getOperatorid() {
        return operatorid;
    }

    public void setOperatorid(String operatorid) {
        this.operatorid = operatorid;
    }

    public String getOpname() {
        return opname;
    }

    public void setOpname(String opname) {
        this.opname = opname;
    }

    public String getRechargedate() {
        return rechargedate;
    }

    public void setRechargedate(String rechargedate) {
        this.rechargedate = rechargedate;
    }

    public String getRechargeid() {
        return rechargeid;
    }

    public void setRechargeid(String rechargeid) {
        this.rechargeid = rechargeid;
    }

    public String getServicetype() {
        return servicetype;
    }

    public void setServicetype(String servicetype) {
        this.servicetype = servicetype;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setComplainMsg(String complainMsg) {
        this.complainMsg = complainMsg;
    }

    public void setComplainReply(String complainReply) {
        this.complainReply = complainReply;
    }

    public void setComplainStatus(String complainStatus) {
        this.complainStatus = complainStatus;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}

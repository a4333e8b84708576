/*
 * Five string fields set and read back unchanged, with no validation or defaults, so any field
 * never set reads as null. The account number stays text, so leading zeros are kept.
 */
package com.mobile.androidapprecharge;

/** One beneficiary of the money-transfer sender. */
public class GridItem8 {
    /**
     * id is independent of name, bank, ifsc and account; setting one fills none of the others.
     */
    private String id;
    private String name;
    private String bank;
    private String ifsc;
    private String account;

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

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}

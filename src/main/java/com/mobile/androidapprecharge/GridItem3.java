/*
 * Five string fields, each set and read back unchanged, with no validation or defaults, so any
 * field never set reads as null. The IFSC value is exposed through getIFSCode and setIFSCode,
 * whose spelling differs from the iFSCode field; the account number stays text, so leading zeros
 * survive.
 */
package com.mobile.androidapprecharge;

/** A company bank account (getbanks.aspx), as EditBankPrime lists it. */
public class GridItem3 {
    private String bank;
    private String accountNo;
    private String iFSCode;
    private String branch;
    private String accountName;

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getIFSCode() {
        return iFSCode;
    }

    public void setIFSCode(String iFSCode) {
        this.iFSCode = iFSCode;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}

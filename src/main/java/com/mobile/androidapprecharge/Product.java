package com.mobile.androidapprecharge;

/** One row of a pick list: its id, the name shown and the code it stands for. */
public class Product {
    String Id;
    String Bank;
    String IFSCode;

    public Product(String Id, String Bank, String IFSCode) {
        this.Id = Id;
        this.Bank = Bank;
        this.IFSCode = IFSCode;
    }
}

package com.mobile.androidapprecharge;

/** The reports grid's "Retailer List": MDList's downline list for retailers. */
public class RetailerList extends MDList {
    {
        page = "retlistnew.aspx";
        title = "Retailer List";
    }
}

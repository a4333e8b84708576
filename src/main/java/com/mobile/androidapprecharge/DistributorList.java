package com.mobile.androidapprecharge;

/** The reports grid's "Distributor List": MDList's downline list for distributors. */
public class DistributorList extends MDList {
    {
        page = "distlistnew.aspx";
        title = "Distributor List";
    }
}

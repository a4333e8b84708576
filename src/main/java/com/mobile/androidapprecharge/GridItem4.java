package com.mobile.androidapprecharge;

/** One offer row (amount and offer text) of DataAdapter2. */
public class GridItem4 {
    private String amount;
    private String offer;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }
}

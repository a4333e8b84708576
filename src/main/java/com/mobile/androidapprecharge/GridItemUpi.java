/*
 * Holds one payment entry as strings filled through setters; name, app and upiid can be read back,
 * while image and id have setters only.
 */
package com.mobile.androidapprecharge;

/** A UPI app or VPA to pay through (getupi.aspx), as Addmoney offers them. */
public class GridItemUpi {
    private String name;
    private String image;
    private String id;
    private String app;
    private String upiid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getUpiid() {
        return upiid;
    }

    public void setUpiid(String upiid) {
        this.upiid = upiid;
    }
}

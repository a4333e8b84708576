/*
 * Holds one tile's values as plain strings, each filled by its own setter and read back through a
 * getter, with no parsing or checks in between, so every price, discount and index stays text
 * until a caller converts it.
 */
package com.mobile.androidapprecharge;

/** One tile of a Digital Mall strip: a sub-category (title, image, tab index) or a product (price, discount, group). */
public class GridItemInner {
    private String subcategoryid;
    private String title;
    private String image;
    /**
     * Stored as text, not as a number, so a caller that picks a tab from it must parse it first; a
     * null or non-numeric value is not caught here.
     */
    private String index;
    /**
     * The discount value and its type sit in two separate strings; nothing in this class ties them
     * together or checks that one is set when the other is.
     */
    private String dicount;
    private String dicountType;
    /**
     * Both the upper price and the selling price are free text, so any comparison or arithmetic on
     * them needs parsing by the caller.
     */
    private String maxprice;
    private String price;
    private String comm;
    private String groupNo;

    public String getSubcategoryid() {
        return subcategoryid;
    }

    public void setSubcategoryid(String subcategoryid) {
        this.subcategoryid = subcategoryid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getDicount() {
        return dicount;
    }

    public void setDicount(String dicount) {
        this.dicount = dicount;
    }

    public String getDicountType() {
        return dicountType;
    }

    public void setDicountType(String dicountType) {
        this.dicountType = dicountType;
    }

    public String getMaxprice() {
        return maxprice;
    }

    public void setMaxprice(String maxprice) {
        this.maxprice = maxprice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setComm(String comm) {
        this.comm = comm;
    }

    public String getGroupNo() {
        return groupNo;
    }

    public void setGroupNo(String groupNo) {
        this.groupNo = groupNo;
    }
}

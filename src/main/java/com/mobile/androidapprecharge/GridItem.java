/*
 * A mutable record of string fields, each set and read back unchanged through its own accessor.
 * There are no constructors beyond the default, no validation and no defaults, so any field never
 * set reads as null. It groups five numbered API name and id pairs, price and discount figures,
 * operator and user details, and a nested list of GridItemInner entries. Whoever fills the record
 * picks the fields that apply; nothing here requires any particular combination.
 */
package com.mobile.androidapprecharge;

public class GridItem {
    /**
     * The five slots are independent pairs: setting api1 does not touch api1Id or any other slot.
     * Each slot's name and id are read only through its own getAPIn and getAPInId accessors.
     */
    private String api1;
    private String api1Id;
    private String api2;
    private String api2Id;
    private String api3;
    private String api3Id;
    private String api4;
    private String api4Id;
    private String api5;
    private String api5Id;
    /**
     * Every amount-like value, including amount, discount, mrp, price and profit, is held as text
     * exactly as set. For example, "12.50" keeps its trailing zero, and any arithmetic or
     * comparison needs the caller to parse the string first.
     */
    private String amount;
    private String chargeType;
    /**
     * desc and description are two separate fields with separate accessors. Setting one leaves the
     * other unchanged, so a reader must use whichever one the filler set.
     */
    private String desc;
    private String description;
    private String discount;
    private String discountType;
    private String groupNo;
    private String id;
    private String image;
    /**
     * mrp and mrpMax are stored apart, and nothing checks that one is below the other. Both are
     * plain strings, so "100" and "99" would compare as text unless they are parsed.
     */
    private String mrp;
    private String mrpMax;
    private String name;
    private String number;
    /**
     * opcode, operatorCode and operatorName are three unrelated slots; none is derived from the
     * others.
     */
    private String opcode;
    private String operatorCode;
    private String operatorName;
    private String packageId;
    private String price;
    private String profit;
    private String service;
    private String title;
    private String userType;
    private String username;
    private String value;
    private String operatorId;
    private String stock;
    /**
     * The nested list is held by reference, not copied.
     */
    private java.util.ArrayList<GridItemInner> gridItemInners;

    public String getAPI1() {
        return api1;
    }

    public void setAPI1(String api1) {
        this.api1 = api1;
    }

    public String getAPI1Id() {
        return api1Id;
    }

    public void setAPI1Id(String api1Id) {
        this.api1Id = api1Id;
    }

    public String getAPI2() {
        return api2;
    }

    public void setAPI2(String api2) {
        this.api2 = api2;
    }

    public String getAPI2Id() {
        return api2Id;
    }

    public void setAPI2Id(String api2Id) {
        this.api2Id = api2Id;
    }

    public String getAPI3() {
        return api3;
    }

    public void setAPI3(String api3) {
        this.api3 = api3;
    }

    public String getAPI3Id() {
        return api3Id;
    }

    public void setAPI3Id(String api3Id) {
        this.api3Id = api3Id;
    }

    public String getAPI4() {
        return api4;
    }

    public void setAPI4(String api4) {
        this.api4 = api4;
    }

    public String getAPI4Id() {
        return api4Id;
    }

    public void setAPI4Id(String api4Id) {
        this.api4Id = api4Id;
    }

    public String getAPI5() {
        return api5;
    }

    public void setAPI5(String api5) {
        this.api5 = api5;
    }

    public String getAPI5Id() {
        return api5Id;
    }

    public void setAPI5Id(String api5Id) {
        this.api5Id = api5Id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getChargeType() {
        return chargeType;
    }

    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getGroupNo() {
        return groupNo;
    }

    public void setGroupNo(String groupNo) {
        this.groupNo = groupNo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMRP() {
        return mrp;
    }

    public void setMRP(String mrp) {
        this.mrp = mrp;
    }

    public String getMRPMax() {
        return mrpMax;
    }

    public void setMRPMax(String mrpMax) {
        this.mrpMax = mrpMax;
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

    public String getOpcode() {
        return opcode;
    }

    public void setOpcode(String opcode) {
        this.opcode = opcode;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    /**
     * Returns the same list object that was set, so additions through either reference are visible
     * through both. The result is null until setGridItemInners is called.
     */
    public java.util.ArrayList<GridItemInner> getGridItemInners() {
        return gridItemInners;
    }

    /**
     * Stores the caller's list as is; passing null clears it.
     */
    public void setGridItemInners(java.util.ArrayList<GridItemInner> gridItemInners) {
        this.gridItemInners = gridItemInners;
    }
}

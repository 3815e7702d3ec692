/*
 * A data holder for one stock entry: how many are owned, how many one purchase adds, the price per
 * purchase, and the name of the item used to pay. It defaults to one unit per purchase, paid with
 * "coin".
 */
package com.drarotra.dinorun;

public class Item {

    private int id;
    private String name;
    private String bitmapName;
    private String purchaseWith = "coin";

    private int unitCnt = 1;
    private int cnt;

    private float unitPrice;

    Item() {

    }

    public void setID(int val) {
        id = val;
    }

    public int getID() {
        return id;
    }

    public void setName(String val) {
        name = val;
    }

    public String getName() {
        return name;
    }

    public void setUnitCnt(int val) {
        unitCnt = val;
    }

    public int getUnitCnt() {
        return unitCnt;
    }

    public void setCnt(int val) {
        cnt = val;
    }

    public int getCnt() {
        return cnt;
    }

    /**
     * Multiplies the unit price by the given count, not the stored count; for example 3 at 300
     * gives 900.
     */
    public float getPrice(int cnt) {
        return unitPrice*cnt;
    }

    public void setUnitPrice(float val) {
        unitPrice = val;
    }

    public float getUnitPrice() {
        return unitPrice;
    }

    public void setBitmapName(String val) {
        bitmapName = val;
    }

    public String getBitmapName() {
        return bitmapName;
    }

    public void setPurchaseWith(String val) {
        purchaseWith = val;
    }

    public String getPurchaseWith() {
        return purchaseWith;
    }
}

/*
 * Holds one purchasable ride's name, price, sprite name and frame count, an ownership flag kept
 * both as a boolean and as the int stored in the database, and score and energy multipliers that
 * default to 1.
 */
package com.drarotra.dinorun;

public class Ride {
    private int id;
    private boolean active = false;
    private int isActive;
    private float scoreMultiplier = 1;
    private float energyMultiplier = 1;
    private String bitmapName;
    private int animationFrameCnt = 1;
    private float price;

    String name;

    Ride(String name, int active, String bitmapName, int animationFrameCnt, float price) {
        this.name = name;
        this.isActive = active;
        // Any positive int counts as owned; 0 or less leaves active false.
        if (this.isActive > 0) {
            this.active = true;
        }

        this.bitmapName = bitmapName;
        this.animationFrameCnt = animationFrameCnt;
        this.price = price;
    }

    public void setID(int id) { this.id = id; }
    public int getID() { return id; }

    public boolean isActive() {
        return active;
    }

    /**
     * Setting false clears active but leaves isActive as it was, so getActive still returns the
     * earlier value.
     */
    public void setActive(boolean val) {
        this.active = val;
        if (val) {
            this.isActive = 1;
        }
    }

    public int getActive() { return isActive; }

    public float getScoreMultiplier() {
        return scoreMultiplier;
    }

    public void setScoreMultiplier(float val) {
        scoreMultiplier = val;
    }


    public float getEnergyMultiplier() {
        return energyMultiplier;
    }

    public void setEnergyMultiplier(float val) {
        energyMultiplier = val;
    }

    // return _inactive version of bitmap if it's not bought
    public String getBitmapName() {
        return active ? bitmapName : (bitmapName + "_inactive");
    }

    public int getAnimationFrameCnt() {
        return animationFrameCnt;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getPrice() {
        return price;
    }
}

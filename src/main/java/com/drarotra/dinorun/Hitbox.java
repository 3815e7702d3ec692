package com.drarotra.dinorun;

/**
 * A rectangle in world units. GameManager and Player set the edges directly, GameObject through
 * the setters.
 */
public class Hitbox {
    public float top;
    public float left;
    public float bottom;
    public float right;

    public void setTop(float top) { this.top = top; }
    public void setLeft(float left) { this.left = left; }
    public void setBottom(float bottom) { this.bottom = bottom; }
    public void setRight(float right) { this.right = right; }

    public float getTop() { return top; }

    public float getHeight() { return bottom - top; }

    /**
     * True when the two rectangles overlap; rectangles that only share an edge do not.
     */
    public boolean intersects(Hitbox other) {
        return left < other.right && other.left < right && top < other.bottom && other.top < bottom;
    }
}

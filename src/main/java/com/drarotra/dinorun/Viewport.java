package com.drarotra.dinorun;

import android.graphics.Rect;

// Viewport class
// Contains screen dimentions and scale for games objects
public class Viewport {

    //Screen resolution
    private int screenResX;
    private int screenResY;

    //grid to help placing objects within the Viewport.
    private int gridY;
    private int gridX;

    //Center point of the screen
    private int screenCenterX;
    private int screenCenterY;

    //How many pixels make up one game grid unit
    private int pixelsPerUnitX;
    private int pixelsPerUnitY;

    //how many grid units on the screen to show
    private int unitsToShowY;
    private int unitsToShowX;

    //Current number for game object currently clipped and is not being drawn.
    private int numClipped;

    //Local variable to hold a game object converted to a screen rectangle.
    private Rect convertedRect;

    //Center point of the viewport in game units
    private VectorPoint currentViewportCenter;

    //Create the viewport which must have the Screen resoulution passed as parameter

    Viewport(int x, int y) {
        screenResX = x;
        screenResY = y;
        screenCenterX = screenResX / 2;
        screenCenterY = screenResY / 2;

        gridX = 32;
        gridY = 18;

        // Integer division drops leftover pixels: 1920x1080 gives 60 per unit both ways, while a
        // 1000-pixel width gives 31 and leaves 8 unused.
        pixelsPerUnitX = screenResX / gridX;
        pixelsPerUnitY = screenResY / gridY;

        //Do not calc any clipping outside the view port
        //add one grid padding to remove objects going out of bound.

        unitsToShowX = gridX + 2;
        unitsToShowY = gridY + 2;

        convertedRect = new Rect();

        //initialize the viewport to the middle of the screen.
        currentViewportCenter = new VectorPoint();
        // Centering on 16, 9 puts grid origin at the screen's top-left when the width divides
        // evenly: 960 - 16*60 = 0.
        setViewportCenter(gridX / 2, gridY / 2);
    }

    public int getGridX() {
        return this.gridX;
    }

    public int getGridY() {
        return this.gridY;
    }

    void setViewportCenter(float x, float y) {
        currentViewportCenter.x = x;
        currentViewportCenter.y = y;
    }

    public float getViewportCenterY() {
        return currentViewportCenter.y;
    }

    public float getViewportCenterX() {
        return currentViewportCenter.x;
    }

    public int getCenterY() {
        return screenCenterY;
    }

    public int getCenterX() {
        return screenCenterX;
    }

    public int getScreenWidth() {
        return screenResX;
    }

    public int getScreenWidthUnit(){
        return gridX;
    }

    public int getScreenHeight() {
        return screenResY;
    }

    public int getScreenHeightUnit(){
        return gridY;
    }

    public int getPixelsPerUnitX() {
        return pixelsPerUnitX;
    }

    public int getPixelsPerUnitY() {
        return pixelsPerUnitY;
    }

    //Convert game world coordinates to screen rectangle coordinates
    public Rect toScreenRect(float objX, float objY, float objWidth, float objHeight) {

        // A point right of the center moves right on screen: objX 20 with center 16 and 60 pixels
        // per unit gives left 1200.
        int left = (int) (screenCenterX - (currentViewportCenter.x - objX) * pixelsPerUnitX);
        int top = (int) (screenCenterY - (currentViewportCenter.y - objY) * pixelsPerUnitY);

        int right = (int) (left + (pixelsPerUnitX * objWidth));
        int bottom = (int) (top + (pixelsPerUnitY * objHeight));

        // The same Rect is returned on every call and overwritten by the next, so copy it before
        // converting another object.
        convertedRect.set(left, top, right, bottom);

        return convertedRect;
    }

    //Clipping object is outside the screen
    //returns true if clipping required
    public boolean clipObjects(float objX, float objY, float objWidth, float objHeight) {

        boolean clipped = true;

        // unitsToShowX / 2 is 17 and unitsToShowY / 2 is 10, one unit past each screen edge; an
        // object's full width and height count on both sides of its position.
        if (objX - objWidth < currentViewportCenter.x + unitsToShowX / 2) {

            if (objX + objWidth > currentViewportCenter.x - unitsToShowX / 2) {

                if (objY - objHeight < currentViewportCenter.y + unitsToShowY / 2) {

                    if (objY + objHeight > currentViewportCenter.y - unitsToShowY / 2) {

                        clipped = false;
                    }
                }
            }
        }

        if (clipped) {
            // The count builds up across calls until resetNumClipped().
            numClipped++;
        }

        return clipped;
    }

    //Number of game object clipped
    public int getNumClipped() {
        return numClipped;
    }

    //Reset the clipped object counter
    public void resetNumClipped() {
        numClipped = 0;
    }

}

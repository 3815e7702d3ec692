package com.drarotra.dinorun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

//Background that scroll
//takes a lot of resources of its large rectangle of bitmap
public class Background {
    /**
     * xClip is xClipF rounded to whole pixels, kept within 0 to width.
     */
    int xClip, pixelsPerUnit, width, height;
    float xClipF, y, endY, speed;
    boolean bFirst;
    Bitmap bitmapA;
    Bitmap bitmapB;
    int z;

    //background class
    //height is in game coordinate
    Background(Context context,
               int pixelsPerUnit, int screenWidth, String bitmapName,
               int height, Float speed, int z){
        //get the bitmap
        //we take a while to load, do not create a new Background during game play
        int resID = context.getResources().getIdentifier(bitmapName, "mipmap", context.getPackageName());
        bitmapA = BitmapFactory.decodeResource(context.getResources(), resID);

        bFirst = false;
        xClipF = 0; //starts at left-corner
        y = 0;

        this.z = z; //set z

        //end Y coordinate
        //bottom screen coordinate
        endY = height;

        this.speed = speed; //set speed

        //scale the bitmap once so update does not need to
        bitmapA = Bitmap.createScaledBitmap(bitmapA, screenWidth, height *pixelsPerUnit, true);

        //set pixels per unit, width, and height
        this.pixelsPerUnit = pixelsPerUnit;
        width = bitmapA.getWidth();
        this.height = bitmapA.getHeight();

        // Both halves share one bitmap, so flipping bFirst swaps positions without changing the
        // image.
        bitmapB = bitmapA;
    }

    //update the background slide positioning
    //dividing by fps keeps the scroll speed the same at different frame rates
    public void update(int pixelsPerUnit, float fps, float xVel) {
        // Frames with fps at or below 0, or at 1000 and above, are skipped, which avoids dividing
        // by zero.
        if (fps > 0 && fps < 1000) {
            // With pixelsPerUnit 50, xVel 3 and fps 60, this moves 2.5 pixels left per frame.
            xClipF -= (pixelsPerUnit * xVel) / fps; //update the background slide position
            if (xClipF >= width) {
                if (xClipF == width) {
                    xClipF = 0;
                } else {
                    xClipF -= width;
                }
                //swap background
                bFirst = !bFirst;
            } else if (xClipF <= 0) {
                if (xClipF == 0) {
                    xClipF = width;
                } else {
                    xClipF += width;
                }
                bFirst = !bFirst;
            }
            xClip = Math.round(xClipF);
        }
    }
}//end of Background

/*
 * Builds a 2 by 2 unit food pickup of type 'f' with a random fruit picture and score, placed at
 * the given start point with a one-frame animation. Each update moves it by its horizontal speed
 * and resets the hitbox with the same values used at construction.
 */
package com.drarotra.dinorun;

import android.content.Context;

import java.util.Random;

public class Food extends GameObject {
    final int ANIMATION_FPS = 1;
    final int ANIMATION_FRAME_COUNT = 1;
    Hitbox rectHitbox;

    Food(Context context, float locationStartX, float locationStartY, int pixelsPerUnit, float speedX, String eventStyle) {

        setWidth(2);
        setHeight(2);

        setType('f');
        setMoves(false);
        setVelocityX(speedX);
        setAnimFps(ANIMATION_FPS);
        setAnimFrameCount(ANIMATION_FRAME_COUNT);
        initObj(eventStyle);
        setAnimated(context,pixelsPerUnit,true);

        setLocation(locationStartX,locationStartY,0);
        updateHitbox(0.1f,0.1f,0.9f,0.3f);
    }
    private void initObj(String eventStyle) {
        int score = 1;
        Random generator = new Random();
        // nextInt(3) yields 0, 1 or 2, so the result is apple, banana or grape, each worth 2.
        int whichBitmap = generator.nextInt(3);
        String bitmapName = "";
        switch (whichBitmap) {
            case 0: bitmapName = "food_apple"; score = 2; break;
            case 1: bitmapName = "food_banana"; score = 2; break;
            case 2: bitmapName = "food_grape"; score = 2; break;
            case 3: bitmapName = "food_chicken"; score = 5; break;
            case 4: bitmapName = "food_meat";score = 5; break;
            default: bitmapName = "food_apple"; score = 2; break;
        }
        setScore(score);
        setBitmapName(bitmapName);
    }
    /**
     * gravity is ignored; the hitbox is reapplied after move so it is set for the position reached
     * in this frame.
     */
    @Override
    public void update(int pixelsPerUnit, float fps, float gravity) {
        move(fps, pixelsPerUnit);
        updateHitbox(0.1f,0.1f,0.9f,0.3f);
    }
}

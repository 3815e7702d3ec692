/*
 * A 7 by 3 unit island of type 'i' that moves at the given horizontal speed. Its hitbox is
 * recomputed after every move so it follows the island, and GameView lets the player land on its
 * top.
 */
package com.drarotra.dinorun;

import android.content.Context;

public class Island extends GameObject {

    final int ANIMATION_FPS = 1;
    final int ANIMATION_FRAME_COUNT = 1;
    private int score;

    Hitbox rectHitbox;

    Island(Context context, float locationStartX, float locationStartY, int pixelsPerMeterX, float speedX) {

        setWidth(7);
        setHeight(3);
        setType('i');
        setMoves(false);

        setVelocityX(speedX);
        setAnimFps(ANIMATION_FPS);
        setAnimFrameCount(ANIMATION_FRAME_COUNT);
        setBitmapName("island");
        setAnimated(context, pixelsPerMeterX, true);
        setLocation(locationStartX, locationStartY, 0);

        updateHitbox(0.2f, 0.1f, 0.9f, 0.4f);
    }

    @Override
    public void update(int pixelsPerMeterX, float fps, float gravity) {
        move(fps, pixelsPerMeterX);

        updateHitbox(0.2f, 0.1f, 0.9f, 0.4f);
    }
}

/*
 * Builds a moving, animated enemy in one of two forms chosen by a type character: 'g' gives the
 * ground form, and any other value gives the sky form. The enemy's hitbox keeps the shape of that
 * form as the enemy moves, and its score is set to 30.
 */
package com.drarotra.dinorun;

import android.content.Context;
import android.util.Log;

public class Enemy extends GameObject {

    final int ANIMATION_FPS = 10;
    final int ANIMATION_FRAME_COUNT = 6;

    Hitbox rectHitbox;
    private int score;

    Enemy(Context context, float locationStartX, float locationStartY, int pixelsPerUnit, float speedX, Character type) {
        setType(type);
        // Sky defaults are 5 by 2.75 units, bitmap enemy_sky_1 and 10 fps; type 'g' switches to 6
        // by 4, enemy_ground_1 and 7 fps, and both forms use six frames.
        float w = 5, h = 2.75f;
        String bName = "enemy_sky_1";
        int ani_fps =ANIMATION_FPS;
        if (getType() == 'g') {
            w = 6;
            h = 4;
            bName = "enemy_ground_1";
            ani_fps =7;
        }
        Log.d("enemy pixel", String.valueOf(pixelsPerUnit));
        setWidth(w);
        setHeight(h);
        setMoves(true);
        setVelocityX(speedX);

        setAnimFps(ani_fps);
        setAnimFrameCount(ANIMATION_FRAME_COUNT);
        setBitmapName(bName);
        setAnimated(context, pixelsPerUnit, true);
        setLocation(locationStartX, locationStartY, 0);
        // Ground enemies use a trimmed hitbox
        if (getType() == 'g')
            updateHitbox(0, 0.3f, 0.9f, 0.3f); //left, top, right, bottom
        else
            setHitbox(); //default hitbox
        setScore(30);
    }

    @Override
    public void update(int pixelsPerUnit, float fps, float gravity) {
        // The hitbox is rebuilt right after each move, in the same way the constructor first built
        // it.
        move(fps, pixelsPerUnit);
        if (getType() == 'g')
            updateHitbox(0, 0.3f, 0.9f, 0.3f); //left, top, right, bottom
        else
            setHitbox(); //default hitbox
    }
}

package com.drarotra.dinorun;

import android.content.Context;
import android.graphics.Rect;

/**
 * Picks the frame of a one-row sprite sheet scaled as GameObject.loadBitmap scales it: each frame
 * is width by height units at pixelsPerUnit.
 */
public class Animation {
    private Rect sourceRect;
    private int frameCount;
    private int currentFrame;
    private long frameTicker;
    private int framePeriod;
    private int frameWidth;
    private int frameHeight;

    Animation(Context context, String bitmapName, float frameHeight, float frameWidth, int animFps, int frameCount, int pixelsPerUnit) {
        this.frameCount = frameCount;
        this.frameWidth = (int) (frameWidth * pixelsPerUnit);
        this.frameHeight = (int) (frameHeight * pixelsPerUnit);
        framePeriod = 1000 / animFps;
        currentFrame = 0;
        frameTicker = 0;
        sourceRect = new Rect(0, 0, this.frameWidth, this.frameHeight);
    }

    /**
     * Steps one frame every framePeriod ms while the object moves, wrapping at the frame count.
     */
    public Rect getCurrentFrame(long time, float xVelocity) {
        if (xVelocity != 0 && time > frameTicker + framePeriod) {
            frameTicker = time;
            currentFrame++;
            if (currentFrame >= frameCount) {
                currentFrame = 0;
            }
        }
        sourceRect.left = currentFrame * frameWidth;
        sourceRect.right = sourceRect.left + frameWidth;
        return sourceRect;
    }
}

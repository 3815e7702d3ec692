/*
 * Holds a bitmap name with a frame rate and frame count, describing one animation.
 */
package com.drarotra.dinorun;

public class AnimationData {
    public String bitmapName;
    public int fps;
    public int frameCnt;

    AnimationData(String name, int fps, int frameCnt){
        bitmapName = name;
        this.fps = fps;
        this.frameCnt = frameCnt;
    }
}

/*
 * Holds the shared state and behaviour of every moving thing in the game: the top-left position,
 * size in game units, velocity, a hitbox, animation, and flags for activity, visibility and hits.
 * Subclasses supply update. The base class offers move to advance the position by velocity each
 * frame, loadBitmap to scale an image resource into a frame strip, and two hitbox setters that
 * derive a collision box from position and size. setLocation must be called before move or either
 * hitbox method, since location starts null.
 */
package com.drarotra.dinorun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

public abstract class GameObject {
    private VectorPoint location;    // (x,y, z depth) of top left corner of game obj
    private float width;          // location is top left of obj, bottom left = location + height
    private float height;
    private boolean active = true;
    private boolean visible = true;
    private Animation anim = null;
    private String bitmapName;
    private char type;
    private boolean animated;
    private int animFps = 1;
    private float velocityX;
    private float velocityY;
    private Hitbox hitbox = new Hitbox();
    private boolean hitEnabled = true;
    private boolean moves;
    private int score;

    private boolean update = false;
    private int animationFrameCnt = 1;

    /**
     * Returns 1 when the flag actually changes and 0 otherwise, so a caller can count changes;
     * GameManager ignores the result.
     */
    public int setUpdate(Boolean value){
        if (update != value){
            update = value;
            return 1;
        }
        return 0;
    }

    public boolean getUpdate(){
        return update;
    }

    public void setAnimFps(int fps){
        animFps = fps;
    }

    public void setAnimFrameCount(int frameCount){
        animationFrameCnt = frameCount;
    }

    /**
     * Looks the name up as a mipmap resource and scales it to one frame width per frame, without
     * filtering. Example: width 1.5, 6 frames and 40 px per unit give a strip 360 px wide and
     * height·40 px tall. width and height must be set first, because a zero size makes
     * createScaledBitmap throw.
     */
    public Bitmap loadBitmap(Context context, String bitmapName, int pixelsPerUnit, int animationFrameCnt){
        // get resource id from resource name
        int resourceId = context.getResources().getIdentifier(bitmapName, "mipmap", context.getPackageName());

        // load bitmap from resource id
        Bitmap tempBm = BitmapFactory.decodeResource(context.getResources(), resourceId);
        int w = (int)(width * animationFrameCnt * pixelsPerUnit);
        int h = (int) (height * pixelsPerUnit);

        return Bitmap.createScaledBitmap(tempBm, w, h, false);
    }

    public VectorPoint getLocation(){
        return location;
    }

    public void setLocation(float x, float y, int depth){
        location = new VectorPoint();
        location.x = x;
        location.y = y;
        location.z = depth;
    }

    public void setActive(boolean active){
        this.active = active;
    }

    public void setHitEnabled(boolean enabled){
        hitEnabled = enabled;
    }

    public boolean getHitEnabled(){
        return hitEnabled;
    }

    public String getBitmapName(){
        return this.bitmapName;
    }

    public void setBitmapName(String bitmapName){
        this.bitmapName = bitmapName;
    }

    public float getWidth(){return width;}

    public void setWidth(float width){
        this.width = width;
    }

    public float getHeight(){return height;}

    public void setHeight(float height){
        this.height = height;
    }

    public boolean isActive(){
        return active;
    }

    public boolean isVisible(){
        return visible;
    }

    public void setVisible(boolean visible){
        this.visible = visible;
    }

    public char getType(){
        return type;
    }

    public void setType(char type){
        this.type = type;
    }

    public boolean isAnimated(){
        return animated;
    }

    /**
     * Builds the Animation from the current bitmapName, size, animFps and frame count, so these
     * must be set first. getRectToDraw needs this call beforehand, since anim starts null.
     */
    public void setAnimated(Context context, int pixelsPerUnit, boolean animated){
        this.animated = animated;

        anim = new Animation(context, bitmapName, this.height, this.width, animFps, animationFrameCnt, pixelsPerUnit);
    }

    public Rect getRectToDraw(long deltaTime){
        return anim.getCurrentFrame(deltaTime, velocityX);
    }

    /**
     * Keeps the middle 60 percent each way: an object 2 units wide at x 10 gets left 10.4 and
     * right 11.6.
     */
    public void setHitbox(){
        hitbox.setTop(location.y + height * 0.2f);
        hitbox.setLeft(location.x + width * 0.2f);
        hitbox.setBottom(location.y + height * 0.8f);
        hitbox.setRight(location.x + width * 0.8f);
    }

    /**
     * Each cut is a fraction of the size measured from the top-left corner, so setHitbox is the
     * same as updateHitbox(0.2f, 0.2f, 0.8f, 0.8f).
     */
    public void updateHitbox(float top_cut, float left_cut, float bottom_cut, float right_cut){
        hitbox.setTop(location.y + height * top_cut);
        hitbox.setLeft(location.x + width * left_cut);
        hitbox.setBottom(location.y + height * bottom_cut);
        hitbox.setRight(location.x + width * right_cut);
    }

    public Hitbox getHitbox(){
        return hitbox;
    }

    public float getVelocityX(){
        return velocityX;
    }

    public void setVelocityX(float velocityX){
        this.velocityX = velocityX;
    }

    public float getVelocityY(){
        return velocityY;
    }

    public void setVelocityY(float velocityY){
        this.velocityY = velocityY;
    }
    public boolean isMoves(){
        return moves;
    }
    public void setMoves(boolean moves){
        this.moves = moves;
    }

    public abstract void  update(int pixelsPerUnit, float fps, float gravity);

    /**
     * Velocity is in units per second and is divided by the frame rate: at -8 and 60 fps, x falls
     * by about 0.133 each frame. When fps is 0 or less, or 1000 or more, the position stays
     * unchanged, and type 'p' never moves sideways here.
     */
    void move(float fps, int pixelsPerUnit){
        if (velocityX != 0 && fps > 0 && fps < 1000 && type != 'p'){
            location.x = location.x + velocityX/fps;
        }
        if (velocityY != 0 && fps > 0 && fps < 1000){
            location.y = location.y + velocityY/fps;
        }
    }

    public void setScore(int score){
        this.score = score;
    }

    public int getScore(){
        return score;
    }
}

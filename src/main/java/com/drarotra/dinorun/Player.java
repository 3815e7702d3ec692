/*
 * Models the runner: it picks sprite sets for the chosen ride, runs a timed jump and a timed dying
 * state each frame, and keeps two sub-rectangles for collision tests. The constructor fills the
 * animation map, then calls reset, which needs context and pixelsPerUnit already stored because it
 * calls switchBitmap. Each update sets vertical velocity from the jump or dying state, moves, then
 * rebuilds the hitboxes from the new location. Score and energy multipliers come from the ride
 * held in the rides map, or 1 when there is none.
 */
package com.drarotra.dinorun;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.HashMap;

public class Player extends GameObject {
    /**
     * Start timestamps from System.currentTimeMillis(), set when a jump or dying begins and
     * compared against the max durations in update.
     */
    private long jumpTime;
    private long dyingTime;
    /**
     * Total jump length in ms; update rises for the first half and falls for the second, so 1000
     * gives 500 ms each way. setMaxJumpTimeUp changes it.
     */
    private long maxJumpTime = 1000;
    private long maxDyingTime = 1000;

    public boolean isJumping;
    public boolean isFalling;
    public boolean isDying;
    private boolean isDead = false;
    final int ANIMATION_FPS = 10;

    /**
     * Keyed by action name; the constructor stores exactly "running", "jumping" and "dying", the
     * only keys switchBitmap can look up.
     */
    private HashMap<String, AnimationData> bitmapList = new HashMap<String, AnimationData>();
    private HashMap<String, Ride> rides = new HashMap<String, Ride>();
    /**
     * Ride name; it is "no_ride" during construction so the switch can pick sprites, then set back
     * to null so hasRide reports false.
     */
    private String ride = null;
    private Context context;
    private int pixelsPerUnit;

    Hitbox hitboxRight;
    Hitbox hitboxFeet;

    Player(Context context, float locationStartX, float locationStartY, int pixelsPerUnit, float speedX, float gravity, RideManager rm, String ride) {
        this.context = context;
        this.pixelsPerUnit = pixelsPerUnit;

        setType('p');

        this.ride = ride;
        // Only a real ride goes into rides; getScoreMultiplier and getEnergyMultiplier read this
        // entry later.
        if (ride != null) {
            rides.put(this.ride, rm.getRide(this.ride));
        } else {
            this.ride = "no_ride";
        }

        int width = 6;
        String bitmapNameRunning = "", bitmapNameJumping = "", bitmapNameDying = "";
        // Ride sprites use 5 frames and width 6; the no-ride case below lowers both to 4.
        int ANIMATION_FRAME_COUNT = 5;
        switch (this.ride) {
            case "ride1":
                bitmapNameRunning = "char_1_running";
                bitmapNameJumping = "char_1_jumping";
                bitmapNameDying = "char_1_dying";
                break;

            case "ride2":
                bitmapNameRunning = "char_2_running";
                bitmapNameJumping = "char_2_jumping";
                bitmapNameDying = "char_2_dying";
                break;

            case "ride3":
                bitmapNameRunning = "char_3_running";
                bitmapNameJumping = "char_3_jumping";
                bitmapNameDying = "char_3_dying";
                break;

            case "no_ride":
                bitmapNameRunning = "char_0_running";
                bitmapNameJumping = "char_0_jumping";
                bitmapNameDying = "char_0_dying";
                ANIMATION_FRAME_COUNT = 4;
                width = 4;
                break;
        }

        bitmapList.put("running", new AnimationData(bitmapNameRunning, ANIMATION_FPS, ANIMATION_FRAME_COUNT));
        // Jumping is a single still frame.
        bitmapList.put("jumping", new AnimationData(bitmapNameJumping, 1, 1));
        bitmapList.put("dying", new AnimationData(bitmapNameDying, 3, ANIMATION_FRAME_COUNT));

        if (this.ride.equals("no_ride")) {
            this.ride = null;
        }

        setWidth(width);
        setHeight(4);
        setVelocityY(gravity);
        // reset selects the running sprite and sets horizontal speed; it comes after bitmapList is
        // filled because switchBitmap reads actions from there.
        reset(speedX);
        setLocation(locationStartX, locationStartY, 0);

        hitboxRight = new Hitbox();
        hitboxFeet = new Hitbox();
        // Hitboxes must exist before the first update, which calls updateHitbox again after every
        // move.
        updateHitbox();
    }


    @Override
    public void update(int pixelsPerUnit, float fps, float gravity) {
        if (isJumping) {
            long timeJumping = System.currentTimeMillis() - jumpTime;

            // With maxJumpTime 1000: at 300 ms velocity is -gravity (rising), at 700 ms it is
            // gravity (falling); at exactly 500 ms neither branch runs and the previous velocity
            // stays.
            if (timeJumping < maxJumpTime) {
                if (timeJumping < maxJumpTime / 2) {
                    setVelocityY(-gravity);
                } else if (timeJumping > maxJumpTime / 2) {
                    setVelocityY(gravity);
                }
            }
            else {
                // Jump over: back to the running sprite, and the next frame takes the else branch
                // and applies gravity.
                isJumping = false;
                switchBitmap("running");
            }
        }
        else if (isDying) {
            long timeDying = System.currentTimeMillis() - dyingTime;
            // Dying keeps moving until maxDyingTime passes, then stops horizontally and sets the
            // flag that isDead() returns.
            if (timeDying > maxDyingTime) {
                setVelocityX(0);
                isDead = true;
            }
        }
        else {
            setVelocityY(gravity);
        }

        move(fps, pixelsPerUnit);
        updateHitbox();
    }

    public void updateHitbox() {
        VectorPoint location = getLocation();

        float x = location.x;
        float y = location.y;

        // Feet box is a thin strip from 90% to 98% of the height across the full width; for a 6x4
        // sprite at (0,0) it spans y 3.6 to 3.92 and x 0 to 6.
        hitboxFeet.top = y + getHeight() * 0.9f;
        hitboxFeet.left = x;
        hitboxFeet.bottom = y + getHeight() * 0.98f;
        hitboxFeet.right = x + getWidth();

        // Front box covers x from 50% to 90% of the width and y from 10% down to the bottom edge;
        // y grows downward here, since the feet sit at y plus height.
        hitboxRight.top = y + getHeight() * 0.1f;
        hitboxRight.left = x + getWidth() * 0.5f;
        hitboxRight.bottom = y + getHeight();
        hitboxRight.right = x + getWidth() * 0.9f;
    }

    public boolean checkMagnetCollisions(Hitbox rectHitbox) {
        VectorPoint location = getLocation();

        Path p = new Path();
        // Circle of radius 20 centered on the location point itself, the sprite's top-left corner,
        // not on the sprite's middle.
        p.addCircle(location.x, location.y, 20, Path.Direction.CW);

        // Region represent it as Path
        Region r = new Region();

        RectF rectf = new RectF();
        p.computeBounds(rectf, true);

        // set as Region
        r.setPath(p, new Region((int)rectf.left, (int)rectf.top, (int)rectf.right, (int)rectf.bottom));

        // Only the center point of rectHitbox, cast to int, is tested, so a box that overlaps the
        // circle with its center outside gives false.
        boolean hit = r.contains((int)(rectHitbox.right-(rectHitbox.right-rectHitbox.left)*0.5), (int)(rectHitbox.bottom-(rectHitbox.bottom-rectHitbox.top)*0.5));

        return hit;
    }

    /**
     * Returns {x, y} derived from the offset between the player's center and the hitbox center.
     * Centers x 10 vs 6, y 8 vs 4, speedX 2: 4/2 = 2 steps, speed[1] = 4/2 = 2, speed[0] = 4,
     * result {4, 2}. Centers (5,5) vs (9,7), speedY 1: speed[1] = 2, speed[0] = -4/2 = -2,
     * speed[1] = -1, result {-2, -1}.
     */
    public float[] checkPosition(Hitbox rectHitbox, float speedX, float speedY) {
        VectorPoint location = getLocation();
        VectorPoint location_Hitbox = new VectorPoint();
        location_Hitbox.x = rectHitbox.right-(rectHitbox.right-rectHitbox.left)/2;
        location_Hitbox.y = rectHitbox.bottom-rectHitbox.getHeight()/2;
        float[] speed = new float[2];

        if (location.x + getWidth()*0.5 > location_Hitbox.x) {
            speed[0] = (float) (location.x + getWidth()*0.5 - location_Hitbox.x)/speedX;

            if (location.y + getHeight()*0.5 > location_Hitbox.y) {
                // speed[0] briefly holds a step count, used as the divisor here before being
                // replaced by the returned x value.
                speed[1] = (float)(location.y + getHeight()*0.5 - location_Hitbox.y)/speed[0];
                speed[0] = speedX*2;
            }
            else {
                speed[1] = -(float)(location_Hitbox.y - location.y - getHeight()*0.5)/speed[0];
                speed[0] = speedX*2;
            }
        }
        else {
            if (location.y + getHeight()*0.5 > location_Hitbox.y) {
                speed[1] = (float)(location.y + getHeight()*0.5 - location_Hitbox.y)/speedY;
                speed[0] = -(float)(location_Hitbox.x - location.x - getWidth()*0.5)/speed[1];
                speed[1] = speedY;
            }
            else {
                speed[1] = (float)(location_Hitbox.y - location.y - getHeight()*0.5)/speedY;
                speed[0] = -(float)(location_Hitbox.x - location.x - getWidth()*0.5)/speed[1];
                speed[1] = -speedY;
            }
        }

        return speed;
    }

    public void startJump() {
        if (!isJumping) {
            isJumping = true;
            jumpTime = System.currentTimeMillis();
            switchBitmap("jumping");
        }
    }

    /**
     * Snaps the player's bottom edge to top; it does not clear isJumping, so the jump timer keeps
     * running.
     */
    public void stopJump(float top) {
        VectorPoint location = getLocation();
        setLocation(location.x, top - getHeight(), location.z);
    }

    public void startDying() {
        if (!isDying) {
            isDying = true;
            dyingTime = System.currentTimeMillis();
            switchBitmap("dying");
        }
    }

    public boolean isDead() {
        return isDead;
    }

    public HashMap<String, AnimationData> getBitmapList() {
        return bitmapList;
    }

    /**
     * action must be one of the three bitmapList keys; get returns null for any other.
     */
    public void switchBitmap(String action) {
        AnimationData ad = bitmapList.get(action);
        setBitmapName(ad.bitmapName);
        setAnimFps(ad.fps);
        setAnimFrameCount(ad.frameCnt);
        setAnimated(context, pixelsPerUnit, true);
    }

    public void reset(float speed) {
        isDead = false;
        isDying = false;
        isJumping = false;
        isFalling = false;
        switchBitmap("running");
        setVelocityX(speed);
        setVisible(true);
    }

    public int checkCollisions(Hitbox rectHitbox) {
        int collided = 0;
        // Feet is tested second, so when both boxes hit the result is 2; 0 means no contact.
        if (hitboxRight.intersects(rectHitbox)) collided = 1;
        if (hitboxFeet.intersects(rectHitbox)) collided = 2;

        return collided;
    }

    public float getScoreMultiplier() {
        float multiplier = 1;

        if (hasRide()) {
            Ride myRide = rides.get(ride);
            multiplier = myRide.getScoreMultiplier();
        }

        return multiplier;
    }

    public float getEnergyMultiplier() {
        float multiplier = 1;

        if (hasRide()) {
            Ride myRide = rides.get(ride);
            multiplier = myRide.getEnergyMultiplier();
        }

        return multiplier;
    }

    public boolean hasRide() {
        // False for null, for the text "null" and for blank names, so a ride string read back as
        // "null" counts as no ride.
        return (
            ride != null
            && !ride.trim().equals("null")
            && ride.trim().length() > 0
        );
    }

    public void setMaxJumpTimeUp(long val) {
        // Each unit shortens the jump by 25 ms: val 8 gives 800. Val 40 gives 0 and larger values
        // go negative, so the next update ends the jump at once.
        maxJumpTime = 1000 - val*25;
    }

    public void setMaxJumpTimeNormal() {
        maxJumpTime = 1000;
    }
}

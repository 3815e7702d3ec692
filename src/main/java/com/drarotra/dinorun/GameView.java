/*
 * Runs the game on its own thread and draws onto this surface. Each pass of the loop refreshes
 * life data at most every 100 ms. While the GameManager reports playing, a pass raises the speed,
 * updates the player, objects and backgrounds, draws a frame, and ends the game once energy
 * reaches zero. Touch events go to the InputController, which shares the same GameManager,
 * SoundManager and Viewport. resume() starts the loop and pause() stops it and waits for the
 * thread. When the player dies, the loop offers the continue popup or ends the game, and then sets
 * gamePaused so that this happens only once.
 */
package com.drarotra.dinorun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;

public class GameView extends SurfaceView implements Runnable {

    public Context context;

    /**
     * Set every frame to 1000 divided by the frame's milliseconds and passed to each update call,
     * so movement scales with frame time; for example a 20 ms frame gives 50. It stays 0 until the
     * first frame of at least 1 ms has been measured.
     */
    public long fps;
    public long timeDiffBetweenFrames;
    public long startFrameTime;

    InputController ic;

    // Managers
    private GameManager gm;
    private SoundManager sm;
    private PopupManager pm;

    private Viewport viewport;

    private Paint paint;
    private SurfaceHolder holder;

    boolean checkFinished;
    boolean isFinished;
    /**
     * Holds the magnet-range result for the last visible, hit-enabled object checked in update().
     */
    boolean checkMagnetCollision;

    private boolean debugging = false;
    private Thread gameThread = null;
    /**
     * Written by pause() and resume() on the UI thread and read by the game thread; volatile makes
     * the change visible so the loop actually exits.
     */
    private volatile boolean running;

    private boolean holderFlag = false;

    /**
     * Locked in draw() and also used by drawBackground(), so drawBackground() is only valid
     * between the lock and the unlock in draw().
     */
    private Canvas canvas;

    int drawCnt =0;
    /**
     * Set by pauseGame() once the death handling has run, so the dead-player block does not
     * repeat; it is cleared again on the next pass in which the game is playing.
     */
    boolean gamePaused = false;


    /**
     * The viewport is built first because the popup manager, input controller and game manager all
     * take its scale values; the buttons are loaded before the input controller is handed to the
     * GameManager.
     */
    GameView(Context context, int screenWidth, int screenHeight) {
        super(context);
        this.context = context;
        holder = getHolder();
        paint = new Paint();


        viewport = new Viewport(screenWidth, screenHeight);


        pm = new PopupManager(context, viewport, "game");
        ic = new InputController(viewport, pm);
        ic.loadGameButtons();

        sm = new SoundManager(context);
        gm = new GameManager(context, viewport.getPixelsPerUnitX(), viewport.getPixelsPerUnitY(), viewport.getScreenWidth(), pm, ic, sm, "game");

        // Starts the 100 ms life-refresh timer from construction, so the first refresh comes on
        // the first pass that is more than 100 ms later.
        checkLifeTime = System.currentTimeMillis();
    }

    public long checkLifeTime;
    @Override
    public void run() {
        while (running) {

            startFrameTime = System.currentTimeMillis();

            // Every 100 ms the life data is refreshed and checkLifeTime moves to the current frame
            // start.
            if(startFrameTime - checkLifeTime > 100) {
                HashMap life = gm.ps.setAddLifeBooted();
                gm.setLifeTime(life);
                checkLifeTime = startFrameTime;
            }

            // Updating and drawing happen only while playing; the life refresh above and the death
            // check below run on every pass regardless.
            if (gm.isPlaying()) {
                //set speed X
                gm.setSpeedUp(gm.getGlobalSpeedX() + (startFrameTime - gm.ps.getRunningStartTime()) / 10000);


                //update
                update();
                //draw
                draw();

                // Checked after draw(), so the frame in which energy reaches zero is still shown
                // before loseGame() runs.
                if(gm.ps.getEnergy() <= 0) {
                    Log.i(":::energy 0:::", "isDead : "+ gm.player.isDead() + ", isPlaying:" + gm.isPlaying());
                    gm.loseGame();
                }

                if(gamePaused) {
                    Log.d("gamePause", "false");
                    gamePaused = false;
                }
            }

            // A continue popup is offered only when stored energy items remain and fewer than
            // maxEnergyUsed have been spent; otherwise the game is ended. Every branch calls
            // pauseGame() so the same decision is not repeated on later passes.
            if(gm.player.isDead() && gm.isPlaying() && gamePaused == false) {
                if(gm.ps.getTotalItemEnergy() > 0) {
                    if (gm.ps.getEnergyUsed() < gm.ps.maxEnergyUsed) {
                        //load popup energy
                        ic.loadPopup("continueGame", gm);
                        pauseGame();

                    } else {
                        //run game end
                        gm.ps.gameOver(true);
                        pauseGame();
                    }
                } else {
                    //run game end
                    gm.ps.gameOver(true);
                    pauseGame();
                }
            }


            // frames/sec
            timeDiffBetweenFrames = System.currentTimeMillis() - startFrameTime;
            // skip frames that took under a millisecond to avoid dividing by zero
            if (timeDiffBetweenFrames >= 1) {
                // Integer division: for example a 16 ms frame gives 62.
                fps = (1000 / timeDiffBetweenFrames);
            }
        }
    } //end run

    /**
     * Runs one simulation step. It moves the player and lands it on the ground, handles hits and
     * magnet pulls for visible objects, removes off-screen objects that no longer update, loads
     * more objects when none are pending, and scrolls the backgrounds. When the player is dead it
     * only pauses the GameManager. The speed bonus added in run() grows with play time; for
     * example 30 000 ms after the running start time it adds 3.
     */
    private void update() {

        if (!gm.player.isDead()) {


            // update player
            gm.player.update(viewport.getPixelsPerUnitX(), fps, gm.gravity);

            // add dead objects into removal queue
            ArrayList<Integer> removeQue = new ArrayList<Integer>();

            // check the land ground player is stepping
            if (gm.player.checkCollisions(gm.ground) == 2) {
                // A collision result of 2 is treated as landing on top, so the player is pinned to
                // the ground's top edge.
                gm.player.stopJump(gm.ground.getTop());
            }

            // update/check every game object
            for (int k = 0; k < gm.gameObjs.size(); k++) {
                // The list is walked by index so that positions can be queued for removal after
                // the loop instead of changing the list while iterating over it.
                GameObject go = gm.gameObjs.get(k);


                // objects that's already collected or dead will be skipped and put into removal queue
                if (go.isActive()) {
                    // if object is outside of current view, queue it
                    if (!viewport.clipObjects(go.getLocation().x, go.getLocation().y,
                            go.getWidth(), go.getHeight())) {

                        // object is inside of current view, set true to visibility for drawing
                        go.setVisible(true);

                        //go check hitbox collision
                        if (go.getHitEnabled()) {
                            // Contact is acted on only inside the magnet-range branch below. A hit
                            // of 0 means no contact, any positive value is contact, and 2 is
                            // contact from above, as used for islands.
                            int hit = gm.player.checkCollisions(go.getHitbox());
                            boolean hit_magnet = gm.player.checkMagnetCollisions(go.getHitbox());
                            checkMagnetCollision = hit_magnet;

                            //check collided with magnet range
                            if (hit_magnet) {
                                //if magnet hits but objects hits to dino as well.
                                if (hit > 0 && !gm.player.isDying) {
                                    // skipped while the player is dying
                                    switch (go.getType()) {
                                        case 'f':
                                            sm.playSound("collect");
                                            go.setVisible(false);
                                            go.setActive(false);
                                            // A collected 'f' object is hidden and deactivated so
                                            // it cannot score twice; its score is scaled by the
                                            // player's multiplier.
                                            gm.ps.addScore(go.getScore(), gm.player.getScoreMultiplier());
                                            break;
                                        case 's':
                                        case 'g':
                                            sm.playSound("scream");
                                            // Hits are disabled after the first contact so that
                                            // one 's' or 'g' object drains energy only once.
                                            gm.ps.loseEnergy(go.getScore(), gm.player.getEnergyMultiplier());
                                            go.setHitEnabled(false);
                                            break;
                                        case 'i':
                                            // can only hit top of island
                                            if (hit == 2) {
                                                gm.player.stopJump(go.getHitbox().getTop());
                                            }
                                            break;
                                    }
                                } else {
                                    // an active magnet pulls collectibles towards the player
                                    if (gm.ps.checkUsingMagnet(System.currentTimeMillis())) {
                                        switch (go.getType()) {
                                            case 'f':
                                                go.setVelocityX(gm.player.checkPosition(go.getHitbox(), gm.getVelocityX(), gm.gravity)[0]);
                                                go.setVelocityY(gm.player.checkPosition(go.getHitbox(), gm.getVelocityX(), gm.gravity)[1]);
                                                break;
                                        }
                                    }
                                }
                            }
                        }

                        // When setUpdate(false) returns a positive value, the pending new-object
                        // count is decremented; that count decides below when the next batch is
                        // loaded.
                        if (go.setUpdate(false) > 0) {
                            gm.subNumNewObjs();
                        }
                        go.update(viewport.getPixelsPerUnitX(), fps, gm.gravity);

                    } else {
                        //true means it is outside of current view,
                        //now, object that is already released will added in removal queue
                        if (go.getUpdate()) {
                            go.update(viewport.getPixelsPerUnitX(), fps, gm.gravity);
                        } else {
                            // Off-screen objects that no longer update are queued for removal.
                            // Inactive objects are skipped entirely and stay in the list.
                            removeQue.add(k);
                        }

                    }
                }
            }
            // remove dead objects here, highest index first so the queued indices stay valid
            for (int j = removeQue.size() - 1; j >= 0; j--) {
                // intValue() selects remove(int index) rather than remove(Object), which would
                // look for an Integer element instead.
                gm.gameObjs.remove(removeQue.get(j).intValue());
            }


            // Load new game objects here
            if (gm.getNumNewObj() < 1) {
                // A new batch is loaded as soon as the pending count drops below 1.
                gm.loadGameObjs(context, viewport.getPixelsPerUnitX());
            }

            //update backgrounds
            for (Background bg : gm.backgrounds) {
                bg.update(viewport.getPixelsPerUnitX(), fps, gm.getVelocityX());
            }
        } else {
            // player isDead.  pause the game
            gm.pause();
        }
    }



    /**
     * Draws only when the surface is valid. The order is background layers, visible objects, the
     * player, buttons whose drawFlag is set, and then the HUD for energy, score and item counts.
     * Exceptions are caught inside the try, so the canvas is always posted and unlocked.
     */
    private void draw() {

        if (getHolder().getSurface().isValid()) {
            canvas = holder.lockCanvas();
            Paint paint = new Paint();
            paint.setColor(Color.argb(255, 255, 255, 255));
            Rect toScreen = new Rect();

            try {
                // drawing
                drawBackground(0, -3);


                for (GameObject go : gm.gameObjs) {

                    if (go.isVisible()) {

                        // Collectibles and islands draw their whole bitmap (null source rect); all
                        // other types draw the animation frame chosen for the current time.
                        if (go.getType() == 'f' || go.getType() == 'i') {
                            toScreen.set(viewport.toScreenRect(go.getLocation().x, go.getLocation().y, go.getWidth(), go.getHeight()));
                            canvas.drawBitmap(gm.getBitmap(go.getBitmapName()), null, toScreen, paint);
                        } else {
                            toScreen.set(viewport.toScreenRect(go.getLocation().x, go.getLocation().y, go.getWidth(), go.getHeight()));
                            canvas.drawBitmap(gm.getBitmap(go.getBitmapName()), go.getRectToDraw(System.currentTimeMillis()), toScreen, paint);
                        }

                    }
                }


                toScreen.set(viewport.toScreenRect(gm.player.getLocation().x, gm.player.getLocation().y, gm.player.getWidth(), gm.player.getHeight()));
                canvas.drawBitmap(gm.getBitmap(gm.player.getBitmapName()), gm.player.getRectToDraw(System.currentTimeMillis()), toScreen, paint);


                for (Button btn : gm.getButtons().values()) {

                    if (btn.drawFlag()) {
                        canvas.drawBitmap(gm.getBitmap(btn.getBitmapName()), null, btn.getRect(), paint);
                    }
                }

                // [HUD] Energy
                drawCnt++;
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.energy_bar);
                // The bar is at most 7 units wide and scales with energy out of 100; for example
                // energy 50 gives 3.5 units, drawn at x 10.1, y 1, one unit high.
                float width = (float) (7 * (gm.ps.getEnergy() * 0.01));

                Rect rect = new Rect();
                rect.set(viewport.toScreenRect(10.1f, 1, width, 1));

                canvas.drawBitmap(bitmap, null, rect, paint);


                // [HUD] Score
                Button statScore = ic.getBtn("stat_score");
                toScreen.set(viewport.toScreenRect(statScore.x + 3, statScore.y + 1, statScore.width, statScore.height));
                // Text height is 60% of the score button's height in pixels, and this size,
                // alignment and typeface are reused for the item counters below.
                paint.setTextSize((float)(statScore.height * viewport.getPixelsPerUnitX() * 0.6));
                paint.setTextAlign(Paint.Align.CENTER);
                Typeface myTypeFace = Typeface.createFromAsset(context.getAssets(), "Grandstander-clean.ttf");
                paint.setTypeface(myTypeFace);
                // With centre alignment, the score is centred at 1.1 times the rect's left edge,
                // with its baseline on the rect's top.
                canvas.drawText(gm.ps.getScore() + "", (int) (toScreen.left * 1.1), toScreen.top, paint);


                //[HUD] Menu
                Button btnEnergy = ic.getBtn("btn_energy");
                // Each counter badge is 60% of its button's size and shifted 1.5 units right. Its
                // number is centred horizontally with the baseline at 75% of the badge height.
                toScreen.set(viewport.toScreenRect((float)(btnEnergy.x + 1.5), btnEnergy.y, (float)(btnEnergy.width * 0.6), (float)(btnEnergy.height * 0.6)));

                Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.bg_item_cnt);
                canvas.drawBitmap(mBitmap, null, toScreen, paint);
                canvas.drawText(gm.ps.getItemEnergy() + "", (int) (toScreen.left + toScreen.width() * 0.5), (int) (toScreen.top + toScreen.height() * 0.75), paint);


                Button btnMagnet = ic.getBtn("btn_magnetic");
                toScreen.set(viewport.toScreenRect((float)(btnMagnet.x + 1.5), btnMagnet.y, (float)(btnMagnet.width * 0.6), (float)(btnMagnet.height * 0.6)));

                canvas.drawBitmap(mBitmap, null, toScreen, paint);
                canvas.drawText(gm.ps.getItemMagnet() + "", (int) (toScreen.left + toScreen.width() * 0.5), (int) (toScreen.top + toScreen.height() * 0.75), paint);


                Button btnPotion = ic.getBtn("btn_potion");
                toScreen.set(viewport.toScreenRect((float)(btnPotion.x + 1.5), btnPotion.y, (float)(btnPotion.width * 0.6), (float)(btnPotion.height * 0.6)));

                canvas.drawBitmap(mBitmap, null, toScreen, paint);
                canvas.drawText(gm.ps.getItemPotion() + "", (int) (toScreen.left + toScreen.width() * 0.5), (int) (toScreen.top + toScreen.height() * 0.75), paint);

            }catch (Exception e) {e.printStackTrace();}


            holder.unlockCanvasAndPost(canvas);
        }

    }

    /**
     * Draws only the layers whose z lies strictly between stopLayer and startLayer; the call with
     * (0, -3) selects layers such as -1 or -2. Each layer is drawn as two pieces so that the image
     * wraps around as xClip changes.
     */
    private void drawBackground(int startLayer, int stopLayer) {

        for (Background bg : gm.backgrounds) {
            // Are we in the correct layer?
            if (bg.z < startLayer && bg.z > stopLayer) {
                // Is this layer in view?
                if (!viewport.clipObjects(-1, bg.y, viewport.getGridX(), viewport.getGridY())) {

                    // Converts world y to screen y: the screen centre minus the layer's distance
                    // from the viewport centre, in pixels.
                    int startY = (int) (viewport.getCenterY() - (viewport.getViewportCenterY() - bg.y) * viewport.getPixelsPerUnitY());
                    int endY = (int) (viewport.getCenterY() - (viewport.getViewportCenterY() - bg.endY) * viewport.getPixelsPerUnitY());
                    // The first piece of the source, from 0 to width − xClip, is drawn at screen x
                    // from xClip to width, and the rest is drawn from 0 to xClip. For example,
                    // with width 1000 and xClip 300, source 0–700 goes to 300–1000 and source
                    // 700–1000 goes to 0–300.
                    Rect fromRect1 = new Rect(0, 0, bg.width - bg.xClip, bg.height);
                    Rect toRect1 = new Rect(bg.xClip, startY, bg.width, endY);

                    Rect fromRect2 = new Rect(bg.width - bg.xClip, 0, bg.width, bg.height);
                    Rect toRect2 = new Rect(0, startY, bg.xClip, endY);

                    // Draw the two background bitmaps
                    canvas.drawBitmap(bg.bitmapA, fromRect1, toRect1, paint);
                    canvas.drawBitmap(bg.bitmapB, fromRect2, toRect2, paint);
                }
            }
        }

    }




    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // Touches are ignored until the GameManager exists. Returning true consumes the gesture,
        // so later events of the same gesture also arrive here.
        if(gm != null) {
            ic.handleInput(motionEvent, gm, sm, viewport);
        }
        return true;
    }

    /**
     * Stops the loop and blocks until the current pass finishes; it expects resume() to have
     * created the thread.
     */
    public void pause() {
        running = false;
        try {
            gameThread.join();
        } catch (InterruptedException e) {
            Log.e("error", "falied to pause thread");
        }
    }

    public void resume() {
        Log.e("GameView", " ****************** Resume !!");
        running = true;
        // A new Thread is made on each resume because a finished Thread cannot be started again.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Only sets the flag checked by run(); the thread keeps running.
     */
    public void pauseGame() {

        Log.e("gamePaused", "true");
        gamePaused = true;
    }

    public GameManager getGameManager() {
        return gm;
    }
}

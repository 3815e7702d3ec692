/*
 * Builds and wires up one game session: the constructor creates the item, ride, player-state, ad,
 * purchase, friend, time, web and social managers, and when contextType is "game" it also turns a
 * random map into game objects, creates the player, takes the buttons from the input controller
 * and sets up the scrolling background. Sprites are cached in bitmapList by bitmap name, so each
 * image is decoded once and later fetched with getBitmap. Speed and gravity live here and are
 * pushed into the player, every game object and every background by setSpeedUp and setSpeedNormal.
 * Pause and resume freeze them and add up paused time in pauseGap.
 */
package com.drarotra.dinorun;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class GameManager {
    private String minute;
    private String second;
    private Context context;
    private HashMap<String, Button> btnList = new HashMap<String, Button>();
    private HashMap<String, Bitmap> bitmapList = new HashMap<String, Bitmap>();
    /**
     * Static, so the base horizontal speed and gravity are shared by every GameManager;
     * setSpeedNormal returns to these values.
     */
    private static float globalSpeedX = 8;
    private static float globalGravity = 8;
    private float velocityX = globalSpeedX;
    /**
     * currentSpeed and currentGravity are set once here from the base values (both 8) and are what
     * resume restores, so a speed set by setSpeedUp is not brought back after a pause.
     */
    private float currentSpeed = velocityX;
    public float gravity = globalGravity;
    private float currentGravity = gravity;
    private long pauseTime = 0;
    private long resumeTime = 0;
    /**
     * Total milliseconds spent paused, summed over pause/resume pairs; resumeGame and replayGame
     * set it back to 0.
     */
    private long pauseGap = 0;
    /***************** Ingame items *****************/
    private boolean playing;
    private boolean alertEnabled;

    int pixelsPerUnit;
    int pixelsPerUnitY;
    Player player;
    /**
     * Ground box in game units, filled in by the constructor: x from 0 to 32, y from 15.2 to 20.
     */
    Hitbox ground = new Hitbox();
    /**
     * Map column c is placed at x = 32 + c and map row r at y = 1 + 2r (see loadGameObjs).
     */
    int itemStartX = 32;
    int itemStartY = 1;


    ArrayList<Background> backgrounds;

    /**
     * Counts the objects created by loadGameObjs; each subNumNewObjs call lowers it by one.
     */
    int numNewObj = 0;

    ArrayList<GameObject> gameObjs = new ArrayList<GameObject>();

    ItemManager im;
    RideManager rm;
    PlayerState ps;
    AdManager adManager;
    PurchaseManager purchaseManager;
    SoundManager sm;
    PopupManager pm;
    FriendManager friendManager;
    TimeManager timeManager;
    WebDbHelper webDbHelper;
    FacebookManager facebookManager;

    public GameManager(Context context, final int pixelsPerUnit,  int pixelsPerUnitY, int screenWidth, PopupManager pm, InputController ic, SoundManager sm, String contextType){


        // Map objects take -velocityX, which the field initialisers have already set to
        // globalSpeedX, so every one starts moving left at 8.
        if (contextType.equals("game")){
            loadGameObjs(context, pixelsPerUnit);
        }

        // initialize flags
        playing = true;
        alertEnabled = true;

        // set pixelsPerUnit and context
        this.pixelsPerUnit = pixelsPerUnit;
        this.pixelsPerUnitY = pixelsPerUnitY;
        this.context = context;

        // set ground
        ground.top = 15.2f;
        ground.left = 0;
        ground.bottom = 20f;
        ground.right = 32;

        im = new ItemManager(context);
        rm = new RideManager(context, this);
        ps = new PlayerState(im, rm);

        adManager = new AdManager(context, this);
        // The context is cast to Activity, and in a game context to GameActivity, so any other
        // type throws ClassCastException here.
        adManager.setAdcolony((Activity) context);
        adManager.setVungle((Activity) context);
        if (contextType.equals("game")){
            GameActivity gameActivity = (GameActivity) context;
            ps.setSelectedRide(gameActivity.selectedRide);
            adManager.setFullAds();
            adManager.requestFullAds();
        }

        purchaseManager = new PurchaseManager(context, this, contextType);
        purchaseManager.bindService();
        this.sm = sm;
        this.pm = pm;
        friendManager = new FriendManager(context, this);
        timeManager = new TimeManager(context);
        webDbHelper = new WebDbHelper(context, this, contextType);
        facebookManager = new FacebookManager(context, this, contextType);
        // ps must exist before loadPlayer, which reads the selected ride from it.
        ps.setLastLifeTime(timeManager.getLastLifeTime());

        if (contextType.equals("game")){
            // loadPlayer must run before loadButtons, which decodes button images through
            // player.loadBitmap and would fail on a null player; backgrounds must be loaded before
            // setSpeedUp or setSpeedNormal loop over them.
            loadPlayer(context, pixelsPerUnit, screenWidth);
            loadButtons(context, ic, pixelsPerUnit);
            loadBackgrounds(context, pixelsPerUnit, screenWidth);
        }
        Log.d("gamanager", "***");
        // Sound state is read from storage and passed to the sound manager before the music
        // starts, so music plays only when sound is enabled.
        ps.getSoundEnabledFromDB();
        Log.d("gamanager1", "***");
        ps.setSoundManagerSoundEnabled();
        Log.d("gamanager3", "***");
        if (ps.getSoundEnabled())
            sm.playSound("music");
    }

    public void setLifeTime(HashMap<String, Integer> lifeTime){
        // A missing key leaves null, which the countdowns show as "00 : 00".
        this.minute = Objects.toString(lifeTime.get("minute"), null);
        this.second = Objects.toString(lifeTime.get("second"), null);
    }
    public  String getMinute(){
        return this.minute;
    }
    public  String getSecond(){
        return this.second;
    }
    public Context getContext(){
        return this.context;
    }

    public Bitmap getBitmap(String name){
        return bitmapList.get(name);
    }

    /**
     * The player starts at (3, 11.2) in game units. Each of its animations is decoded with its own
     * frame count and cached under its bitmap name.
     */
    public void loadPlayer(Context context, int pixelsPerUnit, int screenWidth){
        player = new Player(context, 3, 11.2f, pixelsPerUnit, velocityX, gravity, rm, ps.getSelectedRide());

        // load player objects bitmaps
        for (AnimationData iter : player.getBitmapList().values()) {
            Bitmap bitmap = player.loadBitmap(context, iter.bitmapName, pixelsPerUnit, iter.frameCnt);
            bitmapList.put(iter.bitmapName, bitmap);
        }

    }


    /**
     * Walks every cell of a randomly chosen map and creates one object for each 'f', 'i', 'g' or
     * 's'; dots and other characters make nothing. Example: an 'f' at row 2, column 5 becomes Food
     * at x = 32 + 5 = 37, y = 1 + 2·2 = 5. Every row is read up to the length of row 0, so all
     * rows must be at least that long.
     */
    public void loadGameObjs(Context context, int pixelsPerUnit){
        GameMap gameMap = new GameMap();
        ArrayList<String> foodMap = gameMap.getMap();
        int mapHeight = foodMap.size();
        int mapWidth = foodMap.get(0).length();
        char c;

        // read maps to food
        for (int row = 0; row < mapHeight; row ++){
            for (int column = 0; column < mapWidth; column ++){

                c = foodMap.get(row).charAt(column);
                if (c == 'f'){          // food

                    Food f = new Food(context, itemStartX+column, itemStartY+row*2, pixelsPerUnit, -1.0f * velocityX, "");
                    f.setUpdate(true);
                    numNewObj ++;
                    gameObjs.add(f);
                    // A bitmap is decoded only for the first object with a given name; later
                    // objects reuse the cached one.
                    if (getBitmap(f.getBitmapName())==null){
                        Bitmap bitmap = f.loadBitmap(context, f.getBitmapName(), pixelsPerUnit, 1);
                        bitmapList.put(f.getBitmapName(), bitmap);
                    }
                }else if (c == 'i'){    // island

                    Island i = new Island(context, itemStartX+column, itemStartY+row*2, pixelsPerUnit, -1.0f * velocityX);
                    i.setUpdate(true);
                    numNewObj ++;
                    gameObjs.add(i);
                    if (getBitmap(i.getBitmapName())==null){
                        Bitmap bitmap = i.loadBitmap(context, i.getBitmapName(), pixelsPerUnit, 1);
                        bitmapList.put(i.getBitmapName(), bitmap);
                    }
                }else if (c == 'g' || c == 's'){          // enemy

                    // Unlike Food and Island, Enemy is handed the map character c itself.
                    Enemy e = new Enemy(context, itemStartX+column, itemStartY+row*2, pixelsPerUnit, velocityX * -1.0f, c);
                    e.setUpdate(true);
                    numNewObj ++;
                    gameObjs.add(e);
                    if (getBitmap(e.getBitmapName())==null){
                        // Decoded as a 6-frame strip, six frame widths wide, where food and
                        // islands use 1 frame.
                        Bitmap bitmap = e.loadBitmap(context, e.getBitmapName(), pixelsPerUnit, 6);
                        bitmapList.put(e.getBitmapName(), bitmap);
                    }
                }
            }
        }
    }

    public int getNumNewObj(){
        return numNewObj;
    }

    public void subNumNewObjs(){
        numNewObj --;
    }

    public void loadBackgrounds(Context context, int pixelsPerUnit, int screenWidth){
        backgrounds = new ArrayList<Background>();
        backgrounds.add(new Background(context, pixelsPerUnit, screenWidth, "bg", 18, 10f, -1));
    }

    /* get buttons */
    public HashMap<String, Button> getButtons(){
        return btnList;
    }

    public void loadButtons(Context context, InputController ic, int pixelsPerUnit){

        // btnList is replaced by whatever the controller returns; only buttons whose drawFlag is
        // true get a cached bitmap.
        btnList = ic.getButtons();

        // load buttons
        for (Button iter : btnList.values()){
            if (iter.drawFlag()){
                Bitmap bitmap = player.loadBitmap(context, iter.getBitmapName(), pixelsPerUnit, 1);
                bitmapList.put(iter.getBitmapName(), bitmap);
            }
        }
    }

    /**
     * Only the manager's own velocityX and gravity drop to 0; the player, objects and backgrounds
     * keep their speeds. The time is kept for resume to measure the gap.
     */
    public void pause(){
        playing = false;
        velocityX = 0;
        gravity = 0;

        pauseTime = System.currentTimeMillis();
    }

    public void resume(){
        playing = true;
        velocityX = currentSpeed;
        gravity = currentGravity;
        resumeTime = System.currentTimeMillis();

        // Example: paused at 10,000 ms and resumed at 13,500 ms adds 3,500 to pauseGap.
        pauseGap += (resumeTime - pauseTime);
    }

    /**
     * resumeGame and replayGame differ only in their PlayerState call and in the order of reset
     * and setSpeedNormal. Both clear pauseGap after resume has added to it, so that last gap is
     * dropped.
     */
    public void resumeGame(){
        ps.resumeGame();
        player.reset(globalSpeedX);
        setSpeedNormal();
        resume();
        pauseGap = 0;
    }

    public void replayGame(){
        ps.replayGame();
        setSpeedNormal();
        player.reset(globalSpeedX);
        resume();
        pauseGap = 0;
    }

    public void playGame(){
        ps.loadItems();
        // One life is spent before switching to the game screen; the context must be a
        // MainActivity here.
        ps.loseLife(1);

        MainActivity ma = (MainActivity) context;
        ma.playGame(ps.getSelectedRide());
    }

    /* set player to die states */
    public void loseGame(){
        player.startDying();
    }

    /* return playing flag */
    public boolean isPlaying(){
        return playing;
    }

    public float getVelocityX(){
        return this.velocityX;
    }

    /**
     * Example with speed 10: the manager's velocityX and gravity become 10, the player's max jump
     * time becomes 10 (the cast would cut 10.7 to 10), objects of type 's' move at -12 and all
     * others at -10, and each background's speed becomes 10.
     */
    public void setSpeedUp(float speed){
        velocityX = speed;
        gravity = speed;

        player.setVelocityX(speed);
        player.setVelocityY(speed);
        player.setMaxJumpTimeUp((long)speed);

        // update all game objs' speed
        for (int k = 0; k < gameObjs.size(); k++){
            GameObject go = gameObjs.get(k);
            if (go.getType() == 's')
                go.setVelocityX((float) (speed*-1.2));
            else
                go.setVelocityX(speed * -1.0f);
        }
        // update all bg speed
        for (Background iter : backgrounds){
            iter.speed = speed;
        }
    }

    /**
     * Unlike setSpeedUp, every object, type 's' included, is set to -8, and only the player's
     * horizontal speed and jump time are reset.
     */
    public void setSpeedNormal(){
        velocityX = globalSpeedX;
        gravity = globalGravity;

        player.setVelocityX(globalSpeedX);
        player.setMaxJumpTimeNormal();

        // update all game objs' speed
        for (int k = 0; k < gameObjs.size(); k++){
            GameObject go = gameObjs.get(k);
            go.setVelocityX(globalSpeedX * -1.0f);
        }
        // update all bg speed
        for (Background iter : backgrounds){
            iter.speed = globalSpeedX;
        }
    }

    public long getPauseGap(){
        return pauseGap;
    }

    public float getGlobalSpeedX(){
        return globalSpeedX;
    }

    public float getGlobalGravity(){
        return globalGravity;
    }

    public void setSoundEnable(boolean enabled){
        ps.setSoundEnabled(enabled);
    }

    /**
     * Reads the flag straight from the sound manager, while setSoundEnable writes through ps.
     */
    public boolean getSoundEnabled(){
        return sm.sound_enabled;
    }

    public void setAlertEnabled(boolean enabled){
        alertEnabled = enabled;
    }

    public boolean getAlertEnabled(){
        return alertEnabled;
    }




}

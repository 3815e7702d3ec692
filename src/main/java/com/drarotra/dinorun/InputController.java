/*
 * Holds the on-screen buttons by name, in viewport units, and turns touches into game actions:
 * jump, pause with its popup, magnet use and potion use. loadGameButtons() must run before
 * handleInput() or getBtn(), which look buttons up by name. Popup requests are passed to the
 * PopupManager.
 */
package com.drarotra.dinorun;

import android.util.Log;
import android.view.MotionEvent;

import java.util.HashMap;

public class InputController {

    Button btn;
    private HashMap<String, Button> btnList = new HashMap<String, Button>();
    PopupManager popupManager;
    Viewport viewport;

    InputController(Viewport viewport, PopupManager popupManager) {
        this.popupManager = popupManager;
        this.viewport = viewport;
    }

    /**
     * The jump area is a large 30 by 11 unit region; the three item buttons sit in a row at y
     * 15.5, 3 units apart.
     */
    public void loadGameButtons() {
        //Viewport viewport, String bitmapName, float x, float y, float width, float height, String btnType
        btnList.put("jump", new Button(viewport, "jump", 1, 3, 30, 11, "noImageBtn"));
        btnList.put("btn_energy", new Button(viewport, "btn_energy", 1, 15.5f, 2, 2, "item"));
        btnList.put("btn_magnetic", new Button(viewport, "btn_magnetic", 4, 15.5f, 2, 2, "item"));
        btnList.put("btn_potion", new Button(viewport, "btn_potion", 7, 15.5f, 2, 2, "item"));
        btnList.put("btn_pause", new Button(viewport, "btn_pause", 29, 1, 2, 2, "menu"));
        btnList.put("stat_score", new Button(viewport, "stat_score", 1, 1, 7, 1.5f, "stat"));
        btnList.put("stat_energy", new Button(viewport, "stat_energy", 9, 1, 8, 1.5f, "stat"));

    }

    public HashMap<String, Button> getButtons() {
        return btnList;
    }

    /**
     * The game-over and pause popups are pushed onto the popup stack, while continueGame is loaded
     * directly; any other type is ignored.
     */
    public void loadPopup(String type, GameManager gm) {
        Log.i("***loadPopup***", "loadPopup " + type);
        if ("gameOver".equals(type)) {
            popupManager.addStack(gm, "gameOver", "");
        } else if ("continueGame".equals(type)) {
            popupManager.loadPopup(gm, "continueGame");
        } else if("pause".equals(type)) {
            popupManager.addStack(gm, "pause","");
        }
    }

    /**
     * The masked action is the same for every pointer, so only ACTION_DOWN, the first finger, is
     * handled; later fingers arrive as ACTION_POINTER_DOWN and do nothing here. Buttons are tested
     * in the order jump, pause, energy, magnet, potion, and the first rect that contains the point
     * wins.
     */
    public void handleInput(MotionEvent motionEvent, GameManager gm, SoundManager sound, Viewport vp) {

        int pointerCount = motionEvent.getPointerCount();


        for (int i = 0; i < pointerCount; i++) {

            int x = (int) motionEvent.getX(i);
            int y = (int) motionEvent.getY(i);

            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:


                    if (btnList.get("jump").getRect().contains(x, y)) {
                        if (gm.isPlaying() && !gm.player.isDying) {
                            gm.player.startJump();
                            sound.playSound("jump");
                        }
                        break;
                    } else if (btnList.get("btn_pause").getRect().contains(x, y)) {
                        if (!gm.player.isDying && gm.isPlaying()) {
                            gm.pause();
                            loadPopup("pause", gm);
                            sound.playSound("punch");
                        }
                        break;
                    } else if (btnList.get("btn_energy").getRect().contains(x, y)) {

                        // the energy button does nothing here
                    } else if (btnList.get("btn_magnetic").getRect().contains(x, y)) {
                        // A magnet is spent only when one is held and none is already active; the
                        // sound plays either way.
                        if (gm.ps.getItemMagnet() > 0 && !gm.ps.getUsingMagnet()) {
                            gm.ps.subMagnet(1);
                            gm.ps.setUsingMagnet(true);
                        }

                        sound.playSound("punch");
                    } else if (btnList.get("btn_potion").getRect().contains(x, y)) {
                        // Adds 50 energy only when a potion is held, energy is above 0 and below
                        // full, and fewer than maxPotionUsed potions have been used.
                        if (gm.ps.getItemPotion() > 0 && gm.ps.getEnergy() > 0 && gm.ps.getEnergy() < gm.ps.fullEnergy && gm.ps.getPotionUsed() < gm.ps.maxPotionUsed) {
                            gm.ps.addEnergy(50f);
                            gm.ps.subItemPotion(1);
                        }

                        sound.playSound("punch");
                    }
            }
        }
    }

    public Button getBtn(String val) {
        return btnList.get(val);
    }
}

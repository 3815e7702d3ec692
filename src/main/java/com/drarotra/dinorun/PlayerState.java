/*
 * Keeps one player's run state and stored counters: energy and score live only in memory, lives,
 * gems and coins are written to the ItemManager whenever they change, and item counts are written
 * when items are used. Consumables are capped per run by the max constants and counted in the
 * *Used fields, which resetGame and replayGame clear in a set order. At game over the score is
 * merged into a stored top-five list, coins are paid out and the friend-score flow starts.
 * setAddLifeBooted turns time since the last life into refilled lives.
 */
package com.drarotra.dinorun;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PlayerState {
    private ItemManager im;
    private RideManager rm;

    private float energy;
    private int score;
    private int gem, lives;
    private int coins;
    private int itemEnergy, itemMagnet, itemPotion;
    private int bestScore;
    private String selectedRide = null;

    boolean sound_enabled;
    /**
     * Items consumed this run; the store holds owned minus used, while the item* fields keep the
     * count loaded at the last loadItems.
     */
    private int energyUsed = 0, magnetUsed = 0, potionUsed = 0;
    /**
     * Six slots: 0 to 4 hold the stored top five, and slot 5 takes the new score before sorting.
     */
    private int[] scoreList = new int[6];

    /**
     * Ownership flags copied from RideManager by loadRide.
     */
    boolean ride_1 = false;
    boolean ride_2 = false;
    boolean ride_3 = false;
    private long runningStartTime;
    private long magnetStartTime;
    boolean usingMagnet;

    private String displayTime;
    private long lastLifeTime;
    boolean isReceivedLifeTime = false;

    /**
     * Per-run caps: at most 1 energy refill, 3 magnets and 3 potions, and lives refill up to 10.
     */
    public final float fullEnergy = 100;
    public final int maxEnergyUsed = 1;
    public final int maxMagnetUsed = 3;
    public final int maxPotionUsed = 3;
    public final int maxLife = 10;

    PlayerState(ItemManager im, RideManager rm) {
        this.im = im;
        this.rm = rm;
        energy = fullEnergy;
        runningStartTime = System.currentTimeMillis();


        // Seeding game info comes before loadBestScore reads from the database.
        initGameInfo();
        loadItems();
        loadRide();
        loadBestScore();
    }

    public void setSelectedRide(String ride) { selectedRide = ride; }

    public String getSelectedRide() { return selectedRide; }

    public void loadRide() {
        ride_1 = rm.getRide("ride1").isActive();
        ride_2 = rm.getRide("ride2").isActive();
        ride_3 = rm.getRide("ride3").isActive();
    }

    public void initGameInfo() {
        // Seeds the game info row only when the table is empty, so it runs once per fresh
        // database.
        if(im.getDb().numberOfRowsGameInfo() <=0) {
            Log.d("*** loadItems ***", "loadItems ");

            im.getDb().initGameInfo(this);
        }
    }

    public void getSoundEnabledFromDB() {
        sound_enabled = im.getDb().getSoundEnabled();
        Log.d("get sound_enabled", ""+sound_enabled);
    }

    public void setSoundEnabled(boolean val) {

        sound_enabled = val;

        // The database is written first because setSoundManagerSoundEnabled re-reads the value
        // from there before passing it to the sound manager.
        im.getDb().updateSoundEnabled(val);
        Log.d("set sound_enabled", ""+sound_enabled);
        setSoundManagerSoundEnabled();
    }

    public boolean getSoundEnabled() {
        return sound_enabled;
    }

    public void setSoundManagerSoundEnabled(){
        getSoundEnabledFromDB();
        Log.d("sound_enabled DB", ""+sound_enabled);
        rm.getGameManager().sm.setSound_enabled(getSoundEnabled());

    }

    public void loadItems() {
        gem = im.getCnt("gem");
        lives = im.getCnt("life");

        coins = im.getCnt("coin");

        itemEnergy = im.getCnt("energy");
        itemMagnet = im.getCnt("magnet");
        itemPotion = im.getCnt("potion");
    }

    public void loadBestScore() {
        bestScore = im.getDb().getBestScore();
    }

    public float getEnergy() {
        return energy;
    }

    public void addEnergy(float val) {
        energy += val;

        // Clamped at fullEnergy: 95 plus 10 gives 100.
        if (energy > fullEnergy) {
            energy = fullEnergy;
        }
    }

    public void loseEnergy(float val, float multiplier) {
        float newVal = val;

        // A multiplier of 0 or below leaves val as is; multiplier 2 turns a loss of 10 into 5.
        if (multiplier > 0) {
            newVal /= multiplier;
        }

        energy -= newVal;

        if (energy < 0) {
            energy = 0;
        }
    }

    public int getLives() {
        return lives;
    }

    public void addLife(int val) {
        lives += val;

        im.setCnt("life", lives);
    }

    public void loseLife(int val) {
        lives -= val;

        im.setCnt("life", lives);
    }

    public int getScore() {
        return score;
    }

    public int getReward() {

        // Float division then rounding: score 45 gives 4.5, rounded to 5; score 44 gives 4.
        return Math.round((float)score/10);
    }

    public void addScore(int val, float multiplier) {
        int newVal = val;

        if (multiplier > 0) {
            // The compound assignment truncates the float product to int: val 3 times 1.5 gives 4,
            // not 4.5.
            newVal *= multiplier;
        }

        score += newVal;
    }

    public int getGem() {
        return gem;
    }

    public void addGem(int val) {
        gem += val;

        im.setCnt("gem", gem);
    }

    public int getCoins() {
        return coins;
    }

    public void addCoins(int val) {
        coins += val;

        im.setCnt("coin", coins);
    }

    public int getTotalItemEnergy() {
        return itemEnergy;
    }

    public int getItemEnergy() {
        int cnt = itemEnergy;

        // Owned count capped at maxEnergyUsed, minus those used this run, floored at 0; 5 owned
        // and 0 used returns 1.
        if (cnt > maxEnergyUsed) cnt = maxEnergyUsed;

        int availableEnergy = cnt - energyUsed;

        if (availableEnergy < 0) {
            availableEnergy = 0;
        }

        return availableEnergy;
    }

    public void addItemEnergy(int val) {
        itemEnergy += val;
    }

    public void subItemEnergy(int val) {
        energyUsed += val;

        // Stores owned minus used; itemEnergy itself stays at the loaded value until loadItems
        // runs again.
        im.setCnt("energy", itemEnergy - energyUsed);
    }

    public int getTotalItemMagnet() {
        return itemMagnet;
    }

    public int getItemMagnet() {
        int cnt = itemMagnet;

        // Same rule capped at maxMagnetUsed: 5 owned and 1 used gives 3 - 1 = 2.
        if (cnt > maxMagnetUsed) cnt = maxMagnetUsed;

        int availableMagnet = cnt - magnetUsed;

        if (availableMagnet < 0) {
            availableMagnet = 0;
        }

        return availableMagnet;
    }

    public void addItemMagnet(int val) {
        itemMagnet += val;
    }

    public void subMagnet(int val) {
        magnetUsed += val;

        im.setCnt("magnet", itemMagnet - magnetUsed);
    }

    public int getTotalItemPotion() {
        return itemPotion;
    }

    public int getItemPotion() {
        int cnt = itemPotion;

        if (cnt > maxPotionUsed) cnt = maxPotionUsed;

        int availablePotion = cnt - potionUsed;

        if (availablePotion < 0) {
            availablePotion = 0;
        }

        return availablePotion;
    }

    public void addItemPotion(int val) {
        itemPotion += val;
    }

    public void subItemPotion(int val) {
        potionUsed += val;

        im.setCnt("potion", itemPotion - potionUsed);
    }

    public int getBestScore() {
        return bestScore;
    }

    public void updateBestScore() {
        if (scoreList[0] > bestScore) {
            bestScore = scoreList[0];
        }
    }

    public void resumeGame() {
        resetGame();
        // energyUsed survives resetGame, so each resume raises it by one on top of earlier
        // resumes.
        subItemEnergy(1);
    }

    public void replayGame() {
        resetGame();
        // Unlike a resume, a replay zeroes energyUsed and score and costs one life.
        energyUsed = 0;
        score = 0;

        loseLife(1);
    }

    public void resetGame() {
        runningStartTime = System.currentTimeMillis();
        energy = fullEnergy;
        // The used counts clear before loadItems reloads totals that already had those amounts
        // taken off in the store.
        magnetUsed = 0;
        potionUsed = 0;
        loadItems();
    }

    public void gameOver(boolean showFriendScores) {

        Log.i("*** gameOver ***", "gameOver update "+ getReward());

        // Merges the score into the top-five list, then pays score/10 coins; the friend request
        // runs only when facebookManager reports user info finished, otherwise a gameOver entry is
        // stacked on pm.
        checkScore(getScore());
        addCoins(getReward());
        if(rm.getGameManager().facebookManager.getUserInfoFinished()) {
            rm.getGameManager().facebookManager.getFriend("installed");
            Log.d("score_gameOver","Proceeding");
            if(showFriendScores)
                rm.getGameManager().pm.getFriendFromFacebook(rm.getGameManager(), "score_gameOver");
        }
        else {
            rm.getGameManager().pm.addStack(rm.getGameManager(),"gameOver","");
        }

    }

    public int getEnergyUsed() {
        return energyUsed;
    }

    public int getMagnetUsed() {
        return magnetUsed;
    }

    public int getPotionUsed() {
        return potionUsed;
    }

    public boolean getUsingMagnet() {
        // Once 3 magnets, the cap, have been used, this reports the magnet as on regardless of the
        // timer.
        if (magnetUsed > 2) return true;
        return usingMagnet;
    }
    public void setUsingMagnet(boolean val) {
        // Restarts the timer even when turning the magnet off.
        magnetStartTime = System.currentTimeMillis();
        usingMagnet = val;
    }
    public boolean checkUsingMagnet(long time) {
        // Turns off once more than 10000 has passed between the given time and the last
        // setUsingMagnet call.
        if ((time-magnetStartTime) > 10000) usingMagnet = false;
        return usingMagnet;
    }

    public long getRunningStartTime() {
        // Shifted later by the game manager's pause gap.
        return runningStartTime+rm.getGameManager().getPauseGap();
    }



    public int getRideLevel() {
        int rideLevel = 0;

        // Later checks win, so owning rides 1 and 3 gives level 3.
        if (ride_1)
            rideLevel = 1;
        if (ride_2)
            rideLevel = 2;
        if (ride_3)
            rideLevel = 3;

        return rideLevel;
    }

    public void checkScore(int score) {
        int[] gameInfo = im.getDb().getGameInfo();

        // Only five stored entries are copied; slot 5 is filled with the new score below.
        for(int a=0;a<5;a++){
            scoreList[a] = gameInfo[a];
        }

        // Compared with the stored top before sorting, so the login request fires only for a new
        // best.
        if(score > scoreList[0]){
            rm.getGameManager().facebookManager.getLoginInfo("updateBestScore",String.valueOf(score));
        }

        scoreList[scoreList.length-1] = score;


        // Slot 4 is the lowest stored entry, and a score not above it leaves the stored list
        // alone. Example: stored 50,40,30,20,10 and score 25 become 50,40,30,25,20,10 after the
        // sort and reversal, and that array goes to updateScoreList.
        if(scoreList[scoreList.length-1] > scoreList[scoreList.length-2]) {
            // sort ascending, then reverse to descending order
            Arrays.sort(scoreList);
            for (int i = 0; i < scoreList.length/2; i++) {
                int temp = scoreList[i];
                scoreList[i] = scoreList[scoreList.length - 1 - i];
                scoreList[scoreList.length - 1 - i] = temp;
            }
            im.getDb().updateScoreList(scoreList);

            Log.d("*****scoreList*****", "****");
            Log.d("*****1stScore******", String.valueOf(scoreList[0]));
            Log.d("*****2stScore******", String.valueOf(scoreList[1]));
            Log.d("*****3stScore******", String.valueOf(scoreList[2]));
            Log.d("*****4stScore******", String.valueOf(scoreList[3]));
            Log.d("*****5stScore******", String.valueOf(scoreList[4]));

        }
        // Runs in both cases; bestScore only ever rises here.
        updateBestScore();
    }
    public void setLastLifeTime(long val) {
        lastLifeTime = val;
    }

    /**
     * Returns the time parts from convertTime plus a "life" entry; when compareTime is negative
     * only "life" is present.
     */
    public HashMap setAddLifeBooted() {
        long time = rm.getGameManager().timeManager.compareTime(lastLifeTime);
        HashMap<String, Integer> map = new LinkedHashMap<>();
        if (time >= 0) {
            // A result of exactly 6000 fills lives straight up to maxLife.
            if (time == 6000) {
                addLife(maxLife - getLives());
            } else {
                //free life 계산 부분 입니다.
                map = rm.getGameManager().timeManager.convertTime(time);
                int minute = map.get("minute");
                // One life per full 10 minutes; if that would reach maxLife, lives are capped
                // there instead.
                if(getLives()+minute/10 >= maxLife)
                    addLife(maxLife-getLives());
                else if (minute < 10) {
                    // Under 10 minutes no life is given; the remaining time is recomputed for the
                    // returned map.
                    long newTime = rm.getGameManager().timeManager.compareTime(lastLifeTime);
                    map = rm.getGameManager().timeManager.convertTime(newTime);
                } else {
                    Log.d("addLife","****");
                    // Example: minute 25 and 3 lives gives 2 lives and moves the stored last-life
                    // time 1,200,000 later, so the leftover 5 minutes count toward the next life.
                    addLife(minute / 10);
                    long newTime = rm.getGameManager().timeManager.getLastLifeTime();
                    newTime += 1000 * 600 * (minute / 10);
                    rm.getGameManager().timeManager.setLastLifeTime(newTime);

                    lastLifeTime = rm.getGameManager().timeManager.getLastLifeTime();
                    map = rm.getGameManager().timeManager.convertTime(rm.getGameManager().timeManager.compareTime(lastLifeTime));
                }
            }
        }
        map.put("life", getLives());
        return map;
    }


}

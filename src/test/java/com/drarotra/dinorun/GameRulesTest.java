/*
 * Checks the game's numeric rules directly on the objects that a created GameActivity builds: the
 * score list and reward, energy bounds, per-run item counts, the magnet's timing and pull, player
 * collisions and jump timing, viewport mapping and clipping, background scrolling, speed-up and
 * pause. setUp reaches the GameManager through the first child of the activity's game layout and
 * keeps its PlayerState and Player, and tearDown destroys the activity after each test. Tests that
 * depend on time move SystemClock only through GameHost.idle, so jump and magnet durations are
 * checked to the millisecond.
 */
package com.drarotra.dinorun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;

import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The rules the game screen's jobs rest on, on a created GameActivity whose thread is not started
 * (so nothing moves but what a test moves). The game's package is instrumented so that its clock
 * is the host's, moved by GameHost.idle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreenSurface.class, instrumentedPackages = "com.drarotra.dinorun")
public class GameRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<GameActivity> game;
    private GameManager gm;
    private PlayerState ps;
    private Player player;

    @Before
    public void setUp() throws Exception {
        GameHost.setUp();
        // Clears any logged-in access token, so the activity is created as if the user is logged
        // out.
        AccessToken.setCurrentAccessToken(null);
        // A null selectedRide extra means the run has no ride chosen.
        game = Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class).putExtra("selectedRide", (String) null)).create();
        gm = ((GameView) game.get().gameLayout.getChildAt(0)).getGameManager();
        ps = gm.ps;
        player = gm.player;
    }

    @After
    public void tearDown() {
        game.destroy();
    }

    @Test
    public void scoreListKeepsTheFiveBestInOrder() {
        // Eight scores arrive in mixed order; 5 and 0 are below the fifth best and must be
        // dropped.
        for (int score : new int[]{30, 10, 50, 20, 40, 5, 60, 0}) {
            ps.checkScore(score);
        }
        assertArrayEquals(new int[]{60, 50, 40, 30, 20}, gm.im.getDb().getGameInfo());
        assertEquals(60, ps.getBestScore());
        assertEquals(60, gm.im.getDb().getBestScore());
    }

    @Test
    public void rewardRoundsHalfUpAndMultipliedScoresTruncate() {
        // The reward is a tenth of the score, rounded half up: 124 gives 12 (12.4), and one more
        // point makes 125, which gives 13 (12.5).
        ps.addScore(124, 1);
        assertEquals(12, ps.getReward());
        ps.addScore(1, 1);
        assertEquals(13, ps.getReward());
        // 3 × 1.5 = 4.5 is truncated to 4, giving 129; a multiplier of 0 then adds the plain 2, so
        // 0 counts as 1.
        ps.addScore(3, 1.5f);
        assertEquals(129, ps.getScore());
        ps.addScore(2, 0);
        assertEquals(131, ps.getScore());
    }

    @Test
    public void energyStaysBetweenZeroAndFull() {
        // Energy starts full, so adding 50 stays capped at 100.
        ps.addEnergy(50);
        assertEquals(100, ps.getEnergy(), 0);
        // The multiplier divides the loss: 30 / 1.5 = 20, so energy goes from 100 to 80. With a
        // multiplier of 0 the full 30 is lost, and losing 60 from 50 floors at 0.
        ps.loseEnergy(30, 1.5f);
        assertEquals(80, ps.getEnergy(), 0);
        ps.loseEnergy(30, 0);
        assertEquals(50, ps.getEnergy(), 0);
        ps.loseEnergy(60, 1);
        assertEquals(0, ps.getEnergy(), 0);
    }

    @Test
    public void itemsAreCappedPerRunAndStoredAsOwnedLessUsed() {
        // Five potions are owned, but a run gets at most 3; energy is capped at 1 per run and
        // magnet at 3.
        gm.im.setCnt("potion", 5);
        ps.loadItems();
        assertEquals(1, ps.getItemEnergy());
        assertEquals(3, ps.getItemMagnet());
        assertEquals(3, ps.getItemPotion());
        for (int i = 0; i < 3; i++) ps.subItemPotion(1);
        assertEquals(0, ps.getItemPotion());
        // Each use writes back owned less used: 5 − 3 leaves 2 potions in storage.
        assertEquals(2, gm.im.getCnt("potion"));
        ps.subMagnet(1);
        ps.subItemEnergy(1);
        assertEquals(2, ps.getItemMagnet());
        assertEquals(0, ps.getItemEnergy());
        assertEquals(2, gm.im.getCnt("energy"));

        // resetGame reloads potion from the 2 still stored, while magnet stays at 2 and energy at
        // 0.
        ps.resetGame();
        assertEquals(2, ps.getItemPotion());
        assertEquals(2, ps.getItemMagnet());
        assertEquals(0, ps.getItemEnergy());
    }

    @Test
    public void magnetPullsFoodLeftOfAndBelowThePlayerUpAndToIt() {
        // x and y are the player's centre; the food box sits 1.5 to 2.5 units left of that centre
        // and 0.5 to 1.5 units below it.
        float x = player.getLocation().x + player.getWidth() / 2, y = player.getLocation().y + player.getHeight() / 2;
        Hitbox food = new Hitbox();
        food.setLeft(x - 2.5f);
        food.setRight(x - 1.5f);
        food.setTop(y + 0.5f);
        food.setBottom(y + 1.5f);
        // With both speeds at 8, the pull comes back as 16 along x (twice the given speed) and -4
        // along y, which is upward since y grows downward.
        float[] speed = player.checkPosition(food, 8, 8);
        assertEquals(16, speed[0], 0.001);
        assertEquals(-4, speed[1], 0.001);
    }

    @Test
    public void magnetWearsOffAfterTenSecondsAndAThirdOneStaysOn() {
        ps.setUsingMagnet(true);
        // At exactly 10000 ms the magnet still holds; one more millisecond ends it and clears the
        // using flag.
        GameHost.idle(10000);
        assertTrue(ps.checkUsingMagnet(SystemClock.uptimeMillis()));
        GameHost.idle(1);
        assertFalse(ps.checkUsingMagnet(SystemClock.uptimeMillis()));
        assertFalse(ps.getUsingMagnet());
        // Three uses in a row leave the magnet on.
        for (int i = 0; i < 3; i++) ps.subMagnet(1);
        assertTrue(ps.getUsingMagnet());
    }

    @Test
    public void playerCollidesByFeetOrFrontAndStandsOnWhatItLands() {
        // The result codes follow the test's name: 0 is no hit, 1 a hit in front and 2 a hit at
        // the feet.
        assertEquals(0, player.checkCollisions(gm.ground));
        assertEquals(2, player.checkCollisions(box(14.9f, 4, 15.5f, 5)));
        assertEquals(1, player.checkCollisions(box(12, 5.5f, 13, 6)));
        assertEquals(0, player.checkCollisions(box(12, 8, 13, 9)));
        // The magnet's range reaches a box whose left edge is at 20 but not one whose left edge is
        // at 24.
        assertTrue(player.checkMagnetCollisions(box(12, 20, 13, 21)));
        assertFalse(player.checkMagnetCollisions(box(12, 24, 13, 25)));

        // One update at 62 fps lets gravity move the player's feet into the ground; stopJump then
        // sets the player standing at y 11.2.
        player.update(gm.pixelsPerUnit, 62, gm.gravity);
        assertEquals(2, player.checkCollisions(gm.ground));
        player.stopJump(gm.ground.getTop());
        assertEquals(11.2f, player.getLocation().y, 0.001);
    }

    @Test
    public void jumpGoesUpForHalfItsTimeThenDownAndEnds() {
        // The startJump at 300 ms does not restart the jump. At 501 ms the velocity already equals
        // gravity, so the player is falling in the second half of a 1000 ms jump, and the jump
        // ends exactly at 1000 ms.
        player.startJump();
        player.update(gm.pixelsPerUnit, 62, gm.gravity);
        assertTrue(player.getLocation().y < 11.2f);
        GameHost.idle(300);
        player.startJump();
        GameHost.idle(201);
        player.update(gm.pixelsPerUnit, 62, gm.gravity);
        assertEquals(gm.gravity, player.getVelocityY(), 0);
        GameHost.idle(498);
        player.update(gm.pixelsPerUnit, 62, gm.gravity);
        assertTrue(player.isJumping);
        GameHost.idle(1);
        player.update(gm.pixelsPerUnit, 62, gm.gravity);
        assertFalse(player.isJumping);
    }

    @Test
    public void viewportMapsUnitsToPixelsAndClipsBeyondOneUnitOutside() {
        // 960 by 540 pixels over 32 by 18 units is 30 px per unit, so (20, 9) maps to (600, 270)
        // and 2 by 1 units to 60 by 30 px.
        Viewport vp = new Viewport(960, 540);
        assertEquals(new Rect(0, 0, 960, 540), vp.toScreenRect(0, 0, 32, 18));
        assertEquals(new Rect(600, 270, 660, 300), vp.toScreenRect(20, 9, 2, 1));
        assertEquals(4, new Viewport(1000, 540).toScreenRect(0, 0, 1, 1).left);

        // An object is kept while its nearest edge lies no more than about a unit outside the
        // screen. The kept cases here are 0.5 units out and the clipped ones are 1.5 or 2.5 units
        // out; those four are counted.
        assertFalse(vp.clipObjects(32.5f, 9, 1, 1));
        assertFalse(vp.clipObjects(-1.5f, 18.5f, 1, 1));
        assertTrue(vp.clipObjects(34.5f, 9, 1, 1));
        assertTrue(vp.clipObjects(-2.5f, 9, 1, 1));
        assertTrue(vp.clipObjects(5, 20.5f, 1, 1));
        assertTrue(vp.clipObjects(5, -2.5f, 1, 1));
        assertEquals(4, vp.getNumClipped());
    }

    @Test
    public void backgroundScrollsLeftAndWrapsAround() {
        // 30 px per unit on a 960 px wide screen.
        Background bg = new Background(app, 30, 960, "bg", 18, 10f, -1);
        // At 60 fps and speed 8, one step moves 8 × 30 / 60 = 4 px, so xClip goes from 960 to 956;
        // steps at 0 fps and at 1000 fps leave it there.
        bg.update(30, 60, 8);
        assertEquals(956, bg.xClip);
        bg.update(30, 0, 8);
        bg.update(30, 1000, 8);
        assertEquals(956, bg.xClip);
        // 239 more steps take 956 down by 956 to 0, which wraps back to 960; the next step gives
        // 956 again and clears bFirst.
        for (int i = 0; i < 239; i++) bg.update(30, 60, 8);
        assertEquals(960, bg.xClip);
        bg.update(30, 60, 8);
        assertEquals(956, bg.xClip);
        assertFalse(bg.bFirst);
    }

    @Test
    public void speedUpReachesEveryMoverAndNormalBringsItBack() {
        // Speed-up reaches the manager, gravity, the player, the background and every object;
        // objects of type 's' move 1.2 times as fast, so -12 at speed 10.
        gm.setSpeedUp(10);
        assertEquals(10, gm.getVelocityX(), 0);
        assertEquals(10, gm.gravity, 0);
        assertEquals(10, player.getVelocityX(), 0);
        assertEquals(10, gm.backgrounds.get(0).speed, 0);
        for (GameObject o : gm.gameObjs) {
            assertEquals(o.getType() == 's' ? -12 : -10, o.getVelocityX(), 0.001);
        }
        // At speed 10 a jump is over by 750 ms; back at speed 8 the jump is still running at 999
        // ms.
        player.startJump();
        GameHost.idle(750);
        player.update(gm.pixelsPerUnit, 62, gm.gravity);
        assertFalse(player.isJumping);

        gm.setSpeedNormal();
        assertEquals(8, gm.getVelocityX(), 0);
        assertEquals(8, gm.backgrounds.get(0).speed, 0);
        for (GameObject o : gm.gameObjs) {
            assertEquals(-8, o.getVelocityX(), 0);
        }
        player.startJump();
        GameHost.idle(999);
        player.update(gm.pixelsPerUnit, 62, gm.gravity);
        assertTrue(player.isJumping);
    }

    @Test
    public void pauseStopsTheWorldAndItsTimeDoesNotCountTowardsSpeed() {
        // Paused time is added to the run's start, so the 3000 ms pause shifts it by exactly 3000;
        // resume restores speed 8, not the 9 set before the pause.
        long runStart = ps.getRunningStartTime();
        gm.setSpeedUp(9);
        gm.pause();
        assertFalse(gm.isPlaying());
        assertEquals(0, gm.getVelocityX(), 0);
        assertEquals(0, gm.gravity, 0);
        GameHost.idle(3000);
        gm.resume();
        assertTrue(gm.isPlaying());
        assertEquals(8, gm.getVelocityX(), 0);
        assertEquals(8, gm.gravity, 0);
        assertEquals(runStart + 3000, ps.getRunningStartTime());
    }

    /**
     * Arguments go top, left, bottom, right, matching the calls above.
     */
    private static Hitbox box(float top, float left, float bottom, float right) {
        Hitbox h = new Hitbox();
        h.top = top;
        h.left = left;
        h.bottom = bottom;
        h.right = right;
        return h;
    }
}

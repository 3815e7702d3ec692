/*
 * Plays the game screen end to end. Each test builds GameActivity, or reaches it from
 * MainActivity, lets GameView's thread run, and then watches the shared GameManager, the view's
 * draw counter, the image and text views under the decor view, and the frame kept by the surface
 * shadow. waitFor polls in real time and runs the main looper between checks, so popups and other
 * posted work take effect; it fails after 120 s. stored writes what a run expects to find in
 * storage, and play builds the activity after it. touch sends a down event at a button's centre,
 * while GameHost.click clicks popup images.
 */
package com.drarotra.dinorun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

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
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The game screen's jobs, played through GameView's own thread. The game's package is
 * instrumented so that its clock is the host's: each frame is 16 ms of virtual time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreenSurface.class, instrumentedPackages = "com.drarotra.dinorun")
public class GameScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<GameActivity> game;
    private GameView view;
    private GameManager gm;
    private int firstScore;

    @Before
    public void setUp() throws Exception {
        GameHost.setUp();
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void tearDown() {
        if (game != null) game.pause().stop().destroy();
    }

    @Test
    public void runFromTheMenuScrollsMapsSpeedsUpAndDrawsTheHud() throws Exception {
        // The main menu is brought up to resumed and given 6000 ms of main-looper time before its
        // two play buttons are clicked; the second click starts the intent that is reused below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        GameHost.idle(6000);
        GameHost.click(main.get(), R.mipmap.btn_main_play);
        GameHost.click(main.get(), R.mipmap.btn_menu_play);
        Intent play = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        long start = SystemClock.uptimeMillis();
        // The activity is only created here, so its thread has not run yet; that lets the test
        // record the first map and replace the time manager before the run starts.
        game = Robolectric.buildActivity(GameActivity.class, play).create();
        view = (GameView) game.get().gameLayout.getChildAt(0);
        gm = view.getGameManager();
        AtomicInteger lifeChecks = new AtomicInteger();
        // Counts calls to compareTime, to show later that lives are checked less often than frames
        // are drawn.
        gm.timeManager = new TimeManager(app) {
            @Override
            public long compareTime(long lastLifeTime) {
                lifeChecks.incrementAndGet();
                return super.compareTime(lastLifeTime);
            }
        };
        Map<GameObject, VectorPoint> firstMap = new HashMap<>();
        for (GameObject o : gm.gameObjs) {
            // Every object of the first map starts at or right of x 32, the screen's right edge in
            // units, and moves left.
            assertTrue(o.getLocation().x >= 32 && o.getVelocityX() < 0);
            firstMap.put(o, o.getLocation());
        }
        game.start().postCreate(null).resume().visible();
        Background bg = gm.backgrounds.get(0);
        int clip = bg.xClip;
        waitFor("the background to scroll", () -> bg.xClip != clip);
        // The first map has left once none of its objects is active; new objects must have arrived
        // by then.
        waitFor("the first map to leave the screen", () -> objs().stream().noneMatch(o -> firstMap.containsKey(o) && o.isActive()));
        firstMap.forEach((o, at) -> assertTrue(!o.isActive() || at.x + o.getWidth() < 0));
        assertTrue(objs().stream().anyMatch(o -> !firstMap.containsKey(o)));
        waitFor("the speed to rise", () -> gm.getVelocityX() > gm.getGlobalSpeedX());
        // The speed rise is expected no sooner than 10 s of virtual time after the activity was
        // built.
        assertTrue(SystemClock.uptimeMillis() - start >= 10000);
        game.pause();
        assertTrue("lives are checked on an interval, not every frame", lifeChecks.get() < view.drawCnt / 2);
        assertEquals(gm.getVelocityX(), bg.speed, 0);
        Viewport vp = view.ic.viewport;
        Bitmap frame = ((ShadowScreenSurface) Shadow.extract(view)).getFrame();
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/game.png")) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The energy bar starts at x 10.2 and 1.2 units down and is 0.6 units high; its length is
        // 7 units times the energy fraction, less 0.2.
        assertTrue(shows(frame, vp.toScreenRect(10.2f, 1.2f, 7 * gm.ps.getEnergy() / 100 - 0.2f, 0.6f), Color.rgb(166, 226, 46)));
        // At least one white pixel must show in the score's area.
        assertTrue(shows(frame, new Rect(100, 35, 240, 62), Color.WHITE));
        for (String item : new String[]{"btn_energy", "btn_magnetic", "btn_potion"}) {
            Button b = view.ic.getBtn(item);
            // Each item button carries a badge 1.5 units right of the button's left edge, sized
            // 0.6 of the button; white text pixels must appear in its upper 70 percent.
            Rect badge = new Rect(vp.toScreenRect(b.x + 1.5f, b.y, b.width * 0.6f, b.height * 0.6f));
            assertTrue(shows(frame, badge, Color.rgb(122, 16, 32)));
            badge.bottom = badge.top + badge.height() * 7 / 10;
            assertTrue(item, shows(frame, badge, Color.WHITE));
        }
    }

    @Test
    public void jumpLandsOnAnIslandAndThenOnTheGround() throws Exception {
        stored();
        play(null);
        Player p = gm.player;
        waitFor("a landing on an island", () -> {
            // The player jumps only from the ground, and only when an island lies between x 4 and
            // 9, so the arc can reach it.
            if (!p.isJumping && onGround(p) && objs().stream().anyMatch(o -> o.getType() == 'i' && o.getLocation().x > 4 && o.getLocation().x < 9)) {
                touch("jump");
                assertTrue(p.isJumping);
            }
            // A landing counts when the player is above ground level and its feet are within 0.01
            // unit of an island's top.
            return p.getLocation().y < 11 && objs().stream().anyMatch(o -> o.getType() == 'i'
                    && Math.abs(p.getLocation().y + p.getHeight() - o.getHitbox().top) < 0.01f);
        });
        waitFor("a landing on the ground", () -> !p.isJumping && onGround(p));
    }

    @Test
    public void foodAndEnemiesCountWithTheRidesMultipliers() throws Exception {
        DbHelper db = new DbHelper(app);
        stored();
        // Marks ride1 as owned, so the run uses its multipliers.
        db.updateRide(db.getRide("ride1").getID(), 1);
        play("ride1");
        waitFor("an enemy", () -> {
            scoreSeen();
            // An enemy of type 'g' whose hit is disabled has already struck the player.
            return hitEnemy() != null;
        });
        // With ride1 the hit costs 20 energy; energy still reads 80 after the enemy passes, so one
        // enemy hurts only once.
        assertEquals(80, gm.ps.getEnergy(), 0.01);
        GameObject enemy = hitEnemy();
        waitFor("the enemy to pass", () -> {
            scoreSeen();
            return enemy.getHitbox().right < gm.player.getLocation().x;
        });
        assertEquals(80, gm.ps.getEnergy(), 0.01);
        waitFor("food", this::scoreSeen);
        // With ride1 the first food eaten scores 4.
        assertEquals(4, firstScore);
    }

    @Test
    public void itemButtonsSpendOnlyWhatIsOwned() throws Exception {
        ItemManager im = stored();
        im.setCnt("potion", 1);
        im.setCnt("magnet", 1);
        play(null);
        // At full energy the energy and potion buttons spend nothing: energy stays at 100 and the
        // 3 stored energy items remain.
        touch("btn_energy");
        touch("btn_potion");
        assertEquals(100, gm.ps.getEnergy(), 0);
        assertEquals(3, im.getCnt("energy"));
        gm.ps.loseEnergy(60, 1);
        touch("btn_potion");
        // Losing 60 leaves 40, and the potion restores 50 to reach 90; at the next press no potion
        // is left, so energy stays at 30.
        assertEquals(90, gm.ps.getEnergy(), 0);
        gm.ps.loseEnergy(60, 1);
        touch("btn_potion");
        assertEquals(30, gm.ps.getEnergy(), 0);
        assertEquals(0, im.getCnt("potion"));
        assertEquals(0, gm.ps.getItemPotion());
        gm.ps.addEnergy(70);

        touch("btn_magnetic");
        assertTrue(gm.ps.getUsingMagnet());
        assertEquals(0, im.getCnt("magnet"));
        // The magnet is seen working when an active food object ('f') has a vertical speed.
        waitFor("food pulled by the magnet", () -> objs().stream().anyMatch(o -> o.getType() == 'f' && o.isActive() && o.getVelocityY() != 0));
        waitFor("the magnet to wear off", () -> !gm.ps.getUsingMagnet());
        // With no magnet left, the second press does not turn the magnet on.
        touch("btn_magnetic");
        assertFalse(gm.ps.getUsingMagnet());
        assertEquals(0, im.getCnt("magnet"));
    }

    @Test
    public void pauseButtonAndBackKeyStopTheWorldUntilResumed() throws Exception {
        stored();
        play(null);
        touch("btn_pause");
        touch("btn_potion"); // a tap under the popup must not take it away
        assertStoppedThenResumed();
        game.get().onBackPressed();
        assertStoppedThenResumed();
    }

    @Test
    public void popupsHiddenFromTheGameThreadAreClearedOnTheUiThread() throws Exception {
        stored();
        play(null);
        touch("btn_pause");
        // Shows a confirm popup over the pause popup, so both layouts have children to clear.
        game.get().loadConfirmPopup(new RelativeLayout(game.get()));
        GameHost.idle(0);
        Throwable[] thrown = new Throwable[1];
        // Hides both popups from a second thread, as the game thread would; neither call may throw
        // there.
        Thread gameThread = new Thread(() -> {
            try {
                game.get().hidePopup();
                game.get().hideConfirmPopup();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        gameThread.start();
        gameThread.join();
        assertNull(thrown[0]);
        // Runs whatever the hide calls posted to the main looper; both layouts must then be empty.
        GameHost.idle(0);
        assertEquals(0, game.get().popupLayout.getChildCount());
        assertEquals(0, game.get().confirmLayout.getChildCount());
    }

    @Test
    public void deathOffersOneContinueThenEndsTheGame() throws Exception {
        ItemManager im = stored();
        play(null);
        gm.ps.loseEnergy(100, 1);
        waitFor("the continue popup", () -> shown(R.mipmap.btn_continue_game));
        assertTrue(gm.player.isDead());
        // Continuing spends one stored energy item, taking the count from 3 to 2, and refills
        // energy.
        GameHost.click(game.get(), R.mipmap.btn_continue_game);
        assertFalse(shown(R.mipmap.btn_continue_game));
        assertEquals(2, im.getCnt("energy"));
        assertEquals(100, gm.ps.getEnergy(), 0);
        int frames = view.drawCnt;
        waitFor("the run to go on", () -> view.drawCnt > frames + 3);
        assertFalse(gm.player.isDying);

        // A second death in the same run goes straight to game over.
        gm.ps.loseEnergy(100, 1);
        waitFor("game over", () -> shown(R.mipmap.bg_gameover));
        assertFalse(shown(R.mipmap.btn_continue_game));

        // With no energy items left, even the first death of a replayed run skips the continue
        // popup.
        im.setCnt("energy", 0);
        GameHost.click(game.get(), R.mipmap.btn_replay);
        assertFalse(shown(R.mipmap.bg_gameover));
        gm.ps.loseEnergy(100, 1);
        waitFor("game over with no energy item", () -> shown(R.mipmap.bg_gameover));
        assertFalse(shown(R.mipmap.btn_continue_game));
    }

    @Test
    public void gameOverStoresScoresPaysCoinsAndOffersReplayAndHome() throws Exception {
        ItemManager im = stored();
        DbHelper db = new DbHelper(app);
        // Five scores are stored; 125 enters at the top and 10 drops off.
        db.updateScoreList(new int[]{50, 40, 30, 20, 10});
        play(null);
        gm.ps.addScore(125, 1);
        die();
        assertArrayEquals(new int[]{125, 50, 40, 30, 20}, db.getGameInfo());
        assertEquals(125, db.getBestScore());
        // The reward for 125 is 13 (12.5 rounded up); it is shown on the game-over screen and
        // raises the stored coins to 1513.
        assertEquals(1513, im.getCnt("coin"));
        assertNotNull(GameHost.findText(root(), "13"));

        GameHost.click(game.get(), R.mipmap.btn_replay);
        assertFalse(shown(R.mipmap.bg_gameover));
        // Replay spends a life, taking lives from 9 to 8, and restarts the score at 0.
        assertEquals(8, im.getCnt("life"));
        assertEquals(0, gm.ps.getScore());
        assertTrue(gm.isPlaying());

        die();
        // Spending the last 8 lives makes the next replay show the life popup instead of starting
        // a new run.
        gm.ps.loseLife(8);
        GameHost.click(game.get(), R.mipmap.btn_replay);
        assertTrue(shown(R.mipmap.bg_life));
        GameHost.click(game.get(), R.mipmap.btn_popup_close);
        // Home finishes the game screen and starts MainActivity.
        GameHost.click(game.get(), R.mipmap.btn_home);
        assertTrue(game.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(game.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Ends the run by the continue popup's end game button. */
    private void die() throws InterruptedException {
        gm.ps.loseEnergy(100, 1);
        waitFor("the continue popup", () -> shown(R.mipmap.btn_end_game));
        GameHost.click(game.get(), R.mipmap.btn_end_game);
        assertTrue(shown(R.mipmap.bg_gameover));
    }

    private void assertStoppedThenResumed() throws InterruptedException {
        GameHost.idle(0);
        assertTrue(shown(R.mipmap.bg_pause));
        assertFalse(gm.isPlaying());
        int frames = view.drawCnt;
        // A real sleep, so the game thread would draw if it were still running; at most one frame
        // already under way may finish.
        Thread.sleep(300);
        assertTrue(view.drawCnt <= frames + 1);
        GameHost.click(game.get(), R.mipmap.btn_resume);
        assertFalse(shown(R.mipmap.bg_pause));
        waitFor("frames again", () -> view.drawCnt > frames + 3);
    }

    /** What the menu's play button leaves stored: lastLifeTime set at 10 lives, then one life spent. */
    private ItemManager stored() {
        ItemManager im = new ItemManager(app);
        // The PlayerState is built only for what its constructor writes to storage; the object
        // itself is dropped.
        new PlayerState(im, new RideManager(app, null));
        TimeManager time = new TimeManager(app);
        time.setLastLifeTime(time.getCurrentTimeMillis());
        im.setCnt("life", 9);
        return im;
    }

    private void play(String ride) {
        // setup takes the activity to resumed, which starts GameView's thread.
        game = Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class).putExtra("selectedRide", ride)).setup();
        view = (GameView) game.get().gameLayout.getChildAt(0);
        gm = view.getGameManager();
    }

    private void touch(String button) {
        Rect r = view.ic.getBtn(button).getRect();
        // Button rects are in screen pixels; the down event goes to the decor view as a real tap
        // would, and idle(0) runs any UI work the tap posts.
        root().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        GameHost.idle(0);
    }

    private List<GameObject> objs() {
        // Works on a copy, because the game thread changes gameObjs while the test reads it; null
        // slots are skipped.
        return new ArrayList<>(gm.gameObjs).stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

    /** Notes the first score seen, the worth of the first food eaten. */
    private boolean scoreSeen() {
        // Records the score once, at the first moment it becomes non-zero, and returns whether
        // that has happened.
        if (firstScore == 0) firstScore = gm.ps.getScore();
        return firstScore > 0;
    }

    private GameObject hitEnemy() {
        return objs().stream().filter(o -> o.getType() == 'g' && !o.getHitEnabled()).findFirst().orElse(null);
    }

    private static boolean onGround(Player p) {
        // 11.2 is the player's y when standing on the ground.
        return Math.abs(p.getLocation().y - 11.2f) < 0.01f;
    }

    private View root() {
        return game.get().getWindow().getDecorView();
    }

    private boolean shown(int mipmap) {
        return GameHost.findImage(root(), mipmap) != null;
    }

    private static boolean shows(Bitmap frame, Rect area, int color) {
        for (int x = area.left; x < area.right; x++) {
            for (int y = area.top; y < area.bottom; y++) {
                // Needs an exact colour match; one matching pixel is enough.
                if (frame.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The deadline is in real time, because virtual time moves only when the game thread or
        // idle moves it.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(120);
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < deadline);
            // Yields to the game thread, then runs posted main-looper work such as popups.
            Thread.sleep(5);
            GameHost.idle(0);
        }
    }
}

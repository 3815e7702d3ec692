/*
 * Drives the main screen of a fresh install through Robolectric. Each test builds MainActivity
 * with start() or startLoaded(), clicks images found by their mipmap resource, and checks what the
 * popup, popup2, confirm and coin_Purchase containers hold and what ItemManager and DbHelper have
 * stored. setUp resets GameHost and clears the access token before every test, and tearDown walks
 * any started activity through pause, stop and destroy. The later tests call the purchase, ride,
 * time and life-refill rules directly, reaching the activity's private fields by reflection. The
 * counts checked start from a fresh install's 5 gems, 10 lives and 1500 coins.
 */
package com.drarotra.dinorun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Milliseconds in a minute, the unit of the app's clock as read through now().
     */
    private static final long MINUTE = 60_000;
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        GameHost.setUp();
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void tearDown() {
        // Only tests that called start() have a controller; the rule tests that never start the
        // activity leave it null.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Right after setup, the loading popup popup2 still holds its one child at 1 s of idling.
     * After 5 s more it is empty and the life badge shows 10, so Play opens the menu.
     */
    @Test
    public void opensOnFreshInstallAndArmsPlayOnceLoaded() {
        start();
        ViewGroup loading = view(R.id.popup2);
        GameHost.idle(1000);
        assertEquals(1, loading.getChildCount());

        GameHost.idle(5000);
        assertEquals(0, loading.getChildCount());
        assertNotNull(GameHost.findText(view(R.id.layout), "10"));
        click(R.mipmap.btn_main_play);
        assertTrue(shows(R.id.popup, R.mipmap.bg_menu));
    }

    /**
     * The text view opens the privacy page in the WebView and shows it with its close button and
     * backdrop. Closing sets all three to INVISIBLE rather than GONE.
     */
    @Test
    public void privacyPageOpensInTheWebViewAndCloses() {
        startLoaded();
        WebView web = view(R.id.webView);
        View close = view(R.id.imgV_Close);
        View page = view(R.id.background_WebView);

        view(R.id.textView).performClick();
        assertEquals("http://privacy-host.example/privacy.php", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.isShown() && close.isShown() && page.isShown());

        close.performClick();
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, close.getVisibility());
        assertEquals(View.INVISIBLE, page.getVisibility());
    }

    /**
     * Worked case: 5 lives, with the last life 35 minutes ago. Startup adds 35 / 10 = 3 lives,
     * giving 8, and moves the stored time forward 30 minutes to 5 minutes ago. The leftover 5
     * minutes therefore still count, and the countdown reads 05 : 00 or just under. The stored
     * values are written before start() because the refill runs during startup.
     */
    @Test
    public void livesRefillOnePerTenMinutesAndTheBadgeSellsALife() throws Exception {
        ItemManager im = new ItemManager(app);
        im.setCnt("life", 5);
        im.getDb().initGameInfo(null);
        long before = now();
        im.getDb().updateLastLifeTime(before - 35 * MINUTE);
        start();

        assertNotNull(GameHost.findText(view(R.id.layout), "8"));
        assertEquals(8, im.getCnt("life"));
        assertEquals(before - 5 * MINUTE, im.getDb().getLastLifeTime());
        TextView countdown = countdown(view(R.id.layout));
        assertTrue(countdown.getText().toString().matches("05 : 00|04 : \\d\\d"));
        assertTrue(nextText(countdown).startsWith("04 : "));
        gm().ps.setLastLifeTime(now() + MINUTE); // the clock set back
        // A last life time in the future makes the countdown stop at 00 : 00 instead of running
        // negative.
        assertEquals("00 : 00", nextText(countdown));

        // Once the loading popup has cleared, the empty life badge opens a confirm selling one
        // life for 1000 coins.
        GameHost.idle(6000);
        click(R.mipmap.bg_life_display_none);
        assertTrue(shows(R.id.confirm, R.mipmap.icon_life));
        assertEquals(Arrays.asList(" x 1", " x 1000"), GameHost.texts(view(R.id.confirm)));
    }

    /**
     * The Back key opens the same menu as the Play button. The eight texts are the fresh-install
     * counts, including 1500 coins, and the sign-in state.
     */
    @Test
    public void menuOpensFromPlayAndBackKeyWithCountsAndCloses() {
        startLoaded();
        List<String> fresh = Arrays.asList("5", "10", "3", "3", "3", "0", "1500", "Not connected");
        click(R.mipmap.btn_main_play);
        assertEquals(fresh, GameHost.texts(view(R.id.popup)));
        click(R.mipmap.btn_popup_close);
        assertEquals(0, count(R.id.popup));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GameHost.idle(100);
        assertEquals(fresh, GameHost.texts(view(R.id.popup)));
        click(R.mipmap.btn_popup_close);
        assertEquals(0, count(R.id.popup));
    }

    /**
     * Sound off stores false through DbHelper, pauses the music player read by reflection and
     * swaps the button to the sound-on image; sound on restores all three. Sound.init returns
     * false for a name with no matching sound.
     */
    @Test
    public void soundButtonStoresTheSettingPausesOrPlaysMusicAndSwapsItsIcon() {
        startLoaded();
        MediaPlayer music = music();
        click(R.mipmap.btn_main_play);

        click(R.mipmap.btn_menu_sound_off);
        assertFalse(new DbHelper(app).getSoundEnabled());
        assertFalse(music.isPlaying());
        assertTrue(shows(R.id.popup, R.mipmap.btn_menu_sound_on));

        click(R.mipmap.btn_menu_sound_on);
        assertTrue(new DbHelper(app).getSoundEnabled());
        assertTrue(music.isPlaying());
        assertTrue(shows(R.id.popup, R.mipmap.btn_menu_sound_off));
        assertFalse(new Sound().init(app, "no_such_sound", false, false));
    }

    /**
     * Worked case: the first ride costs 2000 coins and a fresh install has 1500. Buying short of
     * coins opens the coin popup, where trading a gem adds 500 to reach 2000. Closing returns to
     * the still-open ride confirm, and buying there leaves 0 coins. Selecting the ride marks ride1
     * active in the database.
     */
    @Test
    public void rideUnlockNeedsCoinsThenTheRideIsSelected() {
        startLoaded();
        click(R.mipmap.btn_main_play);
        click(R.mipmap.btn_select);
        images(R.mipmap.btn_unlock).get(0).performClick();
        GameHost.idle(100);
        assertTrue(shows(R.id.confirm, R.mipmap.icon_ride1));
        assertEquals(Arrays.asList(" x 2000"), GameHost.texts(view(R.id.confirm)));

        click(R.mipmap.btn_buy);
        assertTrue(shows(R.id.coin_Purchase, R.mipmap.btn_coin_watch));
        click(R.mipmap.btn_coin_buy);
        click(R.mipmap.btn_buy);
        assertEquals(2000, gm().ps.getCoins());
        click(R.mipmap.btn_popup_close);
        assertTrue(shows(R.id.confirm, R.mipmap.icon_ride1));

        click(R.mipmap.btn_buy);
        assertEquals(0, gm().ps.getCoins());
        assertTrue(shows(R.id.popup, R.mipmap.btn_ride_1));
        click(R.mipmap.btn_select);
        assertTrue(shows(R.id.popup, R.mipmap.btn_menu_ride_1_sel));
        assertTrue(new DbHelper(app).getRide("ride1").isActive());
    }

    /**
     * Each of the six shop buttons opens a confirm with the item's icon and its price currency:
     * gems cost dollars, coins cost gems, and the rest cost coins. Coins then run down: a magnet
     * takes 1500 to 1200 and a life takes 1200 to 200. Energy, which costs more than the 200 left,
     * opens the coin popup and stays at 3.
     */
    @Test
    public void itemShopConfirmsEachItemStoresAPurchaseAndOffersCoinsWhenShort() {
        startLoaded();
        click(R.mipmap.btn_main_play);
        click(R.mipmap.btn_menu_shop);
        int[][] confirms = {{R.mipmap.icon_gem, R.mipmap.icon_dollar}, {R.mipmap.icon_coin, R.mipmap.icon_gem},
                {R.mipmap.icon_life, R.mipmap.icon_coin}, {R.mipmap.icon_energy, R.mipmap.icon_coin},
                {R.mipmap.icon_magnet, R.mipmap.icon_coin}, {R.mipmap.icon_potion, R.mipmap.icon_coin}};
        for (int i = 0; i < confirms.length; i++) {
            images(R.mipmap.btn_buy_shop).get(i).performClick();
            GameHost.idle(100);
            assertTrue(shows(R.id.confirm, confirms[i][0]) && shows(R.id.confirm, confirms[i][1]));
            click(R.mipmap.btn_confirm_cancel);
        }

        images(R.mipmap.btn_buy_shop).get(4).performClick();
        GameHost.idle(100);
        click(R.mipmap.btn_buy);
        assertEquals(Arrays.asList("5", "10", "3", "4", "3", "1200"), GameHost.texts(view(R.id.popup)).subList(0, 6));
        assertEquals(4, new ItemManager(app).getCnt("magnet"));

        images(R.mipmap.btn_buy_shop).get(2).performClick();
        GameHost.idle(100);
        click(R.mipmap.btn_buy);
        assertNotNull(GameHost.findText(view(R.id.layout), "11"));
        images(R.mipmap.btn_buy_shop).get(3).performClick();
        GameHost.idle(100);
        click(R.mipmap.btn_buy);
        assertTrue(shows(R.id.coin_Purchase, R.mipmap.btn_coin_watch));
        assertEquals(200, new ItemManager(app).getCnt("coin"));
        assertEquals(3, new ItemManager(app).getCnt("energy"));
    }

    /**
     * With the billing GameHost.setUp() installs by default, buy starts no intent sender, so no
     * gems are credited and no purchase is stored.
     */
    @Test
    public void gemsAreNotCreditedByTheUnpaidBillingStandIn() {
        startLoaded();
        openGemConfirm();
        click(R.mipmap.btn_buy);
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(5, new ItemManager(app).getCnt("gem"));
        assertEquals(0, new DbHelper(app).getInAppPurchaseCount());
    }

    /**
     * PaidBilling answers with a buy intent, so buy launches it under request code 1001. A
     * cancelled result leaves 5 gems. An OK result with purchase data credits 10 gems to reach 15,
     * stores one purchase and consumes its token. Cancelling the confirm afterwards shows the
     * shop's first text updated to 15.
     */
    @Test
    public void aPaidGemPurchaseIsCreditedCountedAndConsumedButACancelledOneIsNot() throws Exception {
        PaidBilling billing = new PaidBilling();
        GameHost.setUp(billing);
        startLoaded();
        openGemConfirm();
        click(R.mipmap.btn_buy);
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals(5, new ItemManager(app).getCnt("gem"));

        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem\",\"purchaseToken\":\"token-1\"}");
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, paid);
        assertEquals(15, new ItemManager(app).getCnt("gem"));
        assertEquals(1, new DbHelper(app).getInAppPurchaseCount());
        assertEquals(Arrays.asList("token-1"), billing.consumed);
        click(R.mipmap.btn_confirm_cancel);
        assertEquals("15", GameHost.texts(view(R.id.popup)).get(0));
    }

    /**
     * Worked case with 1 gem and 1500 coins: the first video adds 500 to reach 2000, and its toast
     * is checked after window focus is lost and regained. A second video shows the loading dialog
     * and pays nothing. Trading the one gem gives 2500 coins and 0 gems. After that, the coin
     * button offers gems for dollars instead.
     */
    @Test
    public void coinPopupRewardsAVideoOnceThenSellsCoinsForAGemOrOffersGems() {
        new ItemManager(app).setCnt("gem", 1);
        startLoaded();
        click(R.mipmap.btn_main_play);
        click(R.mipmap.btn_menu_shop_coin);

        click(R.mipmap.btn_coin_watch);
        assertEquals(2000, new ItemManager(app).getCnt("coin"));
        controller.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals("500 coin rewarded!", ShadowToast.getTextOfLatestToast());

        click(R.mipmap.btn_coin_watch);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The video is being loaded. Please try again later", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(2000, new ItemManager(app).getCnt("coin"));

        click(R.mipmap.btn_coin_buy);
        assertTrue(shows(R.id.confirm, R.mipmap.icon_coin));
        click(R.mipmap.btn_buy);
        assertEquals(2500, new ItemManager(app).getCnt("coin"));
        assertEquals(0, new ItemManager(app).getCnt("gem"));
        click(R.mipmap.btn_coin_buy);
        assertTrue(shows(R.id.confirm, R.mipmap.icon_gem) && shows(R.id.confirm, R.mipmap.icon_dollar));
    }

    /**
     * ride1 is marked bought with updateRide before the activity starts. Playing takes one of the
     * 10 lives and stamps the last life time with the current time. It then starts GameActivity
     * with ride1 in the selectedRide extra and finishes the main screen.
     */
    @Test
    public void playSpendsALifeAndStartsTheGameWithTheSelectedRide() {
        DbHelper db = new DbHelper(app);
        new RideManager(app, null);
        db.updateRide(db.getRide("ride1").getID(), 1);
        startLoaded();
        click(R.mipmap.btn_main_play);
        click(R.mipmap.btn_select);
        click(R.mipmap.btn_select);

        click(R.mipmap.btn_menu_play);
        assertEquals(9, new ItemManager(app).getCnt("life"));
        assertEquals(now(), db.getLastLifeTime(), 1000);
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("ride1", game.getStringExtra("selectedRide"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Worked case: 0 lives, with the last life 3 min 15 s ago, leaves 6 min 45 s until the next
     * one. The no-life popup and the badge both read 06 : and keep ticking inside that minute, and
     * no game starts. A life costs 1000 of the 1500 coins, leaving 500 coins and 1 life, and the
     * life popup stays open.
     */
    @Test
    public void withNoLifePlayOffersLivesWithTheirCountdownAndSellsOne() throws Exception {
        ItemManager im = new ItemManager(app);
        im.setCnt("life", 0);
        im.getDb().initGameInfo(null);
        im.getDb().updateLastLifeTime(now() - (3 * MINUTE + 15_000));
        startLoaded();
        click(R.mipmap.btn_main_play);
        click(R.mipmap.btn_menu_play);

        TextView remain = countdown(view(R.id.popup2));
        assertTrue(remain.getText().toString().startsWith("06 : "));
        assertTrue(countdown(view(R.id.layout)).getText().toString().startsWith("06 : "));
        assertTrue(nextText(remain).startsWith("06 : "));
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(R.mipmap.btn_buy);
        assertTrue(shows(R.id.confirm, R.mipmap.icon_life));
        click(R.mipmap.btn_buy);
        assertEquals(1, im.getCnt("life"));
        assertEquals(500, im.getCnt("coin"));
        assertNotNull(GameHost.findText(view(R.id.layout), "1"));
        assertTrue(shows(R.id.popup2, R.mipmap.bg_life));
    }

    /**
     * System.exit would end the test JVM, so a SecurityManager records the exit status and refuses
     * it. Its empty checkPermission overrides let every other operation through, and the old
     * manager returns in finally. Because the exception stops the click at the exit call, the
     * activity must already have been finishing when status 0 was requested.
     */
    @Test
    public void exitFinishesAndEndsTheProcess() {
        startLoaded();
        click(R.mipmap.btn_main_play);
        ImageView exit = GameHost.findImage(view(R.id.popup), R.mipmap.btn_menu_exit);
        List<Integer> exits = new ArrayList<>();
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkPermission(Permission perm, Object context) {
            }

            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit refused");
            }
        });
        try {
            assertThrows(SecurityException.class, exit::performClick);
        } finally {
            System.setSecurityManager(old);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(0), exits);
    }

    // ---- rules the jobs rest on

    @Test
    public void purchaseItemChargesItsCurrencyOrWritesNothing() {
        // Worked prices: a magnet costs 300 coins (1500 to 1200). With 300 coins one potion
        // succeeds and a second fails, leaving potions at 4 and coins at 0. Coins cost one gem for
        // 500 (5 gems to 4). A gem cannot be bought this way, so that call returns false and the
        // count stays 4.
        ItemManager im = new ItemManager(app);
        assertTrue(im.purchaseItem("magnet"));
        assertEquals(4, im.getCnt("magnet"));
        assertEquals(1200, im.getCnt("coin"));

        im.setCnt("coin", 300);
        assertTrue(im.purchaseItem("potion"));
        assertFalse(im.purchaseItem("potion"));
        assertEquals(4, im.getCnt("potion"));
        assertEquals(0, im.getCnt("coin"));

        assertTrue(im.purchaseItem("coin"));
        assertEquals(500, im.getCnt("coin"));
        assertEquals(4, im.getCnt("gem"));
        assertFalse(im.purchaseItem("gem"));
        assertEquals(4, im.getCnt("gem"));
    }

    @Test
    public void purchaseRideNeedsItsFullPriceAndStoresTheRide() {
        // With 1500 coins, the 2000-coin ride fails and leaves coins and ride unchanged. After
        // addCoins(500) it succeeds, coins drop to 0 in both gm().ps and ItemManager, and only
        // ride1 turns active.
        start();
        RideManager rm = gm().rm;
        assertFalse(rm.purchaseRide("ride1"));
        assertEquals(1500, new ItemManager(app).getCnt("coin"));
        assertFalse(rm.getRide("ride1").isActive());

        gm().ps.addCoins(500);
        assertTrue(rm.purchaseRide("ride1"));
        assertEquals(0, gm().ps.getCoins());
        assertEquals(0, new ItemManager(app).getCnt("coin"));
        assertTrue(new DbHelper(app).getRide("ride1").isActive());
        assertFalse(new DbHelper(app).getRide("ride2").isActive());
    }

    @Test
    public void timeManagerComparesDatesCapsElapsedTimeAndSplitsMinutes() {
        // getCurrentTime starts with the four-digit year. check_Date compares the number after the
        // year: an empty date passes, the current time and 100 less fail, 10000 less passes, and
        // the same digits one year earlier pass.
        TimeManager tm = new TimeManager(app);
        String today = tm.getCurrentTime();
        String year = today.substring(0, 4);
        long rest = Long.parseLong(today.substring(4));
        assertTrue(tm.check_Date(""));
        assertFalse(tm.check_Date(today));
        assertFalse(tm.check_Date(year + (rest - 100)));
        assertTrue(tm.check_Date(year + (rest - 10000)));
        assertTrue(tm.check_Date((Integer.parseInt(year) - 1) + today.substring(4)));

        // compareTime returns the seconds elapsed since a millisecond time and 0 for a time of 0.
        // It caps at 6000 seconds: 5990 s passes through, and three days gives 6000.
        long t = now();
        assertEquals(0, tm.compareTime(0));
        assertEquals(35 * 60, tm.compareTime(t - 35 * MINUTE), 1);
        assertEquals(5990, tm.compareTime(t - 5990_000), 1);
        assertEquals(6000, tm.compareTime(t - 3 * 24 * 60 * MINUTE));

        // convertTime splits seconds into minutes and seconds (125 gives 2 and 5) and iterates
        // with minute first.
        assertEquals(Map.of("minute", 2, "second", 5), new HashMap<String, Integer>(tm.convertTime(125)));
        assertEquals("minute", tm.convertTime(125).keySet().iterator().next());
    }

    @Test
    public void setAddLifeBootedAddsALifePerTenMinutesUpToTen() {
        // Worked cases from 5 lives. At 7 min 30 s ago nothing is added and minute reports 7; a
        // time of 0 reports zeros; a future time reports only the life count. At 35 minutes ago
        // there are 8 lives, and the stored time moves to 5 minutes ago. 25 more minutes adds 2,
        // reaching exactly 10. From 1 life, two days is capped at 10, and the cap is also written
        // to ItemManager.
        start();
        PlayerState ps = gm().ps;
        long t = now();
        ps.loseLife(5);

        ps.setLastLifeTime(t - (7 * MINUTE + 30_000));
        HashMap<String, Integer> waiting = ps.setAddLifeBooted();
        assertEquals(Arrays.asList(7, 5), Arrays.asList(waiting.get("minute"), waiting.get("life")));
        ps.setLastLifeTime(0);
        assertEquals(Map.of("minute", 0, "second", 0, "life", 5), new HashMap<>(ps.setAddLifeBooted()));
        ps.setLastLifeTime(t + MINUTE);
        assertEquals(Map.of("life", 5), new HashMap<>(ps.setAddLifeBooted()));

        gm().timeManager.setLastLifeTime(t - 35 * MINUTE);
        ps.setLastLifeTime(t - 35 * MINUTE);
        assertEquals(8, (int) ps.setAddLifeBooted().get("life"));
        assertEquals(t - 5 * MINUTE, gm().timeManager.getLastLifeTime(), 1000);

        ps.setLastLifeTime(t - 25 * MINUTE);
        assertEquals(10, (int) ps.setAddLifeBooted().get("life"));
        ps.loseLife(9);
        ps.setLastLifeTime(t - 2 * 24 * 60 * MINUTE);
        assertEquals(10, (int) ps.setAddLifeBooted().get("life"));
        assertEquals(10, new ItemManager(app).getCnt("life"));
    }

    /**
     * Five entries are pushed: menu, shop, energy confirm, coin popup and coin confirm. Only the
     * last shows, with its gem price icon, and every other container is empty. Each removeStack
     * rebuilds the entry beneath in its own container, until every container is empty.
     */
    @Test
    public void popupStackShowsOnlyItsTopAndRebuildsThePopupBeneath() {
        startLoaded();
        PopupManager pm = ReflectionHelpers.getField(activity, "pm");
        GameManager gm = gm();
        pm.addStack(gm, "loadMenu", "");
        pm.addStack(gm, "itemShop", "");
        pm.addStack(gm, "PurchaseItem", "energy");
        pm.addStack(gm, "coinPurchase", "");
        pm.addStack(gm, "PurchaseItem", "coin");
        GameHost.idle(100);
        assertShown(R.id.confirm, R.mipmap.icon_gem);

        pm.removeStack(gm);
        GameHost.idle(100);
        assertShown(R.id.coin_Purchase, R.mipmap.btn_coin_watch);
        pm.removeStack(gm);
        GameHost.idle(100);
        assertShown(R.id.confirm, R.mipmap.icon_energy);
        pm.removeStack(gm);
        GameHost.idle(100);
        assertShown(R.id.popup, R.mipmap.bg_shop);
        pm.removeStack(gm);
        GameHost.idle(100);
        assertShown(R.id.popup, R.mipmap.bg_menu);
        pm.removeStack(gm);
        GameHost.idle(100);
        assertShown(0, 0);
    }

    /**
     * The predicate collects popup views that have no drawable, empty text or zero width, so an
     * empty list means everything in the menu and the shop rendered. writePicture gets the
     * activity and a name after each check.
     */
    @Test
    public void menuAndShopShowEveryImageAndText() throws Exception {
        startLoaded();
        click(R.mipmap.btn_main_play);
        assertEveryImageAndTextShows();
        GameHost.writePicture(activity, "menu");
        click(R.mipmap.btn_menu_shop);
        assertEveryImageAndTextShows();
        GameHost.writePicture(activity, "shop");
    }

    // ---- helpers

    static class PaidBilling extends IInAppBillingService.Stub {
        /**
         * Purchase tokens passed to consumePurchase, in call order.
         */
        final List<String> consumed = new ArrayList<>();

        /**
         * Answers every buy request with response code 0 and a PendingIntent whose action carries
         * the sku, which is what makes the activity start an intent sender.
         */
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy." + sku), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        /**
         * Records the token and reports success with 0.
         */
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed.add(purchaseToken);
            return 0;
        }
    }

    /**
     * setup() carries the activity through create, start, resume and visible, so it is on screen
     * when tests click.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Waits for the loading popup to appear, then idles in 100 ms steps for at most 10 s until it
     * empties, so clicks land on the main screen.
     */
    private void startLoaded() {
        start();
        assertTrue(GameHost.idleUntilShown(activity, R.id.popup2, 100));
        for (long t = 0; t < 10_000 && count(R.id.popup2) > 0; t += 100) GameHost.idle(100);
    }

    /**
     * Opens the menu, then the shop, and presses the shop's first buy button, the gem pack.
     */
    private void openGemConfirm() {
        click(R.mipmap.btn_main_play);
        click(R.mipmap.btn_menu_shop);
        images(R.mipmap.btn_buy_shop).get(0).performClick();
        GameHost.idle(100);
        assertTrue(shows(R.id.confirm, R.mipmap.icon_gem));
    }

    /** The app's clock. */
    private long now() {
        return new TimeManager(app).getCurrentTimeMillis();
    }

    /** Lets the main looper and the clock run on until the text changes, and returns the new text. */
    private static String nextText(TextView view) throws InterruptedException {
        // Runs at most 250 rounds of a 20 ms sleep plus 200 ms of idling, about 5 s of real time.
        // The text is returned as it stands even if it never changed.
        String shown = view.getText().toString();
        for (int i = 0; i < 250 && shown.contentEquals(view.getText()); i++) {
            Thread.sleep(20);
            GameHost.idle(200);
        }
        return view.getText().toString();
    }

    private GameManager gm() {
        // Reads the activity's private gm field by reflection.
        return ReflectionHelpers.getField(activity, "gm");
    }

    private MediaPlayer music() {
        // Reads the private soundList map inside the activity's sm field and returns the player of
        // its music entry.
        Map<String, Sound> sounds = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "sm"), "soundList");
        return sounds.get("music").mPlayer;
    }

    private <T extends View> T view(int id) {
        // findViewById is generic, so the returned type comes from the caller's assignment.
        return activity.findViewById(id);
    }

    private int count(int container) {
        return ((ViewGroup) view(container)).getChildCount();
    }

    private void click(int mipmap) {
        GameHost.click(activity, mipmap);
    }

    /**
     * True when an image with that resource lies anywhere under the container.
     */
    private boolean shows(int container, int mipmap) {
        return GameHost.findImage(view(container), mipmap) != null;
    }

    /** The image shows in the container and every other popup container is empty. */
    private void assertShown(int container, int mipmap) {
        // Of the four popup containers, only the expected one may have children. Container 0
        // expects all four to be empty and skips the image check.
        for (int id : new int[] {R.id.popup, R.id.popup2, R.id.confirm, R.id.coin_Purchase}) {
            assertEquals(id == container, count(id) > 0);
        }
        if (container != 0) assertTrue(shows(container, mipmap));
    }

    private void assertEveryImageAndTextShows() {
        assertEquals(new ArrayList<View>(), GameHost.views(view(R.id.popup), v -> v instanceof ImageView && ((ImageView) v).getDrawable() == null
                || v instanceof TextView && ((TextView) v).getText().length() == 0 || v.getWidth() == 0));
    }

    /**
     * Returns the first text view whose text holds " : ", the separator of the minutes and seconds
     * countdown; it throws if there is none.
     */
    private static TextView countdown(View root) {
        return (TextView) GameHost.views(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(" : ")).get(0);
    }

    /**
     * Searches the whole window and matches image views by their private mResource field, compared
     * with the mipmap id.
     */
    private List<View> images(int mipmap) {
        return GameHost.views(activity.getWindow().getDecorView(), v -> v instanceof ImageView
                && (Integer) ReflectionHelpers.getField(v, "mResource") == mipmap);
    }
}

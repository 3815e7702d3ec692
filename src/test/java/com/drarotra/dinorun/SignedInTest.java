/*
 * Exercises the signed-in flows. Each test writes the player's friend graph to a temp file named
 * by the facebook.graph property, then signs in, either with a returning access token or by
 * answering the login activity through answerSignIn. It then checks the screen against what the
 * game server reports over HTTP through ws(). Activities start through startMain, which records
 * their controllers for tearDown. Every wait goes through until(), which idles the main looper and
 * polls for up to 20 s of real time. Player ids get a random suffix, so each test's server records
 * stay its own.
 */
package com.drarotra.dinorun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The signed-in jobs and the signed-in part of game over, with the game server stand-in, and the
 * friend rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreenSurface.class)
public class SignedInTest {
    /**
     * Every activity controller a test started, destroyed in tearDown.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * The signed-in player's id, unique to each test instance.
     */
    private final String me = id("me");

    /**
     * Logging out first clears any access token left by an earlier test.
     */
    @Before
    public void setUp() throws Exception {
        LoginManager.getInstance().logOut();
        GameHost.setUp();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        LoginManager.getInstance().logOut();
    }

    /**
     * Connect starts the login activity; once it is answered, the menu shows Connected and the
     * server returns the player's best score. After logout, Send life and Rank each show a dialog
     * whose positive button starts sign-in, and each ends connected.
     */
    @Test
    public void signsInFromConnectButtonAndLoginDialogAndLogsOut() throws Exception {
        graph(me);
        MainActivity main = startMain();
        GameHost.click(main, R.mipmap.btn_main_play);
        assertShown(main, "Not connected");

        GameHost.click(main, R.mipmap.btn_menu_connect);
        answerSignIn(main);
        until(() -> shows(main, "Connected"));
        until(() -> ws("getBestScore&id_list=" + me).contains(me));

        GameHost.click(main, R.mipmap.btn_menu_logout);
        assertShown(main, "Not connected");

        for (int button : new int[]{R.mipmap.btn_menu_send_life, R.mipmap.btn_menu_rank}) {
            GameHost.click(main, button);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            GameHost.idle(0);
            answerSignIn(main);
            until(() -> GameHost.findImage(main.getWindow().getDecorView(), R.mipmap.btn_menu_logout) != null);
            assertShown(main, "Connected");
            GameHost.click(main, R.mipmap.btn_menu_logout);
        }
    }

    /**
     * Logging out rebuilds the menu in place, so a single close empties the popup.
     */
    @Test
    public void logOutReplacesTheMenuSoClosingItShowsTheMainScreen() throws Exception {
        graph(me);
        MainActivity main = startSignedIn();
        GameHost.click(main, R.mipmap.btn_main_play);
        GameHost.click(main, R.mipmap.btn_menu_logout);
        assertShown(main, "Not connected");
        GameHost.click(main, R.mipmap.btn_popup_close);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.popup)).getChildCount());
    }

    @Test
    public void aFailedProfileReplyOnStartLeavesThePlayerNotConnected() throws Exception {
        System.clearProperty("facebook.graph"); // the sign-in stand-in then answers with an error
        AccessToken.setCurrentAccessToken(new AccessToken("returning"));
        MainActivity main = startMain();
        GameHost.click(main, R.mipmap.btn_main_play);
        assertShown(main, "Not connected");
    }

    /**
     * Worked case: Ann has 300 and Bob 50 on the server, and the player has 120 locally. Cy is in
     * the graph but never registered, so only three rows are ranked: Ann, Me, Bob.
     */
    @Test
    public void rankListsFriendsBestScoresFromServerSortedWithOwn() throws Exception {
        String ann = id("ann"), bob = id("bob"), cy = id("cy");
        friendPlays(ann, 300);
        friendPlays(bob, 50);
        graph(me, ann, "Ann", bob, "Bob", cy, "Cy");
        MainActivity main = startSignedIn();
        gm(main).ps.checkScore(120);
        GameHost.click(main, R.mipmap.btn_main_play);
        GameHost.click(main, R.mipmap.btn_menu_rank);
        ViewGroup confirm = main.findViewById(R.id.confirm);
        until(() -> confirm.getChildCount() > 0);
        assertEquals("[1, Ann, 300, 2, Me, 120, 3, Bob, 50]", GameHost.texts(confirm).toString());
    }

    /**
     * Sending to Ann swaps her button to the sent image at once, and the server then lists the
     * player among Ann's senders. Reopening keeps Ann marked sent, while Bob can still receive a
     * life.
     */
    @Test
    public void sendsLifeToFriendOncePerDay() throws Exception {
        String ann = id("ann"), bob = id("bob");
        graph(me, ann, "Ann", bob, "Bob");
        MainActivity main = startSignedIn();
        GameHost.click(main, R.mipmap.btn_main_play);
        ViewGroup confirm = main.findViewById(R.id.confirm);
        GameHost.click(main, R.mipmap.btn_menu_send_life);
        until(() -> confirm.getChildCount() > 0);
        View annRow = (View) GameHost.findText(confirm, "Ann").getParent();
        GameHost.findImage(annRow, R.mipmap.btn_send_life).performClick();
        assertNotNull(GameHost.findImage(annRow, R.mipmap.btn_life_sent));
        until(() -> "Sent Life Finished".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ws("getLife&recipient_id=" + ann).contains(me));

        GameHost.findImage(confirm, R.mipmap.btn_popup_close).performClick();
        GameHost.idle(100);
        GameHost.click(main, R.mipmap.btn_menu_send_life);
        until(() -> GameHost.findText(confirm, "Ann") != null);
        assertNotNull(GameHost.findImage((View) GameHost.findText(confirm, "Ann").getParent(), R.mipmap.btn_life_sent));
        assertNotNull(GameHost.findImage((View) GameHost.findText(confirm, "Bob").getParent(), R.mipmap.btn_send_life));
    }

    /**
     * Two server sends wait for the player, and a local life check from Ann is stored first, yet
     * the popup lists both senders. Accepting Ann removes only her row. Accepting all empties the
     * popup and raises lives from 10 to 12, and the server's list for the player ends empty.
     */
    @Test
    public void receivesLivesFriendsSentOnNextStart() throws Exception {
        String ann = id("ann"), bob = id("bob");
        ws("sendLife&sender_id=" + ann + "&recipient_id=" + me);
        ws("sendLife&sender_id=" + bob + "&recipient_id=" + me);
        new DbHelper(RuntimeEnvironment.getApplication()).addLifeCheck("accepted-elsewhere", ann, me);
        graph(me, ann, "Ann", bob, "Bob");
        MainActivity main = startSignedIn();
        ViewGroup popup = main.findViewById(R.id.popup);
        until(() -> popup.getChildCount() > 0);
        assertEquals("[Search, Ann, Bob]", GameHost.texts(popup).toString());

        GameHost.findImage((View) GameHost.findText(popup, "Ann").getParent(), R.mipmap.btn_life_accept).performClick();
        GameHost.idle(100);
        assertEquals("[Search, Bob]", GameHost.texts(popup).toString());
        GameHost.click(main, R.mipmap.btn_accept_all_lives);
        assertEquals(0, popup.getChildCount());
        assertShown(main, "12");
        until(() -> ws("getLife&recipient_id=" + me).equals("{\"list\":[]}"));
    }

    /**
     * Shares the 120 best score from the rank popup's large share button.
     */
    @Test
    public void sharesBestScoreFromRankAsLinkToUploadedImage() throws Exception {
        graph(me);
        MainActivity main = startSignedIn();
        gm(main).ps.checkScore(120);
        GameHost.click(main, R.mipmap.btn_main_play);
        GameHost.click(main, R.mipmap.btn_menu_rank);
        until(() -> GameHost.findImage(main.findViewById(R.id.confirm), R.mipmap.btn_share_large) != null);
        assertSharesLink(main, R.mipmap.btn_share_large, "120");
    }

    /**
     * With an empty friend list, Send life shows a no friends row, and the rank holds the player
     * alone at 0.
     */
    @Test
    public void playerWithoutFriendsSeesNoFriendsToSendLivesToAndRanksAlone() throws Exception {
        graph(me);
        MainActivity main = startSignedIn();
        GameHost.click(main, R.mipmap.btn_main_play);
        ViewGroup confirm = main.findViewById(R.id.confirm);
        GameHost.click(main, R.mipmap.btn_menu_send_life);
        until(() -> confirm.getChildCount() > 0);
        assertEquals("[Search, no friends]", GameHost.texts(confirm).toString());
        GameHost.findImage(confirm, R.mipmap.btn_popup_close).performClick();
        GameHost.idle(100);
        GameHost.click(main, R.mipmap.btn_menu_rank);
        until(() -> confirm.getChildCount() > 0);
        assertEquals("[1, Me, 0]", GameHost.texts(confirm).toString());
    }

    /**
     * Losing all energy ends the run and shows the end button; 400 points are added before it is
     * pressed. The regex strips rank labels such as 1st before the check for Ann 900, Me, Bob 50.
     * The new best must then reach the server, and the share link must carry it.
     */
    @Test
    public void gameOverBoardShowsFriendsScoresAndNewBestGoesToServer() throws Exception {
        String ann = id("ann"), bob = id("bob");
        friendPlays(ann, 900);
        friendPlays(bob, 50);
        graph(me, ann, "Ann", bob, "Bob");
        MainActivity main = startSignedIn();
        GameHost.click(main, R.mipmap.btn_main_play);
        GameHost.click(main, R.mipmap.btn_menu_play);
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        controllers.add(c);
        GameActivity game = c.get();
        GameManager gm = ((GameView) ReflectionHelpers.getField(game, "gameView")).getGameManager();
        until(() -> gm.facebookManager.getUserInfoFinished());
        gm.ps.loseEnergy(100, 1);
        until(() -> GameHost.findImage(game.getWindow().getDecorView(), R.mipmap.btn_end_game) != null);
        gm.ps.addScore(400, 1);
        int score = gm.ps.getScore();
        GameHost.click(game, R.mipmap.btn_end_game);
        ViewGroup popup = game.findViewById(R.id.popup);
        until(() -> GameHost.findText(popup, "Ann") != null);
        assertTrue(GameHost.texts(popup).toString().replaceAll("\\d+(st|nd|rd), ", "").contains("Ann, 900, Me, " + score + ", Bob, 50"));
        until(() -> ws("getBestScore&id_list=" + me).contains("\"" + score + "\""));
        assertSharesLink(game, R.mipmap.btn_share_large, String.valueOf(score));
    }

    /**
     * Worked case of setFriendList's filter. A null list gives none. After updateFriendInfo with
     * a, a stays out until its sendLifeTime is 10000 or more below the current digits after the
     * year; 9999 still excludes it. A time in the previous year lets it back. getFriendCnt follows
     * the last list: 1, then 0.
     */
    @Test
    public void friendTableFollowsTheGraphAndALifeCanBeSentAgainAfterADay() throws Exception {
        graph(me);
        GameManager gm = gm(startSignedIn());
        FriendManager fm = gm.friendManager;
        assertEquals("[]", names(fm.setFriendList(null, "installed")));
        fm.updateFriendInfo(gm, list(), "installed");
        Friend a = friend("a", 0), b = friend("b", 0), c = friend("c", 0);
        assertEquals("[a, b]", names(fm.setFriendList(list(a, b), "installed")));
        fm.updateFriendInfo(gm, list(a), "installed");
        assertEquals("[b, c]", names(fm.setFriendList(list(a, b, c), "installed")));

        String now = gm.timeManager.getCurrentTime(), year = now.substring(0, 4);
        long time = Long.parseLong(now.substring(4));
        fm.getDb().updateFriend("a", "sendLifeTime", year + (time - 9999));
        assertEquals("[b, c]", names(fm.setFriendList(list(a, b, c), "installed")));
        fm.getDb().updateFriend("a", "sendLifeTime", year + (time - 10000));
        assertEquals("[a, b]", names(fm.setFriendList(list(a, b), "installed")));
        fm.getDb().updateFriend("a", "sendLifeTime", (Integer.parseInt(year) - 1) + "12312359");
        assertEquals("[a]", names(fm.setFriendList(list(a), "installed")));
        assertEquals(1, fm.getFriendCnt());
        assertEquals("[]", names(fm.setFriendList(list(), "installed")));
        assertEquals(0, fm.getFriendCnt());
    }

    /**
     * x and w tie at 300 and keep their input order. The player's 120 goes after z's equal 120,
     * and y's 50 comes last.
     */
    @Test
    public void scoresSortHighestFirstWithOwnAfterEqualFriends() throws Exception {
        graph(me);
        GameManager gm = gm(startSignedIn());
        gm.ps.checkScore(120);
        List<Friend> sorted = gm.friendManager.sortFriendScore(list(friend("x", 300), friend("y", 50), friend("z", 120), friend("w", 300)));
        assertEquals("[x, w, z, Me, y]", names(sorted));
    }

    /**
     * Waits until the share dialog's last content changes. It then checks that the description
     * starts with the score and a newline, and that the image URL downloads bytes BitmapFactory
     * can decode.
     */
    static void assertSharesLink(Activity activity, int shareButton, String score) {
        ShareContent before = ShareDialog.getLastShown();
        GameHost.click(activity, shareButton);
        until(() -> ShareDialog.getLastShown() != before);
        ShareLinkContent link = (ShareLinkContent) ShareDialog.getLastShown();
        assertTrue(link.getContentDescription().startsWith(score + "\n"));
        byte[] png = get(link.getImageUrl().toString());
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
    }

    /**
     * Registers the id on the server with score 0, then raises its best score.
     */
    static void friendPlays(String id, int score) {
        ws("register&facebook_id=" + id + "&score=0");
        ws("updateBestScore&facebook_id=" + id + "&score=" + score);
    }

    /**
     * Marked installed, with the same string as id and name, so names() shows it.
     */
    static Friend friend(String name, int score) {
        Friend f = new Friend();
        f.setUser_id(name);
        f.setName(name);
        f.setScore(score);
        f.setInstalled(1);
        return f;
    }

    /**
     * A mutable LinkedList copy, unlike the fixed-size list from Arrays.asList.
     */
    static List<Friend> list(Friend... friends) {
        return new LinkedList<>(Arrays.asList(friends));
    }

    static String names(List<Friend> friends) {
        List<String> names = new ArrayList<>();
        for (Friend f : friends) names.add(f.getName());
        return names.toString();
    }

    static GameManager gm(MainActivity main) {
        return ReflectionHelpers.getField(main, "gm");
    }

    /**
     * With a token already set, startup signs in by itself; the method returns only once the
     * latest dialog has closed.
     */
    MainActivity startSignedIn() {
        AccessToken.setCurrentAccessToken(new AccessToken("returning"));
        MainActivity main = startMain();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    static String id(String name) {
        return name + UUID.randomUUID();
    }

    /** Writes the sign-in stand-in's graph: the player and installed friends given as id, name pairs. */
    static void graph(String me, String... friends) throws Exception {
        // friends holds ids and names alternating, so it must have an even length and i steps by
        // 2.
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < friends.length; i += 2) {
            list.append(i > 0 ? "," : "").append("{\"id\":\"").append(friends[i]).append("\",\"name\":\"").append(friends[i + 1]).append("\"}");
        }
        // deleteOnExit removes the file when the JVM ends.
        File file = File.createTempFile("graph", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ("{\"me\":{\"id\":\"" + me + "\",\"name\":\"Me\",\"gender\":\"f\"},\"friends\":[" + list
                + "],\"invitable_friends\":[]}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("facebook.graph", file.getPath());
    }

    /**
     * Sends the query as the act parameter and reads the reply as UTF-8.
     */
    static String ws(String query) {
        return new String(get("http://game-server.example/ws.php?act=" + query), StandardCharsets.UTF_8);
    }

    /**
     * Any failure becomes an AssertionError carrying the URL, so the test fails at the request.
     */
    static byte[] get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }

    /**
     * Returns only after the loading popup has emptied.
     */
    MainActivity startMain() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(c);
        MainActivity main = c.get();
        ViewGroup loading = main.findViewById(R.id.popup2);
        until(() -> loading.getChildCount() == 0);
        return main;
    }

    /**
     * Takes the login activity started for result and answers it with RESULT_OK and an empty
     * intent.
     */
    static void answerSignIn(Activity activity) {
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
    }

    /** Runs the main looper and waits for real threads until the condition holds, at most 20 s. */
    static void until(BooleanSupplier condition) {
        // The deadline uses Instant.now, real time, so it holds however far idling moves the
        // looper clock. The 5 ms sleep gives other threads time to deliver.
        Instant deadline = Instant.now().plusSeconds(20);
        while (!condition.getAsBoolean()) {
            if (Instant.now().isAfter(deadline)) throw new AssertionError("timed out");
            GameHost.idle(100);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * True when GameHost finds the text anywhere in the activity's window.
     */
    static boolean shows(Activity activity, String text) {
        return GameHost.findText(activity.getWindow().getDecorView(), text) != null;
    }

    /**
     * The expected text doubles as the failure message.
     */
    static void assertShown(Activity activity, String text) {
        assertTrue(text, shows(activity, text));
    }
}

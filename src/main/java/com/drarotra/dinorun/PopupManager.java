/*
 * Builds each popup screen of the game as a RelativeLayout of images, text, check boxes and scroll
 * lists placed in viewport units, and hands the finished layout to the GameActivity or
 * MainActivity this manager was created for. Popups are kept as a stack in stackList and
 * stackTracer. addStack hides the current top, records the new name one level higher and builds
 * it. removeStack hides the top, drops it and rebuilds the entry beneath from current data. The
 * builders hand their layouts to four activity slots (popup, popup2, coin purchase, confirm), and
 * both stack methods pick the matching hide call for each name they know. Friend lists come from
 * setters or from getFriendFromFacebook, which polls until friends have loaded, and the lives
 * countdown text redraws itself every 200 ms while remainTimeEnabled is true.
 */
package com.drarotra.dinorun;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.widget.ProfilePictureView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Most views are placed through the helpers near the end, which turn a rectangle in viewport units
 * into a pixel size plus left and top margins inside a RelativeLayout. The dimmed backdrop of each
 * popup spans the full unit width and height the viewport reports. Profile pictures are the
 * exception: they are sized directly from the GameManager's pixelsPerUnit values.
 */
public class PopupManager {

    /**
     * Loaded once in the constructor. addTextView applies this face to every text view it makes,
     * whatever typeface the Font object was built with.
     */
    private Typeface typeface;
    private Viewport viewport;
    /**
     * Only one of mainActivity and gameActivity is assigned, chosen by contextType. Code paths
     * that call the other one directly need a manager built for that screen.
     */
    private MainActivity mainActivity;
    private GameActivity gameActivity;
    /**
     * Maps stack depth to popup name, from 1 up to stackTracer. Depth 0 has no entry, so the top
     * name is always stackList.get(stackTracer). A LinkedHashMap keeps insertion order, but
     * lookups here are only by key.
     */
    private HashMap<Integer, String> stackList = new LinkedHashMap<Integer, String>();
    /**
     * Current stack depth; 0 means no popup is tracked. addStack increments it before storing the
     * name, and removeStack decrements it after removing the name.
     */
    private int stackTracer = 0;
    /**
     * Every installed friend from the local database, filled by getFriendFromFacebook before
     * "askFriend" is built. Each row of that popup is drawn from this list.
     */
    private List<Friend> allFriendList;
    /**
     * Holds either Facebook friends (the rank and game-over paths) or non-shared friends from the
     * database (the askFriend path), depending on which branch of getFriendFromFacebook ran last
     * or which setter was called.
     */
    private List<Friend> friendList;
    private List<ReceivedLife> receivedLifeList;
    /**
     * Friends ticked in an invite list. It is replaced with a new list whenever an invite popup is
     * built, and its size is the number of lives added when Invite is pressed.
     */
    private List<Friend> updateFriendList;
    /**
     * Item or ride key passed to loadConfirm when a "PurchaseItem" or "SelectRide" entry is
     * rebuilt by removeStack. addStack records it only for entries pushed below depth 4.
     */
    private String prevPurchaseItem;
    private String currPurchaseItem;
    /**
     * Guards the self-rescheduling setRemainTime loop: set true when the buyLives popup is built,
     * set false by its close button. The loop stops at its next run once this is false.
     */
    private boolean remainTimeEnabled = false;
    /**
     * Text view of the most recent buyLives popup. setRemainTime always writes to whichever view
     * this currently holds.
     */
    private TextView txtRemainTime;
    /**
     * Last value read from getFriendFinished in getFriendFromFacebook. It is refreshed on every
     * poll.
     */
    private boolean isFinished;
    /**
     * Login state captured when the menu was built. The connect button reads it to decide between
     * logout and login, so it reflects the menu's build time rather than the moment of the click.
     */
    private boolean loggedIn;
    /**
     * "game" selects GameActivity; any other value is treated as the main screen. Every view
     * constructor and activity call in this class branches on it.
     */
    private String contextType;
    private Context context;

    /**
     * Context must be a GameActivity when activity is "game", and a MainActivity otherwise. The
     * casts throw ClassCastException if the two do not match.
     */
    PopupManager(Context gContext, Viewport vport, String activity) {
        contextType = activity;

        context = gContext;

        // Typeface.createFromAsset throws a RuntimeException if the font asset cannot be loaded,
        // so construction fails before any popup can be shown.
        typeface = Typeface.createFromAsset(context.getAssets(), "Grandstander-clean.ttf");

        if (contextType.equals("game")) {
            viewport = vport;
            gameActivity = (GameActivity) context;
        } else {
            viewport = vport;
            mainActivity = (MainActivity) context;
        }
    }

    /**
     * Stores the caller's list reference. The receiveLife popup and its click handlers read this
     * field at build and click time.
     */
    public void setReceivedLifeList(List<ReceivedLife> l) {
        receivedLifeList = l;

    }

    /**
     * Stores the reference that "askFriend" iterates. getFriendFromFacebook also overwrites it
     * from the database.
     */
    public void setAllFriendList(List<Friend> l) {
        allFriendList = l;

    }

    /**
     * Stores the reference used by the game-over leaderboard, the invite lists and the rank popup.
     * getFriendFromFacebook and getScoreFromServer overwrite it.
     */
    public void setFriendList(List<Friend> l) {
        friendList = l;
    }


    /**
     * Builds one of the layouts shown in the activity's main popup slot and hands it over at the
     * end. Normally reached through addStack or removeStack, which keep stackList in step. Each
     * case adds a full-screen backdrop first, because RelativeLayout draws children in the order
     * they were added, so later buttons sit on top of it.
     */
    public void loadPopup(final GameManager gameManager, String type) {
        RelativeLayout layout;
        final ScrollView scrollView;

        // The layout's context must be the live activity, so the cast field chosen by contextType
        // is used instead of the generic context.
        if (contextType.equals("game")) {
            layout = new RelativeLayout(gameActivity);
        } else {
            layout = new RelativeLayout(mainActivity);
        }

        switch (type) {
            case "pause": {
                //==========bg================================
                ImageView bgPopup = addImageView("no_bitmap", "bg_popup", 0, 0, viewport.getScreenWidthUnit(), viewport.getScreenHeightUnit());
                layout.addView(bgPopup);

                //==========popup=============================
                ImageView popupBg = addImageView("no_bitmap", "bg_pause", 10.5f, 6.5f, 11f, 5f);
                layout.addView(popupBg);

                // Resume exists only on the pause popup. Its position (14, 9.5) sits inside the
                // 11×5 panel drawn at (10.5, 6.5).
                ImageView btnResume = addImageView("no_bitmap", "btn_resume", 14f, 9.5f, 4f, 1.3f);
                layout.addView(btnResume);

                btnResume.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The pause entry is popped first, so the popup slot is hidden before the
                        // game loop resumes; if anything is below pause on the stack, removeStack
                        // rebuilds it.
                        removeStack(gameManager);
                        gameManager.resume();
                    }
                });
                break;
            }

            // Lists each received life with the sender's picture, name and an accept button, plus
            // Accept All and close buttons. Only the main-screen manager can use its handlers,
            // since they call mainActivity.
            case "receiveLife": {
                //==========bg================================
                ImageView bgPopup = addImageView("no_bitmap", "bg_popup", 0, 0, viewport.getScreenWidthUnit(), viewport.getScreenHeightUnit());
                layout.addView(bgPopup);

                //==========popup=============================
                ImageView popupBg = addImageView("no_bitmap", "bg_received_life", 8, 2, 16, 14);
                layout.addView(popupBg);

                ImageView btnAcceptAll = addImageView("no_bitmap", "btn_accept_all_lives", 12.5625f, 14.3f, 6.875f, 1.8f);
                layout.addView(btnAcceptAll);

                ImageView closePopup = addImageView("no_bitmap", "btn_popup_close", 23, 1.7f, 1.3f, 1.275f);
                layout.addView(closePopup);

                Font font = new Font("brown", viewport, typeface);
                font.setFontSize("large");
                TextView txtSearch = addTextView("Search", font, 10.5f, 5f, 5f, 2f, "left", "center", "");
                layout.addView(txtSearch);

                int a;
                float row_height = 0.0f;

                // The row arrays are sized from the list length at build time. Later changes to
                // the list do not add or remove rows until the popup is rebuilt.
                final int friendsCnt = receivedLifeList.size();


                font.setFontSize("medium");

                // A 14×6 unit scroll area at (9, 7.7). Rows taller than this in total become
                // scrollable inside it.
                scrollView = addScrollView("", 9f, 7.7f, 14f, 6f);

                layout.addView(scrollView);

                LinearLayout LNLayout;
                if (contextType.equals("game")) {
                    LNLayout = new LinearLayout(gameActivity);
                } else {
                    LNLayout = new LinearLayout(mainActivity);
                }
                // The inner LinearLayout fills the scroll view's width and stacks rows vertically.
                // The ScrollView itself lets its single child grow past its height.
                final RelativeLayout.LayoutParams LRParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LNLayout.setLayoutParams(LRParams);
                LNLayout.setOrientation(LinearLayout.VERTICAL);

                scrollView.addView(LNLayout);

                final RelativeLayout[] layout_Row = new RelativeLayout[friendsCnt];
                final ImageView[] bg_Row = new ImageView[friendsCnt];
                final ProfilePictureView profilePictureView[] = new ProfilePictureView[friendsCnt];
                final ImageView[] btnSendLife = new ImageView[friendsCnt];
                final TextView[] txtName = new TextView[friendsCnt];

                // For each life, one row: a background, a profile picture, a name and an accept
                // button, all positioned inside a row layout of 14×2.5 units.
                for (a = 0; a < friendsCnt; a++) {

                    // A final copy of the loop index, because the anonymous listener captures a
                    // value rather than the loop variable that keeps changing.
                    final int clicked = a;

                    // The first row gets a top margin of 0 and later rows 0.7 units. For example,
                    // with pixelsPerUnitY 40 a later row sits 28 px below the previous one.
                    layout_Row[a] = addLayout(14, 2.5f, 0, row_height, gameManager.pixelsPerUnit, gameManager.pixelsPerUnitY);
                    LNLayout.addView(layout_Row[a]);

                    // Set after the first addLayout call, so only row 0 starts flush with the top
                    // of the list.
                    row_height = 0.7f;

                    bg_Row[a] = addImageView("no_bitmap", "bg_friend_row_blank", 0, 0, 14, 2.5f);
                    layout_Row[a].addView(bg_Row[a]);

                    //============load profile picture==============================
                    if (contextType.equals("game")) {
                        profilePictureView[a] = new ProfilePictureView(gameActivity);
                    } else {
                        profilePictureView[a] = new ProfilePictureView(mainActivity);
                    }

                    // The profile picture widget loads the sender's picture from the id given
                    // here.
                    profilePictureView[a].setProfileId(receivedLifeList.get(a).getSender_id());
                    // Sized 1.6 units square in pixels and offset 0.5 units from the row's
                    // top-left. For example, with 40 px per unit the picture is 64×64 at margin
                    // (20, 20).
                    RelativeLayout.LayoutParams l_Params = new RelativeLayout.LayoutParams((int) (gameManager.pixelsPerUnit * 1.6f), (int) (gameManager.pixelsPerUnitY * 1.6f));
                    l_Params.setMargins((int) (0.5f * gameManager.pixelsPerUnit), (int) (0.5f * gameManager.pixelsPerUnitY), 0, 0);
                    layout_Row[a].addView(profilePictureView[a], l_Params);
                    Log.d("profileView", " added");

                    font.setFontSize("medium");
                    txtName[a] = addTextView(receivedLifeList.get(a).getName(), font, 2.5f, 0.5f, 9f, 1.6f, "left", "center", "");
                    layout_Row[a].addView(txtName[a]);

                    btnSendLife[a] = addImageView("no_bitmap", "btn_life_accept", 12.2f, 0.6f, 1.425f, 1.225f);
                    layout_Row[a].addView(btnSendLife[a]);

                    // The handler reads receivedLifeList when clicked, not when built. If the
                    // field has been replaced by then, the captured index refers to the new list.
                    btnSendLife[a].setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Log.d("consume Life", "*");
                            // For this one life the server, the local list and the life count are
                            // updated in that order. The popup is then popped and rebuilt through
                            // setReceivedLifePopup. The listener calls mainActivity directly, so
                            // it needs the manager built for the main screen.
                            gameManager.webDbHelper.consumeLifeFromServer(receivedLifeList.get(clicked).getId());
                            Log.d("consume Life id", receivedLifeList.get(clicked).getId());
                            Log.d("delete Life", "*");

                            // Removes the life from the local database after the server call,
                            // keyed by the same id.
                            gameManager.im.getDb().deleteLifeFromList(receivedLifeList.get(clicked).getId());
                            gameManager.ps.addLife(1);
                            mainActivity.updateLifeDisplay();
                            removeStack(gameManager);
                            mainActivity.setReceivedLifePopup();
                            if(receivedLifeList.size() == 1){
                                Toast.makeText(mainActivity, "Received All", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }

                // Runs server consume, local delete and addLife(1) for every life in turn, then
                // refreshes the life display once. Unlike the per-row button it does not call
                // setReceivedLifePopup, so the popup is simply popped.
                btnAcceptAll.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        for (ReceivedLife life : receivedLifeList) {
                            gameManager.webDbHelper.consumeLifeFromServer(life.getId());
                            gameManager.im.getDb().deleteLifeFromList(life.getId());
                            gameManager.ps.addLife(1);
                        }
                        mainActivity.updateLifeDisplay();
                        removeStack(gameManager);

                        Toast.makeText(mainActivity, "Received All", Toast.LENGTH_LONG).show();
                    }
                });

                // Popping the entry lets removeStack rebuild whatever popup was under it.
                closePopup.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        removeStack(gameManager);
                    }
                });
                // An empty listener makes the layout clickable, so taps on empty parts of the
                // popup are consumed here instead of reaching views behind it.
                layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                    }
                });
                break;
            }

            // Shows the three rides. Owned rides get the active image and a select button; rides
            // not owned get an inactive image, an unlock button and their coin price.
            case "selectRide": {
                //==========bg================================
                ImageView bgPopup = addImageView("no_bitmap", "bg_popup", 0, 0, viewport.getScreenWidthUnit(), viewport.getScreenHeightUnit());
                layout.addView(bgPopup);

                //==========popup=============================
                ImageView popupBg = addImageView("no_bitmap", "bg_choose_ride", 5f, 3f, 22f, 11f);
                layout.addView(popupBg);

                ImageView btnPopupClose = addImageView("no_bitmap", "btn_popup_close", 26.1f, 2.7f, 1.2f, 1.2f);
                layout.addView(btnPopupClose);

                // The defaults describe a ride that is not owned. Each ownership flag on ps swaps
                // in the active image and "btn_select".
                String btnRide1Name = "btn_ride_1_inactive";
                String btn_Select1 = "btn_unlock";
                if (gameManager.ps.ride_1) {
                    btnRide1Name = "btn_ride_1";
                    btn_Select1 = "btn_select";
                }

                ImageView btnRide1 = addImageView("no_bitmap", btnRide1Name, 6f, 7f, 6f, 5f);
                layout.addView(btnRide1);

                ImageView btnSelect1 = addImageView("no_bitmap", btn_Select1, 7.8f, 11.5f, 2.5f, 1f);
                layout.addView(btnSelect1);
                Log.i("****Ride1****", String.valueOf(gameManager.ps.ride_1));

                String btnRide2Name = "btn_ride_2_inactive";
                String btn_Select2 = "btn_unlock";
                if (gameManager.ps.ride_2) {
                    btnRide2Name = "btn_ride_2";
                    btn_Select2 = "btn_select";
                }
                ImageView btnRide2 = addImageView("no_bitmap", btnRide2Name, 13f, 7f, 6f, 5f);
                layout.addView(btnRide2);

                ImageView btnSelect2 = addImageView("no_bitmap", btn_Select2, 14.8f, 11.5f, 2.5f, 1f);
                layout.addView(btnSelect2);
                Log.i("****Ride2****", String.valueOf(gameManager.ps.ride_2));

                String btnRide3Name = "btn_ride_3_inactive";
                String btn_Select3 = "btn_unlock";
                if (gameManager.ps.ride_3) {
                    btnRide3Name = "btn_ride_3";
                    btn_Select3 = "btn_select";
                }
                ImageView btnRide3 = addImageView("no_bitmap", btnRide3Name, 20f, 7f, 6f, 5f);
                layout.addView(btnRide3);

                ImageView btnSelect3 = addImageView("no_bitmap", btn_Select3, 21.8f, 11.5f, 2.5f, 1f);
                layout.addView(btnSelect3);
                Log.i("****Ride3****", String.valueOf(gameManager.ps.ride_3));

                // A ride that is not owned gets two coin icons 0.2 units apart, drawn as a small
                // stack, and its price beside them.
                if (!gameManager.ps.ride_1) {
                    ImageView imgV_Coin1 = addImageView("no_bitmap", "icon_coin", 6.8f, 9f, 1.45f, 1.45f);
                    layout.addView(imgV_Coin1);

                    ImageView imgV_Coin2 = addImageView("no_bitmap", "icon_coin", 7f, 9f, 1.45f, 1.45f);
                    layout.addView(imgV_Coin2);

                    Font tFont = new Font("white", viewport, typeface);
                    tFont.setFontColor("white");
                    tFont.setFontSize("medium");
                    // getPrice is cast to int, so a fractional price is truncated when displayed.
                    // For example, 249.9 shows as 249.
                    int price = (int) gameManager.rm.getRide("ride1").getPrice();

                    TextView textPrice = addTextView(String.valueOf(price), tFont, 7.6f, 9f, 4f, 1.45f, "center", "center", "");
                    layout.addView(textPrice);
                }
                if (!gameManager.ps.ride_2) {
                    ImageView imgV_Coin1 = addImageView("no_bitmap", "icon_coin", 13.8f, 9f, 1.45f, 1.45f);
                    layout.addView(imgV_Coin1);

                    ImageView imgV_Coin2 = addImageView("no_bitmap", "icon_coin", 14f, 9f, 1.45f, 1.45f);
                    layout.addView(imgV_Coin2);

                    Font tFont = new Font("white", viewport, typeface);
                    tFont.setFontColor("white");
                    tFont.setFontSize("medium");
                    int price = (int) gameManager.rm.getRide("ride2").getPrice();

                    TextView textPrice = addTextView(String.valueOf(price), tFont, 14.6f, 9f, 4f, 1.45f, "center", "center", "");
                    layout.addView(textPrice);

                }
                if (!gameManager.ps.ride_3) {
                    ImageView imgV_Coin1 = addImageView("no_bitmap", "icon_coin", 20.6f, 9f, 1.45f, 1.45f);
                    layout.addView(imgV_Coin1);

                    ImageView imgV_Coin2 = addImageView("no_bitmap", "icon_coin", 20.8f, 9f, 1.45f, 1.45f);
                    layout.addView(imgV_Coin2);

                    Font tFont = new Font("white", viewport, typeface);
                    tFont.setFontColor("white");
                    tFont.setFontSize("medium");

                    int price = (int) gameManager.rm.getRide("ride3").getPrice();

                    TextView textPrice = addTextView(String.valueOf(price), tFont, 21.6f, 9f, 4f, 1.45f, "center", "center", "");
                    layout.addView(textPrice);
                }
                // Closing pops "selectRide", and removeStack rebuilds the popup below, so counts
                // there reflect any ride bought meanwhile.
                btnPopupClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        removeStack(gameManager);
                    }
                });

                // Ownership is checked again at click time. An owned ride is selected and the
                // popup popped; otherwise the "SelectRide" confirm is pushed with key "ride1". The
                // stack names "selectRide" and "SelectRide" differ only in case and are distinct
                // entries.
                btnSelect1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (gameManager.ps.ride_1) {
                            gameManager.ps.setSelectedRide("ride1");
                            removeStack(gameManager);
                        } else {
                            addStack(gameManager, "SelectRide", "ride1");
                        }
                    }
                });

                btnSelect2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (gameManager.ps.ride_2) {
                            gameManager.ps.setSelectedRide("ride2");
                            removeStack(gameManager);
                        } else {
                            addStack(gameManager, "SelectRide", "ride2");
                        }
                    }
                });

                btnSelect3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (gameManager.ps.ride_3) {
                            gameManager.ps.setSelectedRide("ride3");
                            removeStack(gameManager);
                        } else {
                            addStack(gameManager, "SelectRide", "ride3");
                        }
                    }
                });
                break;
            }

            // Game-over summary: score, reward, best score, three item counters, a leaderboard of
            // up to four friends, and buttons for home, replay and share. It also shows a
            // full-screen ad each time it is built.
            case "gameOver": {
                //==========bg================================
                ImageView bgPopup = addImageView("no_bitmap", "bg_popup", 0, 0, viewport.getScreenWidthUnit(), viewport.getScreenHeightUnit());
                layout.addView(bgPopup);

                //==========popup=============================
                ImageView popupBgGameover = addImageView("no_bitmap", "bg_gameover", 8, 1f, 16f, 16f);
                layout.addView(popupBgGameover);

                ImageView btnHome = addImageView("no_bitmap", "btn_home", 10.1f, 14.5f, 2f, 1.55f);
                layout.addView(btnHome);

                ImageView btnReplay = addImageView("no_bitmap", "btn_replay", 12.6f, 14.5f, 3.475f, 1.55f);
                layout.addView(btnReplay);

                ImageView btnShare = addImageView("no_bitmap", "btn_share_large", 18.4f, 14.5f, 4f, 1.5f);
                layout.addView(btnShare);

                Font font = new Font("brown", viewport, typeface);
                font.setFontSize("large");
                // Score, reward and best score are read from ps when the popup is built, and do
                // not update while it is showing.
                TextView textScore = addTextView(Integer.toString(gameManager.ps.getScore()), font, 10.0f, 6.9f, 3.5f, 1.9f, "center", "center", "");
                layout.addView(textScore);

                font.setFontSize("medium");
                TextView textReward = addTextView(Integer.toString(gameManager.ps.getReward()), font, 12.1f, 9.6f, 2f, 1.9f, "left", "center", "");
                layout.addView(textReward);

                TextView textBestScore = addTextView(Integer.toString(gameManager.ps.getBestScore()), font, 10f, 12.7f, 4f, 1.0f, "left", "center", "");
                layout.addView(textBestScore);

                // Font settings persist on the shared Font object, so every text view created
                // after this line uses the itemCnt size and white colour until they are changed
                // again.
                font.setFontSize("itemCnt");
                font.setFontColor("white");
                TextView textLife = addTextView(Integer.toString(gameManager.ps.getLives()), font, 10.4f, 4f, 1f, 1f, "center", "center", "bg_item_cnt");
                layout.addView(textLife);

                TextView textGem = addTextView(Integer.toString(gameManager.ps.getGem()), font, 12.9f, 4f, 1f, 1f, "center", "center", "bg_item_cnt");
                layout.addView(textGem);

                TextView textEnergy = addTextView(Integer.toString(gameManager.ps.getTotalItemEnergy()), font, 15.4f, 4f, 1f, 1f, "center", "center", "bg_item_cnt");
                layout.addView(textEnergy);

                // The leaderboard always has four slots, matching the four ordinal suffixes used
                // below.
                ProfilePictureView[] profile = new ProfilePictureView[4];
                TextView[] txtOrder = new TextView[4];
                TextView[] txtName = new TextView[4];
                TextView[] txtScore = new TextView[4];
                String name, score, ranking;
                float height = 2.2f;

                // A null list and an empty list both show a single "no friends" label at the same
                // place.
                if (friendList != null) {
                    if (friendList.size() > 0) {
                        // Four rows are always laid out. Rows beyond the list length keep empty
                        // name, score and ranking strings and get no profile picture, so with two
                        // friends rows 3 and 4 are blank text views.
                        for (int a = 0; a < 4; a++) {
                            name = "";
                            score = "";
                            ranking = "";
                            if (a <= friendList.size() - 1) {
                                name = friendList.get(a).getName();
                                score = String.valueOf(friendList.get(a).getScore());
                                // a runs 0 to 3, so the suffix array gives 1st, 2nd, 3rd and 4th.
                                // For example, a=2 gives "3rd".
                                ranking = String.valueOf(a + 1) + new String[]{"st", "nd", "rd", "th"}[a];

                                Log.d("****friendList***", friendList.get(a).getUser_id());
                                Log.d("****profile num***", String.valueOf(a));
                                // Built on gameActivity whatever the context, so this leaderboard
                                // relies on the game-screen manager.
                                profile[a] = new ProfilePictureView(gameActivity);
                                profile[a].setProfileId(friendList.get(a).getUser_id());
                                // Both sides use pixelsPerUnit, so the picture is square in
                                // pixels. The left margin is an integer product, for example 40 ×
                                // 18 = 720 px.
                                final RelativeLayout.LayoutParams v_Params = new RelativeLayout.LayoutParams((int) (gameManager.pixelsPerUnit * 1.6f), (int) (gameManager.pixelsPerUnit * 1.6f));
                                // Rows are 2.2 units apart. For example, a=2 puts the picture top
                                // at (6.05 + 4.4) = 10.45 units, just under the ranking text at
                                // 10.4.
                                v_Params.setMargins(gameManager.pixelsPerUnit * 18, (int) ((6.05f + a * height) * gameManager.pixelsPerUnitY), 0, 0);
                                layout.addView(profile[a], v_Params);
                            }
                            // Names longer than ten characters are cut to nine characters plus
                            // "...". For example, "abcdefghijkl" (12 characters) becomes
                            // "abcdefghi...".
                            if (name.length() > 10) {
                                name = name.substring(0, 9);
                                name = name + "...";
                            }

                            font.setFontColor("score");
                            font.setFontSize("itemCnt");

                            // Each slot stacks ranking, name and score 0.5 units apart, starting
                            // at 6.0 + a × 2.2.
                            txtOrder[a] = addTextView(ranking, font, 19.7f, 6.0f + a * height, 9, 0.7f, "left", "center", "");
                            layout.addView(txtOrder[a]);

                            txtName[a] = addTextView(name, font, 19.7f, 6.5f + a * height, 9, 0.7f, "left", "center", "");
                            layout.addView(txtName[a]);

                            font.setFontColor("brown");
                            txtScore[a] = addTextView(score, font, 19.7f, 7.0f + a * height, 9f, 0.7f, "left", "center", "");
                            layout.addView(txtScore[a]);
                        }
                    } else {
                        font.setFontColor("score");
                        font.setFontSize("medium");

                        txtOrder[0] = addTextView("no friends", font, 18.15f, 6.0f, 9, 0.7f, "left", "center", "");
                        layout.addView(txtOrder[0]);
                    }
                } else {
                    font.setFontColor("score");
                    font.setFontSize("medium");

                    txtOrder[0] = addTextView("no friends", font, 18.15f, 6.0f, 9, 0.7f, "left", "center", "");
                    layout.addView(txtOrder[0]);
                }
                // Sharing is attempted only once user info has finished loading; otherwise a short
                // toast asks the player to log in.
                btnShare.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if(gameManager.facebookManager.getUserInfoFinished())
                            gameManager.facebookManager.shareBestScore();
                        else{
                            Toast.makeText(gameActivity,"Please login first",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // With lives left the game replays and the popup is popped. With none, "buyLives"
                // is pushed above the game-over popup. In both cases a full-screen ad is requested
                // afterwards.
                btnReplay.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (gameManager.ps.getLives() > 0) {
                            // When lives are at the maximum, the last-life time is stamped with
                            // the current time before the game starts, since a life is about to be
                            // spent.
                            if (gameManager.ps.getLives() == gameManager.ps.maxLife) {
                                gameManager.timeManager.setLastLifeTime(gameManager.timeManager.getCurrentTimeMillis());
                            }
                            gameManager.replayGame();
                            removeStack(gameManager);
                        } else {
                            addStack(gameManager, "buyLives", "");
                        }
                        gameManager.adManager.requestFullAds();
                    }
                });

                // Pops first so the stack no longer holds "gameOver" before the activity moves to
                // the main screen.
                btnHome.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        removeStack(gameManager);
                        gameActivity.goToMain();
                    }
                });

                // Runs on every build, including when removeStack rebuilds "gameOver" after a
                // popup above it closes.
                gameManager.adManager.showFullAds();
                break;
            }

            // Asks whether to continue the run. Both buttons hide the popup slot directly through
            // gameActivity, and neither calls removeStack, so stackTracer is not changed here.
            case "continueGame": {
                //==========bg================================
                ImageView bgPopup = addImageView("no_bitmap", "bg_popup", 0, 0, viewport.getScreenWidthUnit(), viewport.getScreenHeightUnit());
                layout.addView(bgPopup);

                //==========popup=============================
                ImageView popupBgContinue = addImageView("no_bitmap", "bg_continue_game", 10.5f, 6.5f, 11f, 5f);
                layout.addView(popupBgContinue);

                ImageView btnEndGame = addImageView("no_bitmap", "btn_end_game", 11.5f, 9.5f, 4f, 1.3f);
                layout.addView(btnEndGame);

                ImageView btnContinueGame = addImageView("no_bitmap", "btn_continue_game", 16.5f, 9.5f, 4f, 1.325f);
                layout.addView(btnContinueGame);

                // Hides the popup, then reports game over to ps with true.
                btnEndGame.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        gameActivity.hidePopup();
                        gameManager.ps.gameOver(true);
                    }
                });

                btnContinueGame.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        gameActivity.hidePopup();
                        gameManager.resumeGame();
                    }
                });
                break;
            }

            // Main menu: item counters, coin count, best score, ride selection, sound toggle,
            // login state, and buttons to the shops, friend lists and play.
            case "loadMenu": {
                //==========bg================================
                ImageView bgPopup = addImageView("no_bitmap", "bg_popup", 0, 0, viewport.getScreenWidthUnit(), viewport.getScreenHeightUnit());
                layout.addView(bgPopup);

                //==========popup=============================
                ImageView popupBgMenu = addImageView("no_bitmap", "bg_menu", 4.5f, 1.5f, 23f, 15f);
                layout.addView(popupBgMenu);

                Font font = new Font("brown", viewport, typeface);
                font.setFontSize("medium");
                font.setFontSize("itemCnt");
                font.setFontColor("white");
                // All counters are read once at build time; removeStack rebuilds this popup when
                // something above it closes, which refreshes them.
                int _lives = gameManager.ps.getLives();
                TextView _textGem = addTextView(Integer.toString(gameManager.ps.getGem()), font, 7.3f, 4.2f, 1f, 1f, "center", "center", "bg_item_cnt");
                layout.addView(_textGem);

                TextView _textLife = addTextView(Integer.toString(_lives), font, 9.8f, 4.2f, 1f, 1f, "center", "center", "bg_item_cnt");
                layout.addView(_textLife);

                TextView _textEnergy = addTextView(Integer.toString(gameManager.ps.getTotalItemEnergy()), font, 12.3f, 4.2f, 1f, 1f, "center", "center", "bg_item_cnt");
                layout.addView(_textEnergy);

                TextView _textMagnet = addTextView(Integer.toString(gameManager.ps.getTotalItemMagnet()), font, 14.8f, 4.2f, 1f, 1f, "center", "center", "bg_item_cnt");
                layout.addView(_textMagnet);

                TextView _textPotion = addTextView(Integer.toString(gameManager.ps.getTotalItemPotion()), font, 17.3f, 4.2f, 1f, 1f, "center", "center", "bg_item_cnt");
                layout.addView(_textPotion);

                // Defaults describe a logged-out user; finished user info switches the text, the
                // loggedIn field and the connect button image together.
                String loginStatus = "Not connected";
                String loginBtn = "btn_menu_connect";
                loggedIn = false;
                if (gameManager.facebookManager.getUserInfoFinished()) {
                    loginStatus = "Connected";
                    loggedIn = true;
                    loginBtn = "btn_menu_logout";
                }
                ImageView btnSelect = addImageView("no_bitmap", "btn_select", 12.2f, 7f, 2.5f, 1f);
                layout.addView(btnSelect);

                ImageView btnRank = addImageView("no_bitmap", "btn_menu_rank", 12.2f, 11.15f, 2.5f, 0.85f);
                layout.addView(btnRank);

                ImageView btnConnect = addImageView("no_bitmap", loginBtn, 23f, 11.15f, 2.5f, 0.85f);
                layout.addView(btnConnect);

                ImageView coinShop = addImageView("no_bitmap", "btn_menu_shop_coin", 24.3f, 4.35f, 1.8f, 1.375f);
                layout.addView(coinShop);

                ImageView itemShop = addImageView("no_bitmap", "btn_menu_shop", 5.8f, 13.7f, 4.475f, 1.55f);
                layout.addView(itemShop);

                ImageView btnInvite = addImageView("no_bitmap", "btn_menu_send_life", 11.0f, 13.7f, 4.475f, 1.55f);
                layout.addView(btnInvite);

                ImageView btnExit = addImageView("no_bitmap", "btn_menu_exit", 16.55f, 13.7f, 4.475f, 1.55f);
                layout.addView(btnExit);

                ImageView btnPlay = addImageView("no_bitmap", "btn_menu_play", 21.75f, 13.7f, 4.475f, 1.55f);
                layout.addView(btnPlay);

                String btn_Ride1 = "btn_menu_ride_1";
                String btn_Ride2 = "btn_menu_ride_2";
                String btn_Ride3 = "btn_menu_ride_3";

                // Appends "_sel" only to the selected ride's image name. For example, "ride2"
                // gives "btn_menu_ride_2_sel". A null or unknown value leaves all three
                // unselected.
                String selectedRide = gameManager.ps.getSelectedRide();
                if (selectedRide != null) {
                    switch (selectedRide) {
                        case "ride1":
                            btn_Ride1 = btn_Ride1 + "_sel";
                            break;

                        case "ride2":
                            btn_Ride2 = btn_Ride2 + "_sel";
                            break;

                        case "ride3":
                            btn_Ride3 = btn_Ride3 + "_sel";
                            break;

                        default:
                            break;
                    }
                }

                ImageView btnRide1 = addImageView("no_bitmap", btn_Ride1, 6.4f, 8.25f, 2.325f, 2f);
                layout.addView(btnRide1);

                ImageView btnRide2 = addImageView("no_bitmap", btn_Ride2, 9.4f, 8.25f, 2.325f, 2f);
                layout.addView(btnRide2);

                ImageView btnRide3 = addImageView("no_bitmap", btn_Ride3, 12.4f, 8.25f, 2.325f, 2f);
                layout.addView(btnRide3);

                // This Font gets Typeface.DEFAULT, but addTextView sets the class typeface on
                // every view, so the best score and coin texts still use the asset font.
                Font font1 = new Font("brown", viewport, Typeface.DEFAULT);
                font1.setFontSize("medium");

                TextView textBestScore = addTextView(Integer.toString(gameManager.ps.getBestScore()), font1, 6.5f, 11.8f, 4f, 1f, "left", "center", "");
                layout.addView(textBestScore);

                TextView textCoins = addTextView(Integer.toString(gameManager.ps.getCoins()), font1, 20.8f, 4.4f, 4f, 1f, "left", "center", "");
                layout.addView(textCoins);

                Font font2 = new Font("brown", viewport, typeface);
                font2.setFontSize("small");
                font2.setFontColor("score");

                TextView textConnected = addTextView(loginStatus, font2, 17.4f, 12f, 5f, 1f, "left", "center", "");
                layout.addView(textConnected);

                // The image shown names the opposite state: sound enabled shows
                // "btn_menu_sound_off", and the click handler swaps the two as it toggles.
                String sound;
                if (gameManager.getSoundEnabled()) {
                    sound = "btn_menu_sound_off";
                } else {
                    sound = "btn_menu_sound_on";
                }
                ImageView btnSound = addImageView("no_bitmap", sound, 17.2f, 8.3f, 2f, 2f);
                layout.addView(btnSound);

                ImageView btnPopupClose = addImageView("no_bitmap", "btn_popup_close", 26.7f, 1.2f, 1.2f, 1.2f);
                layout.addView(btnPopupClose);

                btnPopupClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        removeStack(gameManager);
                    }
                });

                // Flips the setting, pauses or plays the "music" sound to match, and swaps the
                // button image by resource id without rebuilding the menu.
                btnSound.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (gameManager.getSoundEnabled()) {
                            gameManager.setSoundEnable(false);
                            gameManager.sm.pauseSound("music");

                            Image image = new Image(mainActivity, "mipmap", "btn_menu_sound_on");
                            int imgId = image.getResourceId("mipmap", "btn_menu_sound_on");
                            btnSound.setImageResource(imgId);
                        } else {
                            gameManager.setSoundEnable(true);
                            gameManager.sm.playSound("music");
                            Image image = new Image(mainActivity, "mipmap", "btn_menu_sound_off");
                            int imgId = image.getResourceId("mipmap", "btn_menu_sound_off");
                            btnSound.setImageResource(imgId);
                        }
                    }
                });

                // Finishes the activity and then ends the whole process with exit code 0.
                btnExit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        mainActivity.finish();
                        System.gc();
                        System.exit(0);
                    }
                });

                // Same life check as Replay on the game-over screen, but here the menu is popped
                // before playGame starts. With no lives, "buyLives" is pushed on top of the menu
                // instead.
                btnPlay.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (gameManager.ps.getLives() > 0) {
                            if (gameManager.ps.getLives() == gameManager.ps.maxLife) {
                                gameManager.timeManager.setLastLifeTime(gameManager.timeManager.getCurrentTimeMillis());
                                Log.d("setLastLifeTime", String.valueOf(gameManager.timeManager.getCurrentTimeMillis()));
                                Log.d("getLastLifeTime", String.valueOf(gameManager.timeManager.getLastLifeTime()));
                            }
                            removeStack(gameManager);
                            gameManager.playGame();
                        } else {
                            addStack(gameManager, "buyLives", "");
                        }
                    }
                });

                itemShop.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        addStack(gameManager, "itemShop", "");
                    }
                });

                // When logged in it requests installed friends, then polls with type "send". Any
                // type other than the two score types leads getFriendFromFacebook to push
                // "askFriend". When not logged in it shows the login dialog.
                btnInvite.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (gameManager.facebookManager.getUserInfoFinished()) {
                            gameManager.facebookManager.getFriend("installed");
                            getFriendFromFacebook(gameManager, "send");

                        } else {
                            showLoginDialog(gameManager);
                        }
                    }
                });

                // Pushes the coin purchase popup above the menu; the menu is hidden by addStack
                // and rebuilt when the coin popup is popped.
                coinShop.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        addStack(gameManager, "coinPurchase", "");
                    }
                });

                btnSelect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        addStack(gameManager, "selectRide", "");
                    }
                });

                // Logging out clears the user info, logs out and requests received lives. The menu
                // is then popped and pushed again, so it is rebuilt showing "Not connected". The
                // login branch only starts the login and does not rebuild the menu.
                btnConnect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (loggedIn) {
                            Log.d("Log Out", "trying");
                            gameManager.facebookManager.resetUserInfoReceived();
                            gameManager.facebookManager.logout();
                            gameManager.facebookManager.getReceivedLife();
                            removeStack(gameManager);
                            addStack(gameManager, "loadMenu", "");
                        } else {
                            gameManager.facebookManager.setFacebookLogin();
                            Log.d("Log In", "trying");
                        }
                    }
                });

                // Same login check as the invite button, but type "score" leads to a server score
                // request tagged "rank" instead of a popup push.
                btnRank.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (gameManager.facebookManager.getUserInfoFinished()) {
                            gameManager.facebookManager.getFriend("installed");
                            getFriendFromFacebook(gameManager, "score");
                        } else {
                            showLoginDialog(gameManager);
                        }
                    }
                });
                break;
            }

            // Item shop: counters, coins and a two-column grid of six items, each with icon,
            // quantity, price and a buy button that pushes a "PurchaseItem" confirm for that item
            // key.
            case "itemShop": {
                //==========bg================================
                ImageView bgPopup = addImageView("no_bitmap", "bg_popup", 0, 0, viewport.getScreenWidthUnit(), viewport.getScreenHeightUnit());
                layout.addView(bgPopup);

                //==========popup=============================
                ImageView popupBgItemShop = addImageView("no_bitmap", "bg_shop", 4.5f, 2f, 23f, 14f);
                layout.addView(popupBgItemShop);

                Font font = new Font("brown", viewport, typeface);
                font.setFontSize("itemCnt");
                font.setFontColor("white");

                int _live = gameManager.ps.getLives();
                TextView _textGem = addTextView(Integer.toString(gameManager.ps.getGem()), font, 7.3f, 5.2f, 1f, 1f, "center", "center", "bg_item_cnt");
                layout.addView(_textGem);

                TextView _textLife = addTextView(Integer.toString(_live), font, 9.8f, 5.2f, 1f, 1f, "center", "center", "bg_item_cnt");
                layout.addView(_textLife);

                TextView _textEnergy = addTextView(Integer.toString(gameManager.ps.getTotalItemEnergy()), font, 12.3f, 5.2f, 1f, 1f, "center", "center", "bg_item_cnt");
                layout.addView(_textEnergy);

                TextView _textMagnet = addTextView(Integer.toString(gameManager.ps.getTotalItemMagnet()), font, 14.8f, 5.2f, 1f, 1f, "center", "center", "bg_item_cnt");
                layout.addView(_textMagnet);

                TextView _textPotion = addTextView(Integer.toString(gameManager.ps.getTotalItemPotion()), font, 17.3f, 5.2f, 1f, 1f, "center", "center", "bg_item_cnt");
                layout.addView(_textPotion);

                Font font1 = new Font("brown", viewport, typeface);
                font1.setFontSize("medium");

                TextView textCoins = addTextView(Integer.toString(gameManager.ps.getCoins()), font1, 21.7f, 5.4f, 4f, 1f, "left", "center", "");
                layout.addView(textCoins);

                // Row backgrounds sit at x 5.6 and 16.5 and at y 7.5, 10 and 12.5, each 10×2
                // units. Icons, labels and buttons below use the same x and y positions.
                ImageView bg_item1 = addImageView("no_bitmap", "bg_shop_item", 5.6f, 7.5f, 10f, 2f);
                layout.addView(bg_item1);


                ImageView bg_item2 = addImageView("no_bitmap", "bg_shop_item", 16.5f, 7.5f, 10f, 2f);
                layout.addView(bg_item2);

                ImageView bg_item3 = addImageView("no_bitmap", "bg_shop_item", 5.6f, 10f, 10f, 2f);
                layout.addView(bg_item3);

                ImageView bg_item4 = addImageView("no_bitmap", "bg_shop_item", 16.5f, 10f, 10f, 2f);
                layout.addView(bg_item4);
                ImageView bg_item5 = addImageView("no_bitmap", "bg_shop_item", 5.6f, 12.5f, 10f, 2f);
                layout.addView(bg_item5);

                ImageView bg_item6 = addImageView("no_bitmap", "bg_shop_item", 16.5f, 12.5f, 10f, 2f);
                layout.addView(bg_item6);

                ImageView itemGem = addImageView("no_bitmap", "icon_gem", 6f, 7.8f, 1.35f, 1.35f);
                layout.addView(itemGem);

                ImageView itemCoin = addImageView("no_bitmap", "icon_coin", 16.8f, 7.8f, 1.35f, 1.35f);
                layout.addView(itemCoin);

                ImageView itemLife = addImageView("no_bitmap", "icon_life", 6f, 10.3f, 1.35f, 1.35f);
                layout.addView(itemLife);

                ImageView itemEnergy = addImageView("no_bitmap", "icon_energy", 16.7f, 10.3f, 1.35f, 1.35f);
                layout.addView(itemEnergy);

                ImageView itemMagnet = addImageView("no_bitmap", "icon_magnet", 6f, 12.8f, 1.35f, 1.35f);
                layout.addView(itemMagnet);

                ImageView itemPotion = addImageView("no_bitmap", "icon_potion", 16.7f, 12.8f, 1.35f, 1.35f);
                layout.addView(itemPotion);

                font1.setFontSize("small");

                // Quantities and prices here are fixed strings, not read from the item data; the
                // confirm popup built by loadConfirm shows the values from the item manager.
                TextView txtGemCnt = addTextView("X 10", font1, 7.55f, 8.0f, 4f, 1f, "left", "center", "");
                layout.addView(txtGemCnt);

                TextView txtCoinCnt = addTextView("X 500", font1, 18.2f, 8.0f, 4f, 1f, "left", "center", "");
                layout.addView(txtCoinCnt);

                TextView txtLifeCnt = addTextView("X 1", font1, 7.55f, 10.5f, 4f, 1f, "left", "center", "");
                layout.addView(txtLifeCnt);

                TextView txtEnergyCnt = addTextView("X 1", font1, 18.2f, 10.5f, 4f, 1f, "left", "center", "");
                layout.addView(txtEnergyCnt);

                TextView txtMagnetCnt = addTextView("X 1", font1, 7.55f, 13.0f, 4f, 1f, "left", "center", "");
                layout.addView(txtMagnetCnt);

                TextView txtPotionCnt = addTextView("X 1", font1, 18.2f, 13.0f, 4f, 1f, "left", "center", "");
                layout.addView(txtPotionCnt);

                ImageView iconDollar = addImageView("no_bitmap", "icon_dollar", 10.1f, 7.8f, 1.35f, 1.35f);
                layout.addView(iconDollar);

                ImageView iconGem = addImageView("no_bitmap", "icon_gem", 21.3f, 8f, 0.9f, 0.9f);
                layout.addView(iconGem);

                ImageView iconCoin1 = addImageView("no_bitmap", "icon_coin", 10.2f, 10.5f, 1f, 1f);
                layout.addView(iconCoin1);

                ImageView iconCoin2 = addImageView("no_bitmap", "icon_coin", 21.2f, 10.5f, 1f, 1f);
                layout.addView(iconCoin2);

                ImageView iconCoin3 = addImageView("no_bitmap", "icon_coin", 10.2f, 13f, 1f, 1f);
                layout.addView(iconCoin3);

                ImageView iconCoin4 = addImageView("no_bitmap", "icon_coin", 21.2f, 13f, 1f, 1f);
                layout.addView(iconCoin4);

                Font font2 = new Font("brown", viewport, typeface);
                font2.setFontSize("small");

                TextView txtGemCost = addTextView("1.00", font2, 11.3f, 8.0f, 4f, 1f, "left", "center", "");
                layout.addView(txtGemCost);

                TextView txtCoinCost = addTextView("1", font2, 22.4f, 8.0f, 4f, 1f, "left", "center", "");
                layout.addView(txtCoinCost);

                TextView txtLifeCost = addTextView("1000", font2, 11.3f, 10.5f, 2f, 1f, "left", "center", "");
                layout.addView(txtLifeCost);

                TextView txtEnergyCost = addTextView("500", font2, 22.4f, 10.5f, 4f, 1f, "left", "center", "");
                layout.addView(txtEnergyCost);

                TextView txtMagnetCost = addTextView("300", font2, 11.3f, 13f, 4f, 1f, "left", "center", "");
                layout.addView(txtMagnetCost);

                TextView txtPotionCost = addTextView("300", font2, 22.4f, 13f, 4f, 1f, "left", "center", "");
                layout.addView(txtPotionCost);

                ImageView btnBuy_Gem = addImageView("no_bitmap", "btn_buy_shop", 13.1f, 8f, 2f, 1f);
                layout.addView(btnBuy_Gem);

                ImageView btnBuy_Coin = addImageView("no_bitmap", "btn_buy_shop", 24f, 8f, 2f, 1f);
                layout.addView(btnBuy_Coin);

                ImageView btnBuy_Life = addImageView("no_bitmap", "btn_buy_shop", 13.1f, 10.5f, 2f, 1f);
                layout.addView(btnBuy_Life);

                ImageView btnBuy_Energy = addImageView("no_bitmap", "btn_buy_shop", 24f, 10.5f, 2f, 1f);
                layout.addView(btnBuy_Energy);

                ImageView btnBuy_Magnet = addImageView("no_bitmap", "btn_buy_shop", 13.1f, 13f, 2f, 1f);
                layout.addView(btnBuy_Magnet);

                ImageView btnBuy_Potion = addImageView("no_bitmap", "btn_buy_shop", 24f, 13f, 2f, 1f);
                layout.addView(btnBuy_Potion);

                ImageView btnPopupClose = addImageView("no_bitmap", "btn_popup_close", 26.7f, 1.8f, 1.2f, 1.2f);
                layout.addView(btnPopupClose);

                // Each buy button pushes "PurchaseItem" with its item key; addStack records the
                // key in prevPurchaseItem when the new depth is below 4.
                btnBuy_Gem.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        addStack(gameManager, "PurchaseItem", "gem");
                    }
                });


                btnBuy_Coin.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        addStack(gameManager, "PurchaseItem", "coin");
                    }
                });

                btnBuy_Life.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        addStack(gameManager, "PurchaseItem", "life");
                    }
                });

                btnBuy_Energy.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        addStack(gameManager, "PurchaseItem", "energy");
                    }
                });

                btnBuy_Magnet.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        addStack(gameManager, "PurchaseItem", "magnet");
                    }
                });

                btnBuy_Potion.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        addStack(gameManager, "PurchaseItem", "potion");
                    }
                });

                btnPopupClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        removeStack(gameManager);
                    }
                });

                break;
            }

            // An unknown type adds nothing, and the empty layout is still handed to the activity
            // below.
            default:
                break;
        }

        // Every type built here goes to the activity's main popup slot, which removeStack and
        // addStack close with hidePopup.
        if (contextType.equals("game")) {
            gameActivity.loadPopup(layout);
        } else {
            mainActivity.loadPopup(layout);
        }
    }


    /**
     * Builds popups for the activity's second slot, which hidePopup2 closes. "buyLives" shows the
     * life refill timer and a buy button; "loading" is a single full-screen image.
     */
    public void loadPopup2(final GameManager gameManager, String type) {
        RelativeLayout layout;
        if (contextType.equals("game")) {
            layout = new RelativeLayout(gameActivity);
        } else {
            layout = new RelativeLayout(mainActivity);
        }

        ImageView imgBg;

        switch (type) {
            case "buyLives":
                //==========bg================================

                imgBg = addImageView("no_bitmap", "bg_popup", 0, 0, viewport.getScreenWidthUnit(), viewport.getScreenHeightUnit());
                layout.addView(imgBg);

                //================Life MODULE====================
                //==========popup=============================
                ImageView popupBg = addImageView("no_bitmap", "bg_life", 10.5125f, 5.1625f, 10.975f, 7.675f);
                layout.addView(popupBg);

                ImageView btnPopupClose = addImageView("no_bitmap", "btn_popup_close", 20.7f, 4.7f, 1.2f, 1.2f);
                layout.addView(btnPopupClose);
                //========set time=================================
                String minute = gameManager.getMinute();
                String second = gameManager.getSecond();

                if (minute == null) {
                    minute = "00";
                    second = "00";
                } else {
                    // Turns the minute and second values into what remains of a 10:00 span. For
                    // example, 3 and 15 give 9-3 = 6 and 60-15 = 45, shown as "06 : 45". 3 and 0
                    // give 10-3 = 7 and 60, shown as "07 : 00".
                    if (second.equals("0")) {
                        minute = String.valueOf(10 - Integer.parseInt(minute));
                        second = String.valueOf(60 - Integer.parseInt(second));
                    } else {
                        minute = String.valueOf(9 - Integer.parseInt(minute));
                        second = String.valueOf(60 - Integer.parseInt(second));
                    }

                    StringBuilder builder1 = new StringBuilder();
                    // Pads one-digit minutes with a leading zero. For example, "6" becomes "06".
                    if (Integer.parseInt(minute) < 10) {
                        builder1.append("0");
                        builder1.append(minute);
                        minute = builder1.toString();
                    }

                    StringBuilder builder2 = new StringBuilder();
                    // A second value of 60 comes only from a "0" input and is shown as "00"; other
                    // values below 10 get a leading zero.
                    if (second.equals("60")) {
                        second = "00";
                    } else if (Integer.parseInt(second) < 10) {
                        builder2.append("0");
                        builder2.append(second);
                        second = builder2.toString();
                    }
                }

                Font menuFont = new Font("brown", viewport, typeface);
                menuFont.setFontSize("medium");
                txtRemainTime = addTextView(minute + " : " + second, menuFont, 17.5f, 7.8f, 3f, 1.5f, "left", "center", "");
                layout.addView(txtRemainTime);
                // The flag must be true before setRemainTime is called, or the loop returns at
                // once without redrawing or rescheduling.
                remainTimeEnabled = true;
                // Starts the 200 ms refresh loop. Its first run immediately rewrites the text just
                // set with the same formatting.
                setRemainTime(gameManager);

                ImageView btnBuy = addImageView("no_bitmap", "btn_buy", 17.5f, 10.35f, 2.5f, 0.85f);
                layout.addView(btnBuy);

                ImageView btnLife = addImageView("no_bitmap", "icon_life", 12f, 10.2f, 1.1f, 1.1f);
                layout.addView(btnLife);
                menuFont.setFontSize("small");

                // Quantity and price of the "life" item come from the item manager. The price is
                // cast to int for display.
                TextView txtLifeCnt = addTextView(String.valueOf(gameManager.im.getItem("life").getUnitCnt()), menuFont, 13.3f, 10.22f, 2.5f, 1.1f, "left", "center", "");
                layout.addView(txtLifeCnt);

                ImageView btnCoin = addImageView("no_bitmap", "icon_coin", 14.7f, 10.2f, 1.1f, 1.1f);
                layout.addView(btnCoin);

                menuFont.setFontSize("small");
                TextView txtCoinCnt = addTextView(String.valueOf((int) gameManager.im.getItem("life").getUnitPrice()), menuFont, 15.8f, 10.22f, 2.5f, 1.1f, "left", "center", "");
                layout.addView(txtCoinCnt);

                //=============================================
                btnPopupClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        removeStack(gameManager);
                        remainTimeEnabled = false;
                    }
                });

                // Pushes a "life" purchase confirm above this popup. The timer flag stays true, so
                // the loop keeps writing to txtRemainTime while the confirm is showing.
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        addStack(gameManager, "PurchaseItem", "life");
                    }
                });
                break;
            // A full-screen image with no buttons; it stays until the activity hides the second
            // slot.
            case "loading":

                imgBg = addImageView("no_bitmap", "loading", 0, 0, viewport.getScreenWidthUnit(), viewport.getScreenHeightUnit());
                layout.addView(imgBg);
                break;

            default:
                break;
        }
        if (contextType.equals("game")) {
            gameActivity.loadPopup2(layout);
        } else {
            mainActivity.loadPopup2(layout);
        }
    }

    /**
     * Builds an invite list from friendList with a check box per friend. Pressing Invite adds one
     * life for each ticked friend. The layout goes to the second popup slot.
     */
    public void loadInvite(final GameManager gameManager, String type) {
        RelativeLayout layout;
        if (contextType.equals("game")) {
            layout = new RelativeLayout(gameActivity);
        } else {
            layout = new RelativeLayout(mainActivity);
        }
        ImageView bgPopup = addImageView("no_bitmap", "bg_popup", 0, 0, viewport.getScreenWidthUnit(), viewport.getScreenHeightUnit());
        layout.addView(bgPopup);

        ImageView popupBgInvite = addImageView("no_bitmap", "bg_invite", 8, 2, 16, 14);
        layout.addView(popupBgInvite);

        Font font = new Font("brown", viewport, typeface);
        font.setFontSize("large");
        TextView txtSearch = addTextView("Search", font, 10.5f, 5f, 5f, 2f, "left", "center", "");
        layout.addView(txtSearch);

        int a;
        float row_height = 0.0f;
        if (friendList != null) {
            for (Friend friend : friendList) {
                Log.d("***Friend List***", friend.getName());
            }
        } else {
            Log.d("***Friend List", " is Null");
        }
        // friendList must be set before this runs; the row arrays and loop are sized from it.
        int friendsCnt = friendList.size();

        Log.d("**invite friend count**", String.valueOf(friendsCnt));
        font.setFontSize("medium");

        final ScrollView scrollView = addScrollView("", 9f, 7.7f, 14f, 6f);

        layout.addView(scrollView);

        LinearLayout LNLayout;
        if (contextType.equals("game")) {
            LNLayout = new LinearLayout(gameActivity);
        } else {
            LNLayout = new LinearLayout(mainActivity);
        }
        RelativeLayout.LayoutParams LRParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LNLayout.setLayoutParams(LRParams);
        LNLayout.setOrientation(LinearLayout.VERTICAL);

        scrollView.addView(LNLayout);
        //==========friend rows================

        final RelativeLayout[] layout_Row = new RelativeLayout[friendsCnt];
        final ImageView[] bg_Row = new ImageView[friendsCnt];
        final ImageView[] profile = new ImageView[friendsCnt];
        final TextView[] txtName = new TextView[friendsCnt];

        // A fresh list each time, so ticks from an earlier invite popup do not carry over.
        updateFriendList = new LinkedList<Friend>();
        final CheckBox[] checkBoxes = new CheckBox[friendsCnt];

        for (a = 0; a < friendsCnt; a++) {
            final int checked = a;

            layout_Row[a] = addLayout(14, 2.5f, 0, row_height, gameManager.pixelsPerUnit, gameManager.pixelsPerUnitY);
            LNLayout.addView(layout_Row[a]);
            row_height = 0.7f;

            bg_Row[a] = addImageView("no_bitmap", "bg_friend_row_blank", 0, 0, 14, 2.5f);
            layout_Row[a].addView(bg_Row[a]);

            // Type "bitmap" makes addImageView load the picture named by the user id through
            // Image.getImageFromUrl instead of a mipmap resource.
            profile[a] = addImageView("bitmap", friendList.get(a).getUser_id(), 0.5f, 0.5f, 1.5f, 1.5f);
            layout_Row[a].addView(profile[a]);

            txtName[a] = addTextView(friendList.get(a).getName(), font, 2.5f, 0.5f, 9f, 1.5f, "left", "center", "");

            layout_Row[a].addView(txtName[a]);
            checkBoxes[a] = addCheckBox("", 12.2f, 0.5f, 1.5f, 1.5f);
            layout_Row[a].addView(checkBoxes[a]);

            // Adds the friend on tick and removes it on untick. List.remove(Object) removes the
            // first element equal to the friend, so a tick followed by an untick leaves the list
            // as before.
            checkBoxes[a].setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        updateFriendList.add(friendList.get(checked));
                        Log.d("Clicked", friendList.get(checked).getName());
                    } else {
                        updateFriendList.remove(friendList.get(checked));
                        Log.d("Not Clicked", friendList.get(checked).getName());
                    }
                }
            });
        }

        ImageView btnInvite = addImageView("no_bitmap", "btn_invite", 13.5f, 14.3f, 5.35f, 1.8f);
        layout.addView(btnInvite);

        ImageView closePopup = addImageView("no_bitmap", "btn_popup_close", 23, 1.7f, 1.3f, 1.275f);
        layout.addView(closePopup);

        // Hides the activity's main popup slot, adds a life per ticked friend, then pops the
        // stack. With three friends ticked, addLife(3) is called.
        btnInvite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (contextType.equals("game")) {
                    gameActivity.hidePopup();
                } else {
                    mainActivity.hidePopup();
                }
                gameManager.ps.addLife(updateFriendList.size());
                removeStack(gameManager);
            }
        });

        closePopup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                removeStack(gameManager);
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });

        if (contextType.equals("game")) {
            gameActivity.loadPopup2(layout);
        } else {
            mainActivity.loadPopup2(layout);
        }
    }

    /**
     * Coin top-up popup with a rewarded-video option and a buy option, shown in the activity's
     * coin purchase slot, which hideCoinPurchase closes.
     */
    public void loadCoinPurchase(final GameManager gameManager) {
        RelativeLayout layout;
        if (contextType.equals("game")) {
            layout = new RelativeLayout(gameActivity);
        } else {
            layout = new RelativeLayout(mainActivity);
        }
        ImageView bgPopup = addImageView("no_bitmap", "bg_popup", 0, 0, viewport.getScreenWidthUnit(), viewport.getScreenHeightUnit());
        layout.addView(bgPopup);

        ImageView popupBgPurchaseCoin = addImageView("no_bitmap", "bg_coin", 10.5f, 4f, 11f, 10f);
        layout.addView(popupBgPurchaseCoin);

        ImageView iconVideoAd = addImageView("no_bitmap", "btn_video_ad", 12.15f, 8.7f, 3f, 2.25f);
        layout.addView(iconVideoAd);

        ImageView iconCoin = addImageView("no_bitmap", "icon_coin", 17f, 8.5f, 1.2f, 1.2f);
        layout.addView(iconCoin);

        ImageView iconGem = addImageView("no_bitmap", "icon_gem", 17.1f, 10.5f, 1.1f, 1.1f);
        layout.addView(iconGem);

        Font font = new Font("brown", viewport, typeface);
        font.setFontSize("small");
        TextView txtCoinCost = addTextView("500", font, 18.2f, 8.6f, 2f, 1f, "left", "center", "");
        layout.addView(txtCoinCost);

        TextView txtGemCost = addTextView("1", font, 18.4f, 10.6f, 4f, 1f, "left", "center", "");
        layout.addView(txtGemCost);

        ImageView btnWatch = addImageView("no_bitmap", "btn_coin_watch", 12.45f, 11.7f, 2.475f, 0.85f);
        layout.addView(btnWatch);

        ImageView btnBuy = addImageView("no_bitmap", "btn_coin_buy", 17.2f, 11.7f, 2.475f, 0.85f);
        layout.addView(btnBuy);

        ImageView closePopup = addImageView("no_bitmap", "btn_popup_close", 20.7f, 3.6f, 1.2f, 1.2f);
        layout.addView(closePopup);

        // Only asks the ad manager to show a rewarded video; any reward is handled outside this
        // popup.
        btnWatch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gameManager.adManager.showRewardedVideo();
            }
        });

        // Hides the coin popup, then pushes a confirm: buying coins when the player holds at least
        // one gem, otherwise buying gems first.
        btnBuy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (contextType.equals("game")) {
                    gameActivity.hideCoinPurchase();
                } else {
                    mainActivity.hideCoinPurchase();
                }
                if (gameManager.im.getCnt("gem") > 0) {
                    addStack(gameManager, "PurchaseItem", "coin");
                } else {
                    addStack(gameManager, "PurchaseItem", "gem");
                }
            }
        });

        // An empty listener makes the backdrop clickable, so taps on it do not pass through to the
        // screen behind.
        bgPopup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });

        closePopup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                removeStack(gameManager);
            }
        });

        if (contextType.equals("game")) {
            gameActivity.loadCoinPurchase(layout);
        } else {
            mainActivity.loadCoinPurchase(layout);
        }
    }


    /**
     * Builds the small confirm dialogs and list popups that go to the activity's confirm slot.
     * itemName is an item key for "PurchaseItem", a ride key for "SelectRide", and unused by the
     * three list types.
     */
    public void loadConfirm(final GameManager gameManager, String type, final String itemName) {
        RelativeLayout layout;
        if (contextType.equals("game")) {
            layout = new RelativeLayout(gameActivity);
        } else {
            layout = new RelativeLayout(mainActivity);
        }

        Font font = new Font("brown", viewport, typeface);
        font.setFontSize("small");
        // A final copy for the buy listeners, which run later and must still see this popup's item
        // key.
        final String purchaseItemName = itemName;
        switch (type) {
            case "PurchaseItem": {
                // The item's purchaseWith value names the currency item, which is looked up in the
                // same manager. For example, an item bought with coins shows the coin item's
                // bitmap beside its price.
                final Item item = gameManager.im.getItem(itemName);
                Item money = gameManager.im.getItem(item.getPurchaseWith());
                ImageView bgPopup = addImageView("no_bitmap", "bg_popup", 0, 0, viewport.getScreenWidthUnit(), viewport.getScreenHeightUnit());
                layout.addView(bgPopup);

                ImageView popupBgConfirm = addImageView("no_bitmap", "bg_confirm_purchase", 10f, 6f, 11f, 5f);
                layout.addView(popupBgConfirm);

                Log.i("**loadPurchase**", "loadPurchase " + item.getBitmapName());
                ImageView itemImage;
                // The life icon is drawn at 1.1 units and 0.1 unit lower than other items, which
                // use 1.35 units.
                if (itemName.equals("life")) {
                    itemImage = addImageView("no_bitmap", item.getBitmapName(), 11.5f, 7.9f, 1.1f, 1.1f);
                } else {
                    itemImage = addImageView("no_bitmap", item.getBitmapName(), 11.5f, 7.8f, 1.35f, 1.35f);
                }

                layout.addView(itemImage);

                TextView textItemCnt = addTextView(" x " + Integer.toString(item.getUnitCnt()), font, 12.8f, 7.8f, 2f, 1.35f, "left", "center", "");
                layout.addView(textItemCnt);

                Log.i("**loadPurchase**", "loadPurchase " + money.getBitmapName());

                ImageView moneyImage = addImageView("no_bitmap", money.getBitmapName(), 16.5f, 7.8f, 1.35f, 1.35f);
                layout.addView(moneyImage);

                TextView textPrice = addTextView(" x " + String.valueOf((int) item.getUnitPrice()), font, 17.6f, 7.8f, 3f, 1.35f, "left", "center", "");
                layout.addView(textPrice);

                bgPopup.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                    }
                });

                ImageView btnCancel = addImageView("no_bitmap", "btn_confirm_cancel", 12.5f, 9.5f, 2.5f, 0.88f);
                layout.addView(btnCancel);

                final ImageView btnBuy = addImageView("no_bitmap", "btn_buy", 16f, 9.5f, 2.5f, 0.88f);
                layout.addView(btnBuy);

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        removeStack(gameManager);
                    }
                });

                // Gems go through the purchase manager's Buy flow and leave this popup open. Other
                // items are paid from the player's stock through purchaseItem.
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (purchaseItemName.equals("gem")) {
                            gameManager.purchaseManager.Buy(purchaseItemName);
                        } else {
                            // On success the player's items are reloaded from the item manager
                            // before the popup is popped, so the popup rebuilt beneath shows the
                            // new counts.
                            Boolean result = gameManager.im.purchaseItem(purchaseItemName);
                            if (result) {
                                gameManager.ps.loadItems();
                                // Only the main screen has the life display refreshed here, and
                                // only for a life purchase.
                                if (contextType.equals("main")) {
                                    if (purchaseItemName.equals("life")) {
                                        mainActivity.updateLifeDisplay();
                                    }
                                }
                                removeStack(gameManager);
                            } else {
                                // A failed purchase pushes the coin popup above this confirm
                                // instead of closing it.
                                addStack(gameManager, "coinPurchase", "");
                            }
                        }

                    }
                });
                break;
            }
            // Lists every installed friend with picture, name and score, plus a send-life button.
            // The button is active only for friends who also appear in friendList.
            case "askFriend": {
                //==========bg================================
                ImageView bgPopup = addImageView("no_bitmap", "bg_popup", 0, 0, viewport.getScreenWidthUnit(), viewport.getScreenHeightUnit());
                layout.addView(bgPopup);

                ImageView popupBgInvite = addImageView("no_bitmap", "bg_friends_list", 8, 2, 16, 14);
                layout.addView(popupBgInvite);

                font = new Font("brown", viewport, typeface);
                font.setFontSize("large");
                TextView txtSearch = addTextView("Search", font, 10.5f, 5f, 5f, 2f, "left", "center", "");
                layout.addView(txtSearch);

                // allFriendList and friendList must both be set before "askFriend" is built.
                // getFriendFromFacebook sets both just before pushing it.
                int friendsCnt = allFriendList.size();

                float row_height = 0.0f;
                font.setFontSize("medium");

                ScrollView scrollView = addScrollView("", 9f, 7.7f, 14f, 6f);
                layout.addView(scrollView);

                LinearLayout LNLayout;
                if (contextType.equals("game")) {
                    LNLayout = new LinearLayout(gameActivity);
                } else {
                    LNLayout = new LinearLayout(mainActivity);
                }
                RelativeLayout.LayoutParams LRParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LNLayout.setLayoutParams(LRParams);
                LNLayout.setOrientation(LinearLayout.VERTICAL);

                scrollView.addView(LNLayout);

                RelativeLayout[] layout_Row = new RelativeLayout[friendsCnt];
                ImageView[] bg_Row = new ImageView[friendsCnt];

                ProfilePictureView[] profilePictureView = new ProfilePictureView[friendsCnt];
                final ImageView[] btnSendLife = new ImageView[friendsCnt];
                TextView[] txtName = new TextView[friendsCnt];
                TextView[] txtScore = new TextView[friendsCnt];

                // An empty allFriendList shows one row with "no friends" instead of friend rows.
                if (friendsCnt > 0) {
                    for (int a = 0; a < friendsCnt; a++) {
                        updateFriendList = new LinkedList<Friend>();
                        final int clicked = a;
                        layout_Row[a] = addLayout(14, 2.5f, 0, row_height, gameManager.pixelsPerUnit, gameManager.pixelsPerUnitY);
                        LNLayout.addView(layout_Row[a]);

                        row_height = 0.7f;
                        bg_Row[a] = addImageView("no_bitmap", "bg_friend_row_blank", 0, 0, 14, 2.5f);
                        layout_Row[a].addView(bg_Row[a]);

                        if (contextType.equals("game")) {
                            profilePictureView[a] = new ProfilePictureView(gameActivity);
                        } else {
                            profilePictureView[a] = new ProfilePictureView(mainActivity);
                        }

                        profilePictureView[a].setProfileId(allFriendList.get(a).getUser_id());
                        RelativeLayout.LayoutParams l_Params = new RelativeLayout.LayoutParams((int) (gameManager.pixelsPerUnit * 1.6f), (int) (gameManager.pixelsPerUnitY * 1.6f));
                        l_Params.setMargins((int) (0.5f * gameManager.pixelsPerUnit), (int) (0.5f * gameManager.pixelsPerUnitY), 0, 0);
                        layout_Row[a].addView(profilePictureView[a], l_Params);
                        Log.d("profileView", " added");

                        font.setFontSize("small");
                        txtName[a] = addTextView(allFriendList.get(a).getName(), font, 2.5f, 0.5f, 9f, 0.7f, "left", "center", "");
                        layout_Row[a].addView(txtName[a]);

                        font.setFontSize("medium");
                        txtScore[a] = addTextView(String.valueOf(allFriendList.get(a).getScore()), font, 2.5f, 0.8f, 9f, 1.5f, "left", "center", "");
                        layout_Row[a].addView(txtScore[a]);

                        // a life can still be sent to friends in the non-shared list
                        boolean matched = false;
                        // Matches by user id; matched stays true once any entry matches.
                        for (Friend friend : friendList) {
                            if (allFriendList.get(a).getUser_id().equals(friend.getUser_id())) {
                                matched = true;
                            }
                        }

                        // Captured as final for the listener. It is true exactly when the friend
                        // appears in friendList, which is also when the active "btn_send_life"
                        // image is shown.
                        final boolean notSent = matched;
                        String imageName = "btn_life_sent";
                        if (matched) {
                            imageName = "btn_send_life";
                        }
                        //=====================Add button================================
                        btnSendLife[a] = addImageView("no_bitmap", imageName, 12.2f, 0.6f, 1.425f, 1.225f);
                        layout_Row[a].addView(btnSendLife[a]);

                        // For an active row it updates the friend info for that single friend,
                        // reports the send to the server with the current user's id and the
                        // friend's id, and swaps in the sent image.
                        btnSendLife[a].setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                if (notSent) {
                                    List<Friend> l = new LinkedList<Friend>();
                                    l.add(allFriendList.get(clicked));
                                    gameManager.friendManager.updateFriendInfo(gameManager, l, "installed");
                                    gameManager.webDbHelper.updateSendLifeToServer(gameManager.facebookManager.getUserId(), l.get(0).getUser_id());
                                    // Built on mainActivity, so the image swap relies on a manager
                                    // made for the main screen.
                                    Image image = new Image(mainActivity, "mipmap", "btn_life_sent");
                                    int id = image.getResourceId("mipmap", "btn_life_sent");
                                    btnSendLife[clicked].setImageResource(id);

                                }
                            }
                        });
                    }
                } else {
                    // The placeholder row uses the same row layout as real rows so it sits at the
                    // top of the scroll list.
                    RelativeLayout _layout_Row = addLayout(14, 2.5f, 0, row_height, gameManager.pixelsPerUnit, gameManager.pixelsPerUnitY);
                    LNLayout.addView(_layout_Row);

                    font.setFontSize("large");

                    TextView _txtScore = addTextView("no friends", font, 2f, 0.8f, 9f, 2f, "center", "center", "");
                    _layout_Row.addView(_txtScore);
                }

                ImageView closePopup = addImageView("no_bitmap", "btn_popup_close", 23, 1.7f, 1.3f, 1.275f);
                layout.addView(closePopup);

                closePopup.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        removeStack(gameManager);
                    }
                });
                layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                    }
                });

                break;
            }
            // Confirm for buying a ride: ride icon, coin icon and price, with cancel and buy
            // buttons.
            case "SelectRide": {
                Ride ride = gameManager.rm.getRide(itemName);

                ImageView bgPopup = addImageView("no_bitmap", "bg_popup", 0, 0, viewport.getScreenWidthUnit(), viewport.getScreenHeightUnit());
                layout.addView(bgPopup);

                ImageView popupBgConfirm = addImageView("no_bitmap", "bg_confirm_purchase", 10f, 6f, 11f, 5f);
                layout.addView(popupBgConfirm);

                // The icon resource name is "icon_" plus the ride key. For example, "ride2" loads
                // "icon_ride2".
                ImageView itemImage = addImageView("no_bitmap", "icon_" + itemName, 11.5f, 7.7f, 3f, 1.5f);

                layout.addView(itemImage);

                ImageView moneyImage = addImageView("no_bitmap", "icon_coin", 16.5f, 7.8f, 1.35f, 1.35f);
                layout.addView(moneyImage);

                TextView textPrice = addTextView(" x " + String.valueOf((int) ride.getPrice()), font, 17.6f, 7.8f, 3f, 1.35f, "left", "center", "");
                layout.addView(textPrice);

                bgPopup.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                    }
                });

                ImageView btnCancel = addImageView("no_bitmap", "btn_confirm_cancel", 12.5f, 9.5f, 2.5f, 0.88f);
                layout.addView(btnCancel);

                ImageView btnBuy = addImageView("no_bitmap", "btn_buy", 16f, 9.5f, 2.5f, 0.88f);
                layout.addView(btnBuy);

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        removeStack(gameManager);
                    }
                });

                btnBuy.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Buys with the key captured when this confirm was built. On success
                        // loadRide runs and the confirm is popped; on failure the coin purchase
                        // popup is pushed.
                        Boolean result = gameManager.rm.purchaseRide(purchaseItemName);

                        if (result) {
                            gameManager.ps.loadRide();
                            removeStack(gameManager);
                        } else {
                            addStack(gameManager, "coinPurchase", "");
                        }
                    }
                });

                break;
            }
            // Same check-box list as loadInvite, but shown in the confirm slot through the stack,
            // and Invite does not hide any slot directly before popping.
            case "inviteFriend": {
                //==========bg================================
                ImageView bgPopup = addImageView("no_bitmap", "bg_popup", 0, 0, viewport.getScreenWidthUnit(), viewport.getScreenHeightUnit());
                layout.addView(bgPopup);

                //==========popup=============================
                ImageView popupBgInvite = addImageView("no_bitmap", "bg_invite", 8, 2, 16, 14);
                layout.addView(popupBgInvite);

                font = new Font("brown", viewport, typeface);
                font.setFontSize("large");
                TextView txtSearch = addTextView("Search", font, 10.5f, 5f, 5f, 2f, "left", "center", "");
                layout.addView(txtSearch);

                // friendList must be set; a null list would fail here before any view is added.
                int _friendsCnt = friendList.size();
                float row_height = 0.0f;
                font.setFontSize("medium");

                ScrollView scrollView = addScrollView("", 9f, 7.7f, 14f, 6f);
                layout.addView(scrollView);

                LinearLayout LNLayout;
                if (contextType.equals("game")) {
                    LNLayout = new LinearLayout(gameActivity);
                } else {
                    LNLayout = new LinearLayout(mainActivity);
                }

                RelativeLayout.LayoutParams LRParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LNLayout.setLayoutParams(LRParams);
                LNLayout.setOrientation(LinearLayout.VERTICAL);

                scrollView.addView(LNLayout);
                //==========friend rows================

                RelativeLayout[] layout_Row = new RelativeLayout[_friendsCnt];
                ImageView[] bg_Row = new ImageView[_friendsCnt];
                ImageView[] profile = new ImageView[_friendsCnt];
                TextView[] txtName = new TextView[_friendsCnt];

                updateFriendList = new LinkedList<Friend>();
                final CheckBox[] _checkBoxes = new CheckBox[_friendsCnt];

                for (int a = 0; a < _friendsCnt; a++) {
                    final int checked = a;

                    layout_Row[a] = addLayout(14, 2.5f, 0, row_height, gameManager.pixelsPerUnit, gameManager.pixelsPerUnitY);
                    LNLayout.addView(layout_Row[a]);
                    row_height = 0.7f;

                    bg_Row[a] = addImageView("no_bitmap", "bg_friend_row_blank", 0, 0, 14, 2.5f);
                    layout_Row[a].addView(bg_Row[a]);

                    profile[a] = addImageView("bitmap", friendList.get(a).getUser_id(), 0.5f, 0.5f, 1.5f, 1.5f);
                    layout_Row[a].addView(profile[a]);

                    txtName[a] = addTextView(friendList.get(a).getName(), font, 2.5f, 0.5f, 9f, 1.5f, "left", "center", "");

                    layout_Row[a].addView(txtName[a]);
                    _checkBoxes[a] = addCheckBox("", 12.2f, 0.5f, 1.5f, 1.5f);
                    layout_Row[a].addView(_checkBoxes[a]);

                    _checkBoxes[a].setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                updateFriendList.add(friendList.get(checked));
                                Log.d("Clicked", friendList.get(checked).getName());
                            } else {
                                updateFriendList.remove(friendList.get(checked));
                                Log.d("Not Clicked", friendList.get(checked).getName());
                            }
                        }
                    });
                }

                ImageView btnInvite = addImageView("no_bitmap", "btn_invite", 13.5f, 14.3f, 5.35f, 1.8f);
                layout.addView(btnInvite);

                ImageView closePopup = addImageView("no_bitmap", "btn_popup_close", 23, 1.7f, 1.3f, 1.275f);
                layout.addView(closePopup);

                // Adds one life per ticked friend, then pops this entry so the popup below is
                // rebuilt.
                btnInvite.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        gameManager.ps.addLife(updateFriendList.size());
                        removeStack(gameManager);
                    }
                });

                closePopup.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        removeStack(gameManager);
                    }
                });
                layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                    }
                });
                break;
            }

            // Friend leaderboard: each row shows position, picture, name and score in the order
            // friendList holds. It also has share and close buttons.
            case "rank": {
                Log.d("rank popup", "*********");
                //==========bg================================
                ImageView bgPopup = addImageView("no_bitmap", "bg_popup", 0, 0, viewport.getScreenWidthUnit(), viewport.getScreenHeightUnit());
                layout.addView(bgPopup);

                //==========popup=============================
                ImageView popupBgRank = addImageView("no_bitmap", "bg_new_rank", 8, 2, 16, 14);
                layout.addView(popupBgRank);

                font = new Font("brown", viewport, typeface);
                font.setFontSize("large");

                int friendsCnt = friendList.size();

                float row_height = 0.0f;
                font.setFontSize("medium");

                // Starts higher (4.7) and is taller (9 units) than the other lists, since this
                // popup has no search label.
                ScrollView scrollView = addScrollView("", 9f, 4.7f, 14f, 9.0f);
                layout.addView(scrollView);

                LinearLayout LNLayout;
                if (contextType.equals("game")) {
                    LNLayout = new LinearLayout(gameActivity);
                } else {
                    LNLayout = new LinearLayout(mainActivity);
                }

                RelativeLayout.LayoutParams LRParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LNLayout.setLayoutParams(LRParams);
                LNLayout.setOrientation(LinearLayout.VERTICAL);

                scrollView.addView(LNLayout);
                //==========friend rows======================
                RelativeLayout[] v_layout_Row = new RelativeLayout[friendsCnt];
                ImageView[] v_bg_Row = new ImageView[friendsCnt];
                ProfilePictureView v_profilePictureView[] = new ProfilePictureView[friendsCnt];
                TextView[] v_txtCnt = new TextView[friendsCnt];
                TextView[] v_txtName = new TextView[friendsCnt];
                TextView[] v_txtVal = new TextView[friendsCnt];

                if (friendList.size() > 0) {

                    for (int a = 0; a < friendsCnt; a++) {

                        v_layout_Row[a] = addLayout(14, 2.5f, 0, row_height, gameManager.pixelsPerUnit, gameManager.pixelsPerUnitY);
                        LNLayout.addView(v_layout_Row[a]);
                        row_height = 0.7f;

                        v_bg_Row[a] = addImageView("no_bitmap", "bg_friend_row_blank", 0, 0, 14, 2.5f);
                        v_layout_Row[a].addView(v_bg_Row[a]);

                        if (contextType.equals("game")) {
                            v_profilePictureView[a] = new ProfilePictureView(gameActivity);
                        } else {
                            v_profilePictureView[a] = new ProfilePictureView(mainActivity);
                        }

                        font.setFontSize("large");
                        // The position is simply index + 1, so the order shown is the list's
                        // order; no sorting happens here.
                        v_txtCnt[a] = addTextView(String.valueOf(a + 1), font, 0.3f, 0.5f, 1.8f, 1.6f, "center", "center", "");
                        v_layout_Row[a].addView(v_txtCnt[a]);

                        //profile
                        v_profilePictureView[a].setProfileId(friendList.get(a).getUser_id());
                        RelativeLayout.LayoutParams v_Params = new RelativeLayout.LayoutParams((int) (gameManager.pixelsPerUnit * 1.6f), (int) (gameManager.pixelsPerUnitY * 1.6f));
                        // The picture is shifted 2.1 units right to leave room for the position
                        // column, which is 1.8 units wide starting at 0.3.
                        v_Params.setMargins((int) (2.1f * gameManager.pixelsPerUnit), (int) (0.5f * gameManager.pixelsPerUnitY), 0, 0);
                        v_layout_Row[a].addView(v_profilePictureView[a], v_Params);

                        font.setFontSize("small");
                        v_txtName[a] = addTextView(friendList.get(a).getName(), font, 4.1f, 0.5f, 9f, 0.7f, "left", "center", "");
                        v_layout_Row[a].addView(v_txtName[a]);

                        font.setFontSize("medium");
                        v_txtVal[a] = addTextView(String.valueOf(friendList.get(a).getScore()), font, 4.1f, 0.8f, 9f, 1.5f, "left", "center", "");
                        v_layout_Row[a].addView(v_txtVal[a]);
                    }
                } else {
                    RelativeLayout _layout_Row = addLayout(14, 2.5f, 0, row_height, gameManager.pixelsPerUnit, gameManager.pixelsPerUnitY);
                    LNLayout.addView(_layout_Row);
                    font.setFontSize("large");
                    TextView _txtCnt = addTextView("no friends", font, 0.3f, 0.5f, 1.8f, 1.6f, "center", "center", "");
                    _layout_Row.addView(_txtCnt);
                }

                ImageView closePopup = addImageView("no_bitmap", "btn_popup_close", 23, 1.7f, 1.3f, 1.275f);
                layout.addView(closePopup);

                ImageView btnShare = addImageView("no_bitmap", "btn_share_large", 14.3f, 14.8f, 3.95f, 1.55f);
                layout.addView(btnShare);

                closePopup.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        removeStack(gameManager);
                    }
                });

                // Calls shareBestScore directly on the Facebook manager.
                btnShare.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        gameManager.facebookManager.shareBestScore();
                    }
                });

                layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        //touch ignore layout
                    }
                });
                break;
            }
            default:
                break;
        }

        // All confirm types go to the activity's confirm slot, which addStack and removeStack
        // close with hideConfirmPopup.
        if (contextType.equals("game")) {
            gameActivity.loadConfirmPopup(layout);
        } else {
            mainActivity.loadConfirmPopup(layout);
        }
    }

    /**
     * Hides the main popup slot of gameActivity only, so it needs a manager built for the game
     * screen.
     */
    public void hidePopup() {
        gameActivity.hidePopup();
    }

    /**
     * Makes an ImageView either from a mipmap resource ("no_bitmap") or from a picture keyed by
     * imageName ("bitmap"), then sizes and places it. When the Image reports it is not loaded, the
     * view comes back with no image and no layout params.
     */
    public ImageView addImageView(String type, String imageName, float unitX, float unitY, float width, float height) {
        ImageView view;
        Image img;
        if (contextType.equals("game")) {
            view = new ImageView(gameActivity);
            // The bitmap path calls loadBitmap before the checkLoaded test below; the resource
            // path only constructs the Image.
            if (type.equals("bitmap")) {
                img = new Image(gameActivity, imageName);
                img.loadBitmap();
            } else {
                img = new Image(gameActivity, "mipmap", imageName);
            }
        } else {
            view = new ImageView(mainActivity);
            if (type.equals("bitmap")) {
                img = new Image(mainActivity, imageName);
                img.loadBitmap();

            } else {
                img = new Image(mainActivity, "mipmap", imageName);
            }
        }
        if (img.checkLoaded()) {

            // Remote pictures are set through getImageFromUrl with the same name and view;
            // resources are looked up by name and set by id.
            if (type.equals("bitmap")) {
                img.getImageFromUrl(imageName, view);
            } else {
                int imgId = img.getResourceId("mipmap", imageName);
                view.setImageResource(imgId);
            }

            view.setSoundEffectsEnabled(false);
            // FIT_XY stretches the image to exactly the computed pixel box, ignoring its aspect
            // ratio.
            view.setScaleType(ImageView.ScaleType.FIT_XY);

            // The unit rectangle becomes a pixel Rect. For example, a Rect of (100, 50, 300, 150)
            // gives a 200×100 px view with left and top margins of 100 and 50.
            Rect rect = new Rect();
            rect.set(viewport.toScreenRect(unitX, unitY, width, height));

            int pxWidth = rect.right - rect.left;
            int pxHeight = rect.bottom - rect.top;

            // RelativeLayout params with top-left margins place the view absolutely inside its
            // popup or row layout.
            RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(pxWidth, pxHeight);
            parameters.setMargins(rect.left, rect.top, 0, 0);
            view.setLayoutParams(parameters);
        }
        return view;
    }

    /**
     * Makes a ScrollView sized and placed like addImageView does. A background resource is applied
     * only when a non-empty name is given.
     */
    public ScrollView addScrollView(String background, float unitX, float unitY, float width, float height) {
        ScrollView view;
        if (contextType.equals("game")) {
            view = new ScrollView(gameActivity);
        } else {
            view = new ScrollView(mainActivity);
        }

        Rect rect = new Rect();
        rect.set(viewport.toScreenRect(unitX, unitY, width, height));

        int pxWidth = rect.right - rect.left;
        int pxHeight = rect.bottom - rect.top;
        RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(pxWidth, pxHeight);
        parameters.setMargins(rect.left, rect.top, 0, 0);
        view.setLayoutParams(parameters);

        // Every call in this class passes an empty name, so no background is set.
        if (background.length() > 0) {
            Image img;
            if (contextType.equals("game")) {
                img = new Image(gameActivity, "mipmap", background);
            } else {
                img = new Image(mainActivity, "mipmap", background);
            }
            int imgId = img.getResourceId("mipmap", background);
            view.setBackgroundResource(imgId);
        }
        return view;
    }

    /**
     * Makes a check box at a unit rectangle with zero padding, so the box fills its computed size.
     * A background resource is applied only when a name is given.
     */
    public CheckBox addCheckBox(String background, float unitX, float unitY, float width, float height) {
        CheckBox view;
        if (contextType.equals("game")) {
            view = new CheckBox(gameActivity);
        } else {
            view = new CheckBox(mainActivity);
        }

        Rect rect = new Rect();
        rect.set(viewport.toScreenRect(unitX, unitY, width, height));

        int pxWidth = rect.right - rect.left;
        int pxHeight = rect.bottom - rect.top;
        RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(pxWidth, pxHeight);
        parameters.setMargins(rect.left, rect.top, 0, 0);
        view.setLayoutParams(parameters);
        view.setPadding(0, 0, 0, 0);

        if (background.length() > 0) {
            Image img;
            if (contextType.equals("game")) {
                img = new Image(gameActivity, "mipmap", background);
            } else {
                img = new Image(mainActivity, "mipmap", background);
            }
            int imgId = img.getResourceId("mipmap", background);
            view.setBackgroundResource(imgId);
        }
        return view;
    }

    /**
     * Makes a row layout for the vertical LinearLayout inside a scroll list, so it uses
     * LinearLayout params. Width and height are units times the given pixel factors.
     */
    public RelativeLayout addLayout(float width, float height, float leftMargin, float topMargin, int pixelsPerUnit, int pixelsPerUnitY) {
        RelativeLayout view;
        if (contextType.equals("game")) {
            view = new RelativeLayout(gameActivity);
        } else {
            view = new RelativeLayout(mainActivity);
        }

        // For example, width 14 and height 2.5 at 40 px per unit on both axes give a 560×100 px
        // row.
        LinearLayout.LayoutParams LParams = new LinearLayout.LayoutParams((int) (pixelsPerUnit * width), (int) (pixelsPerUnitY * height));

        // A positive left margin centres the row vertically with that margin; otherwise it is
        // centred horizontally with the top margin. Every call here passes 0, so the top-margin
        // branch is taken.
        if (leftMargin > 0) { //vertical
            LParams.gravity = Gravity.CENTER_VERTICAL;
            LParams.leftMargin = (int) (pixelsPerUnit * leftMargin);
            Log.d("************", "*****");
            Log.d("************", "*****");
            Log.d("************", "vertical");
            Log.d("************", "*****");
            Log.d("************", "*****");
        } else { // horizontal

            LParams.gravity = Gravity.CENTER_HORIZONTAL;
            LParams.topMargin = (int) (pixelsPerUnitY * topMargin);
            Log.d("************", "*****");
            Log.d("************", "*****");
            Log.d("horizontal", String.valueOf(pixelsPerUnitY * topMargin));
            Log.d("************", "*****");
            Log.d("************", "*****");
        }
        view.setLayoutParams(LParams);
        return view;
    }

    /**
     * Makes a TextView with the font's size and colour, gravity built from align and valign, the
     * class typeface, and an optional mipmap background. It is placed at a unit rectangle like the
     * other helpers.
     */
    public TextView addTextView(String text, Font font, float unitX, float unitY, float width, float height, String align, String valign, String background) {
        TextView view;
        if (contextType.equals("game")) {
            view = new TextView(gameActivity);
        } else {
            view = new TextView(mainActivity);
        }
        view.setText(text);

        // A positive size is applied as raw pixels. Zero or less falls back to setTextSize(20f),
        // which uses the default scaled-pixel unit.
        float fontSize = font.getFontSize();
        if (fontSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        } else {
            view.setTextSize(20f);
        }
        // The font colour string must be something Color.parseColor accepts, such as "#RRGGBB";
        // anything else throws IllegalArgumentException.
        view.setTextColor(Color.parseColor(font.getFontColor()));

        // Only "center", "left" and "right" crossed with "center", "top" and "bottom" set gravity.
        // Any other value leaves the TextView's default gravity.
        switch (align) {
            case "center":
                switch (valign) {
                    case "center":
                        view.setGravity(Gravity.CENTER);
                        break;
                    case "top":
                        view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                        break;
                    case "bottom":
                        view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        break;
                }
                break;
            case "left":
                switch (valign) {
                    case "center":
                        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        break;
                    case "top":
                        view.setGravity(Gravity.LEFT | Gravity.TOP);
                        break;
                    case "bottom":
                        view.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                        break;
                }
                break;
            case "right":
                switch (valign) {
                    case "center":
                        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        break;
                    case "top":
                        view.setGravity(Gravity.RIGHT | Gravity.TOP);
                        break;
                    case "bottom":
                        view.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                        break;
                }
                break;
        }

        Rect rect = new Rect();
        rect.set(viewport.toScreenRect(unitX, unitY, width, height));

        int pxWidth = rect.right - rect.left;
        int pxHeight = rect.bottom - rect.top;

        RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(pxWidth, pxHeight);
        parameters.setMargins(rect.left, rect.top, 0, 0);
        view.setLayoutParams(parameters);
        // Uses the class typeface, not any typeface held by the Font object, which this method
        // never reads.
        view.setTypeface(typeface);
        view.setIncludeFontPadding(false);
        // Top padding is 20% of the box height in pixels. For example, height 1.5 units at 40 px
        // per unit gives 12 px.
        int paddingTop = (int) (viewport.getPixelsPerUnitY() * height * 0.2);
        view.setPadding(0, paddingTop, 0, 0);

        // A background is set only when the name is non-empty and the Image reports it is loaded.
        // Item counters use "bg_item_cnt" this way.
        if (background.length() > 0) {
            Image img;
            if (contextType.equals("game")) {
                img = new Image(gameActivity, "mipmap", background);
            } else {
                img = new Image(mainActivity, "mipmap", background);
            }
            if (img.checkLoaded()) {
                int imgId = img.getResourceId("mipmap", background);
                if (contextType.equals("game")) {
                    view.setBackground(gameActivity.getResources().getDrawable(imgId));
                } else {
                    view.setBackground(mainActivity.getResources().getDrawable(imgId));
                }
            }
        }
        return view;
    }

    /**
     * Pushes a popup: hides the current top through the slot that shows it, stores the new name at
     * depth stackTracer + 1, and builds it with the matching loader. An unknown name is still
     * recorded and counted, but nothing is built.
     */
    public void addStack(final GameManager gameManager, String stackName, String currItem) {
        // hide the popup currently on top before showing the new one
        if (stackTracer > 0) {
            // Each stack name is hidden by the hide call for the slot its loader filled: hidePopup
            // for loadPopup names, hidePopup2 for "buyLives", hideCoinPurchase for "coinPurchase",
            // and hideConfirmPopup for loadConfirm names.
            switch (stackList.get(stackTracer)) {
                case "pause":
                    if (contextType.equals("game")) {
                        gameActivity.hidePopup();
                    } else {
                        mainActivity.hidePopup();
                    }
                    break;

                case "receiveLife":
                    if (contextType.equals("game")) {
                        gameActivity.hidePopup();
                    } else {
                        mainActivity.hidePopup();
                    }
                    break;
                case "selectRide":
                    if (contextType.equals("game")) {
                        gameActivity.hidePopup();
                    } else {
                        mainActivity.hidePopup();
                    }
                    break;
                case "gameOver":
                    if (contextType.equals("game")) {
                        gameActivity.hidePopup();
                    } else {
                        mainActivity.hidePopup();
                    }
                    break;

                case "continueGame":
                    if (contextType.equals("game")) {
                        gameActivity.hidePopup();
                    } else {
                        mainActivity.hidePopup();
                    }
                    break;
                case "loadMenu":
                    if (contextType.equals("game")) {
                        gameActivity.hidePopup();
                    } else {
                        mainActivity.hidePopup();
                    }
                    break;
                case "itemShop":
                    if (contextType.equals("game")) {
                        gameActivity.hidePopup();
                    } else {
                        mainActivity.hidePopup();
                    }
                    break;
                case "coinPurchase":
                    if (contextType.equals("game")) {
                        gameActivity.hideCoinPurchase();
                    } else {
                        mainActivity.hideCoinPurchase();
                    }
                    break;
                case "buyLives":
                    if (contextType.equals("game")) {
                        gameActivity.hidePopup2();
                    } else {
                        mainActivity.hidePopup2();
                    }
                    break;
                case "PurchaseItem":
                    if (contextType.equals("game")) {
                        gameActivity.hideConfirmPopup();
                    } else {
                        mainActivity.hideConfirmPopup();
                    }
                    break;
                case "askFriend":
                    if (contextType.equals("game")) {
                        gameActivity.hideConfirmPopup();
                    } else {
                        mainActivity.hideConfirmPopup();
                    }
                    break;
                case "SelectRide":
                    if (contextType.equals("game")) {
                        gameActivity.hideConfirmPopup();
                    } else {
                        mainActivity.hideConfirmPopup();
                    }
                    break;
                case "inviteFriend":
                    if (contextType.equals("game")) {
                        gameActivity.hideConfirmPopup();
                    } else {
                        mainActivity.hideConfirmPopup();
                    }
                    break;

                case "rank":
                    Log.d("***add Stack***", "rank");
                    if (contextType.equals("game")) {
                        gameActivity.hideConfirmPopup();
                    } else {
                        mainActivity.hideConfirmPopup();
                    }
                    break;
                default:
                    break;

            }
        }

        // The depth is raised before the name is stored, so key 1 is the first popup and no key 0
        // exists.
        stackTracer++;
        stackList.put(stackTracer, stackName);

        switch (stackName) {
            case "pause":
                loadPopup(gameManager, stackName);
                break;
            case "receiveLife":
                loadPopup(gameManager, stackName);
                break;
            case "selectRide":
                loadPopup(gameManager, stackName);
                break;

            case "gameOver":
                loadPopup(gameManager, stackName);
                break;
            case "continueGame":
                loadPopup(gameManager, stackName);
                break;
            case "loadMenu":
                loadPopup(gameManager, stackName);
                break;
            case "itemShop":
                loadPopup(gameManager, stackName);
                break;

            case "coinPurchase":
                loadCoinPurchase(gameManager);
                break;
            case "buyLives":
                loadPopup2(gameManager, stackName);
                break;
            case "PurchaseItem":
                loadConfirm(gameManager, stackName, currItem);
                // The key is kept only for entries pushed at depth 1 to 3. For example, menu (1),
                // item shop (2), gem confirm (3) records "gem". Coin popup (4) and then coin
                // confirm (5) leave it unchanged, so popping back to depth 3 rebuilds the gem
                // confirm.
                if (stackTracer < 4) {
                    prevPurchaseItem = currItem;
                }
                break;
            // List popups get an empty item name; they build from the friend list fields as they
            // stand at that moment.
            case "askFriend":
                loadConfirm(gameManager, stackName, "");
                break;
            case "SelectRide":
                loadConfirm(gameManager, stackName, currItem);
                if (stackTracer < 4) {
                    prevPurchaseItem = currItem;
                }
                break;
            case "inviteFriend":
                loadConfirm(gameManager, stackName, "");
                break;
            case "rank":
                loadConfirm(gameManager, stackName, "");
                break;
            default:
                break;
        }
    }

    /**
     * Pops the top popup and rebuilds the one beneath, if any, from current data. It must be
     * called with at least one entry: at depth 0, stackList.get(0) is null and switching on it
     * throws NullPointerException.
     */
    public void removeStack(final GameManager gameManager) {
        // The hide call matches the slot the top entry's loader used, as in addStack.
        switch (stackList.get(stackTracer)) {
            case "pause":
                if (contextType.equals("game")) {
                    gameActivity.hidePopup();
                } else {
                    mainActivity.hidePopup();
                }
                break;

            case "receiveLife":
                if (contextType.equals("game")) {
                    gameActivity.hidePopup();
                } else {
                    mainActivity.hidePopup();
                }
                break;
            case "selectRide":
                if (contextType.equals("game")) {
                    gameActivity.hidePopup();
                } else {
                    mainActivity.hidePopup();
                }
                break;
            case "gameOver":
                if (contextType.equals("game")) {
                    gameActivity.hidePopup();
                } else {
                    mainActivity.hidePopup();
                }
                break;

            case "continueGame":
                if (contextType.equals("game")) {
                    gameActivity.hidePopup();
                } else {
                    mainActivity.hidePopup();
                }
                break;
            case "loadMenu":
                if (contextType.equals("game")) {
                    gameActivity.hidePopup();
                } else {
                    mainActivity.hidePopup();
                }
                break;
            case "itemShop":
                if (contextType.equals("game")) {
                    gameActivity.hidePopup();
                } else {
                    mainActivity.hidePopup();
                }
                break;
            case "coinPurchase":
                if (contextType.equals("game")) {
                    gameActivity.hideCoinPurchase();
                } else {
                    mainActivity.hideCoinPurchase();
                }
                break;
            case "buyLives":
                if (contextType.equals("game")) {
                    gameActivity.hidePopup2();
                } else {
                    mainActivity.hidePopup2();
                }
                break;

            case "PurchaseItem":
                if (contextType.equals("game")) {
                    gameActivity.hideConfirmPopup();
                } else {
                    mainActivity.hideConfirmPopup();
                }
                break;
            case "askFriend":
                if (contextType.equals("game")) {
                    gameActivity.hideConfirmPopup();
                } else {
                    mainActivity.hideConfirmPopup();
                }
                break;
            case "SelectRide":
                if (contextType.equals("game")) {
                    gameActivity.hideConfirmPopup();
                } else {
                    mainActivity.hideConfirmPopup();
                }
                break;
            case "inviteFriend":
                if (contextType.equals("game")) {
                    gameActivity.hideConfirmPopup();
                } else {
                    mainActivity.hideConfirmPopup();
                }
                break;
            case "rank":
                if (contextType.equals("game")) {
                    gameActivity.hideConfirmPopup();
                } else {
                    mainActivity.hideConfirmPopup();
                }
                break;
            default:
                break;

        }
        // Removes the top key before decrementing, so stackList only ever holds keys 1 to
        // stackTracer.
        stackList.remove(stackTracer);
        stackTracer--;
        String currStackName;
        // show the popup below the removed one again
        if (stackTracer > 0) {
            currStackName = stackList.get(stackTracer);
            // Rebuilding instead of re-showing a saved layout means the lower popup reflects state
            // changed while it was covered, such as coin counts after a purchase or login state on
            // the menu.
            switch (currStackName) {
                case "pause":
                    loadPopup(gameManager, currStackName);
                    break;
                case "receiveLife":
                    loadPopup(gameManager, currStackName);
                    break;
                case "selectRide":
                    loadPopup(gameManager, currStackName);
                    break;

                case "gameOver":
                    loadPopup(gameManager, currStackName);
                    break;
                case "continueGame":
                    loadPopup(gameManager, currStackName);
                    break;
                case "loadMenu":
                    loadPopup(gameManager, currStackName);
                    break;
                case "itemShop":
                    loadPopup(gameManager, currStackName);
                    break;

                case "coinPurchase":
                    loadCoinPurchase(gameManager);
                    break;
                case "buyLives":
                    loadPopup2(gameManager, currStackName);
                    break;
                // Confirm entries are rebuilt with prevPurchaseItem, since the item key passed to
                // the original addStack call is not stored in stackList.
                case "PurchaseItem":
                    loadConfirm(gameManager, currStackName, prevPurchaseItem);
                    break;
                case "askFriend":
                    loadConfirm(gameManager, currStackName, "");
                    break;
                case "SelectRide":
                    loadConfirm(gameManager, currStackName, prevPurchaseItem);
                    break;
                case "inviteFriend":
                    loadConfirm(gameManager, currStackName, "");
                    break;
                case "rank":
                    loadConfirm(gameManager, currStackName, "");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Lets callers check whether the countdown loop is meant to be running.
     */
    public boolean getRemainTimeEnabled() {
        return remainTimeEnabled;
    }

    /**
     * While the flag is set, recomputes the countdown text with the same arithmetic as the
     * buyLives builder, writes it to txtRemainTime and schedules itself again 200 ms later.
     * Clearing the flag ends the chain at the next run.
     */
    public void setRemainTime(final GameManager gameManager) {
        if (remainTimeEnabled) {
            String minute = gameManager.getMinute();
            String second = gameManager.getSecond();

            if (minute == null) {
                minute = "00";
                second = "00";
            } else {
                // For example, minute "4" and second "30" give 9-4 = 5 and 60-30 = 30, shown as
                // "05 : 30".
                if (second.equals("0")) {
                    minute = String.valueOf(10 - Integer.parseInt(minute));
                    second = String.valueOf(60 - Integer.parseInt(second));
                } else {
                    minute = String.valueOf(9 - Integer.parseInt(minute));
                    second = String.valueOf(60 - Integer.parseInt(second));
                }

                StringBuilder builder1 = new StringBuilder();
                if (Integer.parseInt(minute) < 10) {
                    builder1.append("0");
                    builder1.append(minute);
                    minute = builder1.toString();
                }

                StringBuilder builder2 = new StringBuilder();
                if (second.equals("60")) {
                    second = "00";
                } else if (Integer.parseInt(second) < 10) {
                    builder2.append("0");
                    builder2.append(second);
                    second = builder2.toString();
                }
            }

            // txtRemainTime must have been set by building "buyLives" first; the flag is only set
            // there.
            txtRemainTime.setText(minute + " : " + second);

            // The no-argument Handler binds to the calling thread's Looper, so the chain stays on
            // the thread that started it, here the UI thread from the popup build.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    setRemainTime(gameManager);
                }
            }, 200);
        }
    }

    /**
     * Waits for the Facebook friend request to finish, then acts on the type. "score" requests
     * server scores tagged "rank", "score_gameOver" requests them tagged "gameOver", and any other
     * type loads friend lists from the database and pushes "askFriend".
     */
    public void getFriendFromFacebook(final GameManager gameManager, String type) {
        final String friendType = type;

        // Re-read on every poll. Each false result schedules another attempt, with no limit on the
        // number of tries.
        isFinished = gameManager.facebookManager.getFriendFinished();
        if (isFinished) {
            // friendList is replaced with the Facebook list, and its user ids are collected in the
            // same order for the score request.
            if (friendType.equals("score")) {
                Log.d("***getFriend***", "finished");
                friendList = gameManager.facebookManager.getFriendList();
                Log.d("***getFriendList***", "finished");

                List<String> friendId = new LinkedList<String>();

                for (Friend friend : friendList) {
                    friendId.add(friend.getUser_id());
                }

                // Passes both the ids and the friend list to the server helper, with "rank" as the
                // tag for the caller that follows.
                gameManager.webDbHelper.getScoreFromServer(friendId, friendList, "rank");
                Log.d("***webDHelper***", "load");
            } else if (friendType.equals("score_gameOver")) {
                Log.d("***getFriend***", "finished");
                Log.d("***getFriend***", "finished");
                Log.d("***getFriend***", "finished");
                Log.d("***getFriend***", "finished");
                friendList = gameManager.facebookManager.getFriendList();
                List<String> friendId = new LinkedList<String>();

                for (Friend friend : friendList) {
                    friendId.add(friend.getUser_id());
                }

                gameManager.webDbHelper.getScoreFromServer(friendId, friendList, "gameOver");

            } else {
                // Both lists are set before addStack, because the askFriend builder reads
                // allFriendList for rows and friendList for matching.
                friendList = gameManager.friendManager.getNonSharedFriendListFromDataBase();
                allFriendList = gameManager.friendManager.getFriendListFromDataBase("installed");

                addStack(gameManager, "askFriend", "");
            }
        } else {
            // friends not loaded yet, check again shortly
            Handler tHandler1 = new Handler(Looper.getMainLooper());
            // Bound to the main Looper, so retries run on the UI thread whichever thread started
            // the poll.
            tHandler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("calling handler", "success");
                    Log.d("calling handler", "success");
                    getFriendFromFacebook(gameManager, friendType);
                }
            }, 100);
        }
    }

    /**
     * Replaces friendList with the Facebook list and requests scores tagged "gameOver". Unlike
     * getFriendFromFacebook, it does not wait for the friend request to finish, and it skips the
     * server call when the list is empty.
     */
    public void getScoreFromServer(final GameManager gameManager) {
        Log.d("***getFriend***", "finished");
        Log.d("***getFriend***", "finished");
        Log.d("***getFriend***", "finished");
        Log.d("***getFriend***", "finished");
        friendList = gameManager.facebookManager.getFriendList();
        List<String> friendId = new LinkedList<String>();

        for (Friend friend : friendList) {
            friendId.add(friend.getUser_id());
        }

        if (friendList.size() > 0) {
            gameManager.webDbHelper.getScoreFromServer(friendId, friendList, "gameOver");
        }
    }

    /**
     * Shows a modal dialog offering Facebook login. Yes starts the login through the Facebook
     * manager; No just cancels the dialog.
     */
    public void showLoginDialog(final GameManager gameManager) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
        // setCancelable(false) stops back presses and outside taps from closing it, so one of the
        // two buttons must be chosen.
        alt_bld.setMessage("Would you like to login with facebook?").setCancelable(
                false).setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        gameManager.facebookManager.setFacebookLogin();
                        //Action for 'Yes' Button
                    }
                }).setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Action for 'NO' Button
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alt_bld.create();
        alert.setTitle("Login with facebook");
        alert.show();
    }
}

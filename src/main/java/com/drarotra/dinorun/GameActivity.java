/*
 * Sets the window to full screen, sizes a GameView to the display and adds it to the game frame,
 * then offers four overlay containers that other code fills and clears. Each container has a load
 * method that adds one view and a hide method that removes all its views, both posted through
 * runOnUiThread so they can be called from any thread. Each container pairs with a counter that is
 * changed only inside those runnables. Pause, resume, destroy and focus events, the back key and
 * activity results are forwarded to the GameView and to managers reached through its GameManager.
 */
package com.drarotra.dinorun;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class GameActivity extends FragmentActivity {

    FrameLayout gameLayout;
    RelativeLayout popupLayout;
    RelativeLayout popupLayout2;
    RelativeLayout confirmLayout;
    RelativeLayout coinPurchaseLayout;
    private GameView gameView;
    public boolean soundEnabled;
    public String selectedRide;

    /**
     * Each counter holds the number of views added to its container since it was last cleared; the
     * hide methods skip removeAllViews when it is 0.
     */
    int popupCnt = 0;
    int popup2Cnt = 0;
    int confirmCnt = 0;
    int coinPurchaseCnt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is set before setContentView, so the window is already full screen when the
        // layout is inflated.
        fullScreen();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // The GameView gets the display size in pixels, e.g. a 1920 x 1080 display gives new
        // GameView(this, 1920, 1080).
        display.getSize(size);
        setContentView(R.layout.activity_main);

        //Initializing gameView object
        selectedRide = getIntent().getStringExtra("selectedRide");
        gameView = new GameView(this, size.x, size.y);

        //adding it to main layout
        gameLayout = (FrameLayout) findViewById(R.id.fragment_game);
        gameLayout.addView(gameView);

        popupLayout = (RelativeLayout) findViewById(R.id.popup);
		popupLayout2 = (RelativeLayout) findViewById(R.id.popup2);
		confirmLayout = (RelativeLayout) findViewById(R.id.confirm);
        coinPurchaseLayout = (RelativeLayout) findViewById(R.id.coin_Purchase);



    }

    /**
     * Views stack in the container; two calls before a hide leave popupCnt at 2, and one hidePopup
     * removes both.
     */
    public void loadPopup(final RelativeLayout newLayout) {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popupLayout.addView(newLayout);
                popupCnt++;
            }
        });
    }



    /**
     * Clears on the UI thread: at once when called there, else posted after any loadPopup
     * runnables queued before this call, so their views are removed too. popupCnt is only touched
     * there, so it counts exactly the views the container holds.
     */
    public void hidePopup() {




        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popupCnt>0) {
                    popupLayout.removeAllViews();
                    popupCnt = 0;
                }
            }
        });
    }

    /**
     * Same as loadPopup but for a separate container and counter, so hidePopup and hidePopup2
     * never clear each other's views.
     */
    public void loadPopup2(final RelativeLayout newLayout) {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popupLayout2.addView(newLayout);
                popup2Cnt++;
            }
        });
    }



    public void hidePopup2() {




        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popup2Cnt>0) {
                    popupLayout2.removeAllViews();
                    popup2Cnt = 0;
                }
            }
        });
    }

	/**
	 * Confirm dialogs use their own container, so hiding other popups leaves them in place.
	 */
	public void loadConfirmPopup(final RelativeLayout newLayout) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				confirmLayout.addView(newLayout);
				confirmCnt++;
			}
		});
	}

	public void hideConfirmPopup() {


		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (confirmCnt>0) {
					confirmLayout.removeAllViews();
					confirmCnt = 0;
				}
			}
		});
	}

    /**
     * Coin purchase views follow the same add-and-count rule as the other containers.
     */
    public void loadCoinPurchase(final RelativeLayout newLayout) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                coinPurchaseLayout.addView(newLayout);
                coinPurchaseCnt++;
            }
        });
    }

    public void hideCoinPurchase() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (coinPurchaseCnt>0) {
                    coinPurchaseLayout.removeAllViews();
                    coinPurchaseCnt = 0;
                }
            }
        });
    }



    public void goToMain(){
        // finish() only marks this activity to end; the code after it still runs, so MainActivity
        // is started and this activity is not left beneath it.
        finish();

        System.gc();

        Intent intent_Main = new Intent(this, MainActivity.class);
        startActivity(intent_Main);

    }

    public void fullScreen(){
        // set full screen
        //hide.status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The view is paused before the managers, matching the order used in onResume.
        gameView.pause();

        gameView.getGameManager().facebookManager.onPause();
		gameView.getGameManager().adManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameView.resume();
        gameView.getGameManager().facebookManager.onResume();
        gameView.getGameManager().adManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();

        // Teardown is forwarded to three GameManager members after the activity's own onDestroy.
        gameView.getGameManager().sm.onDestroy();
		gameView.getGameManager().adManager.onDestroy();
        gameView.getGameManager().purchaseManager.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        gameView.getGameManager().sm.onWindowFocusChanged(hasFocus);
		gameView.getGameManager().adManager.onWindowFocusChanged(hasFocus);

    }

    @Override
    public void onBackPressed() {
        //back button only pauses a running game
        if(gameView.getGameManager().isPlaying()) {
            // super.onBackPressed is never called, so when no game is running the back key does
            // nothing and the activity stays open.
            gameView.getGameManager().pm.addStack(gameView.getGameManager(), "pause", "");
            gameView.getGameManager().pause();
            gameView.getGameManager().sm.playSound("punch");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("requestCode : " + requestCode);
        System.out.println("resultCode : " + resultCode);
        // 1001: purchase flow request code
        if (requestCode == 1001) {
            gameView.getGameManager().purchaseManager.onActivityResult(requestCode, resultCode, data);
        } else {
            // Every request code other than 1001 is passed to facebookManager.
            Log.d("*******", "facebook log in trying");

            gameView.getGameManager().facebookManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}

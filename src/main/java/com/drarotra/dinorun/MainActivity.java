/*
 * Builds the main screen: a background, a life counter with a refill countdown, a play button, and
 * a web page shown over the screen from a text link and hidden by a close button. Four container
 * layouts hold popups, each with a counter; the load methods add views on the UI thread and the
 * hide methods clear them. The inner TimeDisplayer polls every 200 ms while its flag is set,
 * redrawing the life display, and the lifecycle callbacks set or clear that flag. The play button
 * does nothing until setPlayBtnEvent wires it, and playGame finishes this activity before starting
 * GameActivity.
 */
package com.drarotra.dinorun;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends FragmentActivity {
	private Viewport vp;
	private SoundManager sm;
	private GameManager gm;
	private PopupManager pm;
	private InputController ic;
	private ImageView btnPlay;
	private TextView _txtLifeCnt;
	/**
	 * Set to true the first time update() swaps in the wider countdown background, so the swap
	 * runs only once. The shown code never sets it back to false.
	 */
	private boolean timeDisplayerSet;
	private TimeDisplayer timeDisplayer;
	private CallbackManager callbackManager;


	/**************************************layout declaration *****************************************************/
	RelativeLayout popupLayout;
	RelativeLayout popupLayout2;
	RelativeLayout confirmLayout;
	RelativeLayout coinPurchaseLayout;
	/**************************************popup counter *********************************************************/
	int popupCnt = 0;
	int popup2Cnt = 0;
	int confirmCnt = 0;
	int coinPurchaseCnt = 0;
	/******************************************on create start *****************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fullScreen();
		popupLayout = (RelativeLayout) findViewById(R.id.popup);
		popupLayout2 = (RelativeLayout) findViewById(R.id.popup2);
		confirmLayout = (RelativeLayout) findViewById(R.id.confirm);
		coinPurchaseLayout = (RelativeLayout) findViewById(R.id.coin_Purchase);

		// The raw screen size feeds Viewport, while the DisplayMetrics drive the ratio used to
		// scale bitmap-sized views.
		Display display = getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);
		DisplayMetrics dm = getDisplaySpec();
		// Ratio per axis of screen pixels to the pixels of the bg_main bitmap. For example, a
		// 1920x1080 screen over a 960x540 bitmap gives {2.0, 2.0}.
		float[] ratio = getLayoutSizeRatio(dm, R.mipmap.bg_main);

		vp = new Viewport(screenSize.x, screenSize.y);
		pm = new PopupManager(this, vp, "main");
		sm = new SoundManager(this);
		ic = new InputController(vp, pm);

		gm = new GameManager(this, vp.getPixelsPerUnitX(), vp.getPixelsPerUnitY(), vp.getScreenWidth(), pm, ic, sm,
				"main");

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
		layout.setBackgroundResource(R.mipmap.bg_main);
		// The life background is added before the two text views so the texts draw on top of it.
		// update() later replaces this view, and bringToFront keeps the counts visible.
		ImageView timeDisplay = gm.pm.addImageView("no_bitmap", "bg_life_display", 1, 1,
				5.35f, 1.375f);
		layout.addView(timeDisplay);

		Font font = new Font("brown", vp, Typeface.createFromAsset(this.getAssets(), "Grandstander-clean.ttf"));
		font.setFontSize("itemCnt");
		font.setFontColor("white");

		// Shows the life count as it stands at creation; updateLifeDisplay and TimeDisplayer
		// rewrite it later.
		_txtLifeCnt = gm.pm.addTextView(String.valueOf(gm.ps.getLives()), font, 1.8f, 1, 1,
				1, "center", "center", "bg_item_cnt");
		layout.addView(_txtLifeCnt);

		TextView txtTime = gm.pm.addTextView("", font, 7.9f, 1.18f, 2, 1, "left",
				"center", "");
		layout.addView(txtTime);

		WebView webView = (WebView) findViewById(R.id.webView);
		// Setting a WebViewClient makes the WebView load followed links itself instead of handing
		// them to an external browser.
		webView.setWebViewClient(new WebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		RelativeLayout background_WebView = (RelativeLayout) findViewById(R.id.background_WebView);
		// The close button is sized from its own bitmap times the background ratio, so it scales
		// by the same factor as the background.
		int[] Size = getResourceSize(R.mipmap.btn_close, ratio[0], ratio[1]);
		final ImageView imgV_Close = (ImageView) findViewById(R.id.imgV_Close);
		imgV_Close.setImageResource(R.mipmap.btn_close);
		RelativeLayout.LayoutParams RLParams = (RelativeLayout.LayoutParams) imgV_Close.getLayoutParams();
		RLParams.width = Size[0];
		RLParams.height = Size[1];
		imgV_Close.setLayoutParams(RLParams);

		TextView textV = (TextView) findViewById(R.id.textView);
		textV.setVisibility(View.VISIBLE);
		// Tapping the text loads the page and shows the page, close button and backdrop together.
		// The close listener only hides these three views and leaves the loaded page in place.
		textV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl("http://privacy-host.example/privacy.php");
				webView.setVisibility(View.VISIBLE);
				imgV_Close.setVisibility(View.VISIBLE);
				background_WebView.setVisibility(View.VISIBLE);
			}
		});
		imgV_Close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.setVisibility(View.INVISIBLE);
				imgV_Close.setVisibility(View.INVISIBLE);
				background_WebView.setVisibility(View.INVISIBLE);
			}
		});

		// No click listener is attached here; the button responds only after setPlayBtnEvent runs.
		btnPlay = gm.pm.addImageView("no_bitmap", "btn_main_play", 14.2375f, 7.2375f, 3.475f,
				3.475f);
		layout.addView(btnPlay);
		// The loading popup goes into the second container. setPlayBtnEvent removes it through
		// hidePopup2.
		gm.pm.loadPopup2(gm, "loading");

		// Polling starts at once, because the constructor has already set the display flag.
		timeDisplayer = new TimeDisplayer(layout, timeDisplay, _txtLifeCnt, txtTime);
		timeDisplayer.start();
	}

	public void updateLifeDisplay() {
		_txtLifeCnt.setText(String.valueOf(gm.ps.getLives()));
	}

	/**
	 * Clears the second popup layer (the loading popup) and only then makes the play button open
	 * the menu.
	 */
	public void setPlayBtnEvent() {
		hidePopup2();
		btnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gm.pm.addStack(gm, "loadMenu", "");
			}
		});
	}

	/**************************************************아래 받은 생명 처리부분 **********************************************/
	public void setReceivedLifePopup() {
		// Until the friend fetch reports finished, this retries itself every 100 ms with no limit
		// on attempts.
		if (gm.facebookManager.getFriendFinished() == true) {
			if (gm.im.getDb().numberOfRowslifeCheck() > 0) {
				List<ReceivedLife> receivedLifeList = new LinkedList<>();
				// Each sender id is matched against the installed friends, which are fetched again
				// for every received life. The last match wins, and an unmatched sender keeps an
				// empty name.
				for (ReceivedLife receivedLife : gm.im.getDb().getAllLifeCheck()) {
					String name = "";
					for (Friend friend : gm.friendManager.getFriendListFromDataBase("installed")) {
						if (receivedLife.getSender_id().equals(friend.getUser_id())) {
							name = friend.getName();
						}
					}
					receivedLife.setName(name);
					receivedLifeList.add(receivedLife);
				}
				gm.pm.setReceivedLifeList(receivedLifeList);
				gm.pm.addStack(gm, "receiveLife", "");
			}
		} else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setReceivedLifePopup();
				}
			}, 100);
		}
	}

	/**************************************************아래 게임플레이 처리부분 **********************************************/
	public void playGame(String ride) {
		// This activity is finished before GameActivity starts, and the chosen ride travels as the
		// "selectedRide" extra.
		super.finish();
		System.gc();
		Intent intent_Game = new Intent(this, GameActivity.class);
		intent_Game.putExtra("selectedRide", ride);
		startActivity(intent_Game);
	}

	/****************************************************************************
	 * Popup Add, Hide
	 *************************************layout1******************************************/
	public void loadPopup(final RelativeLayout newLayout) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				popupLayout.addView(newLayout);
				popupCnt++;
			}
		});
	}

	/**
	 * When the counter shows views, the layout is cleared on the calling thread. A second clear is
	 * always queued on the UI thread, and it runs after any add already queued by loadPopup. That
	 * queued clear does not touch the counter.
	 */
	public void hidePopup() {
		if (this.popupCnt > 0) {
			popupLayout.removeAllViews();
			this.popupCnt = 0;
		}
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					int childCnt = popupLayout.getChildCount();
					if (childCnt > 0) {
						popupLayout.removeAllViews();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("** hidePopup **", "hidePopup error!!!");
				}

			}
		});
	}
	/************************************layout2*******************************************/
	public void loadPopup2(final RelativeLayout newLayout) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				popupLayout2.addView(newLayout);
				popup2Cnt++;
			}
		});
	}

	/**
	 * Works like hidePopup, but on the second popup layer and its counter.
	 */
	public void hidePopup2() {
		if (this.popup2Cnt > 0) {
			popupLayout2.removeAllViews();
			this.popup2Cnt = 0;
		}
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					int childCnt = popupLayout2.getChildCount();
					if (childCnt > 0) {
						popupLayout2.removeAllViews();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("** hidePopup2 **", "hidePopup2 error!!!");
				}

			}
		});
	}
	/**********************************layout3****************************************/
	public void loadConfirmPopup(final RelativeLayout newLayout) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				confirmLayout.addView(newLayout);
				confirmCnt++;
			}
		});
	}

	/**
	 * Works like hidePopup, but on the confirm layer and its counter.
	 */
	public void hideConfirmPopup() {
		if (this.confirmCnt > 0) {
			confirmLayout.removeAllViews();
			this.confirmCnt = 0;
		}
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					int childCnt = confirmLayout.getChildCount();
					if (childCnt > 0) {
						confirmLayout.removeAllViews();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("**Hide confirm**", "hide confirm error!!!");
				}
			}
		});
	}
	/**********************************coinPurchase popup*******************************************/
	public void loadCoinPurchase(final RelativeLayout newLayout) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				coinPurchaseLayout.addView(newLayout);
				coinPurchaseCnt++;
			}
		});
	}

	/**
	 * Works like hidePopup, but on the coin purchase layer and its counter.
	 */
	public void hideCoinPurchase() {
		if (this.coinPurchaseCnt > 0) {
			coinPurchaseLayout.removeAllViews();
			this.coinPurchaseCnt = 0;
		}
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					int childCnt = coinPurchaseLayout.getChildCount();
					if (childCnt > 0) {
						coinPurchaseLayout.removeAllViews();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("**Hide coinPurchase**", "hide coinPurchase error!!!");
				}
			}
		});
	}

	/**************************************fullscreen():전화면 ***************************************************/
	public void fullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	/**************************on life cycle****************************************/
	@Override
	protected void onResume() {
		// The life timer is restarted through timeDisplayer.onResume, which sets the flag and
		// calls start.
		super.onResume();
		gm.facebookManager.onResume();
		timeDisplayer.onResume();
		gm.adManager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		gm.facebookManager.onPause();
		timeDisplayer.onPause();
		gm.adManager.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		sm.onDestroy();
		timeDisplayer.onDestroy();
		gm.adManager.onDestroy();
		gm.purchaseManager.onDestroy();
	}
	/****************backbutton******************************/
	public void onBackPressed() {
		gm.pm.addStack(gm, "loadMenu", "");
	}
	/**********************window focus********************************/
	public void onWindowFocusChanged(boolean hasFocus) {
		sm.onWindowFocusChanged(hasFocus);
		gm.adManager.onWindowFocusChanged(hasFocus);
	}
	/**********************purchase / Facebook activity_result*************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode : " + requestCode);
		System.out.println("resultCode : " + resultCode);
		if (requestCode == 1001) {

			gm.purchaseManager.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("*******", "facebook log in trying");
			gm.facebookManager.onActivityResult(requestCode, resultCode, data);

		}
	}

	/**************************************각층 layout size를결정 ************************************************/
	public int[] getResourceSize(int id, float ratio_w, float ratio_h) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), id, option);
		float resource_Width = option.outWidth;
		float resource_Height = option.outHeight;
		float Width = resource_Width * ratio_w;
		float Height = resource_Height * ratio_h;
		int[] arr = { (int) Width, (int) Height };
		return arr;
	}

	/**************************************buttom setting****************************************************/
	public RelativeLayout.LayoutParams getRLParams(int width, int height, int verb, int anchor) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(verb);
		params.addRule(anchor);
		return params;
	}

	/******************************display spec**********************************/
	public DisplayMetrics getDisplaySpec() {
		DisplayMetrics display = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(display);
		return display;
	}

	/**********************************************layout width, height같은 비율 구하기************************************/
	public float[] getLayoutSizeRatio(DisplayMetrics display, int id) {
		// Read only the bounds of the resource
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), id, option);
		float resource_Width = option.outWidth;
		float resource_Height = option.outHeight;
		float width = display.widthPixels;
		float height = display.heightPixels;
		// The two ratios are computed separately, so they differ when the screen and the bitmap
		// have different aspect ratios.
		float ratio_Width = width / resource_Width;
		float ratio_Height = height / resource_Height;
		float[] ratio = { ratio_Width, ratio_Height };
		return ratio;
	}

	/**
	 * Keeps the life background, life count and countdown text in step with the stored lives.
	 * start() drives update() every 200 ms for as long as isDisplaying is true.
	 */
	public class TimeDisplayer {
		private int lifeCnt;
		private String minute, second;
		private ImageView timeDisplay;
		private TextView txtLifeCnt, txtTime;
		private RelativeLayout layout;

		private final String BG_LIFE_FULL = "bg_life_display";
		private final String BG_LIFE_NEED = "bg_life_display_none";

		private long time1, time2;
		private boolean isDisplaying = false;
		private boolean booted = false;
		private Font font;

		TimeDisplayer(RelativeLayout layout, ImageView imgV, TextView txtV, TextView txtV2) {
			timeDisplay = imgV;
			txtLifeCnt = txtV;
			txtTime = txtV2;
			this.layout = layout;
			setisDisplaying(true);
			font = new Font("brown", vp, Typeface.createFromAsset(MainActivity.this.getAssets(), "Grandstander-clean.ttf"));
			font.setFontSize("itemCnt");
			font.setFontColor("white");
			time1 = System.currentTimeMillis();
		}

		/**
		 * Each tick runs update() and schedules the next tick. Clearing isDisplaying ends the
		 * chain, because the next scheduled tick then does nothing.
		 */
		public void start() {
			if (isDisplaying) {
				update();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						start();
					}
				}, 200);
			}
		}

		private void update() {
			lifeCnt = gm.ps.getLives();

			// When lives are full, this branch shows the narrow background, clears the countdown
			// and stops polling through onPause. Polling resumes only through onResume.
			if (lifeCnt >= gm.ps.maxLife) {
				layout.removeView(timeDisplay);
				timeDisplay = gm.pm.addImageView("no_bitmap", BG_LIFE_FULL, 1, 1, 5.35f,
						1.375f);
				layout.addView(timeDisplay);

				txtLifeCnt.setText(String.valueOf(lifeCnt));
				txtLifeCnt.bringToFront();
				txtTime.setText("");
				this.onPause();
			} else {
				// With lives below max, the map supplies "life", "minute" and "second". Its life
				// value replaces the count read just above.
				HashMap<String, Integer> map = gm.ps.setAddLifeBooted();
				gm.setLifeTime(map);
				lifeCnt = map.get("life");
				minute = String.valueOf(map.get("minute"));
				second = String.valueOf(map.get("second"));

				if (lifeCnt < gm.ps.maxLife) {
					// A missing minute value shows "00 : 00".
					if (map.get("minute") == null) {
						minute = "00";
						second = "00";
					} else {
						// The elapsed time turns into a countdown from 10 minutes. For example, 3
						// min 20 s elapsed gives 9-3=6 and 60-20=40, shown as "06 : 40". For 3 min
						// 0 s elapsed, the result is 10-3=7 and 60-0=60, and "60" is later shown
						// as "00", so the display reads "07 : 00".
						if (second.equals("0")) {
							minute = String.valueOf(10 - Integer.parseInt(minute));
							second = String.valueOf(60 - Integer.parseInt(second));
						} else {
							minute = String.valueOf(9 - Integer.parseInt(minute));
							second = String.valueOf(60 - Integer.parseInt(second));
						}

						StringBuilder stringBuilder = new StringBuilder();
						// Minutes and seconds below 10 get a leading zero so both fields stay two
						// digits wide.
						if (Integer.parseInt(minute) < 10) {
							stringBuilder.append("0");
							stringBuilder.append(minute);
							minute = stringBuilder.toString();
						}
						StringBuilder stringBuilder1 = new StringBuilder();
						if (second.equals("60")) {
							second = "00";
						} else if (Integer.parseInt(second) < 10) {
							stringBuilder1.append("0");
							stringBuilder1.append(second);
							second = stringBuilder1.toString();
						}
					}

				}

				// This test uses the life value from the map, which can now reach max even though
				// the first check did not.
				if (lifeCnt < gm.ps.maxLife) {
					if (!timeDisplayerSet) {
						// The wider background is swapped in once, and its click handler opens the
						// life purchase popup.
						layout.removeView(timeDisplay);
						timeDisplay = gm.pm.addImageView("no_bitmap", BG_LIFE_NEED, 1, 1, 9.85f,
								1.375f);
						setTimeDisplayClickListener();
						layout.addView(timeDisplay);
						timeDisplayerSet = true;
					}
					txtTime.setText(minute + " : " + second);
					txtTime.bringToFront();
				} else {
					layout.removeView(timeDisplay);
					timeDisplay = gm.pm.addImageView("no_bitmap", BG_LIFE_FULL, 1, 1, 5.35f,
							1.375f);
					layout.addView(timeDisplay);
					txtTime.setText("");
				}
				txtLifeCnt.setText(String.valueOf(lifeCnt));
				txtLifeCnt.bringToFront();
			}
		}

		public void setTimeDisplayClickListener() {
			timeDisplay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					gm.pm.addStack(gm, "PurchaseItem", "life");
				}
			});
		}

		public void setisDisplaying(boolean val) {
			this.isDisplaying = val;
		}

		public void onResume() {
			this.setisDisplaying(true);
			this.start();
		}

		/**
		 * Only the flag is cleared. A tick already scheduled still fires once, and that tick does
		 * nothing.
		 */
		public void onPause() {
			this.setisDisplaying(false);
		}

		public void onDestroy() {
			this.setisDisplaying(false);
		}

	}
}

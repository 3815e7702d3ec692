package com.drarotra.dinorun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

//This class manages all ads that are used in the game
//Vungle and AdColony are used for rewarded video
//DFP is used for Banner and full ads
public class AdManager {
    private String vungle_id, adcolony_id, zone_id, client_option;
    private Context context;
    private boolean isAdColonyAvailable, isVungleAvailable, isUnityAvailable;

    //vungle, adcolony, DFP
    private final VunglePub vunglePub = VunglePub.getInstance();
    private AdView mAdView;
    private InterstitialAd interstitialAd;

    private AdColonyAdListener adListener; //listener for adcolony

    /**
     * Set by either video listener and cleared only by onWindowFocusChanged, so the reward toast
     * shows once per reward.
     */
    private boolean rewarded = false; //check if a reward has been given for a video

    private GameManager gameManager;

    //listener for video ad by Vungle
    private final EventListener vungleListener = new EventListener() {

        @Override
        public void onAdEnd(final boolean wasSuccessfulView, final boolean wasCallToActionClicked) {
            // Adds 500 coins whenever a Vungle ad ends, whatever the two flags say; the flag lets
            // the focus handler show the toast later.
            gameManager.ps.addCoins(500);
            rewarded = true;
        }

        @Override
        public void onAdStart() {
        }

        @Override
        public void onAdUnavailable(String reason) {
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
            //whether or not the ad is available to play
            isVungleAvailable = isAdPlayable;
            Log.d("****************", "***************");
            Log.d("****************", "***************");
            Log.d("playable changed", String.valueOf(isAdPlayable));
            Log.d("****************", "***************");
            Log.d("****************", "***************");
        }

        @Override
        public void onVideoView(boolean b, int i, int i1) {

        }

    };

    /**
     * Dialogs and toasts are built from this context, so it should be an Activity. setVungle and
     * setAdcolony still have to be called before video ads work.
     */
    AdManager(Context c, GameManager gm) {

        //initialize instance variables
        //get strings for adcolony and vungle from resources
        context = c;
        gameManager = gm;
        vungle_id = c.getResources().getString(R.string.vungle_id);
        adcolony_id = c.getResources().getString(R.string.adcolony_id);
        zone_id = c.getResources().getString(R.string.zone_id);
        client_option = c.getResources().getString(R.string.client_option);

    }//end of AdManager constructor

    //set full ad for DFP
    public void setFullAds(){
        //get activity context and set ad id
        interstitialAd = new InterstitialAd(context);
        // This must run before requestFullAds or showFullAds, which use interstitialAd without a
        // null check.
        interstitialAd.setAdUnitId(context.getString(R.string.full_ad_unit_id));

        //ad events
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            //if ad failed to load, try again
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("Full Ads Loading*******", "failed");
                // Each failed load starts a new request right away, so loading repeats until one
                // succeeds.
                requestFullAds();
            }
        });//end of .setAdListener

    }//end of setFullAds


    //set top banner ad for DFP
    public AdView setBannerAds(int x, int y, int width, int height) {
        // mAdView stays null until this runs, and requestBannerAds depends on it.
        mAdView = new AdView(context);
        mAdView.setAdUnitId(context.getString(R.string.banner_ad_unit_id));
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("Full Ads Loading*******","failed");
                requestBannerAds();
            }
        });

        //get new layout
        //set margin
        RelativeLayout.LayoutParams RLParams = new RelativeLayout.LayoutParams(width, height);
        // These params only apply if the returned view goes into a RelativeLayout. x and y become
        // left and top margins in pixels.
        RLParams.leftMargin = x;
        RLParams.topMargin = y;
        mAdView.setLayoutParams(RLParams);

        //set size
        mAdView.setAdSize(AdSize.SMART_BANNER);

        // No ad is loaded yet; call requestBannerAds after the view is attached.
        return mAdView;
    }

    //request DFP full ads
    public void requestFullAds(){
        //ad for DFP
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        interstitialAd.loadAd(adRequest);
    }//end of requestFullAds

    //show DFP full ads
    public void showFullAds(){
        interstitialAd.show();
    }//end of showFullAds

    //request DFP Banner ads
    public void requestBannerAds(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        mAdView.loadAd(adRequest);
    }//end of requestBannerAds

    //initialize vungle ads, including settings configuration and listener
    public void setVungle(Activity act) {
        //init
        vunglePub.init(act, vungle_id);
        Log.d("initiating vungle", "******");
        Log.d("initiating vungle", "******");
        Log.d("initiating vungle", "******");

        //config
        final AdConfig globalAdConfig = vunglePub.getGlobalAdConfig();
        globalAdConfig.setSoundEnabled(true);
        // Lets Vungle videos follow the device rotation instead of a fixed orientation.
        globalAdConfig.setOrientation(Orientation.autoRotate);

        //set listener
        vunglePub.setEventListeners(vungleListener);
    }//end of setVungle

    //initialize adcolony ads, including setting configuration and listener
    public void setAdcolony(Activity act) {
        //init
        AdColony.configure(act, client_option, adcolony_id, zone_id);

        //config and listener
        AdColonyAdAvailabilityListener listener = new AdColonyAdAvailabilityListener() {
            // The zone_id parameter hides the field, and the flag takes the latest change from any
            // zone.
            public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
                //when check for adcolony ad available
                isAdColonyAvailable = available;
                Log.d("adcolonyAvail Changed", String.valueOf(isAdColonyAvailable));
            }
        };

        // Kept in a field so showRewardedVideo can attach it to each new video ad; it is null
        // until setAdcolony runs.
        adListener = new AdColonyAdListener() {
            // Coins are added when the AdColony ad starts, not when it finishes.
            public void onAdColonyAdStarted(AdColonyAd inter) {
                //when ad starts, add the reward coins
                gameManager.ps.addCoins(500);
                rewarded = true;
            }

            public void onAdColonyAdAttemptFinished(AdColonyAd ad) {

            }
        };

        //finish setting up
        AdColony.addAdAvailabilityListener(listener);
    }//end of setAdcolony

    public void setUnity(Activity act){

    }

    //This is to be called by a button, when clicked, show the most appropriate ads for video
    public void showRewardedVideo(){
        // Vungle is tried first, then AdColony. The dialog appears only when neither is ready and
        // isUnityAvailable is false.
        if (vunglePub.isAdPlayable()){
            //if vungle ad is ready, show vungle
            vunglePub.playAd();
        }else if (isAdColonyAvailable){
            //else, if adcolony ad is ready, show adcolony
            AdColonyVideoAd a = new AdColonyVideoAd().withListener(adListener);
            a.show();
        }
        else if (!isUnityAvailable){
            //else, tell user video is not available
            set_Ad_Not_Avail_Dialog();
        }
    }//end of showRewardedVideo

    //Dialog for tell user video is not available yet
    public void set_Ad_Not_Avail_Dialog(){
        // Not cancelable, so the back key does not close it; only the button does.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
        alt_bld.setMessage("The video is being loaded. Please try again later").setCancelable(
                false).setPositiveButton("Okay", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alt_bld.create();
        alert.setTitle("Loading Video");
        alert.show();
    }//end of set_ad_not_avail_dialog

    //Dialog for tell user 500 coins rewarded
    public void showRewardedDialog(){
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
        alt_bld.setMessage(
                "500 coin rewarded!").setCancelable(
                false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alt_bld.create();
        alert.setTitle("Receive reward completed");
        alert.show();
    }//end of showRewardedDialog

    //if window focus regained and already rewarded, toast msg telling coins added
    public void onWindowFocusChanged(boolean hasFocus){
        // Playing a video takes focus from the game window, so the reward toast waits until focus
        // returns.
        if (hasFocus) {
            if (rewarded) {
                Toast.makeText(context, "500 coin rewarded!", Toast.LENGTH_LONG).show();
                rewarded = false;
            }
        }
    }//end of onWindowFocusChanged

    //VUNGLE ON PAUSE RESUME ETC
    protected void onPause() {
        // The host activity has to forward its lifecycle calls here so Vungle can pause and
        // resume.
        vunglePub.onPause();
    }
    protected void onResume() {
        vunglePub.onResume();
    }
    protected void onDestroy() {
        // Removing the listener stops Vungle callbacks from reaching gameManager after destroy.
        vunglePub.clearEventListeners();
    }


}//end of AdManager

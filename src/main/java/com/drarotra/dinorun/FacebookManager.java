/*
 * Wraps the Facebook SDK for whichever screen created it: a type of "game" binds the context as
 * GameActivity, and any other value binds it as MainActivity, so every toast, dialog and lifecycle
 * call branches on that string. Profile data arrives asynchronously: getLoginInfo fills myInfo and
 * sets userInfoReceived from a Graph callback, and getReceivedLife polls that flag. getFriend
 * chains two Graph requests and sets isFinished at the end, so callers poll getFriendFinished
 * before reading getFriendList. Login results reach the callback only when the hosting activity
 * forwards them through onActivityResult.
 */
package com.drarotra.dinorun;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookManager {
    private CallbackManager callbackManager;
    /**
     * Read permissions handed to logInWithReadPermissions; the friend requests in getFriend run
     * under the token granted here.
     */
    private List<String> permissions = Arrays.asList("public_profile", "user_friends");
    private MainActivity main;
    private GameActivity game;
    private boolean connected;
    private Friend myInfo;
    private ShareDialog shareDialog;
    private Context context;
    private GameManager gameManager;
    private boolean isFinished;
    /**
     * Raw list filled by the two chained requests in getFriend: installed friends first, then
     * invitable ones appended.
     */
    private List<Friend> friendList;
    /**
     * Counts getReceivedLife attempts; the constructor resets it to 0 before the first attempt, so
     * polling starts from zero.
     */
    private int userInfoReceiveCnt = 10;
    private boolean userInfoReceived;
    /**
     * List returned by friendManager.setFriendList after both friend requests finish; this is what
     * getFriendList hands out.
     */
    List<Friend> fList;
    /**
     * "game" means only game is set, otherwise only main is set; the other reference stays null.
     */
    private String type;
    /**
     * type must be assigned before the cast, since it picks which activity field is set. The SDK
     * is initialised before the callback manager is created, and getReceivedLife starts polling
     * for the user id.
     */
    FacebookManager (Context _context, GameManager _gameManager, String _type) {

        type = _type;
        context = _context;
        gameManager = _gameManager;

        if(type.equals("game")) game = (GameActivity)context;
        else main = (MainActivity)context;

        FacebookSdk.sdkInitialize(_context);
        callbackManager = CallbackManager.Factory.create();

        userInfoReceiveCnt = 0;
        userInfoReceived = false;
        getReceivedLife();
        Log.d("isOnline*******",String.valueOf(isOnline()));
    }
    /**
     * Needs myInfo filled by a successful getLoginInfo reply; the score is refreshed from the
     * stored best score on every call.
     */
    public Friend getMyInfo() {
        myInfo.setScore(gameManager.ps.getBestScore());
        return myInfo;
    }
    public boolean getUserInfoFinished() {
        return userInfoReceived;
    }
    public String getUserId() {
        return myInfo.getUser_id();
    }
    /**
     * Clears the flag and the attempt count so a new getReceivedLife run gets a full set of
     * retries.
     */
    public void resetUserInfoReceived() {
        userInfoReceived = false;
        userInfoReceiveCnt = 0;
    }
    /**
     * Each call sends a fresh "get_id" request, then checks the flag set by earlier replies. The
     * count starts at 0, so calls 1 to 10 each reschedule after 500 ms and call 11 enables the
     * play button without user data; that gives roughly five seconds of waiting.
     */
    public void getReceivedLife() {
        Log.d("getReceivedLife","**");
        getLoginInfo("get_id","");
        if (!getUserInfoFinished()) {
            if (userInfoReceiveCnt < 10) {
                // A no-argument Handler binds to the calling thread's Looper, so the retries run
                // on the thread that called this method.
                Handler tHandler1 = new Handler();
                tHandler1.postDelayed(new Runnable() {
                    public void run() {
                        getReceivedLife();
                    }
                }, 500);
            } else {if(type.equals("main"))main.setPlayBtnEvent();}
        } else {
            // Only the main screen enables play, loads installed friends and asks the server for
            // received lives once the id is known; on the game screen success simply ends the
            // polling.
            if (type.equals("main")) {
                main.setPlayBtnEvent();
                getFriend("installed");
                gameManager.webDbHelper.getReceivedLifeFromServer(myInfo.getUser_id());
            }
        }
        // Incremented after the retry is scheduled, so the rescheduled call sees the increased
        // count.
        userInfoReceiveCnt++;
    }

    /**
     * Starts the login flow with the activity matching type. The outcome is delivered through
     * callbackManager, which depends on onActivityResult being forwarded.
     */
    protected void setFacebookLogin() {

        LoginManager loginManager = LoginManager.getInstance();
        if(type.equals("game"))loginManager.logInWithReadPermissions(game, permissions);
        else loginManager.logInWithReadPermissions(main, permissions);

        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                    // This /me request only reports success or failure with a toast; the user id
                    // is fetched again by the "register" call.
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            if(response.getError()!=null){ Log.d("***Logged in***","Failed");
                                if(type.equals("game")){Toast.makeText(game,"***Logged in Failed***",Toast.LENGTH_LONG).show();}
                                else{Toast.makeText(main,"***Logged in Failed***",Toast.LENGTH_LONG).show();}
                            }else{
                                Log.d("***Logged in***","Success");
                                if(type.equals("game")){Toast.makeText(game,"***Logged in Success***",Toast.LENGTH_LONG).show();}
                                else{Toast.makeText(main,"***Logged in Success***",Toast.LENGTH_LONG).show();}
                                // A second /me request: its callback stores the id, registers it
                                // on the server and queues "loadMenu".
                                getLoginInfo("register","");
                            }
                        }
                    });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,name,gender");
                    request.setParameters(parameters);
                    request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d("***Logged in***","Canceled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("***Logged in***","error occured e = "+error.toString());
            }
        });
    }
    /**
     * The parameter type hides the field of the same name, so inside this method type is the
     * request kind ("register", "get_id" or a score update), not the screen type. Without a
     * current token nothing is requested and myInfo stays unchanged.
     */
    public void getLoginInfo(final String type, String score) {
        final String senderType = type;
        Log.d("***getLoginInfo","***");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken == null){
            Log.d("***Logged Out","***");
        }else{
            Log.d("***Logged In","***");
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // userInfoReceived is set only once myInfo is filled, so an error reply
                            // or one without id or name leaves the poll going.
                            if(response.getError() == null) {
                                try {
                                    Log.d("******id******",String.valueOf(object.get("id")));
                                    Log.d("******name******",String.valueOf(object.get("name")));
                                    myInfo = new Friend();
                                    myInfo.setUser_id(object.getString("id"));
                                    myInfo.setName(object.getString("name"));
                                    userInfoReceived = true;

                                    // "register" registers the id and queues the menu, "get_id"
                                    // only fills myInfo, and any other kind uploads score under
                                    // the id.
                                    if(senderType.equals("register")) {
                                        gameManager.webDbHelper.registerUserIdToServer(myInfo.getUser_id());
                                        gameManager.pm.addStack(gameManager, "loadMenu", "");
                                    }else if(senderType.equals("get_id")) {
                                        // 아이디만 받아온다
                                    }else {
                                        gameManager.webDbHelper.updateScoreToServer(myInfo.getUser_id(),score);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // Only id and name are read in the callback; the other requested fields are ignored.
            parameters.putString("fields", "id,name,email,gender, birthday");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * Logs the digest of each signing certificate of the given package, using the SHA digest and
     * the encoder called below. It goes through main, so it needs the main screen. Lookup and
     * algorithm failures are swallowed and nothing is logged.
     */
    public void getHashKey () { // for hash-key of application

        try {
            PackageInfo info = main.getPackageManager().getPackageInfo("kr.co.drarotra.dinorunner.dinorunner", PackageManager.GET_SIGNATURES);
            for(Signature sig : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sig.toByteArray());
                Log.d("*******KeyHash*******", "**");
                Log.d("***",Base64.encode(md.digest())); // 여기서 encode 작업 진행
            }
        } catch (PackageManager.NameNotFoundException e) {}
        catch (NoSuchAlgorithmException e) {}
    }

    public void logout() {
        LoginManager.getInstance().logOut();
        if(type.equals("game"))  Toast.makeText(game,"***Logged out***",Toast.LENGTH_LONG).show();
        else  Toast.makeText(main,"***Logged out***",Toast.LENGTH_LONG).show();
    }
    /**
     * Resets both lists and the finished flag before any request, so a caller polling
     * getFriendFinished sees false until the second reply is processed. type is copied into a
     * final local so the inner callbacks can use it.
     */
    public void getFriend(String type) {
        final String installType = type;
        isFinished = false;
        friendList = new LinkedList<>();
        fList = new LinkedList<>();
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    // The first reply is always parsed as "installed"; installType is passed on
                    // only to friendManager after the second request.
                    public void onCompleted(GraphResponse response) {
                        /* handle the result */

                        friendList = getFriendFromGraphResponse(response, "installed");
                        Log.d("*******friends*******", "added");
                        Log.d("*******response*******", response.toString());

                        new GraphRequest(
                                AccessToken.getCurrentAccessToken(),
                                "/me/invitable_friends",
                                null,
                                HttpMethod.GET,
                                new GraphRequest.Callback() {
                                    public void onCompleted(GraphResponse response) {

                                        /* handle the result */
                                        friendList.addAll(getFriendFromGraphResponse(response,"not_installed"));
                                        Log.d("***friends_invitable***", "added");
                                        Log.d("***friend List cnt***", String.valueOf(friendList.size()));
                                        // isFinished is set last, after fList is replaced, so a
                                        // poller that sees true reads the completed list.
                                        fList = gameManager.friendManager.setFriendList(friendList,installType);
                                        isFinished = true;
                                    }
                                }
                        ).executeAsync();
                    }
                }
        ).executeAsync();
    }
    /**
     * Polling point for getFriend; it stays false if either request never calls back.
     */
    public boolean getFriendFinished() {
        Log.e("getFriendFinished",""+isFinished);
        return isFinished;
    }

    /**
     * Empty until getFriend completes, and null if getFriend was never called.
     */
    public List<Friend> getFriendList() {
        return fList;
    }

    /**
     * Any exception, such as a reply without a JSON body or "data" array, or a missing field, ends
     * the loop and returns the friends parsed up to that point. The local fList hides the field of
     * the same name.
     */
    public List<Friend> getFriendFromGraphResponse(GraphResponse response, String type) {
        List<Friend> fList = new LinkedList<>();
        try {
            JSONArray ja = response.getJSONObject().getJSONArray("data");
            for(int i = 0; i < ja.length(); i++) {
                JSONObject jsonObject = ja.optJSONObject(i);
                Friend facebookFriend = new Friend();
                if(type.equals("installed")) {
                    facebookFriend.setUser_id(jsonObject.getString("id"));
                    facebookFriend.setName(jsonObject.getString("name"));
                    facebookFriend.setInstalled(1);
                    fList.add(facebookFriend);
                    Log.d("*******friend*******", facebookFriend.getName()+"   added");
                    Log.d("*******friend*******", facebookFriend.getInstalled()+"   installed");
                }else {
                    facebookFriend.setGender(jsonObject.getString("id")); // hack: the id is kept in gender, user_id holds the picture url
                    facebookFriend.setUser_id(jsonObject.getJSONObject("picture").getJSONObject("data").getString("url"));
                    facebookFriend.setName(jsonObject.getString("name"));
                    facebookFriend.setInstalled(0);
                    fList.add(facebookFriend);
                }
            }
        }catch(Exception e) {
        }
        return fList;
    }
    /**
     * The background is the mipmap "bg_share_<level>" for the stored ride level, copied onto a new
     * ARGB_8888 bitmap of the same size, with the score drawn on top in the bundled font at 90 px.
     */
    private Bitmap getBitmapForShare(String bestScore) {
        Bitmap image;
        Typeface font;
        int rideLevel = gameManager.ps.getRideLevel();
        // Level 0 or below uses bg_share_1, so a resource name is always built from at least 1.
        if(rideLevel < 1) rideLevel = 1;
        if(type.equals("game")) {
            int drawableResourceId = game.getResources().getIdentifier("bg_share_"+String.valueOf(rideLevel), "mipmap", game.getPackageName());
            image = BitmapFactory.decodeResource(game.getResources(),drawableResourceId);
            font = Typeface.createFromAsset(game.getAssets(), "Grandstander-clean.ttf");
        }else{
            int drawableResourceId = main.getResources().getIdentifier("bg_share_"+String.valueOf(rideLevel), "mipmap", main.getPackageName());
            image = BitmapFactory.decodeResource(main.getResources(),drawableResourceId);
            font = Typeface.createFromAsset(main.getAssets(), "Grandstander-clean.ttf");
        }
        Bitmap shareImage = Bitmap.createBitmap(image.getWidth(),image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shareImage);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#e74e32"));
        paint.setTextSize(90f);
        paint.setTypeface(font);
        canvas.drawBitmap(image, 0, 0, null);
        int xPos;
        int yPos;
        float txtSize = paint.measureText(bestScore);
        // Centres the text horizontally: for a 1000 px wide image and text measuring 300 px, x =
        // 500 - 150 = 350. drawText takes y as the baseline, so for an 800 px tall image the
        // baseline sits at 736.
        xPos = (int) (image.getWidth()*0.5 - txtSize*0.5);
        yPos = (int) (image.getHeight()*0.92);
        canvas.drawText(bestScore, xPos, yPos, paint);
        return shareImage;
    }
    /**
     * Shares a photo of the best score through the share dialog when it can show it, and otherwise
     * uploads the image to the game server under the user id.
     */
    public void shareBestScore() {
        Log.d("*Share Best Score*","*");
        String bestScore = String.valueOf(gameManager.ps.getBestScore());
        if(type.equals("game")) {
            shareDialog = new ShareDialog(game);
        }else {
            shareDialog = new ShareDialog(main);
        }

        Bitmap image = getBitmapForShare(bestScore);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        // AUTOMATIC mode lets the SDK choose how to display the dialog; canShow reports whether
        // any display is possible for photo content.
        boolean canShow = shareDialog.canShow(content, ShareDialog.Mode.AUTOMATIC);
        Log.d("***bool***",String.valueOf(canShow));
        if(canShow) {
            shareDialog.show(content);
        }else {
            // This fallback reads myInfo, so the user id must have been received beforehand.
            gameManager.webDbHelper.uploadToServer(myInfo.getUser_id(),image,bestScore);
        }
    }
    /**
     * Shares a link card whose description starts with the score, followed by a line break and
     * fixed text, with the image loaded from url.
     */
    public void feedDialog(String url,String score) {
        Log.d("***url***",url);
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle("Hard Work!!!!")
                .setContentDescription(score+"\nYour score is fantastic!!")
                .setImageUrl(Uri.parse(url))
                .build();
        if(type.equals("game")) {
            shareDialog = new ShareDialog(game);
        }else {
            shareDialog = new ShareDialog(main);
        }
        shareDialog.show(content);
    }
    /**
     * Must be called from the hosting activity's onActivityResult, or the login callback
     * registered in setFacebookLogin never fires.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Pair with onPause from the matching activity lifecycle methods so app-event sessions start
     * and stop together.
     */
    protected void onResume() {
        if(type.equals("game"))AppEventsLogger.activateApp(game);
        else AppEventsLogger.activateApp(main);
    }
    protected void onPause() {
        if(type.equals("game"))AppEventsLogger.deactivateApp(game);
        else AppEventsLogger.deactivateApp(main);
    }
    /**
     * True when an active network exists and is connected or connecting; with no active network,
     * netInfo is null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm;
        if(type.equals("game")) cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        else cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}

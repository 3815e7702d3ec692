/*
 * Sells in-app products through the billing service of the com.android.vending package, reached
 * over a bound AIDL connection. bindService must be called first, because the connection callback
 * is what fills service, and Buy only logs and returns while service is null. Buy asks the service
 * for a buy intent and launches it from the context, which must be an Activity. onActivityResult
 * reads the returned purchase JSON. For the gem product it adds that item's unit count of gems to
 * the player state through gameManager, raises the stored purchase count and consumes the
 * purchase. onDestroy undoes the binding.
 */
package com.drarotra.dinorun;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

/**
 * In-app purchases through the store's billing service. Buy starts the store's buy screen with
 * request code 1001; the host activity hands its result to onActivityResult, where only a
 * completed purchase is credited, counted and consumed.
 */
public class PurchaseManager {
    private static final int REQUEST_CODE = 1001;
    private static final int API_VERSION = 3;
    /**
     * Billing response code for success, not Activity.RESULT_OK (which is -1); onActivityResult
     * checks both, one against the other's value.
     */
    private static final int RESULT_OK = 0;

    private Context context;
    private GameManager gameManager;
    private IInAppBillingService service;
    /**
     * True only when bindService returned true, so onDestroy unbinds only a connection that was
     * actually made.
     */
    private boolean bound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service goes away, so later Buy calls take the null branch instead
            // of calling the old binder.
            service = null;
        }
    };

    PurchaseManager(Context context, GameManager gameManager, String type) {
        this.context = context;
        this.gameManager = gameManager;
    }

    public void bindService() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // An implicit service intent must name a package; this limits the bind to the store's app.
        intent.setPackage("com.android.vending");
        bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void Buy(String itemName) {
        if (service == null) {
            Log.i("** Buy **", "billing service not connected");
            return;
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), itemName, "inapp", "");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            Log.i("** Buy **", itemName + " response " + buyIntentBundle.getInt("RESPONSE_CODE"));
            // Any other response code, or a missing pending intent, ends the purchase here with
            // only the log line above.
            if (buyIntentBundle.getInt("RESPONSE_CODE") == RESULT_OK && pendingIntent != null) {
                ((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
            }
        } catch (Exception e) {
            Log.e("** Buy **", "buy failed", e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets through only this manager's request code, an OK activity result and a billing
        // response of 0; a missing response extra reads as -1 and is rejected.
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null
                || data.getIntExtra("RESPONSE_CODE", -1) != RESULT_OK) {
            Log.i("** purchase **", "not completed");
            return;
        }
        try {
            JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
            String itemName = purchase.getString("productId");
            if (itemName.equals("gem")) {
                // The gems are credited and the count is raised before the purchase is consumed;
                // consuming is what lets the same product be bought again.
                gameManager.ps.addGem(gameManager.im.getItem(itemName).getUnitCnt());
                DbHelper db = gameManager.im.getDb();
                db.updateInAppPurchaseCount(db.getInAppPurchaseCount() + 1);
                service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getString("purchaseToken"));
            }
        } catch (Exception e) {
            Log.e("** purchase **", "purchase data unreadable", e);
        }
    }

    public void onDestroy() {
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
    }
}

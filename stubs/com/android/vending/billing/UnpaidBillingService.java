package com.android.vending.billing;

import android.os.Bundle;

/**
 * Stand-in for the store's billing service on this device: no purchase is ever paid. A buy comes
 * back cancelled by the user, with no buy intent, and there is nothing to consume.
 */
public class UnpaidBillingService extends IInAppBillingService.Stub {
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return answer;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }
}

package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's share dialog on a device without the Facebook app: it cannot
 * show a photo share, and a share shown is recorded and logged.
 */
public class ShareDialog {
    public enum Mode {
        AUTOMATIC
    }

    private static ShareContent lastShown;

    public ShareDialog(Activity activity) {
    }

    public boolean canShow(ShareContent content, Mode mode) {
        return false;
    }

    public void show(ShareContent content) {
        lastShown = content;
        Log.d("ShareDialog", "shared " + content);
    }

    public static ShareContent getLastShown() {
        return lastShown;
    }
}

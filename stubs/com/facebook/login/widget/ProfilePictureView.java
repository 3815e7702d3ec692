package com.facebook.login.widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Facebook SDK: a plain view that keeps whose picture it stands for.
 */
public class ProfilePictureView extends View {
    private String profileId;

    public ProfilePictureView(Context context) {
        super(context);
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getProfileId() {
        return profileId;
    }
}

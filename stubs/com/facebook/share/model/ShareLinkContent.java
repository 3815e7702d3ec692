package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK: a link share with a title, a text and an image url.
 */
public class ShareLinkContent extends ShareContent {
    private String contentTitle;
    private String contentDescription;
    private Uri imageUrl;

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentTitle(String contentTitle) {
            content.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            content.contentDescription = contentDescription;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            content.imageUrl = imageUrl;
            return this;
        }

        /**
         * Hands back the builder's single instance, unlike the SDK, which builds a new object, so
         * later setter calls still change it.
         */
        public ShareLinkContent build() {
            return content;
        }
    }
}

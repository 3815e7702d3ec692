package com.drarotra.dinorun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * An image named either by a resource of this package or by a URL. A resource counts as loaded
 * when it exists; a URL when it is well formed, its picture then arriving off the UI thread.
 */
public class Image {
    private Context context;
    private String url;
    private int resourceId;
    private boolean loaded = false;

    Image(Context context, String type, String name) {
        this.context = context;
        resourceId = getResourceId(type, name);
        loaded = resourceId != 0;
    }

    Image(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public int getResourceId(String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public boolean checkLoaded() {
        return loaded;
    }

    public void loadBitmap() {
        try {
            new URL(url);
            loaded = true;
        } catch (Exception e) {
            Log.d("Image", "not a url: " + url);
        }
    }

    public void getImageFromUrl(final String url, final ImageView view) {
        new AsyncTask<Void, Void, Bitmap>() {
            protected Bitmap doInBackground(Void... params) {
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.d("Image", "not loaded: " + url);
                    return null;
                }
            }

            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }
}

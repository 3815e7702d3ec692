package com.vungle.publisher;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Vungle (an ad service, not rebuilt here). After init one video ad becomes ready,
 * reported on the main looper; playAd plays it at once, start to a completed end, and then no ad
 * is ready until the next init.
 */
public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    private final AdConfig globalAdConfig = new AdConfig();
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean adPlayable = false;

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Activity activity, String appId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                setAdPlayable(true);
            }
        });
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public boolean isAdPlayable() {
        return adPlayable;
    }

    public void playAd() {
        if (!adPlayable) {
            for (EventListener listener : new ArrayList<>(listeners)) listener.onAdUnavailable("no ad loaded");
            return;
        }
        for (EventListener listener : new ArrayList<>(listeners)) listener.onAdStart();
        for (EventListener listener : new ArrayList<>(listeners)) listener.onAdEnd(true, false);
        setAdPlayable(false);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    private void setAdPlayable(boolean playable) {
        adPlayable = playable;
        for (EventListener listener : new ArrayList<>(listeners)) listener.onAdPlayableChanged(playable);
    }
}

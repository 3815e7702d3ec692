/*
 * Wraps one MediaPlayer for a raw resource found by name. init must come first: it creates the
 * player, sets looping and registers a prepared callback that sets isLoaded and, if asked, starts
 * playback. play and pause act only once isLoaded is true, and destroy releases the player for
 * good.
 */
package com.drarotra.dinorun;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class Sound {

    private boolean autoStart;
    private Context mContext;
    public String fileName;
    public boolean setLoop = false;
    public MediaPlayer mPlayer = null;
    public int musicId = 0;
    public boolean isLoaded = false;
    private String Tag = "Sound";

    public void Sound() {

    }

    public boolean init(Context context, String file_name, boolean set_loop, boolean auto_start) {
        boolean res = true;
        // Returns early when this same file name is already loaded, which keeps the existing
        // player in place.
        if (this.fileName == file_name && this.isLoaded) {
            return this.isLoaded;
        }
        this.mContext = context;
        this.fileName = file_name;
        this.setLoop = set_loop;
        this.autoStart = auto_start;
        // getIdentifier returns 0 when no raw resource has this name, so no player is created and
        // init reports false.
        this.musicId = this.mContext.getResources().getIdentifier(this.fileName, "raw", context.getPackageName());
        if (this.musicId > 0) {
            this.mPlayer = MediaPlayer.create(this.mContext, this.musicId);
            if (this.setLoop) {
                this.mPlayer.setLooping(true);
            }
            this.mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mPlayer) {
                    isLoaded = true;
                    if (autoStart) {
                        mPlayer.start();
                    }
                }
            });
        } else {
            res = false;
        }
        return res;
    }

    public boolean play() {
        boolean res = false;
        if (this.isLoaded) {
            // A sound that is still playing is paused and rewound to 0, so it restarts from the
            // beginning.
            if (this.mPlayer.isPlaying()) {
                this.printLog("music is playing");
                this.mPlayer.pause();
                this.mPlayer.seekTo(0);
                this.mPlayer.start();
            } else {
                this.mPlayer.start();
            }
            this.printLog("music played");
            res = true;
        } else {
            this.printLog("music not loaded");
        }
        return res;
    }

    public boolean pause() {
        boolean res = false;
        if (isLoaded) {
            // Returns true only when a loaded sound was actually playing and got paused.
            if (this.mPlayer.isPlaying()) {
                this.mPlayer.pause();
                res = true;
            }
        }
        return res;
    }

    public void printLog(String val) {
        Log.i(Tag, val);
    }

    public void destroy() {
        // Stops any active playback before release frees the player, after which this object
        // cannot play again.
        if (this.mPlayer.isPlaying()) {
            this.mPlayer.stop();
        }
        this.mPlayer.release();
    }

}

/*
 * Keeps a map of Sound objects keyed by name and loads seven raw sounds at construction, with only
 * music set to loop. playSound stays silent until setSound_enabled(true) is called. The looping
 * music follows window focus, and onDestroy releases all seven by name.
 */
package com.drarotra.dinorun;

import android.content.Context;

import java.util.HashMap;

public class SoundManager {

    Context context;
    boolean sound_enabled;
    private HashMap<String, Sound> soundList;

    SoundManager(Context context) {
        soundList = new HashMap<>();
        this.context = context;
        loadSound("punch", false, false);
        loadSound("select", false, false);
        loadSound("collect", false, false);
        loadSound("jump", false, false);
        loadSound("scream", false, false);
        loadSound("energy", false, false);
        loadSound("music", true, false);
    }

    public void setSound_enabled (boolean sound_enabled){
        this.sound_enabled = sound_enabled;
    }

    /**
     * Adds the sound to the map only when init found the resource. Any exception is printed and
     * the method returns false, and loading a name again replaces the earlier map entry.
     */
    public boolean loadSound(String file_name, boolean setLoop, boolean auto_start) {
        boolean res = false;
        try {
            Sound newSound = new Sound();
            res = newSound.init(this.context, file_name, setLoop, auto_start);
            if (res == true) {
                soundList.put(file_name, newSound);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return res;
    }

    public boolean playSound(String file_name){
        boolean res = false;
        if(sound_enabled == true) {
            // A name that is unknown or failed to load returns false instead of throwing.
            if (soundList.containsKey(file_name)) {
                Sound selectedSound = soundList.get(file_name);
                res = selectedSound.play();
            }
        }else{
            // sound_enabled is false on this branch, so a disabled manager always returns false.
            res = sound_enabled;
        }
        return res;
    }

    public boolean pauseSound(String file_name) {
        boolean res = false;
        if (soundList.containsKey(file_name)) {
            Sound selectedSound = soundList.get(file_name);
            res = selectedSound.pause();
        }
        return res;
    }

    public void onDestroy() {
        soundList.get("punch").destroy();
        soundList.get("select").destroy();
        soundList.get("collect").destroy();
        soundList.get("jump").destroy();
        soundList.get("scream").destroy();
        soundList.get("energy").destroy();
        soundList.get("music").destroy();
    }

    /**
     * When focus is gained and sound is enabled, the music plays, and play restarts it from the
     * start if it was still playing. Losing focus, or disabled sound, pauses it.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (sound_enabled) {
                soundList.get("music").play();
            } else {
                soundList.get("music").pause();
            }
        } else {
            soundList.get("music").pause();
        }
    }

}

package com.drarotra.dinorun;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's screen for a SurfaceView: a valid surface whose canvas draws on a bitmap the size of
 * the display. Posting a frame waits for the next refresh of a 60 Hz display, 16 ms of the host's
 * clock, which is the game's clock where its package is instrumented.
 */
@Implements(SurfaceView.class)
public class ShadowScreenSurface extends ShadowSurfaceView {
    private final Screen screen = new Screen();

    @Implementation
    protected SurfaceHolder getHolder() {
        return screen;
    }

    public Bitmap getFrame() {
        return screen.frame;
    }

    static class Screen extends FakeSurfaceHolder {
        private final Surface surface = new Surface() {
            public boolean isValid() {
                return true;
            }
        };
        private Bitmap frame;

        public Surface getSurface() {
            return surface;
        }

        public Canvas lockCanvas() {
            if (frame == null) {
                DisplayMetrics display = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
                frame = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(frame);
        }

        public void unlockCanvasAndPost(Canvas canvas) {
            SystemClock.sleep(16);
        }
    }
}

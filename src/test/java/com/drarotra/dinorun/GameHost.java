package com.drarotra.dinorun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.UnpaidBillingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The host's parts for running the game under Robolectric: media the players can prepare, the
 * store's billing service, and the game server stand-in.
 */
public class GameHost {

    public static void setUp() throws Exception {
        setUp(new UnpaidBillingService());
    }

    public static void setUp(IInAppBillingService.Stub billing) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), billing);
        GameServer.start();
    }

    /** Lets the main looper run for the given virtual time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the container holds a view or the virtual time runs out. */
    public static boolean idleUntilShown(Activity activity, int containerId, long maxMillis) {
        ViewGroup container = activity.findViewById(containerId);
        for (long t = 0; t < maxMillis && container.getChildCount() == 0; t += 100) {
            idle(100);
        }
        return container.getChildCount() > 0;
    }

    /** The visible views under root that match, in drawing order. */
    public static List<View> views(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        if (!root.isShown()) return found;
        if (match.test(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), match));
        }
        return found;
    }

    /** The topmost visible view, under root, that shows the given mipmap. */
    public static ImageView findImage(View root, int resId) {
        return (ImageView) last(views(root, v -> v instanceof ImageView && (Integer) ReflectionHelpers.getField(v, "mResource") == resId));
    }

    /** The topmost visible text view, under root, that shows the given text. */
    public static TextView findText(View root, String text) {
        return (TextView) last(views(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())));
    }

    /** The texts of the visible text views under root, in their order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View v : views(root, v -> v instanceof TextView)) texts.add(((TextView) v).getText().toString());
        return texts;
    }

    private static View last(List<View> views) {
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    /** Clicks the visible image showing the given mipmap and lets the main looper run. */
    public static void click(Activity activity, int resId) {
        ImageView view = findImage(activity.getWindow().getDecorView(), resId);
        if (view == null) throw new AssertionError("no image " + activity.getResources().getResourceEntryName(resId) + " shown");
        view.performClick();
        idle(100);
    }

    public static void writePicture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

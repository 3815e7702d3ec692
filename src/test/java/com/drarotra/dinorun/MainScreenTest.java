package com.drarotra.dinorun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        GameHost.setUp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void opensOnFreshInstallAndArmsPlayOnceLoaded() {
        ViewGroup loading = activity.findViewById(R.id.popup2);
        GameHost.idle(1000);
        assertEquals(1, loading.getChildCount());

        GameHost.idle(5000);
        assertEquals(0, loading.getChildCount());
        assertNotNull(GameHost.findText(activity.findViewById(R.id.layout), "10"));
        GameHost.click(activity, R.mipmap.btn_main_play);
        assertNotNull(GameHost.findImage(activity.findViewById(R.id.popup), R.mipmap.bg_menu));
    }
}

package com.telvitia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.telvitia.activity.LaunchActivity_;
import com.telvitia.activity.MainActivity_;
import com.telvitia.payporte.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Host.store();
    }

    /** With no service answering, the launch screen still opens the main screen after its 3 seconds. */
    @Test
    public void launchTimerOpensTheMainScreenWithItsTabsAndCart() throws Exception {
        LaunchActivity_ launch = Robolectric.buildActivity(LaunchActivity_.class).setup().get();
        Intent[] next = new Intent[1];
        long started = System.currentTimeMillis();
        while (next[0] == null && System.currentTimeMillis() - started < 10000) {
            Thread.sleep(50);
            next[0] = Host.startedActivity();
        }
        assertEquals(MainActivity_.class.getName(), next[0].getComponent().getClassName());
        assertEquals(true, launch.isFinishing());

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next[0]).setup().get();
        assertEquals(Arrays.asList("Top Trends", "Categories"), Host.texts(main.findViewById(R.id.navigation_tabs)));
        assertEquals(Arrays.asList("0"), Host.texts(main.findViewById(R.id.floating_cart)));
    }
}

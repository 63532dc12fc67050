/*
 * Runs as a JUnit test so that Robolectric hosts the app. The launch activity is built first, and
 * the intent it records for the main screen is used to build MainActivity_. The test then waits
 * until both tab lists have rows before printing the tabs, the cart and every row.
 */
package com.telvitia;

import android.content.Intent;
import android.support.v4.app.ListFragment;

import com.telvitia.activity.LaunchActivity_;
import com.telvitia.activity.MainActivity_;
import com.telvitia.fragment.activity.CategoryFragment;
import com.telvitia.fragment.activity.TrendListFragment;
import com.telvitia.payporte.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see the README): starts the store's stand-in and the app's launch screen
 * under Robolectric, does the host's part, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("Store stand-in at " + Host.store().connectorUrl());
        Robolectric.buildActivity(LaunchActivity_.class).setup();
        // The lambda cannot assign a local variable, so a one-element array carries out the intent
        // that ended the wait.
        Intent[] next = new Intent[1];
        Host.await("the launch screen to open the main screen", () -> (next[0] = Host.startedActivity()) != null);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next[0]).setup().get();
        // The fragments are looked up once; the await then polls their adapters, which fill as the
        // store answers.
        ListFragment trends = Host.fragment(main, TrendListFragment.class);
        ListFragment categories = Host.fragment(main, CategoryFragment.class);
        Host.await("the trends and the categories", () -> trends.getListAdapter().getCount() > 0
                && categories.getListAdapter().getCount() > 0);
        System.out.println("Main screen");
        System.out.println("  tabs: " + Host.texts(main.findViewById(R.id.navigation_tabs)));
        System.out.println("  cart: " + Host.texts(main.findViewById(R.id.floating_cart)));
        System.out.println("  " + trends.getListAdapter().getCount() + " trends:");
        for (String row : Host.rows(trends.getListView(), trends.getListAdapter())) {
            System.out.println("    " + row);
        }
        System.out.println("  " + categories.getListAdapter().getCount() + " top categories:");
        for (String row : Host.rows(categories.getListView(), categories.getListAdapter())) {
            System.out.println("    " + row);
        }
    }
}

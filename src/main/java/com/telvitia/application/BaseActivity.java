package com.telvitia.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.telvitia.payporte.R;

/**
 * Base activity
 * Super class of activities adding a custom transition on back press.
 */
public abstract class BaseActivity extends FragmentActivity
        implements FragmentManager.OnBackStackChangedListener {
    // An intent filter for the broadcast receiver
    protected IntentFilter statusIntentFilter;
    protected DownloadStateReceiver downloadStateReceiver;

    public BaseActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Matching intents carry this action and no category other than DEFAULT.
        // LocalBroadcastManager delivers only intents sent within this process.
        super.onCreate(savedInstanceState);

        // The filter's action is the app's broadcast action
        statusIntentFilter = new IntentFilter(
                "com.telvitia.payporte.ACTION_BROADCAST");

        // Sets the filter's category to DEFAULT
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // Instantiates a new DownloadStateReceiver
        downloadStateReceiver =
                new DownloadStateReceiver();
        // Registers the DownloadStateReceiver and its intent filters
        LocalBroadcastManager.getInstance(this).registerReceiver(
                downloadStateReceiver,
                statusIntentFilter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStateReceiver);
        super.onDestroy();
    }

    /**
     * This method is called when back stack changed.
     */
    @Override
    public void onBackStackChanged() {
    }

    /**
     * Unlike BaseActionBarActivity, this applies the transition to every subclass.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed, which starts the finish whose animation this call
        // replaces.
        overridePendingTransition(R.anim.open_prev, R.anim.close_cur);
    }

    /**
     * Receives matching local broadcasts and ignores them.
     */
    private class DownloadStateReceiver extends BroadcastReceiver {

        private DownloadStateReceiver() {
        }


        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    private class FragmentDisplayer extends BroadcastReceiver {

        private FragmentDisplayer() {
        }

        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}

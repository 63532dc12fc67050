package com.telvitia.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;

import com.telvitia.activity.MainActivity;
import com.telvitia.payporte.R;

/**
 * Base for action-bar activities. It registers a local broadcast receiver on create and plays a
 * back transition for every activity except MainActivity.
 */
public abstract class BaseActionBarActivity extends ActionBarActivity {

    // An intent filter for the broadcast receiver
    protected IntentFilter statusIntentFilter;
    protected DownloadStateReceiver downloadStateReceiver;

    public BaseActionBarActivity() {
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

    @Override
    public void onBackPressed() {
        // overridePendingTransition replaces the animation of the finish that super.onBackPressed
        // just started, so it must come after that call.
        super.onBackPressed();
        // MainActivity keeps the default exit animation.
        if(!(this instanceof MainActivity)) {
            overridePendingTransition(R.anim.open_prev, R.anim.close_cur);
        }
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

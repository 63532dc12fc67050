/*
 * Callback through which a receiver hands its parsed Bundle to whoever registered it.
 */
package com.telvitia.recievers;

import android.os.Bundle;

public interface BroadcastReceiverListener {
    public void onBroadcastReceived(Bundle bundle);
}

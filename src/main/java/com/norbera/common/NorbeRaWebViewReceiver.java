package com.norbera.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver slot of the web screen (EPWebActivity.setWebViewReceiver); no broadcast is
 * sent to it yet, so it acts on none.
 */
public class NorbeRaWebViewReceiver extends BroadcastReceiver {

    /**
     * Every broadcast delivered here returns at once; neither the context nor the intent is read.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

/*
 * Reacts to a broadcast that reports a manifest update. SetActivityAndContext binds the receiver
 * to an activity; onReceive then reads the boolean "update" extra. When it is true, onReceive
 * shows a dialog whose positive button ends that activity with the exit result code. When it is
 * false, it only logs in debug builds.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NorbeRaActivityReceiver extends BroadcastReceiver {
    /**
     * Kept as a field, so a broadcast without extras is judged by the value read from an earlier
     * broadcast.
     */
    boolean bUpdate = false;
    Activity activity = null;
    Context context = null;

    /**
     * Must be called before broadcasts arrive, because onReceive ignores every intent while
     * activity is still null.
     */
    public void SetActivityAndContext(Activity activity, Context context)
    {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.activity != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                bUpdate = bundle.getBoolean("update");
            }
            if (bUpdate) {
                if (ApplicationData.EP_DEBUG)
                    Log.i("NorbeRaActivityReceiver", "Manifest update success");
                // The dialog is built from the context handed to onReceive, not from the stored
                // context field.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setMessage(EPLocal.GetString(3))
                        .setCancelable(true)
                        .setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The result code is set before finish so that the caller of the
                                // bound activity receives EP_RESULT_EXIT.
                                activity.setResult(NorbeRaActivity.EP_RESULT_EXIT);
                                activity.finish();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
                if (ApplicationData.EP_DEBUG)
                    Log.i("NorbeRaActivityReceiver", "Manifest update failed");
            }
        }
    }


}

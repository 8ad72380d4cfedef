/*
 * Application entry activity built on NorbeRaBaseMain2 that supplies no view handler of its own.
 * Once the base class has built its views it can start the unit-test activity, and it then always
 * finishes with the base class's post-view work.
 */
package com.norbera.ash14;

import android.content.Context;
import android.content.Intent;

import com.norbera.common.DefinesView;
import com.norbera.common.NorbeRaBaseMain2;
import com.norbera.unittest.UnitTestActivity;

public class NorbeRaMain extends NorbeRaBaseMain2 {
    /**
     * Controls whether the unit-test activity is started. The constructor sets it to false, and
     * nothing in this class sets it to true.
     */
    private boolean bRunUnitTest;

    public NorbeRaMain() {
        bRunUnitTest = false;
    }

    public void Startup() {
    }

    public void CallDidYouKnow(Context context, int i) {
    }

    protected boolean HasHandler() {
        return false;
    }

    protected DefinesView SetHandler(DefinesView definesview) {
        return definesview;
    }

    protected boolean BuildActivityAfterViewsCreated() {
        // The unit-test activity is started first. The base class then still completes its own
        // post-view step, and its result is returned.
        if (bRunUnitTest) {
            Context context = getBaseContext();
            Intent intent = new Intent();
            intent.setClass(context, UnitTestActivity.class);
            startActivity(intent);
        }
        return super.BuildActivityAfterViewsCreated();
    }
}

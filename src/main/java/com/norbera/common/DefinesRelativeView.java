package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * RelativeLayout overlay container: later children are drawn above earlier ones, each placed by
 * its own size and gravity.
 */
public class DefinesRelativeView extends DefinesView {

    public DefinesRelativeView( Context context ) {
        super( context );
    }

    @Override
    protected View CreateView( Context context ) {
        // No rules are set here. Drawing order follows the order children are added.
        return new RelativeLayout( context );
    }
}

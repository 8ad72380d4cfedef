package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

/**
 * Vertical ScrollView container (holds one child, normally a vertical DefinesLinearView).
 */
public class DefinesScrollView extends DefinesView {

    public DefinesScrollView( Context context ) {
        super( context );
    }

    @Override
    protected View CreateView( Context context ) {
        // A ScrollView takes only one direct child. Adding a second throws IllegalStateException.
        return new ScrollView( context );
    }
}

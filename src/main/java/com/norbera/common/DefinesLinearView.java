package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout container; children are appended in call order. Fills its parent's width and wraps its
 * height unless set otherwise.
 */
public class DefinesLinearView extends DefinesView {
    private boolean horizontal;

    public DefinesLinearView( Context context, boolean horizontal ) {
        super( context );
        // The orientation is fixed here. No setter changes it after construction.
        this.horizontal = horizontal;
    }

    @Override
    protected View CreateView( Context context ) {
        LinearLayout layout = new LinearLayout( context );
        layout.setOrientation( horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL );
        return layout;
    }
}

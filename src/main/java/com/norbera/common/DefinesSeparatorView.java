/*
 * Draws a thin grey line with a plain View: the constructor fixes the height at 1 px and a
 * background colour, and BuildView applies both to it.
 */
package com.norbera.common;

import android.content.Context;
import android.view.View;

/**
 * One pixel high, full-width separator line.
 */
public class DefinesSeparatorView extends DefinesView {

    public DefinesSeparatorView( Context context ) {
        super( context );
        height = 1;
        bgColorSet = true;
        bgColor = 0xFF444444;
    }

    @Override
    protected View CreateView( Context context ) {
        return new View( context );
    }
}

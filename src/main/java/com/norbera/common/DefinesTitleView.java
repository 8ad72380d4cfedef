/*
 * Shows a title in a padded TextView, 20 dp bold, in the event foreground colour. SetTitle stores
 * the text, so it works before BuildView and updates the built view afterwards.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Large bold, multi-line title cell of a detail list.
 */
public class DefinesTitleView extends DefinesView {
    private String title = "";

    public DefinesTitleView( Context context ) {
        super( context );
        heightWrap = true;
    }

    public void SetTitle( String title ) {
        // null becomes "", so CreateView never sets null text.
        this.title = (title != null) ? title : "";
        if( view != null ) {
            ((TextView) view).setText( this.title );
        }
    }

    @Override
    protected View CreateView( Context context ) {
        TextView tv = new TextView( context );
        int padding = EPUtility.DP( 10 );
        tv.setPadding( padding, padding, padding, padding );
        tv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 20 );
        tv.setTypeface( Typeface.DEFAULT_BOLD );
        tv.setTextColor( Color.parseColor( ApplicationData.Get( context ).EP_FOREGROUND_COLOR ) );
        // Multi-line, so a long title wraps and the wrapped height sets the cell height.
        tv.setSingleLine( false );
        tv.setText( title );
        return tv;
    }
}

/*
 * Shows a single TextView whose text and dp size are kept in fields. Setters called before
 * BuildView take effect when CreateView builds the view, and later calls update the built view
 * directly.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * TextView in the event's foreground colour; text and size may change after the view was built.
 */
public class DefinesTextView extends DefinesView {
    private String text = "";
    private int textSize = 16;      // dp

    public DefinesTextView( Context context ) {
        super( context );
        widthWrap = true;
        heightWrap = true;
    }

    public void SetText( String text ) {
        // null is stored as "", so GetText never returns null.
        this.text = (text != null) ? text : "";
        if( view != null ) {
            ((TextView) view).setText( this.text );
        }
    }

    public String GetText() {
        return text;
    }

    /**
     * Text size in dp.
     */
    public void SetTextSize( int size ) {
        textSize = size;
        if( view != null ) {
            ((TextView) view).setTextSize( TypedValue.COMPLEX_UNIT_DIP, size );
        }
    }

    /**
     * Alias of SetTextSize; size is in dp.
     */
    public void SetSize( int size ) {
        SetTextSize( size );
    }

    @Override
    protected View CreateView( Context context ) {
        TextView tv = new TextView( context );
        tv.setText( text );
        tv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, textSize );
        // Colour string is parsed on each build; Color.parseColor throws IllegalArgumentException
        // for a string it cannot read.
        tv.setTextColor( Color.parseColor( ApplicationData.Get( context ).EP_FOREGROUND_COLOR ) );
        return tv;
    }
}

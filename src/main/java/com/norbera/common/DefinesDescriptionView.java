/*
 * Shows one description string as HTML in a TextView whose links respond to taps. SetDescription
 * stores the text and, once the view exists, also replaces the shown text.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Description cell of a detail list; the text may hold HTML, whose links are clickable.
 */
public class DefinesDescriptionView extends DefinesView {
    private String description = "";

    public DefinesDescriptionView( Context context ) {
        super( context );
        heightWrap = true;
    }

    public void SetDescription( String description ) {
        this.description = (description != null) ? description : "";
        // Before CreateView runs, view is null and only the field changes; CreateView then renders
        // the stored text.
        if( view != null ) {
            ((TextView) view).setText( Html.fromHtml( this.description ) );
        }
    }

    @Override
    protected View CreateView( Context context ) {
        TextView tv = new TextView( context );
        int padding = EPUtility.DP( 10 );
        tv.setPadding( padding, padding, padding, padding );
        tv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 15 );
        tv.setTextColor( Color.parseColor( ApplicationData.Get( context ).EP_FOREGROUND_COLOR ) );
        tv.setText( Html.fromHtml( description ) );
        // LinkMovementMethod is what makes the links produced by Html.fromHtml react to taps.
        tv.setMovementMethod( LinkMovementMethod.getInstance() );
        return tv;
    }
}

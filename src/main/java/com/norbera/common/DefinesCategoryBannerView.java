/*
 * Produces a single-line bold TextView strip with the given text and colours. The colour strings
 * are stored raw and parsed each time the view is built, falling back to white text on the app's
 * banner colour.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Full-width coloured strip with a category or subsession name. An empty or invalid colour keeps
 * the default (banner colour, white text).
 */
public class DefinesCategoryBannerView extends DefinesView {
    private String text;
    private String bgColorStr;
    private String textColorStr;

    public DefinesCategoryBannerView( Context context, String text, String bgColor, String textColor ) {
        super( context );
        // Null text becomes "" so setText always gets a string.
        this.text = (text != null) ? text : "";
        this.bgColorStr = bgColor;
        this.textColorStr = textColor;
        heightWrap = true;
    }

    private static int ParseColor( String color, int defaultColor ) {
        if( color == null || color.equals( "" ) ) {
            return defaultColor;
        }
        try {
            // A missing leading "#" is added, so "FF0000" and "#FF0000" parse the same. Any string
            // Color.parseColor rejects throws IllegalArgumentException and yields the default.
            return Color.parseColor( color.startsWith( "#" ) ? color : "#" + color );
        }
        catch( IllegalArgumentException e ) {
            return defaultColor;
        }
    }

    @Override
    protected View CreateView( Context context ) {
        TextView tv = new TextView( context );
        int padding = EPUtility.DP( 5 );
        tv.setPadding( EPUtility.DP( 10 ), padding, EPUtility.DP( 10 ), padding );
        tv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
        tv.setTypeface( Typeface.DEFAULT_BOLD );
        // setSingleLine keeps a long name on one line, so the strip keeps a one-line height.
        tv.setSingleLine();
        tv.setText( text );
        tv.setTextColor( ParseColor( textColorStr, Color.WHITE ) );
        tv.setBackgroundColor( ParseColor( bgColorStr, ApplicationData.Get( context ).BANNER_COLOR ) );
        return tv;
    }
}

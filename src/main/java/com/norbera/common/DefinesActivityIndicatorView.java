/*
 * Builds in code a full overlay RelativeLayout that centres a translucent dark box holding a bold
 * header, an indeterminate progress spinner and a smaller label. The header text is read only when
 * CreateView runs, while SetLabel also updates the label view once it exists, so progress text can
 * change while the overlay is shown.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Overlay box with a spinner, a header and a label, centred over the screen; hidden until
 * SetVisible(true).
 */
public class DefinesActivityIndicatorView extends DefinesView {
    /**
     * Both texts are kept non-null so CreateView can set them directly.
     */
    private String header = "";
    private String label = "";
    private TextView labelTv = null;

    public DefinesActivityIndicatorView( Context context ) {
        super( context );
        visible = false;
    }

    /**
     * Only stored: calling this after the view exists does not change the header already shown.
     */
    public void SetHeader( String header ) {
        this.header = (header != null) ? header : "";
    }

    public void SetLabel( String label ) {
        this.label = (label != null) ? label : "";
        // labelTv exists only after CreateView, so an earlier call just stores the text for
        // CreateView to use.
        if( labelTv != null ) {
            labelTv.setText( this.label );
        }
    }

    @Override
    protected View CreateView( Context context ) {
        RelativeLayout overlay = new RelativeLayout( context );
        overlay.setGravity( Gravity.CENTER );

        LinearLayout box = new LinearLayout( context );
        box.setOrientation( LinearLayout.VERTICAL );
        box.setGravity( Gravity.CENTER_HORIZONTAL );
        // ARGB value: black with alpha 0xCC, so whatever is beneath stays faintly visible.
        box.setBackgroundColor( 0xCC000000 );
        int padding = EPUtility.DP( 15 );
        box.setPadding( padding, padding, padding, padding );

        TextView headerTv = new TextView( context );
        headerTv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 18 );
        headerTv.setTypeface( Typeface.DEFAULT_BOLD );
        headerTv.setTextColor( Color.WHITE );
        headerTv.setGravity( Gravity.CENTER );
        headerTv.setText( header );
        box.addView( headerTv );

        ProgressBar spinner = new ProgressBar( context );
        spinner.setIndeterminate( true );
        box.addView( spinner );

        labelTv = new TextView( context );
        labelTv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
        labelTv.setTextColor( Color.WHITE );
        labelTv.setGravity( Gravity.CENTER );
        labelTv.setText( label );
        box.addView( labelTv );

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        // Centres the box inside the overlay.
        lp.addRule( RelativeLayout.CENTER_IN_PARENT );
        overlay.addView( box, lp );
        return overlay;
    }
}

/*
 * Builds a horizontal header row: an optional icon looked up by drawable name, then a single-line,
 * bold, white 18dp title. Title, icon and size are only stored by the setters and read when
 * CreateView builds the layout, so they take effect only if set before the view is built. iconSize
 * sets both the square size of the icon and the minimum height of the row.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Horizontal header: a drawable icon followed by a bold title.
 */
public class DefinesIconWithTitle extends DefinesView {
    private String title = "";
    /**
     * An empty name means CreateView adds no ImageView at all, so the title starts at the left
     * edge.
     */
    private String icon = "";
    private int iconSize = 44;      // dp, also the header height

    public DefinesIconWithTitle( Context context ) {
        super( context );
        heightWrap = true;
    }

    public void SetTitle( String title ) {
        // Null becomes "" so CreateView can call setText and equals without null checks.
        this.title = (title != null) ? title : "";
    }

    /**
     * Drawable resource name of the icon.
     */
    public void SetIcon( String icon ) {
        this.icon = (icon != null) ? icon : "";
    }

    /**
     * Icon size in dp.
     */
    public void SetWidth( int width ) {
        // Only the stored size changes; for example SetWidth(32) gives a 32x32 icon and a 32-high
        // minimum row, but only for a view built afterwards.
        iconSize = width;
    }

    @Override
    protected View CreateView( Context context ) {
        LinearLayout layout = new LinearLayout( context );
        layout.setOrientation( LinearLayout.HORIZONTAL );
        layout.setGravity( Gravity.CENTER_VERTICAL );
        layout.setMinimumHeight( EPUtility.DP( iconSize ) );

        // An empty icon name skips the ImageView entirely rather than adding an empty slot.
        if( !icon.equals( "" ) ) {
            ImageView iv = new ImageView( context );
            iv.setLayoutParams( new LinearLayout.LayoutParams( EPUtility.DP( iconSize ), EPUtility.DP( iconSize ) ) );
            iv.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
            int resId = ApplicationData.GetDrawableResource( icon, context );
            // A zero id is never set as the image, yet the ImageView is still added, so it keeps
            // its iconSize space and the title's position does not shift.
            if( resId != 0 ) {
                iv.setImageResource( resId );
            }
            layout.addView( iv );
        }

        TextView tv = new TextView( context );
        tv.setPadding( EPUtility.DP( 5 ), 0, EPUtility.DP( 5 ), 0 );
        tv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 18 );
        tv.setTypeface( Typeface.DEFAULT_BOLD );
        tv.setTextColor( Color.WHITE );
        tv.setSingleLine();
        tv.setText( title );
        layout.addView( tv );
        return layout;
    }
}

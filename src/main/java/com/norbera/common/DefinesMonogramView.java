/*
 * Shows a person's initials as white, bold 28dp letters on a 70x85dp block. The background colour
 * is picked from a fixed eight-colour palette by hashing the name, so the same name always gets
 * the same colour. BuildView builds the TextView once and caches it in the inherited view field.
 * After that, SetName changes only the stored name unless BuildViewFromTags is called again.
 * BuildViewFromTags can also paint an existing TextView, such as a row's monogram slot.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for a speaker photo: the upper-case initials of first and last name on a coloured
 * block the size of the photo (70x85dp). The colour follows the name.
 */
public class DefinesMonogramView extends DefinesView {
    private static final int[] COLORS = { 0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00, 0xFF00897B, 0xFF6D4C41, 0xFF3949AB };
    private String first = "";
    private String last = "";

    public DefinesMonogramView( Context context ) {
        super( context );
    }

    public void SetName( String first, String last ) {
        // Trimming makes " ann" give "A" rather than a blank initial.
        this.first = (first != null) ? first.trim() : "";
        this.last = (last != null) ? last.trim() : "";
    }

    private String GetInitials() {
        String initials = "";
        // Either part may be empty: ("Ann", "") gives "A", and two empty parts give "", leaving a
        // coloured block with no text.
        if( first.length() > 0 ) {
            initials += first.substring( 0, 1 );
        }
        if( last.length() > 0 ) {
            initials += last.substring( 0, 1 );
        }
        return initials.toUpperCase();
    }

    private int GetColor() {
        int hash = (first + " " + last).hashCode();
        // The mask clears the sign bit so the index stays in 0..7; for example a hash of -9
        // becomes 2147483639, and 2147483639 % 8 = 7, whereas -9 % 8 would be -1 and out of range.
        return COLORS[ (hash & 0x7fffffff) % COLORS.length ];
    }

    @Override
    protected View CreateView( Context context ) {
        TextView tv = new TextView( context );
        tv.setLayoutParams( new LinearLayout.LayoutParams( EPUtility.DP( 70 ), EPUtility.DP( 85 ) ) );
        tv.setGravity( Gravity.CENTER );
        tv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 28 );
        tv.setTypeface( Typeface.DEFAULT_BOLD );
        tv.setTextColor( Color.WHITE );
        BuildViewFromTags( tv );
        return tv;
    }

    @Override
    public View BuildView( Context context ) {
        // The first call builds and stores the view; later calls return it unchanged, even with a
        // different context.
        if( view == null ) {
            view = CreateView( context );
        }
        return view;
    }

    /**
     * Writes the initials and colour of this name into an already built monogram view and shows it.
     */
    public View BuildViewFromTags( View monogramView ) {
        // A view that is not a TextView is returned untouched.
        if( monogramView instanceof TextView ) {
            ((TextView) monogramView).setText( GetInitials() );
            monogramView.setBackgroundColor( GetColor() );
            // Setting VISIBLE undoes the GONE state a monogram slot may start in.
            monogramView.setVisibility( View.VISIBLE );
        }
        return monogramView;
    }
}

/*
 * Collects handout button specs through the Add methods and turns them into a wrapping bar when
 * the view is built. Each button is a clickable cell pairing an icon and a label. Its
 * HandoutButton record keeps the button's state and views, so a click redraws only that cell. Only
 * toggling buttons (like, schedule, credit) store the state the handler returns. Buttons must be
 * added before the view is built, since CreateView reads the list once.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Handout buttons (like, notes, schedule, credit, share, url, map, nearme, email, comment), in lines,
 * in the order they were added. A click calls handler.OnHandoutButtonClick(context, name, state,
 * position) and the button then shows the returned state (0 = add, 1 = active/remove). Disabled
 * buttons are greyed and inactive. Icons are drawables "handout_&lt;name&gt;" and, for state 1,
 * "handout_&lt;name&gt;_on".
 */
public class DefinesHandoutView extends DefinesView {
    private final DefinesHandoutViewHandler handler;
    /**
     * The order of adding is the order of display and the position passed to the handler.
     */
    private final List<HandoutButton> buttons = new ArrayList<HandoutButton>();

    /**
     * Per-button record; iv and tv are set by CreateView and redrawn by ShowState.
     */
    private static class HandoutButton {
        String name;
        String label;
        String labelOn;
        boolean enabled;
        int state;
        /**
         * toggles decides whether a click stores the returned state and redraws, and whether the
         * state shows as bold text.
         */
        boolean toggles;
        ImageView iv;
        TextView tv;
    }

    public DefinesHandoutView( Context context, DefinesHandoutViewHandler handler ) {
        super( context );
        this.handler = handler;
        heightWrap = true;
    }

    private void Add( String name, String label, String labelOn, boolean enabled, int state, boolean toggles ) {
        HandoutButton b = new HandoutButton();
        b.name = name;
        b.label = label;
        b.labelOn = labelOn;
        b.enabled = enabled;
        b.state = state;
        b.toggles = toggles;
        buttons.add( b );
    }

    public void AddLike( Context context, boolean enabled, int state ) {
        Add( "like", EPLocal.GetString( 310 ), EPLocal.GetString( 310 ), enabled, state, true );
    }

    public void AddNotes( Context context, boolean enabled, int state ) {
        Add( "notes", EPLocal.GetString( 145 ), EPLocal.GetString( 145 ), enabled, state, false );
    }

    public void AddSchedule( Context context, boolean enabled, int state ) {
        Add( "schedule", EPLocal.GetString( 98 ), EPLocal.GetString( 98 ), enabled, state, true );
    }

    public void AddCredit( Context context, boolean enabled, int state ) {
        Add( "credit", "Credit", "Credit", enabled, state, true );
    }

    public void AddShare( Context context, boolean enabled, int state ) {
        Add( "share", "Share", "Share", enabled, state, false );
    }

    public void AddUrl( Context context, boolean enabled, int state ) {
        Add( "url", "Web", "Web", enabled, state, false );
    }

    /**
     * Map, near me and email take no state argument and always start at state 0.
     */
    public void AddMap( Context context, boolean enabled ) {
        Add( "map", EPLocal.GetString( 58 ), EPLocal.GetString( 58 ), enabled, 0, false );
    }

    public void AddNearMe( Context context, boolean enabled ) {
        Add( "nearme", "Near Me", "Near Me", enabled, 0, false );
    }

    public void AddEmail( Context context, boolean enabled ) {
        Add( "email", EPLocal.GetString( 35 ), EPLocal.GetString( 35 ), enabled, 0, false );
    }

    public void AddComment( Context context, boolean enabled, boolean hasComment ) {
        // The comment button shows whether a comment exists as state 1, but since it does not
        // toggle, a click never changes that.
        Add( "comment", "Comment", "Comment", enabled, hasComment ? 1 : 0, false );
    }

    private void ShowState( Context context, HandoutButton b ) {
        // For example, name "like" in state 1 looks up "handout_like_on" and, if that yields 0,
        // falls back to "handout_like".
        String img = "handout_" + b.name + ((b.state == 1) ? "_on" : "");
        int resId = ApplicationData.GetDrawableResourceWithOptions( img, context, true );
        if( resId == 0 && b.state == 1 ) {
            resId = ApplicationData.GetDrawableResourceWithOptions( "handout_" + b.name, context, true );
        }
        if( resId != 0 ) {
            b.iv.setImageResource( resId );
        }
        b.tv.setText( (b.state == 1) ? b.labelOn : b.label );
        // A disabled button draws its icon at alpha 90 of 255 and its text in grey.
        int alpha = b.enabled ? 255 : 90;
        b.iv.setImageAlpha( alpha );
        b.tv.setTextColor( b.enabled ? Color.parseColor( ApplicationData.Get( context ).EP_FOREGROUND_COLOR ) : Color.GRAY );
        if( b.toggles ) {
            b.tv.setTypeface( null, (b.state == 1) ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL );
        }
    }

    /**
     * The buttons fill as many lines of the screen's width as their labels need, each label whole.
     */
    @Override
    protected View CreateView( final Context context ) {
        LinearLayout bar = new LinearLayout( context );
        bar.setOrientation( LinearLayout.VERTICAL );
        int padding = EPUtility.DP( 5 );
        bar.setPadding( padding, padding, padding, padding );
        // The available width is the whole display width less the bar's own padding, not the width
        // of the parent the bar ends up in.
        int width = context.getResources().getDisplayMetrics().widthPixels - 2 * padding;
        LinearLayout row = null;
        int used = 0;

        for( int i = 0; i < buttons.size(); i++ ) {
            final HandoutButton b = buttons.get( i );
            // position is copied into a final local so the click listener can pass the button's
            // index.
            final int position = i;

            LinearLayout cell = new LinearLayout( context );
            cell.setOrientation( LinearLayout.VERTICAL );
            cell.setGravity( Gravity.CENTER_HORIZONTAL );
            cell.setTag( b.name );
            cell.setPadding( padding, 0, padding, 0 );
            // Weight 1 shares any spare width of a line evenly among its cells.
            cell.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1 ) );

            b.iv = new ImageView( context );
            b.iv.setLayoutParams( new LinearLayout.LayoutParams( EPUtility.DP( 32 ), EPUtility.DP( 32 ) ) );
            b.iv.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
            cell.addView( b.iv );

            b.tv = new TextView( context );
            b.tv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 11 );
            b.tv.setGravity( Gravity.CENTER );
            b.tv.setSingleLine();
            cell.addView( b.tv, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );

            ShowState( context, b );

            cell.setEnabled( b.enabled );
            if( b.enabled ) {
                cell.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        // The handler is called on every click, but its return value is applied
                        // only to toggling buttons. b.state is read at click time, so after a
                        // toggle the next click reports the new state.
                        int newState = handler.OnHandoutButtonClick( v.getContext(), b.name, b.state, position );
                        if( b.toggles ) {
                            b.state = newState;
                            ShowState( v.getContext(), b );
                        }
                    }
                } );
            }
            // Measuring without constraints gives each cell its natural width (the wider of icon
            // and single-line label, plus padding) before it is placed.
            cell.measure( View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED );
            // A new line starts with the first cell or when this cell would not fit. With 300 px
            // free and 250 used, a 60 px cell opens a new line. A cell wider than the whole width
            // ends up alone on its line.
            if( row == null || used + cell.getMeasuredWidth() > width ) {
                row = new LinearLayout( context );
                row.setOrientation( LinearLayout.HORIZONTAL );
                row.setGravity( Gravity.CENTER );
                bar.addView( row );
                used = 0;
            }
            used += cell.getMeasuredWidth();
            row.addView( cell );
        }
        return bar;
    }
}

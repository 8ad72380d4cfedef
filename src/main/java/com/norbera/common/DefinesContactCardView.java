/*
 * Builds a white card view for one MECard and refills it when recycled. CreateView lays out six
 * tagged lines and a button row, then hands the fresh view to UpdateView, which is also the entry
 * point for a reused view. UpdateView finds each line by tag, sets its text, hides it when empty
 * and stamps the card index into the ids of clickable views. One shared listener can then tell
 * from getTag() what was tapped and from getId() which card.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Business card of a decoded MECard: name, title, organisation and the clickable phone, email and
 * url lines, with edit (and optionally delete) buttons. Clickable views carry the tags phone,
 * email, url, edit, delete and the card index as id, for the listener.
 */
public class DefinesContactCardView extends DefinesView {
    private final MECard card;
    private final int index;
    /**
     * bDelete decides at build time whether the delete button exists; UpdateView only sets its id
     * when it is present.
     */
    private final boolean bDelete;
    private final View.OnClickListener listener;

    public DefinesContactCardView( Activity activity, MECard card, int index, boolean bDelete, View.OnClickListener listener ) {
        super( activity );
        this.card = card;
        this.index = index;
        this.bDelete = bDelete;
        this.listener = listener;
        heightWrap = true;
    }

    private static String NonNull( String s ) {
        return (s != null) ? s : "";
    }

    /**
     * The url is shown without its scheme; the listener puts "http://" in front.
     */
    private static String UrlText( String url ) {
        String u = NonNull( url );
        if( u.startsWith( "http://" ) ) {
            return u.substring( 7 );
        }
        if( u.startsWith( "https://" ) ) {
            return u.substring( 8 );
        }
        return u;
    }

    private TextView AddLine( Context context, LinearLayout layout, String tag, int sizeDp, boolean bold, boolean clickable ) {
        TextView tv = new TextView( context );
        tv.setTag( tag );
        tv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, sizeDp );
        tv.setTextColor( clickable ? 0xFF1E5AA8 : Color.BLACK );
        if( bold ) {
            tv.setTypeface( Typeface.DEFAULT_BOLD );
        }
        tv.setPadding( 0, EPUtility.DP( 2 ), 0, EPUtility.DP( 2 ) );
        // Only clickable lines get an id and the listener. The id is the card index, which
        // UpdateView rewrites when a recycled card shows another card.
        if( clickable ) {
            tv.setId( index );
            tv.setOnClickListener( listener );
        }
        layout.addView( tv );
        return tv;
    }

    private Button AddButton( Context context, LinearLayout layout, String label, String tag ) {
        Button button = new Button( context );
        button.setText( label );
        button.setTag( tag );
        button.setId( index );
        button.setOnClickListener( listener );
        layout.addView( button );
        return button;
    }

    @Override
    protected View CreateView( Context context ) {
        LinearLayout card = new LinearLayout( context );
        card.setOrientation( LinearLayout.VERTICAL );
        card.setBackgroundColor( Color.WHITE );
        int padding = EPUtility.DP( 15 );
        card.setPadding( padding, padding, padding, padding );

        // The tags are lookup keys for SetLine. Name, title and org use a "card:" prefix, while
        // phone, email and url carry the bare tags named in the class comment.
        AddLine( context, card, "card:name", 22, true, false );
        AddLine( context, card, "card:title", 16, false, false );
        AddLine( context, card, "card:org", 16, false, false );
        AddLine( context, card, "phone", 16, false, true );
        AddLine( context, card, "email", 16, false, true );
        AddLine( context, card, "url", 16, false, true );

        LinearLayout buttons = new LinearLayout( context );
        buttons.setOrientation( LinearLayout.HORIZONTAL );
        buttons.setGravity( Gravity.RIGHT );
        AddButton( context, buttons, "Edit", "edit" );
        if( bDelete ) {
            AddButton( context, buttons, EPLocal.GetString( 171 ), "delete" );
        }
        card.addView( buttons );

        // The text is filled by UpdateView rather than here, so new and recycled cards go through
        // the same code.
        return UpdateView( context, card, this.card, index );
    }

    /**
     * Writes card into a card view built by this class (a recycled one) and returns it.
     */
    public static View UpdateView( Context context, View view, MECard card, int index ) {
        // Every line is set even when empty; SetLine hides empty ones, so a card with no email
        // leaves no gap.
        SetLine( view, "card:name", NonNull( card.GetName() ), index );
        SetLine( view, "card:title", NonNull( card.GetTitle() ), index );
        SetLine( view, "card:org", NonNull( card.GetOrg() ), index );
        SetLine( view, "phone", NonNull( card.GetTel() ), index );
        SetLine( view, "email", NonNull( card.GetEmail() ), index );
        SetLine( view, "url", UrlText( card.GetUrl() ), index );
        // findViewWithTag returns null for a card built without delete, and the id step is then
        // skipped.
        View edit = view.findViewWithTag( "edit" );
        if( edit != null ) {
            edit.setId( index );
        }
        View delete = view.findViewWithTag( "delete" );
        if( delete != null ) {
            delete.setId( index );
        }
        return view;
    }

    private static void SetLine( View view, String tag, String text, int index ) {
        View v = view.findViewWithTag( tag );
        if( v instanceof TextView ) {
            ((TextView) v).setText( text );
            // GONE makes an empty line take no space, and a later non-empty value shows it again,
            // which matters for recycled views.
            v.setVisibility( text.equals( "" ) ? View.GONE : View.VISIBLE );
            // setOnClickListener makes a view clickable, so only the phone, email and url lines
            // get the index as id here.
            if( v.isClickable() ) {
                v.setId( index );
            }
        }
    }
}

/*
 * Wraps a single Android Button sized to its content, with a fixed label and tag. The listener,
 * when given, receives the button itself, so one listener can tell buttons apart by getTag().
 */
package com.norbera.common;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * Button with a label; the click goes to the listener with the view tagged by tag.
 */
public class DefinesButtonView extends DefinesView {
    private String label;
    private String tag;
    private View.OnClickListener listener;

    public DefinesButtonView( Context context, String label, String tag, View.OnClickListener listener ) {
        super( context );
        this.label = label;
        this.tag = tag;
        this.listener = listener;
        widthWrap = true;
        heightWrap = true;
    }

    @Override
    protected View CreateView( Context context ) {
        Button button = new Button( context );
        button.setText( label );
        button.setTag( tag );
        // A null listener leaves the button without a click handler.
        if( listener != null ) {
            button.setOnClickListener( listener );
        }
        return button;
    }
}

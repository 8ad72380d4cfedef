package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Plain full-size container defined in activity_N.xml for screens that draw their own content
 * into it (the map screens): the handler activity adds its views to GetView().
 */
public class DefinesBasicView extends DefinesView {
    /**
     * Only stored here so the screen can read it back; this class never calls it.
     */
    private Activity handler = null;

    public DefinesBasicView( Context context ) {
        super( context );
    }

    public void SetHandler( Activity handler ) {
        this.handler = handler;
    }

    public Activity GetHandler() {
        return handler;
    }

    @Override
    protected View CreateView( Context context ) {
        // A FrameLayout, so the views the handler adds stack over each other.
        return new FrameLayout( context );
    }
}

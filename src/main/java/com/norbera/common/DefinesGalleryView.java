/*
 * Keeps one FrameLayout and swaps in the adapter's view for the current position. The adapter is
 * fetched from the handler when the view is first built or the handler changes, and the data
 * observer moves with it. Page building is posted so it runs after the current set-up. MoveTo
 * turns negative positions into 0, and ShowPage pulls positions past the end back to the last
 * page.
 */
package com.norbera.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * One-page-at-a-time gallery: shows page GetPos() of the handler's adapter, full size. MoveTo
 * selects a page and tells the handler; the page is rebuilt when the adapter's data changes.
 */
public class DefinesGalleryView extends DefinesView {
    private DefinesGalleryViewHandler handler = null;
    private BaseAdapter adapter = null;
    private int pos = 0;
    private View pageView = null;

    /**
     * The observer redraws on any data change and is kept in a field so Attach can unregister it
     * from the old adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            ShowPage();
        }

        @Override
        public void onInvalidated() {
            ShowPage();
        }
    };

    public DefinesGalleryView( Context context ) {
        super( context );
    }

    public void SetHandler( DefinesGalleryViewHandler handler ) {
        this.handler = handler;
        if( view != null ) {
            Attach();
        }
    }

    private void Attach() {
        if( adapter != null ) {
            // Unregistering first stops an old adapter from still triggering ShowPage after the
            // handler changes.
            adapter.unregisterDataSetObserver( observer );
        }
        adapter = (handler != null) ? handler.GetGalleryViewAdapter() : null;
        if( adapter != null ) {
            adapter.registerDataSetObserver( observer );
        }
        // the first page is built once the screen's set-up has finished, like an AdapterView at layout
        view.post( new Runnable() {
            @Override
            public void run() {
                ShowPage();
            }
        } );
    }

    @Override
    protected View CreateView( Context context ) {
        return new FrameLayout( context );
    }

    @Override
    public View BuildView( Context context ) {
        // Attach runs only when this call created the view; later BuildView calls reuse the
        // existing view and adapter.
        boolean isNew = (view == null);
        View v = super.BuildView( context );
        if( isNew ) {
            Attach();
        }
        return v;
    }

    private void ShowPage() {
        if( view == null || adapter == null ) {
            return;
        }
        FrameLayout frame = (FrameLayout) view;
        int count = adapter.getCount();
        if( count == 0 ) {
            frame.removeAllViews();
            pageView = null;
            return;
        }
        // A position past the end is pulled back to the last page, e.g. pos 5 with 3 pages shows
        // page 2. pos is updated too, so GetPos reports the page shown.
        if( pos >= count ) {
            pos = count - 1;
        }
        // Passing the current page as convertView lets the adapter reuse it; if the same view
        // comes back, nothing is re-added.
        View newPage = adapter.getView( pos, pageView, frame );
        if( newPage != pageView ) {
            frame.removeAllViews();
            // A view still attached to another parent is detached first, as addView throws for a
            // view that already has one.
            if( newPage.getParent() instanceof ViewGroup ) {
                ((ViewGroup) newPage.getParent()).removeView( newPage );
            }
            frame.addView( newPage, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );
            pageView = newPage;
        }
    }

    /**
     * Shows page position and tells the handler.
     */
    public void MoveTo( int position ) {
        pos = (position < 0) ? 0 : position;
        ShowPage();
        if( handler != null ) {
            handler.OnItemSelected( pos );
        }
    }

    public int GetPos() {
        return pos;
    }
}

package com.norbera.common;

import android.widget.BaseAdapter;

/**
 * Source of the pages of a DefinesGalleryView and receiver of its page changes.
 */
public interface DefinesGalleryViewHandler {
    /**
     * Called by MoveTo with the selected page, never negative.
     */
    void OnItemSelected(int position);
    BaseAdapter GetGalleryViewAdapter();
}

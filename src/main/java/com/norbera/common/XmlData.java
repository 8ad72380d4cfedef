package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Observable;

/**
 * Base of the downloaded XML feeds (alert.xml, ad.xml, ...): opens the stored copy in the event
 * folder, requests a new copy from the network, and tells observers about changes. Subclasses
 * get the download result through UrlFileUpdate / UrlFileUpdateFailed.
 */
public abstract class XmlData extends Observable implements UrlFileStoreHandler {
    /**
     * Reads go through a 4 KB buffer.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * @return a stream on fileName in the current event folder, or null when the file is absent
     */
    public InputStream OpenFileInputStream(Context context, String fileName) {
        final FileInputStream fis = ApplicationData.OpenFileInput(context, fileName);
        // Callers must handle null when the file has not been downloaded.
        if (fis == null) {
            if (ApplicationData.EP_DEBUG) Log.d("XmlData", "OpenFileInputStream: no " + fileName);
            return null;
        }
        return new BufferedInputStream(fis, IO_BUFFER_SIZE);
    }

    /**
     * Starts the download of url into the current event folder; the file keeps the last path item
     * of url as its name.
     * 
     * @return true when a download was started
     */
    public boolean Request(Context context, String url) {
        // "" gives the root of the current event folder as the target.
        final UrlFileStore urlFileStore = new UrlFileStore(context, ApplicationData.GetLocalPath(context, ""), false);
        // The download is sent with the credentials from EPUtility.
        urlFileStore.SetUsernamePassword(EPUtility.GenAuthParam1(), EPUtility.GenAuthParam2());
        // The result reaches this object through UrlFileUpdate or UrlFileUpdateFailed.
        return urlFileStore.loadData(context, url, (UrlFileStoreHandler) this);
    }
}

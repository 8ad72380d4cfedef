package com.norbera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * A PNG image: either a manifest ".png" item (local copy in the event folder, else the asset
 * data/&lt;file&gt;) or, made from a name alone, the asset images/&lt;name&gt;.png.
 */
public class PngFile extends ManifestItem {
    private Bitmap bitmap = null;

    public PngFile(String url, String name) {
        super(url, name);
        manifestType = ManifestType.ManifestTypePng;
        if (url != null) {
            // filePath is the last path segment of url. For example, ".../img/logo.png" gives
            // "logo.png". A url with no '/' is kept whole, because -1 + 1 = 0.
            filePath = url.substring(url.lastIndexOf('/') + 1);
        }
    }

    public PngFile(String name) {
        super(null, name);
        manifestType = ManifestType.ManifestTypePng;
    }

    @Override
    protected boolean UsesIndex() {
        return false;
    }

    /**
     * @return the decoded image (kept after the first call), or null when it cannot be read
     */
    public Bitmap GetBitmap(Context context) {
        if (bitmap == null) {
            // A name-only file has no URL, so it is loaded through ApplicationData rather than
            // from a stream.
            if (GetURL() == null) {
                bitmap = ApplicationData.GetBitmap(name, context);
            } else {
                final InputStream is = OpenInputStream(context);
                if (is != null) {
                    // decodeStream gives null for data it cannot decode. bitmap then stays null,
                    // and the next call tries again.
                    bitmap = BitmapFactory.decodeStream(is);
                    Close(is);
                }
            }
        }
        return bitmap;
    }

    /**
     * A downloaded file is valid when its image bounds decode.
     */
    @Override
    protected boolean ValidateFile() {
        final InputStream is = OpenFileInputStream(context);
        if (is == null) {
            return false;
        }
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is read and no pixels are allocated. outWidth stays -1 when the data is
        // not an image.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, bounds);
        Close(is);
        return bounds.outWidth != -1;
    }

    @Override
    public boolean OpenFile(Context context) {
        if (GetURL() == null) {
            // Without a URL, opening means decoding, so a successful open also caches the bitmap.
            return GetBitmap(context) != null;
        }
        final InputStream is = OpenInputStream(context);
        if (is == null) {
            return false;
        }
        // This only checks that a stream opens. Decoding is left to GetBitmap.
        Close(is);
        return true;
    }

    private static void Close(InputStream is) {
        try {
            is.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}

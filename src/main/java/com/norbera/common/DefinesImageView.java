package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Image view whose picture is an asset, a local file or an http URL of the event image library.
 * A URL not yet local shows the default image, is queued in the library and replaced when the
 * download arrives (DownloadLibraryHandler); a DefinesImageViewHandler is told of the outcome.
 */
public class DefinesImageView extends DefinesView implements DownloadLibraryHandler {
    /**
     * Static, so all instances share it. Without an overridden sizeOf the limit of 40 counts
     * entries, not bytes. The key is the url or path as given, never the downloaded file path. It
     * is used only when storeImages is set.
     */
    private static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>( 40 );

    protected boolean storeImages = false;
    protected Activity storeActivity = null;
    private DefinesImageViewHandler imageHandler = null;
    private String image = "";
    private ImageView imageView = null;
    private DownloadLibrary library = null;
    private int defaultResId = 0;

    /**
     * Leaves the view unset, so this instance can serve only as a BuildImageView helper on some
     * other ImageView.
     */
    public DefinesImageView() {
    }

    public DefinesImageView( Context context, DefinesImageViewHandler handler ) {
        super( context );
        this.imageHandler = handler;
        widthWrap = true;
        heightWrap = true;
    }

    /**
     * storeImages keeps decoded bitmaps for reuse; activity is the UI thread download callbacks
     * are posted to.
     */
    public void SetStoreImages( Activity activity, boolean storeImages ) {
        this.storeActivity = activity;
        this.storeImages = storeImages;
    }

    /**
     * Asset path without ".png" (e.g. "images/name@2x"), a local file path or an http URL.
     */
    public void SetImage( String image ) {
        this.image = (image != null) ? image : "";
        if( imageView != null ) {
            // Once built, the new image shows at once. Before that, it is only stored for
            // CreateView.
            BuildImageView( imageView.getContext(), this.image, imageView, storeImages, defaultResId, null, this, false );
        }
    }

    public void SetDefaultImage( int resId ) {
        defaultResId = resId;
    }

    @Override
    protected View CreateView( Context context ) {
        imageView = new ImageView( context );
        imageView.setScaleType( ImageView.ScaleType.FIT_CENTER );
        if( !image.equals( "" ) ) {
            BuildImageView( context, image, imageView, storeImages, defaultResId, null, this, false );
        }
        return imageView;
    }

    private static Bitmap DecodeLocal( Context context, String path ) {
        if( path.startsWith( "/" ) ) {
            // A missing file gives null, and the caller then shows the default.
            return new File( path ).isFile() ? BitmapFactory.decodeFile( path ) : null;
        }
        String assetPath = (path.endsWith( ".png" ) || path.endsWith( ".jpg" ) || path.endsWith( ".gif" )) ? path : path + ".png";
        return EPUtility.CreateBitampFromAssets( context, assetPath );
    }

    private static void SetBitmap( ImageView iv, Bitmap bmp, int defaultResId ) {
        if( bmp != null ) {
            iv.setImageBitmap( bmp );
        }
        else if( defaultResId != 0 ) {
            iv.setImageResource( defaultResId );
        }
    }

    /**
     * Shows url in iv. An empty url shows defaultResId; an asset or local file is decoded now; an
     * http url is taken from library (the event image library when null): decoded when local,
     * else the default is shown, the url is queued and handler is registered for its download.
     * bFitCenter scales the picture to fit. False when nothing could be shown or queued.
     */
    public boolean BuildImageView( Context context, String url, ImageView iv, boolean storeImages, int defaultResId,
            DownloadLibrary library, DownloadLibraryHandler handler, boolean bFitCenter ) {
        // These fields are overwritten so later download callbacks compare against this url, view
        // and default.
        this.image = (url != null) ? url : "";
        this.imageView = iv;
        this.defaultResId = defaultResId;
        if( bFitCenter ) {
            iv.setScaleType( ImageView.ScaleType.FIT_CENTER );
        }
        if( this.image.equals( "" ) ) {
            SetBitmap( iv, null, defaultResId );
            // An empty url counts as shown only when a default exists.
            return defaultResId != 0;
        }
        // The cache is checked before the http test, so a decoded download is reused by its url.
        Bitmap bmp = storeImages ? bitmapCache.get( this.image ) : null;
        if( bmp != null ) {
            iv.setImageBitmap( bmp );
            return true;
        }
        // "https" also starts with "http". Anything else is treated as an asset or an absolute
        // path.
        if( !this.image.startsWith( "http" ) ) {
            bmp = DecodeLocal( context, this.image );
            if( bmp != null && storeImages ) {
                bitmapCache.put( this.image, bmp );
            }
            SetBitmap( iv, bmp, defaultResId );
            return bmp != null;
        }

        // The library is kept so the download callbacks look up the same one.
        this.library = (library != null) ? library : ApplicationData.Get( context ).GetImageLibrary( context );
        if( this.library == null ) {
            SetBitmap( iv, null, defaultResId );
            return false;
        }
        DownloadLibraryItem item = this.library.GetItem( this.image );
        if( item != null && item.GetLocal() ) {
            bmp = DecodeLocal( context, item.GetFilePath() );
            if( bmp != null && storeImages ) {
                bitmapCache.put( this.image, bmp );
            }
            SetBitmap( iv, bmp, defaultResId );
            return bmp != null;
        }
        // The default stays visible until the download arrives or fails.
        SetBitmap( iv, null, defaultResId );
        // An unknown url is queued. It is then looked up again, and if it is still null, nothing
        // is registered and the result is false.
        if( item == null ) {
            this.library.AddItem( this.image );
            item = this.library.GetItem( this.image );
        }
        if( item != null && handler != null ) {
            // Unregistered by the static update and failed methods once this url has finished.
            item.Register( handler );
        }
        return item != null;
    }

    /**
     * Download of updateUrl finished: when it is the url iv waits for, show it and unregister.
     */
    public static void DownloadLibraryUpdate( String url, String updateUrl, ImageView iv, DownloadLibrary library,
            DownloadLibraryHandler handler ) {
        // A download of another url is ignored, so a view switched to a new url keeps its picture.
        if( url == null || !url.equals( updateUrl ) || library == null ) {
            return;
        }
        DownloadLibraryItem item = library.GetItem( url );
        if( item != null ) {
            if( iv != null && item.GetLocal() ) {
                Bitmap bmp = DecodeLocal( iv.getContext(), item.GetFilePath() );
                if( bmp != null ) {
                    iv.setImageBitmap( bmp );
                }
            }
            // Unregisters even when nothing could be shown, so the handler hears once per url.
            item.UnRegister( handler );
        }
    }

    /**
     * Download of updateUrl failed: when it is the url iv waits for, show the default and
     * unregister.
     */
    public static void DownloadLibraryUpdateFailed( String url, String updateUrl, ImageView iv, int defaultResId,
            DownloadLibrary library, DownloadLibraryHandler handler ) {
        // Unlike the success path, no library is needed to show the default.
        if( url == null || !url.equals( updateUrl ) ) {
            return;
        }
        if( iv != null && defaultResId != 0 ) {
            iv.setImageResource( defaultResId );
        }
        if( library != null ) {
            DownloadLibraryItem item = library.GetItem( url );
            if( item != null ) {
                item.UnRegister( handler );
            }
        }
    }

    /**
     * Views may only be changed on the UI thread. The activity is preferred, then the view's own
     * queue. With neither, the runnable runs on the calling thread.
     */
    private void RunOnUi( Runnable r ) {
        if( storeActivity != null ) {
            storeActivity.runOnUiThread( r );
        }
        else if( imageView != null ) {
            imageView.post( r );
        }
        else {
            r.run();
        }
    }

    @Override
    public void DownloadLibraryUpdate( Context context, final String updateUrl ) {
        RunOnUi( new Runnable() {
            @Override
            public void run() {
                // image and imageView are read when the runnable runs, not when it was posted.
                DownloadLibraryUpdate( image, updateUrl, imageView, library, DefinesImageView.this );
                if( imageHandler != null ) {
                    imageHandler.OnDefinesImageViewUpdate( updateUrl );
                }
            }
        } );
    }

    public void DownloadLibraryUpdateFailed( final String updateUrl ) {
        RunOnUi( new Runnable() {
            @Override
            public void run() {
                DownloadLibraryUpdateFailed( image, updateUrl, imageView, defaultResId, library, DefinesImageView.this );
                if( imageHandler != null ) {
                    imageHandler.OnDefinesImageViewUpdateFailed( updateUrl );
                }
            }
        } );
    }

    @Override
    public void DownloadLibraryUpdateFailed( String updateUrl, boolean bNoSpace ) {
        // Running out of space is only logged in debug builds and otherwise treated like any
        // failure.
        if( ApplicationData.EP_DEBUG && bNoSpace ) {
            Log.e( "DefinesImageView", "No space left for " + updateUrl );
        }
        DownloadLibraryUpdateFailed( updateUrl );
    }

    @Override
    public void DownloadLibraryUpdatePercent( String updateUrl, int percent ) {
    }

    @Override
    public void DownloadLibraryAuthenticationError( String updateUrl ) {
        DownloadLibraryUpdateFailed( updateUrl );
    }

    @Override
    public void DownloadLibraryPermissionError( String updateUrl ) {
        DownloadLibraryUpdateFailed( updateUrl );
    }
}

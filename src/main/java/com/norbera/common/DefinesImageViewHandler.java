package com.norbera.common;

/**
 * Told when an image a DefinesImageView waits for has been downloaded, or has failed.
 */
public interface DefinesImageViewHandler {
    /**
     * Called after the view has shown the picture or the default; url names the download.
     */
    void OnDefinesImageViewUpdate(String url);
    void OnDefinesImageViewUpdateFailed(String url);
}

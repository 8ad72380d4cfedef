package com.norbera.common;

/**
 * Click callback of a cell button, identified by its tag.
 */
public interface DefinesButtonPressHandler {
    /**
     * Receives the tag string of the pressed button, not the view.
     */
    void OnButtonPress(String tag);
}

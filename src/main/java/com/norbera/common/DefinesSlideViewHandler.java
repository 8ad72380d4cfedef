package com.norbera.common;

/**
 * Horizontal position callback of a slide/scroll view.
 */
public interface DefinesSlideViewHandler {
    /**
     * Called with each new horizontal position of the view.
     */
    void PositionUpdate(int xPos);
}

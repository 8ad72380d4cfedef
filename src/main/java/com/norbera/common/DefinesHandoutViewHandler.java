package com.norbera.common;

/**
 * Handler of the buttons of a DefinesHandoutView (same callback as a single handout button).
 */
public interface DefinesHandoutViewHandler extends DefinesHandoutButtonHandler {
}

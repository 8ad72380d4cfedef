package com.norbera.common;

import android.content.Context;

/**
 * Click callback of a handout/toolbar button; returns the state the button shows next.
 */
public interface DefinesHandoutButtonHandler {
    int OnHandoutButtonClick(Context context, String name, int index, int itemIndex);
}

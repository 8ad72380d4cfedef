package com.norbera.common;

import android.content.Context;

/**
 * Callbacks of LoginDialog: the user confirmed a user name and password, or cancelled.
 */
public interface LoginDialogHandler {
    void LoginCancel();

    /**
     * username and password are the values just saved for the dialog's identifier.
     */
    void LoginOk(Context context, String username, String password);
}

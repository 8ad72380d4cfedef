/*
 * Asks for a user name and password for one credential identifier, prefilled from what
 * ApplicationData holds under that identifier. Show builds the dialog on the UI thread and passes
 * this object to the view factory as click listener, so onClick receives the button clicks and
 * tells them apart by view tag. OK stores both values under the identifier, then dismisses and
 * calls LoginOk. Cancel only dismisses and calls LoginCancel. onClick uses the dialog and edit
 * fields that Show creates, so Show must run first.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * User name / password dialog for one credential identifier (e.g. "urn:norbera:udent:ics"); built
 * on the UI thread, stores what was typed and reports OK or Cancel to its LoginDialogHandler.
 */
public class LoginDialog implements View.OnClickListener {
    private final Activity activity;
    private final LoginDialogHandler handler;
    private final String identifier;
    private final String message;
    private final String imageName;
    /**
     * Kept so a second Show does not stack another dialog and so onClick can dismiss the one
     * shown.
     */
    private AlertDialog alertDialog = null;
    private EditText userEdit = null;
    private EditText passEdit = null;

    public LoginDialog(Activity activity, LoginDialogHandler handler, String identifier, String message, String imageName) {
        this.activity = activity;
        this.handler = handler;
        this.identifier = identifier;
        this.message = message;
        this.imageName = imageName;
    }

    /** Shows the dialog; may be called from any thread. */
    public void Show() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A repeated Show while this instance's dialog is still visible does nothing.
                if (alertDialog != null && alertDialog.isShowing()) {
                    return;
                }
                String user = ApplicationData.GetUsername(activity, identifier);
                String pass = ApplicationData.GetPassword(activity, identifier);
                userEdit = new EditText(activity);
                userEdit.setText(user);
                passEdit = new EditText(activity);
                passEdit.setText(pass);
                String title = EPLocal.GetString(230);
                View view = NorbeRaViewFactory.CreateUsernameDialogView(activity, LoginDialog.this, imageName,
                        title, message, null, null, userEdit, passEdit);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(view);
                alertDialog = builder.create();
                // Back presses and outside touches do not close the dialog, so the user leaves it
                // through the tagged buttons that report to the handler.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        });
    }

    public void onClick(View v) {
        // Untagged views, and tags other than the two below, are ignored.
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        if (tag.equals("user:ok")) {
            String user = userEdit.getText().toString();
            String pass = passEdit.getText().toString();
            // Stored before the handler runs, so the next Show for the same identifier is
            // prefilled with these values.
            ApplicationData.SetUsername(activity, identifier, user);
            ApplicationData.SetPassword(activity, identifier, pass);
            alertDialog.dismiss();
            handler.LoginOk(activity, user, pass);
        } else if (tag.equals("user:cancel")) {
            alertDialog.dismiss();
            handler.LoginCancel();
        }
    }
}

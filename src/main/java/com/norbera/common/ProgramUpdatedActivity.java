package com.norbera.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Tells the user how the program data update ended. After a successful update it offers a
 * restart (as NorbeRaActivity.ManifestUpdateAlert does); after a failed one it shows the error.
 */
public class ProgramUpdatedActivity extends NorbeRaSimpleActivity {

	private boolean programUpdateResult = false;

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing extra reads as false, so the failure dialog is shown.
			programUpdateResult = extras.getBoolean("programUpdateResult");
		}
		// Returns true in both cases, so the dialog is always built.
		return true;
	}

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Back and outside taps cannot dismiss the dialog. Every way out goes through a button
		// that sets a result and finishes.
		builder.setCancelable(false);
		if (programUpdateResult) {
			builder.setMessage(EPLocal.GetString(262) + "\n" + EPLocal.GetString(263))
				.setPositiveButton(EPLocal.GetString(265), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Launched with startActivity, so nobody may read the result: the app
						// is also relaunched here.
						ApplicationData.exitApplication = true;
						setResult(NorbeRaActivity.EP_RESULT_RESTART);
						RestartApp();
						finish();
					}
				})
				.setNegativeButton(EPLocal.GetString(264), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Declining only closes this screen. No restart is requested.
						setResult(NorbeRaActivity.EP_RESULT_NORMAL);
						finish();
					}
				});
		}
		else {
			builder.setTitle(EPLocal.GetString(41))
				.setMessage(EPLocal.GetString(202))
				.setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						setResult(NorbeRaActivity.EP_RESULT_NORMAL);
						finish();
					}
				});
		}
		builder.create().show();
		return true;
	}
}

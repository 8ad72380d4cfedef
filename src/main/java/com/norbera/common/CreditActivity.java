package com.norbera.common;

import android.os.Bundle;

/**
 * Sessions the user has claimed credit for ("urn:norbera:all:agenda:credit:..." given as "url" or
 * "urn"), grouped by date; closes with a message when there are none.
 */
public class CreditActivity extends AgendaCategoryViewActivity {

    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        // The parent's return value is not passed on; this setup always reports success.
        super.BeforeActivityCreated(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // LaunchCreditActivity passes the URN as "urn", which the agenda list does not read.
        if (urn == null || urn.equals("")) {
            // This runs only when the parent left urn empty; a missing or empty "urn" extra gives
            // the bare credit URN.
            String value = (extras != null) ? extras.getString("urn") : null;
            urn = (value != null && value.length() > 0) ? value : "urn:norbera:all:agenda:credit:";
            ResetDataBasedOnUrn();
        }
        // A non-empty title from the launcher wins; otherwise the caption define replaces the
        // title only when it is non-empty.
        if (extras == null || extras.getString("title") == null || extras.getString("title").equals("")) {
            String caption = ApplicationData.GetDefine(this, "EP_CREDIT_TRACKING_CAPTION");
            if (caption.length() > 0)
                title = caption;
        }
        return true;
    }
}

package com.jaltalin.linkus.business.login;

import android.view.View;

/**
 * Tap on the two-factor screen's resend countdown: asks the server to send the code again, for
 * the pending login of the activity, through the ports of its account.
 */
class ResendClickListener implements View.OnClickListener {
    final TwoAuthenticActivity activity;
    final int localPort;
    final int publicPort;

    ResendClickListener(TwoAuthenticActivity activity, int localPort, int publicPort) {
        this.activity = activity;
        this.localPort = localPort;
        this.publicPort = publicPort;
    }

    @Override
    public void onClick(View view) {
        new ResendTask(this).execute();
    }
}

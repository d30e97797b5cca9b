package com.selbelix.engine.helpers;

import android.content.DialogInterface;

/*This class listens for the "Not now" option which is the negative button of the Update dialog*/
final class UpdateLaterListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The "not now" button records the same cancel time as a back press.
        AppDialogs.onUpdateCancelled(dialog);
    }
}

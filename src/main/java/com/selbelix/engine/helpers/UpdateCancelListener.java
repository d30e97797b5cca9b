package com.selbelix.engine.helpers;

import android.content.DialogInterface;

/*This class listens for the cancelation of the "Update Version" dialog*/
final class UpdateCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or outside tap. Registered only on cancelable update dialogs.
        AppDialogs.onUpdateCancelled(dialog);
    }
}

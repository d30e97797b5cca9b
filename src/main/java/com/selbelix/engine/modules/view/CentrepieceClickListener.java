/*
 * Opens the module configured under the CentrepieceModule key when the attached view in the
 * blurred gallery is clicked.
 */
package com.selbelix.engine.modules.view;

import android.view.View;

import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;

class CentrepieceClickListener implements View.OnClickListener {
    final BlurImageGalleryView owner;

    CentrepieceClickListener(BlurImageGalleryView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        if (owner.getModuleData().data.containsKey("CentrepieceModule")) {
            // A missing or malformed value parses to -1, so nothing is opened in that case.
            int moduleId = ValueParser.parseIntOr(owner.getModuleData().data.get("CentrepieceModule").toString(), -1);
            if (moduleId != -1) {
                // The module is resolved relative to the gallery view, and a null result means
                // nothing is opened.
                Module module = ModuleManager.getInstance().resolveModule(moduleId, owner);
                if (module != null) {
                    ModuleManager.getInstance().openModule(module, owner, true, null);
                }
            }
        }
    }
}

/*
 * Plays a video when an "Action" message with value "Start" arrives, using the ContentUrl from
 * module data. MoviePlayerController repeats it when VideoLoop is true. Nothing plays when the URL
 * is missing or there is no current activity.
 */
package com.selbelix.engine.modules.action;

import android.app.Activity;

import com.selbelix.engine.controllers.MoviePlayerController;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.ActionModule;
import com.selbelix.engine.modules.Module;

public class ShowVideoAction extends ActionModule {

    @Override
    public void sendMessage(String msgId, Object value, Module sender) {
        if (msgId.equals("Action")) {
            String actionName = (String) value;
            if (actionName != null && actionName.equals("Start")) {
                String contentUrl = (String) getModuleData().data.get("ContentUrl");
                playVideo(contentUrl);
            }
        }
    }

    @Override
    public void setUp() {
        // nothing to do
    }

    /**
     * Show video stored in the given content URL.
     */
    void playVideo(String contentUrl) {
        if (contentUrl != null) {
            Activity activity = AppDelegate.getInstance().getCurrentActivity();
            if (activity != null) {
                // A missing or unparsable VideoLoop comes back null and is treated as false.
                Boolean repeat = ValueParser.toBoolean(getModuleData().data.get("VideoLoop"));
                MoviePlayerController.launch(contentUrl, (repeat != null && repeat), activity);
            }
        }
    }

}

/*
 * Passes configuration-update broadcasts to the search view, with one handler method for each of
 * four action strings; other actions are ignored.
 */
package com.selbelix.engine.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConfUpdateReceiver extends BroadcastReceiver {
  final MallSearchView searchView;

  ConfUpdateReceiver(MallSearchView searchView) {
    this.searchView = searchView;
  }

  @Override public void onReceive(Context context, Intent intent) {
    // The checks are separate ifs, but an action string can equal only one of the four constants,
    // so each broadcast reaches at most one handler.
    if (intent.getAction().equals("com.selbelix.confUpdateStart")) {
      searchView.onUpdateStart(intent);
    }
    if (intent.getAction().equals("com.selbelix.confUpdateComplete")) {
      searchView.onLaunchReady(intent);
    }
    if (intent.getAction().equals("com.selbelix.confUpdateProgress")) {
      searchView.onProgressUpdate(intent);
    }
    if (intent.getAction().equals("com.selbelix.confUpdateValidationFailed")) {
      searchView.onUpdateComplete(intent);
    }
  }
}

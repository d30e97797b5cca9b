/*
 * Handles a tap on an app row. Without a network connection it shows the connectivity error;
 * otherwise it asks the configuration manager to update that app's instance, shows loading under
 * the app's name and hides any error.
 */
package com.selbelix.engine.controllers;

import android.view.View;

import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.general.NetworkConnectionReceiver;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

class ConnectivityClickListener implements View.OnClickListener {

	final WixLoginController.AppListAdapter holder;
	final WixLoginController.AppDefinition item;

	ConnectivityClickListener(WixLoginController.AppListAdapter listAdapter, WixLoginController.AppDefinition def) {
		holder = listAdapter;
		item = def;
	}

	@Override
	public void onClick(View v) {
		// The adapter's controller serves as the Context for the network check and as the target
		// for every message.
		if (!NetworkConnectionReceiver.isNetworkConnected(holder.controller)) {
			holder.controller.showError(holder.controller.getString(R.string.network_connectivity_error));
		} else {
			ConfigurationManager.getInstance().requestUpdate(item.getInstanceId());
			holder.controller.showLoadingFor(item.getName());
			holder.controller.hideErrorMessage();
		}
	}
}

/*
 * Shows a titleless modal menu with refresh, clear cookies and sign out rows in an IconListAdapter
 * list, plus the engine version label. Each row carries a string tag, and onItemClick acts on that
 * tag through the singleton managers. Refresh re-requests configuration from the current base URL.
 * Clear cookies logs the cart out and empties cookies and cache. Sign out resets analytics and
 * configuration and notifies listeners.
 */
package com.selbelix.engine.controllers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.config.ApiVersions;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.config2.ListenerRegistry;
import com.selbelix.engine.connection.ConnectionManager;
import com.selbelix.engine.helpers.IconListAdapter;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;

public class VisualizerMenuDialog extends Dialog implements AdapterView.OnItemClickListener {
    private ArrayList<IconListAdapter.IconListItem> menuItems;

    public VisualizerMenuDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.appixiavisualizermenucontroller);
        this.getWindow().getAttributes().windowAnimations = R.style.ModalDialogAnimation;

        // Must run before the adapter below is built, because it creates menuItems; without it the
        // adapter would receive null.
        populateMenu();

        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new IconListAdapter(context, menuItems));
        listView.setOnItemClickListener(this);

        TextView versionLabel = findViewById(R.id.textviewVersion);
        versionLabel.setText(ApiVersions.getEngineVersion(ConfigurationManager.getInstance()));
    }

    void populateMenu() {
        menuItems = new ArrayList<>();
        IconListAdapter.IconListItem menuItem = new IconListAdapter.IconListItem();
        menuItem.label = getContext().getResources().getString(R.string.refresh);
        menuItem.tag = "refresh";
        menuItems.add(menuItem);
        menuItem = new IconListAdapter.IconListItem();
        menuItem.label = getContext().getResources().getString(R.string.clear_cookies);
        menuItem.tag = "clearcookies";
        menuItems.add(menuItem);
        menuItem = new IconListAdapter.IconListItem();
        menuItem.label = getContext().getResources().getString(R.string.sign_out);
        menuItem.tag = "signout";
        menuItems.add(menuItem);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Positions outside menuItems are ignored rather than indexing out of range.
        if(position >= 0 && position < menuItems.size()) {
            String tag = menuItems.get(position).tag.toString();
            // The three checks are separate ifs, but the tags are distinct, so a row triggers at
            // most one action.
            if(tag.equals("refresh")) {
                this.dismiss();
                ConfigurationManager.getInstance().requestUpdate(ConfigurationManager.getInstance().getBaseUrl());
            }
            if(tag.equals("clearcookies")) {
                // The cart logout comes before cookies and cache are cleared, and the dialog
                // closes only after all three.
                CartManager.getInstance().logout();
                ConnectionManager.getInstance().clearCookies();
                ConnectionManager.getInstance().clearCache();
                this.dismiss();
            }
            if(tag.equals("signout")) {
                this.dismiss();
                // The dialog is dismissed first, then the analytics session and configuration are
                // reset before listeners get onOnlineChanged(true).
                AnalyticsDispatcher.getInstance().resetSession();
                ConfigurationManager.getInstance().resetConfig(false, true);
                ListenerRegistry.getInstance().onOnlineChanged(true);
            }
        }
    }
}

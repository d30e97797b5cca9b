package com.selbelix.engine.modules.activity;

import android.util.Log;

import com.selbelix.engine.config.UrlRewriter;
import com.selbelix.engine.cart.model.OrderItems;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;

import java.util.HashMap;
import java.util.Locale;

/**
 * Forwards a content url to the other modules once checkout completes. The url is chosen by the
 * order's status.
 */
public class BasicAfterCheckoutActivity extends VerticalContainerActivity {

    // Status codes are mapped to urls; falls back to the order's content url field, then to the default url
    void loadContentUrl(OrderItems order) {
        String statusString = (String) order.values.get("Status");
        if (statusString != null) {
            //Mapping of status code to content url, used to redirect customer after checkout
            HashMap<String, Object> statusUrls = ValueParser.toMap(getModuleData().data.get("StatusContentUrls"));
            if (statusUrls != null) {
                // Only an exact match on the status string redirects. An unmapped status falls
                // through to the order's own content url.
                if (statusUrls.containsKey(statusString)) {
                    broadcastToModules("Url", (String) statusUrls.get(statusString));
                    return;
                }
            }
        }

        //Fallback to content URL in order value if present
        String contentUrlField = (String) getModuleData().data.get("ContentUrlField");
        if (contentUrlField != null) {
            String contentUrl = (String) order.values.get(contentUrlField);
            if (contentUrl != null) {
                broadcastToModules("Url", contentUrl);
                return;
            }
        }

        //Fallback to module param for default content url
        String defaultContentUrl = (String) getModuleData().data.get("DefaultContentUrl");
        // When none of the three sources gives a url, nothing is broadcast.
        if (defaultContentUrl != null) {
            //The default content URL is rewritten before use, the original is kept if it cannot be rewritten
            String contentUrl = UrlRewriter.rewriteTopologyUrl(defaultContentUrl);
            if (contentUrl == null) {
                contentUrl = defaultContentUrl;
            }
            broadcastToModules("Url", contentUrl);
        }
    }

    @Override
    public void sendMessage(String type, Object value, Module sender) {
        // The base class handles the message first. The checkout event is then handled here as
        // well.
        super.sendMessage(type, value, sender);

        if (type.equals("CheckoutCompleteEvent")) {
            OrderItems order = (OrderItems) value;
            // A null order is ignored, so no url is sent for it.
            if (order != null) {
                Log.v("storeapp", String.format(Locale.US, "BasicAfterCheckoutViewController received order: %s", order.values.toString()));
                loadContentUrl(order);
            }
        }
    }

}

/*
 * Keeps the cart's order in memory and applies to it item additions, updates and deletions sent by
 * other modules, and order updates that arrive from the "OrderUpdate" fetcher. Every change goes
 * through refreshCart, which stores the total quantity, broadcasts "Order", updates the cart badge
 * and, when asked, hands the order to the sync fetcher and restarts it. The order and cartSync
 * fields are created in setUp, so setUp has to run before any message or view callback that
 * touches the order.
 */
package com.selbelix.engine.modules.activity;

import android.os.Bundle;
import android.view.View;

import com.selbelix.engine.BaseRootActivity;
import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.CartFetcher;
import com.selbelix.engine.cart.CartFetcherListener;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.LineItem;
import com.selbelix.engine.cart.model.OrderItems;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.cart.model.Record;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.CollectionUtils;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.selbelix.engine.modules.root.TabBarController;
import com.wix.touch.standalone.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BasicCartActivity extends VerticalContainerActivity implements CartFetcherListener {
    protected OrderItems order;
    protected CartFetchCallbacks.GoodsUpdateCallback cartSync;

    /**
     * The badge depends on the root type: a side menu gets a text badge, for example 150 gives
     * "99+", 5 gives "5" and 0 gives null, which clears it; a tab bar gets a tint and a label
     * suffix instead; any other root is left alone.
     */
    void updateCartBadge(int totalQuantity) {
        String badge = null;
        BaseRootActivity root = AppDelegate.getInstance().getRootActivity();

        if (root != null) {

            if ((root instanceof SideMenuTabBarController)) {
                if (totalQuantity > 99) {
                    badge = "99+";
                } else if (totalQuantity > 0) {
                    badge = String.valueOf(totalQuantity);
                }

                ModuleManager.getInstance().notifyListeners("CartBadgeEvent", badge, (Module) root);
            } else if ((root instanceof TabBarController)) {
                TabBarController tabs = (TabBarController) root;
                boolean shouldHighlight;
                if (totalQuantity > 0) {
                    shouldHighlight = true;
                    tabs.applyTabTint(navigationController, shouldHighlight);
                    tabs.tabLabelSuffix(navigationController, String.valueOf(totalQuantity));
                } else {
                    shouldHighlight = false;
                    tabs.applyTabTint(navigationController, shouldHighlight);
                    tabs.tabLabelSuffix(navigationController, null);
                }
            }
        }
    }

    /**
     * Shows the current order and badge without starting a sync.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshCart(false);
    }

    /**
     * Messages are shown for every update type; only an "Update" with a map Value is merged into
     * the order. isBatchUpdate is false from the fetcher callback and true from the
     * "OrderUpdateNotify" message.
     */
    void applyOrderUpdateNotify(OrderUpdate item, boolean isBatchUpdate) {
        String type = (String) item.values.get("Type");
        HashMap<String, Object> order = ValueParser.toMap(item.values.get("Value"));
        ArrayList<Object> messages_ = CollectionUtils.getOrCreateList(item.values, "Message", false);
        // The list is read as strings, so it must hold only String values.
        ArrayList<String> messages = (ArrayList<String>) (ArrayList) messages_;

        if (messages != null) {
            for (String message : messages) {
                AppDialogs.showMessage(message, null);
            }
        }

        if ((type != null) && type.equals("Update")) {
            if (order != null) {
                Record.mergeMapInto(this.order.values, order, false, false);
                refreshCart(isBatchUpdate);
                broadcastToModules("OrderItemUpdated", this.order);
            }
        }
    }

    /**
     * refresh is false when the caller applies many updates and refreshes once at the end.
     * Analytics gets the new quantity for "Update" and "0" for "Delete".
     */
    void applyOrderItemUpdate(OrderUpdate item, boolean refresh, boolean showMessage) {
        String type = (String) item.values.get("Type");
        LineItem lineItem = new LineItem(ValueParser.toMap(item.values.get("Value")));

        if ((type != null) && type.equals("Update")) {
            if (lineItem != null) {
                order.mergeItem(lineItem, true, false);

                if (refresh) {
                    refreshCart(showMessage);
                }
                AnalyticsDispatcher.getInstance().trackEventWithDetail((String) lineItem.values.get("Id"), (String) lineItem.values.get("ItemId"), "", (String) lineItem.values.get("Quantity"));
            }
        }

        if ((type != null) && type.equals("Delete")) {
            if (lineItem != null) {
                order.removeItem(lineItem, true, false);
                if (refresh) {
                    refreshCart(showMessage);
                }
                AnalyticsDispatcher.getInstance().trackEventWithDetail((String) lineItem.values.get("Id"), (String) lineItem.values.get("ItemId"), "", "0");
            }
        }
    }

    @Override
    public void onError(CartFetcher loader, Throwable e) {
        handleError(e);
    }

    @Override
    public void onItemsLoaded(CartFetcher loader, ArrayList<?> items) {
        // Updates from the fetcher pass false so that applying them does not start another sync.
        if (items.size() != 0) {
            for (Iterator<?> iterator = items.iterator(); iterator.hasNext(); ) {
                OrderUpdate item = (OrderUpdate) iterator.next();
                applyOrderUpdateNotify(item, false);
            }
        }


    }

    @Override
    public void onLoadFinished(CartFetcher loader, boolean hasMoreItems) {

    }

    @Override
    public void sendMessage(String type, Object value, Module sender) {
        super.sendMessage(type, value, sender);

        // A new item is synced at once, and analytics records the path of the module that sent it.
        if (type.equals("OrderItem")) {
            LineItem lineItem = (LineItem) value;
            order.addItem(lineItem);
            refreshCart(true);
            AppDialogs.showToastFromResource(R.string.item_added_to_cart);
            AnalyticsDispatcher.getInstance().trackEventWithLabel((String) lineItem.values.get("Id"), (String) lineItem.values.get("ItemId"), ModuleManager.getInstance().getModulePath(sender));
        }

        if (type.equals("OrderItemUpdate")) {
            applyOrderItemUpdate((OrderUpdate) value, true, true);
        }

        // Applies every update without a refresh, then refreshes and syncs once for the whole
        // batch.
        if (type.equals("OrderItemUpdateArray")) {
            for (Iterator<?> iterator = ((ArrayList<?>) value).iterator(); iterator.hasNext(); ) {
                OrderUpdate item = (OrderUpdate) iterator.next();
                applyOrderItemUpdate(item, false, false);
            }
            refreshCart(true);
        }

        // After checkout, the order is replaced by an empty one, and nothing is synced.
        if (type.equals("CheckoutCompleteEvent")) {
            resetOrder();
            refreshCart(false);
        }

        if (type.equals("OrderUpdateNotify")) {
            applyOrderUpdateNotify((OrderUpdate) value, true);
        }
        if (type.equals("RequestCartBadgeUpdate")) {
            // Answers the badge request registered in setUp with the current quantity.
            updateCartBadge(order.totalQuantity());
        }
    }


    /**
     * Other modules get "OrderItemError" with a null value before the error dialog is shown.
     */
    void handleError(Throwable error) {
        broadcastToModules("OrderItemError", null);
        AppDialogs.showError(error, null);
    }

    /**
     * TotalQuantity is written as a string before the broadcast, so receivers of "Order" see the
     * current count.
     */
    void refreshCart(boolean shouldSendUpdate) {
        int totalQuantity = order.totalQuantity();

        order.values.put("TotalQuantity", String.valueOf(totalQuantity));
        broadcastToModules("Order", order);
        updateCartBadge(totalQuantity);

        // cartSync is null when no fetcher was created or it lacks GoodsUpdateCallback; changes
        // then stay local.
        if (shouldSendUpdate && (cartSync != null)) {
            // A pending sync is cancelled; if cancel returns false the fetcher is reset, and then
            // the current order is passed in before the restart.
            if (!cartSync.cancel()) {
                cartSync.reset();
            }
            cartSync.onGoodsUpdated(order);
            cartSync.start();
        }
    }

    @Override
    public void setUp() {
        super.setUp();

        // Each setUp starts a fresh order and a new "OrderUpdate" fetcher. The listener added
        // here is removed only in finalize.
        resetOrder();

        CartFetcher cartFetcher = CartManager.getInstance().createFetcher("OrderUpdate");

        if (cartFetcher != null) {
            cartFetcher.listener = this;
        }


        // instanceof is false for a null fetcher, so a cartSync from an earlier setUp stays in
        // place in that case.
        if ((cartFetcher instanceof CartFetchCallbacks.GoodsUpdateCallback)) {
            cartSync = (CartFetchCallbacks.GoodsUpdateCallback) cartFetcher;
        }

        ModuleManager.getInstance().addListener("RequestCartBadgeUpdate", this);
    }

    @Override
    public void logAppearance() {
        super.logAppearance();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        ModuleManager.getInstance().removeListener("RequestCartBadgeUpdate", this);
    }


    /**
     * The Status set here is the value that BasicAfterCheckoutActivity maps through
     * "StatusContentUrls" after checkout; it is left out when "OrderStatus" is not configured.
     */
    void resetOrder() {
        //Start a new empty order with the configured status
        order = new OrderItems();
        String status = (String) getModuleData().data.get("OrderStatus");
        if (status != null) {
            order.values.put("Status", status);
        }
        order.values.put("TotalPrice", "0");
    }


}

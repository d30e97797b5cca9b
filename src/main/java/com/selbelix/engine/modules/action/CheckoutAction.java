package com.selbelix.engine.modules.action;

import android.content.res.Resources;
import android.util.Log;

import com.selbelix.engine.cart.CartFetcher;
import com.selbelix.engine.cart.CartFetcherListener;
import com.selbelix.engine.cart.CartFetchCallbacks.GoodsUpdateCallback;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.OrderItems;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.cart.model.Record;
import com.selbelix.engine.config2.VacationModeManager;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.ActionModule;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.wix.touch.standalone.app.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Generic checkout action module.
 * It performs the following steps:
 * 1. receive the order
 * 2. when the order is updated, submit it using the OrderUpdate fetcher and wait for it to finish loading
 * 3. pass the order to the next step or finish checkout
 */
public class CheckoutAction extends ActionModule implements CartFetcherListener {

    protected Resources resources;

    // fetcher used to submit order updates
    protected GoodsUpdateCallback orderUpdater;

    // order currently being checked out
    protected OrderItems order;

    // flag that determines whether we are waiting for an order update to be received
    protected boolean awaitingUpdate;

    public CheckoutAction() {
        resources = AppDelegate.getInstance().getResources();
    }

    /**
     * Merges an update into the current order only when its "Type" is "Update"; other types are
     * ignored. The order must already be set by an "Order" message.
     */
    void applyUpdate(OrderUpdate update) {
        String type = ValueParser.toStr(update.values.get("Type"));
        OrderItems items = new OrderItems(ValueParser.toMap(update.values.get("Value")));
        if (type != null && type.equals("Update") && items != null) {
            Record.mergeRecordInto(order.values, items, false, false);
        }
    }

    @Override
    public void onError(CartFetcher fetcher, Throwable throwable) {
        showError(throwable);
    }

    @Override
    public void onItemsLoaded(CartFetcher fetcher, ArrayList<?> arrayList) {
        // Only results from this module's own order-update fetcher are applied. An empty result
        // list leaves the order unchanged.
        if (fetcher == orderUpdater && arrayList.size() != 0) {
            // apply update
            ArrayList<OrderUpdate> updates = (ArrayList<OrderUpdate>) arrayList;
            for(OrderUpdate update : updates) {
                applyUpdate(update);
            }
        }
    }

    @Override
    public void onLoadFinished(CartFetcher fetcher, boolean b) {
        // Advance only while a submission made by completeOrder is pending. A load that finishes
        // at any other time does not move checkout on.
        if (fetcher == orderUpdater && awaitingUpdate) {
            proceedToNextStep();
        }
    }

    /**
     * Notify listener
     */
    void notifyComplete(Module module, Object payload) {
        // notify the parent module, unless it is the module that sent the event
        if ((module == null || getModuleData().owner == null || module != getModuleData().owner.get()) && getModuleData().owner != null && getModuleData().owner.get() != null) {
            // The event carries the payload: a later step's order as it completed.
            ModuleManager.getInstance().notifyListener("CheckoutCompleteEvent", payload, this, getModuleData().owner.get());
        }
    }

    @Override
    public void sendMessage(String msgId, Object value, Module sender) {
        if (msgId.equals("CheckoutCompleteEvent")) {
            notifyComplete(sender, value);
        } else if (msgId.equals("Order")) {
            // handle new order
            OrderItems items = (OrderItems) value;
            Log.v("storeapp", String.format(Locale.US, "CheckoutAction received order: %s", items.values.toString()));
            order = new OrderItems(items.values, true);
            // A new order clears any pending wait, so a load finishing from an earlier submission
            // does not advance this one.
            awaitingUpdate = false;

            // check if we have an order status override
            String orderStatus = (String) getModuleData().data.get("OrderStatus");
            if (orderStatus != null) {
                // The "OrderStatus" param replaces the incoming status before any later step sees
                // the order.
                order.values.put("Status", orderStatus);
            }
            // check for vacation mode
            checkVacationMode();

        } else if (msgId.equals("FormUpdate")) {
            // handle updates
            OrderUpdate update = (OrderUpdate) value;
            // Form updates are accepted only from a direct child of this module, and only once an
            // order exists.
            if (sender != null && sender.getModuleData().owner != null && sender.getModuleData().owner.get() == CheckoutAction.this && order != null) {
                // update order
                order.applyUpdate(update, false);

                String eventCause =  ValueParser.toStr(update.values.get("Cause"));
                // A missing "Cause" counts as a submit. Any other cause updates the order without
                // sending it.
                if (eventCause == null || eventCause.equals("Submit")) {
                    completeOrder();
                }
            }
        } else if (msgId.equals("OrderUpdate") || msgId.equals("OrderUpdateNotify")) {
            // handle order updates
            OrderUpdate update = (OrderUpdate) value;
            applyUpdate(update);
            // Both message kinds are merged and then always resubmitted.
            completeOrder();
        }
    }

    /**
     * Show an error to the user
     */
    void showError(Throwable throwable) {
        AppDialogs.showError(throwable, null);
    }

    /**
     * Show a message to the user if we are in vacation mode, or else, proceed to the next checkout step.
     */
    void checkVacationMode() {
        // In vacation mode checkout stops at the message and never reaches the next step. Without
        // a configured message, the default text is shown.
        if (VacationModeManager.getInstance().isVacationMode()) {
            String message = VacationModeManager.getInstance().getMessage();
            AppDialogs.showMessage(message != null ? message : resources.getString(R.string.vacation_mode_default_text), resources.getString(R.string.vacation_mode_title));

        } else {
            // proceed to the next step
            proceedToNextStep();
        }
    }

    /**
     * Sets up the order-update fetcher. If the "OrderUpdate" fetcher is not a GoodsUpdateCallback,
     * orderUpdater stays null and submitOrder does nothing.
     */
    @Override
    public void setUp() {
        // initialize goods updater
        CartFetcher fetcher = CartManager.getInstance().createFetcher("OrderUpdate");
        if (fetcher != null) {
            fetcher.listener = this;
        }
        if (fetcher instanceof GoodsUpdateCallback) {
            orderUpdater = (GoodsUpdateCallback) fetcher;
        }
    }

    /**
     * Submit the order.
     */
    void submitOrder() {
        // transmit the order
        if (orderUpdater != null) {
            // When cancel() returns false the fetcher is reset instead, so the new submission
            // starts either way.
            if (!orderUpdater.cancel()) {
                orderUpdater.reset();
            }
            // The order is handed to the fetcher before start() runs.
            orderUpdater.onGoodsUpdated(order);
            orderUpdater.start();
        }
    }

    /**
     * Complete order by sending it to the server.
     */
    void completeOrder() {
        // Set before submitting, so that onLoadFinished moves to the next step when the submission
        // completes.
        awaitingUpdate = true;

        // check if we have an order status override on complete
        String orderStatus = (String) getModuleData().data.get("OrderStatusOnComplete");
        if (orderStatus != null) {
            order.values.put("Status", orderStatus);
        }

        // submit the order to the server
        submitOrder();
    }

    /**
     * Proceed to the next step in the checkout process.
     */
    void proceedToNextStep() {
        awaitingUpdate = false;
        // Without "NextStepCheckoutModule", this is the last step.
        Integer nextCheckoutModuleId = ValueParser.toInteger(getModuleData().data.get("NextStepCheckoutModule"));
        if (nextCheckoutModuleId != null) {
            Module nextStepModule = ModuleManager.getInstance().createModule(nextCheckoutModuleId, this, true);
            ModuleManager.getInstance().openModule(nextStepModule, this, true, null);
            // The next step receives the order only after it has been opened.
            ModuleManager.getInstance().notifyListener("Order", order, this, nextStepModule);
        } else {
            Log.v("storeapp", "final checkout step");

            // final checkout step, notify the checkout complete event
            notifyComplete(this, (Object) order);
        }
    }

}

/*
 * First checkout step: it rejects an order with no items through an error dialog, tracks a
 * non-empty order, then runs the base vacation-mode check. When checkout completes it also reports
 * the order to analytics and rebuilds navigation from the AfterCheckoutModule and ReturnToModule
 * ids in module data. It returns to the designated module or to the root page. It then optionally
 * opens a post-checkout module, which is handed the same CheckoutCompleteEvent payload.
 */
package com.selbelix.engine.modules.action;

import com.selbelix.engine.BaseRootActivity;
import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.cart.model.OrderItems;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.wix.touch.standalone.app.R;

/**
 * The first element in the checkout process.
 * This checkout action accepts the order and initializes the next checkout module.
 */
public class CheckoutStartAction extends CheckoutAction {

    @Override
    void notifyComplete(Module module, Object payload) {
        // The base call forwards the event to the owner first, unless the owner is the sender.
        super.notifyComplete(module, payload);
        OrderItems order = (OrderItems) payload;
        // TotalPrice is parsed from a string, e.g. "19.90" becomes 19.9f.
        AnalyticsDispatcher.getInstance().trackEventWithScore((String)order.values.get("Id"), (String)order.values.get("Status"), Float.parseFloat((String)order.values.get("TotalPrice")));

        // checkout is complete, reset navigation stack (or roll back to the designated module)
        Integer afterCheckout = ValueParser.toInteger(getModuleData().data.get("AfterCheckoutModule"));
        Integer returnToModule = ValueParser.toInteger(getModuleData().data.get("ReturnToModule"));
        // Neither id set: reset stack, not pop-only. Only ReturnToModule set: pop-only, no reset.
        // AfterCheckoutModule set, with or without ReturnToModule: neither flag.
        boolean resetStack = afterCheckout == null && returnToModule == null;
        boolean popOnly = returnToModule != null && afterCheckout == null;

        // Navigation work starts from the controller hosting the owner; with no live owner nothing
        // below runs.
        if (getModuleData().owner != null && getModuleData().owner.get() != null) {
            BaseViewController controller = ModuleManager.getInstance().findViewController(getModuleData().owner.get());

            if (controller != null && controller instanceof Module) {
                // return to a certain view controller
                if (returnToModule != null) {
                    // The id is resolved relative to the owner's controller, then opened with
                    // popOnly as its third argument.
                    Module resolve = ModuleManager.getInstance().resolveModule(returnToModule, (Module) controller);
                    ModuleManager.getInstance().openModule(resolve, (Module) controller, popOnly, null);

                    // return the navigation to the current controller
                    controller.navigationController.popTo(controller, resetStack);

                    // Later steps now work from the controller hosting the returned-to module; if
                    // there is none, the post-checkout module is not opened.
                    controller = ModuleManager.getInstance().findViewController(resolve);
                    if (controller == null || !(controller instanceof Module)) {
                        return;
                    }

                // return to root
                } else {
                    // With no return target, the root activity picks the page to return to. The
                    // current controller is kept when resolvePage returns null.
                    BaseRootActivity activity = (BaseRootActivity) ModuleManager.getInstance().getRootModule();
                    if (activity != null) {
                        BaseViewController returnController = activity.resolvePage(controller, resetStack);
                        controller = (returnController != null) ? returnController : controller;
                    } else {
                        controller.navigationController.popTo(controller, resetStack);
                    }
                }

                // launch the post-checkout module
                if (afterCheckout != null) {
                    // Opened on top of whichever controller the steps above settled on.
                    Module postCheckout = ModuleManager.getInstance().resolveModule(afterCheckout, (Module) controller);
                    if (postCheckout != null && postCheckout instanceof Module) {
                        ModuleManager.getInstance().openModule(postCheckout, (Module) controller, true, null);

                        // pass the notification to the post-checkout module
                        ModuleManager.getInstance().notifyListener("CheckoutCompleteEvent", payload, (Module) controller, postCheckout);
                    }
                }
            }
        }
    }

    @Override
    void checkVacationMode() {
        // Null or empty orders stop here: no tracking, no vacation check and no submission.
        if (order == null || order.countItems() == 0) {
            // make sure we have at least one product in the order
            AppDialogs.showErrorMessage(resources.getString(R.string.no_items_for_checkout), resources.getString(R.string.error));
        } else {
            // track analytics
            AnalyticsDispatcher.getInstance().trackEventWithCount((String)order.values.get("Id"), (String)order.values.get("Status"), (String)order.values.get("TotalPrice"), order.countItems());

            // continue!
            super.checkVacationMode();
        }
    }

}

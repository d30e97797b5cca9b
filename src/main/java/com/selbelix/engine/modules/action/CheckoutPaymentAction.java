/*
 * Checkout step that, when an order arrives, first tries to open a payment module chosen by the
 * order's PaymentMethod entry, and falls back to the base vacation-mode check and next-step flow
 * only when none can be opened. The method's "Module" alias is looked up in this module's
 * "Modules" map to get the id of the module to create. Order completion is submitted by the base
 * class and then reported to analytics.
 */
package com.selbelix.engine.modules.action;

import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;

import java.util.HashMap;

/**
 * Payment checkout action module.
 * This class launches the payment module.
 */
public class CheckoutPaymentAction extends CheckoutAction {

    /**
     * Called from the base "Order" handler after the order copy is made, so order is set here.
     * When a payment module opens, the base check and proceedToNextStep are skipped, and the flow
     * continues when that module sends messages back.
     */
    @Override
    void checkVacationMode() {
        // make sure payment module is opened, if not, continue with the regular vacation mode check
        if (!openPaymentModule()) {
            super.checkVacationMode();
        }
    }

    @Override
    void completeOrder() {
        super.completeOrder();
        // Runs after super.completeOrder(), so Status already carries any OrderStatusOnComplete
        // override.
        AnalyticsDispatcher.getInstance().trackPromotion((String)order.values.get("Id"), (String)order.values.get("Status"), (String)order.values.get("TotalPrice"));
    }

    /**
     * Open the payment module.
     */
    boolean openPaymentModule() {
        // Each missing piece returns false so the caller falls back to the base flow: no
        // PaymentMethod map, no Id, no Module alias, or an alias with no integer id.
        HashMap<String,Object> pMethod = ValueParser.toMap(order.values.get("PaymentMethod"));
        if (pMethod == null) {
            return false;
        }
        if ((String)pMethod.get("Id") == null) {
            return false;
        }

        String paymentModuleTitle = (String) pMethod.get("Title");
        String paymentModuleAlias = (String) pMethod.get("Module");
        if (paymentModuleAlias == null) {
            return false;
        }
        HashMap<String,Object> paymentModules = ValueParser.toMap(getModuleData().data.get("Modules"));
        if (paymentModules != null) {
            // Example: PaymentMethod {Id: "7", Module: "card", Title: "Card"} with Modules
            // {"card": 42} opens module 42 titled "Card" and sends it the order.
            Integer moduleId = ValueParser.toInteger(paymentModules.get(paymentModuleAlias));
            if (moduleId != null) {
                // initialize the payment module
                Module shippingModule = ModuleManager.getInstance().createModule(moduleId, this, true);
                ModuleManager.getInstance().openModule(shippingModule, this, true, paymentModuleTitle);

                // notify
                ModuleManager.getInstance().notifyListener("Order", order, this, shippingModule);
                // true tells checkVacationMode that the payment module now owns the next step.
                return true;
            }
        }
        return false;
    }
}

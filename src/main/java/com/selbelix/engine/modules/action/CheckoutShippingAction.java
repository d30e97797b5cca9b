package com.selbelix.engine.modules.action;

import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;

import java.util.HashMap;

/**
 * Shipping checkout action module.
 * This is where we launch shipping modules.
 */
public class CheckoutShippingAction extends CheckoutAction {

    @Override
    void checkVacationMode() {
        // make sure shipping module is opened, if not, continue with the regular vacation mode check
        if (!openShippingModule()) {
            super.checkVacationMode();
        }
    }

    /**
     * Open the shipping module.
     */
    boolean openShippingModule() {
        // get the shipping module to use for this order
        HashMap<String,Object> sMethod = ValueParser.toMap(order.values.get("ShippingMethod"));
        // The shipping module opens only when ShippingMethod has an "Id" and a "Module" alias, and
        // that alias maps to an id in the "Modules" param. Any missing piece returns false.
        if (sMethod == null) {
            return false;
        }
        if ((String)sMethod.get("Id") == null) {
            return false;
        }
        String shippingModuleAlias = (String) sMethod.get("Module");
        String shippingModuleTitle = (String) sMethod.get("Title");
        if (shippingModuleAlias == null) {
            return false;
        }
        HashMap<String,Object> shippingModules = ValueParser.toMap(getModuleData().data.get("Modules"));
        if (shippingModules != null) {
            Integer moduleId = ValueParser.toInteger(shippingModules.get(shippingModuleAlias));
            if (moduleId != null) {
                // initialize the shipping module
                Module shippingModule = ModuleManager.getInstance().createModule(moduleId, this, true);
                // The module is titled with the shipping method's "Title", which may be null.
                ModuleManager.getInstance().openModule(shippingModule, this, true, shippingModuleTitle);

                // notify
                ModuleManager.getInstance().notifyListener("Order", order, this, shippingModule);
                return true;
            }
        }
        return false;
    }
}

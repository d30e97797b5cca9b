/*
 * Title bar button module. setupMenu adds a menu item for the button's title that always shows in
 * the bar with its text. A click runs applyAction, which can open a connected module and send an
 * "Action" message, both configured in module data.
 */
package com.selbelix.engine.modules.view;

import android.view.Menu;
import android.view.MenuItem;

import com.selbelix.engine.controllers.NavigationController;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleData;
import com.selbelix.engine.modules.ModuleManager;

import java.util.HashMap;

public class BasicTitlebarButton extends NavigationController.NavigationItem implements MenuItem.OnMenuItemClickListener, Module {
    private ModuleData moduleData;
    public BasicTitlebarButton(String strTitle) {
        super(strTitle);
    }

    @Override
    public void sendMessage(String tag, final Object data, Module sender) {
        // ignore
    }

    @Override
    public boolean handleEvent(boolean bBubbleDown, String type, Module sender) {
        // Returns true for every event.
        return true;
    }

    @Override
    public void setUp() {
        // setUp() registers this button as a navigation listener.
        ModuleManager.getInstance().attachNavigationListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        applyAction();
        // Returning true marks the click as consumed.
        return true;
    }

    protected void applyAction() {
        // "Module" and "Action" are checked independently, so one click can both open a module and
        // send an action, with the open call first.
        Integer moduleId = ValueParser.toInteger(getModuleData().data.get("Module"));
        HashMap<String, Object> mAction = ValueParser.toMap(getModuleData().data.get("Action"));
        ModuleData moduleData = getModuleData();
        // The module data name is used as the title of the opened screen.
        String topBarTitle = moduleData.name;
        if (moduleId!=null) {
            ModuleManager.getInstance().openConnectedActivity(moduleId, this, true, topBarTitle);
        }
        if (mAction!=null) {
            String type = (String)mAction.get("Type");
            Integer targetModuleId = ValueParser.toInteger(mAction.get("Module"));
            if(type!=null) {
                // The target is resolved from the action's Module id if present. Otherwise it
                // comes from the module data's owner reference, and with neither it stays null.
                Module targetModule = null;
                if(targetModuleId!=null)
                    targetModule = ModuleManager.getInstance().resolveModule(targetModuleId, this);
                else if(getModuleData().owner != null)
                    targetModule = getModuleData().owner.get();
                // The action type string is sent as the message data. An action without a Type
                // sends nothing.
                ModuleManager.getInstance().notifyListener("Action", type, this, targetModule);
            }
        }
    }

    @Override
    public void setupMenu(Menu menu) {
        String title = getTitle();
        // A null title adds no menu item, so the button cannot be clicked.
        if (title!=null) {
            MenuItem menuItem = menu.add(title);
            // ALWAYS keeps the item in the bar rather than the overflow menu, and WITH_TEXT shows
            // its title.
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menuItem.setOnMenuItemClickListener(this);
        }
    }

    @Override
    public ModuleData getModuleData() {
        return moduleData;
    }

    @Override
    public void setModuleData(ModuleData moduleData) {
        this.moduleData = moduleData;
    }
}

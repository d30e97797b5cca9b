/*
 * Titlebar button whose title reflects the login state and whose tap either logs out or opens the
 * configured login module. setUp() sets the title from CartManager's current state and registers
 * for LoginEvent and LogoutEvent, which later retitle the button through updateTitle(). finalize()
 * removes both registrations.
 */
package com.selbelix.engine.modules.view;

import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;

/*******************************************************************************************************************
 * Displays a menu item which when pressed initiates login or logout, depending on current login status.
 */
public class BasicTitlebarLoginButton extends BasicTitlebarButton
{
    public BasicTitlebarLoginButton(String id) {
        super(id);
    }

    @Override
    public void sendMessage(String evt, Object payload, Module sender)
    {
        if (evt.equals("LoginEvent")) {
            updateTitle(true);
        } else if (evt.equals("LogoutEvent")) {
            updateTitle(false);
        }
    }

    /**
     * When logged in, the title is the LogoutTitle value from module data; when logged out, it is
     * the module's own name.
     */
    void updateTitle(boolean isLoggedIn) {
        if (isLoggedIn) {
            setTitle(ValueParser.toStr(getModuleData().data.get("LogoutTitle")));
        } else {
            setTitle(getModuleData().name);
        }
    }

    @Override
    public void setUp()
    {
        super.setUp();
        updateTitle(CartManager.getInstance().isLoggedIn());
        ModuleManager.getInstance().addListener("LoginEvent", this);
        ModuleManager.getInstance().addListener("LogoutEvent", this);
    }

    @Override
    protected void applyAction()
    {
        // Logged in: the tap logs out, and the resulting LogoutEvent retitles the button if
        // CartManager sends it. Logged out: the LoginModule is opened with this button as its
        // parent. A null module id makes the tap do nothing.
        if (CartManager.getInstance().isLoggedIn()) {
            CartManager.getInstance().logout();
        } else {
            Integer moduleID = ValueParser.toInteger(getModuleData().data.get("LoginModule"));

            if (moduleID != null)
            {
                Module module = ModuleManager.getInstance().resolveModule(moduleID, this);
                ModuleManager.getInstance().openModule(module, this, true, null);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        ModuleManager.getInstance().removeListener("LoginEvent", this);
        ModuleManager.getInstance().removeListener("LogoutEvent", this);
        super.finalize();
    }
}

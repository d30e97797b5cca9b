/*
 * Titlebar button that logs the user out when tapped, and is attached to ModuleManager as a
 * navigation listener while a user is logged in. setUp() attaches or detaches it according to
 * CartManager's state and registers for LoginEvent and LogoutEvent, which repeat that attach or
 * detach. finalize() drops the event registrations.
 */
package com.selbelix.engine.modules.view;

import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;

/*******************************************************************************************************************
 * Displays a menu item which when pressed logs out the current user
 */
public class BasicTitlebarLogoutButton extends BasicTitlebarButton
{
    public BasicTitlebarLogoutButton(String id) {
        super(id);
    }

    @Override
    public void sendMessage(String evt, Object payload, Module sender)
    {
        if (evt.equals("LoginEvent")) {
            updateNavigationListener(true);
        } else if (evt.equals("LogoutEvent")) {
            updateNavigationListener(false);
        }
    }

    /**
     * Called once from setUp() and again on every login or logout event, so the same attach or
     * detach can be requested more than once.
     */
    void updateNavigationListener(boolean isLoggedIn) {
        if (isLoggedIn) {
            ModuleManager.getInstance().attachNavigationListener(this);
        } else {
            ModuleManager.getInstance().detachNavigationListener(this);
        }
    }

    @Override
    public void setUp()
    {
        super.setUp();
        updateNavigationListener(CartManager.getInstance().isLoggedIn());
        ModuleManager.getInstance().addListener("LoginEvent", this);
        ModuleManager.getInstance().addListener("LogoutEvent", this);
    }

    @Override
    protected void applyAction()
    {
        // A tap while nobody is logged in does nothing.
        if (CartManager.getInstance().isLoggedIn()) {
            CartManager.getInstance().logout();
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

/*
 * Gives the module manager a model with one module, set as root module 0, and reads back the
 * intent it creates for the root. A matching type and guid yield an intent for the side-menu root
 * activity that carries the module id. A guid for a class of another kind, or the right guid under
 * the wrong type, yields no intent.
 */
package com.selbelix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class ModuleManagerTest extends AppTest {

	// Guids in the app model's own format
	static final String SIDE_MENU_ROOT = "qFTrcrB7exW9xuDLBXuLjjru";
	static final String SIDE_MENU_RECEIVER = "qFTrcrB76rIrFgru";

	private static Intent rootIntentFor(String type, String guid) {
		ArrayList<Object> modules = new ArrayList<Object>();
		modules.add(ValueParser.mapOf("Guid", guid, "Type", type, "Singleton", true));
		// root-module-id indexes the modules list, so 0 is the single module added just above.
		ModuleManager.getInstance().onParamsChanged(ValueParser.mapOf("modules", modules, "root-module-id", 0));
		return ModuleManager.getInstance().createIntent(RuntimeEnvironment.getApplication());
	}

	@Test
	public void rootModuleClassComesFromTypeAndGuid() {
		Intent intent = rootIntentFor("Root", SIDE_MENU_ROOT);
		assertEquals(SideMenuTabBarController.class.getName(), intent.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the check.
		assertEquals(0, intent.getIntExtra("com.selbelix.engine.module.RootModule.moduleId", -1));
	}

	@Test
	public void classesThatAreNoModuleOrOfAnotherTypeAreRefused() {
		assertNull(rootIntentFor("Root", SIDE_MENU_RECEIVER));
		assertNull(rootIntentFor("View", SIDE_MENU_ROOT));
	}
}

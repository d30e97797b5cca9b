/*
 * ModuleManager is a process-wide singleton that turns module descriptions from a list supplied
 * through onParamsChanged into live Module instances, finding each class by reflection from the
 * description's Type and decoded Guid. Creation runs loadModuleData, then resolveModuleClass, then
 * instantiation, initModuleData, registerSingleton and finally setUp, and the getOrCreate and
 * resolve methods check the singletons map by module id first. It also keeps a tag-keyed registry
 * of weakly held listener modules for broadcasts, and hands activity modules to the root activity
 * as pages. onParamsChanged must run before any creation, because loadModuleData returns null
 * while the module list is null.
 */
package com.selbelix.engine.modules;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.selbelix.engine.BaseDialog;
import com.selbelix.engine.BaseRootActivity;
import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.callbacks.EventBroadcaster;
import com.selbelix.engine.config2.ConnectionListener;
import com.selbelix.engine.controllers.NavigationController;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.general.NetworkConnectionReceiver;
import com.selbelix.engine.helpers.CharTableEncoder;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.theme.TintedColorDrawable;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ModuleManager implements EventBroadcaster, ConnectionListener {
	/**
	 * Application context taken once in the constructor and used here only to read resource
	 * strings for error dialogs; createView takes its own Context parameter, which hides this
	 * field.
	 */
	private Context context;
	/**
	 * Keyed by module id; written only by registerSingleton and read by getOrCreateAction,
	 * getOrCreateActivity and getRootModule, so a module that registerSingleton skipped is never
	 * reused.
	 */
	private HashMap<Integer, Module> singletons;
	/**
	 * Tag to set of weak references, so registering a listener does not keep a module alive;
	 * cleared references are skipped on notify and pruned by removeListener.
	 */
	private HashMap<String, HashSet<WeakReference<Module>>> listeners;
	// API
	private ArrayList<Module> modules;
	/**
	 * Index of the root description in modules, set by onParamsChanged; getRootModule looks it up
	 * in singletons, so it only finds something once the root module has been registered.
	 */
	private Integer rootModuleId;

	private static ModuleManager instance = null;

	/**
	 * Lazily created under the class lock; the constructor reads the application context from
	 * AppDelegate, so AppDelegate must be ready before the first call.
	 */
	public static synchronized ModuleManager getInstance() {
		if (instance == null) {
			instance = new ModuleManager();
		}

		return instance;
	}

	@SuppressLint("UseSparseArrays")
	private ModuleManager() {
		context = AppDelegate.getInstance().getApplicationContext();
		this.singletons = new HashMap<Integer, Module>();
		this.listeners = new HashMap<String, HashSet<WeakReference<Module>>>();
	}

	/**
	 * Builds the class name from this class's package, the lowercased "Type" and "DecodedGuid".
	 * For example, Type "View" gives "com.selbelix.engine.modules.view." plus that name. It returns
	 * null if either key is missing, the class is absent, or the class is not a Module.
	 */
	private Class<Module> resolveModuleClass(
			HashMap<String, Object> moduleData) {
		// Resolve Class
		String moduleClassName = (String) moduleData.get("DecodedGuid");
		// Both keys are needed to build the class name, so a missing one ends resolution before
		// any reflection.
		if (moduleClassName == null) {
			return null;
		}
		String moduleType = (String) moduleData.get("Type");
		if (moduleType == null) {
			return null;
		}

		Class<Module> result = null;

		Class<Module> parentClass = Module.class;
		// Lowercasing with Locale.US keeps the package segment the same on every device locale,
		// since some locales map letters like 'I' differently.
		String moduleFullName = getClass().getPackage().getName() + "."
				+ moduleType.toLowerCase(Locale.US) + "." + moduleClassName;

		Class<?> moduleClass;

		try {
			moduleClass = (Class<?>) Class.forName(moduleFullName);

			// Class must be subclass of Module
			if (parentClass.isAssignableFrom(moduleClass)) {
				result = (Class<Module>) moduleClass;
			}

		} catch (ClassNotFoundException e) {

			Log.e("selbelix",
					String.format("ClassNotFoundException looking for %s",
							moduleFullName));
		}

		return result;
	}

	/**
	 * moduleId is a position in the modules list, not a lookup key. A null or negative id, or no
	 * list yet, returns null silently; an id past the end shows the deleted-module dialog, so with
	 * 5 entries id 5 fails that way. It also adds DecodedGuid to the map it returns.
	 */
	private HashMap<String, Object> loadModuleData(Integer moduleId) {
		HashMap<String, Object> moduleData = null;
		int moduleIndex;
		if (moduleId == null || (moduleIndex = moduleId.intValue()) < 0
				|| this.modules == null) {
			return null;
		} else if (this.modules.size() <= moduleIndex) {
			AppDialogs
					.showErrorMessage(context
							.getResources()
							.getString(R.string.found_a_connection_to_a_deleted_module_x)
							.replace("%@", moduleId.toString()), context
							.getResources().getString(R.string.error));
			return null;
		} else {
			try {
				moduleData = ValueParser
						.toMap(this.modules.get(moduleId.intValue()));

				// A null conversion is routed into the same handler as a failed cast, so both show
				// one dialog and return null.
				if (moduleData == null)
					throw new ClassCastException();
			} catch (ClassCastException e) {
				AppDialogs
						.showErrorMessage(context
								.getResources()
								.getString(R.string.found_a_connection_to_a_deleted_module_x)
								.replace("%@", moduleId.toString()), context
								.getResources().getString(R.string.error));
				return null;
			}
		}

		String guid = (String) moduleData.get("Guid");

		if (guid != null) {
			// The Guid passes through CharTableEncoder and the result is stored as DecodedGuid,
			// the simple class name resolveModuleClass reads; a missing Guid or a null result
			// leaves that key absent, so class resolution then fails.
			String decodedGuid = CharTableEncoder.encode(guid);

			if (decodedGuid != null) {
				moduleData.put("DecodedGuid", decodedGuid);
			}
		}

		return moduleData;
	}

	private void registerSingleton(Module module, Integer moduleId) {
		
		// Only modules whose data has visible set are cached; initModuleData sets it when the
		// description's Singleton flag is true.
		if (!module.getModuleData().visible)
			return;
		
		Module existingModule = singletons.get(moduleId);

		// A second module for the same id shows an error but execution continues, and the put
		// below replaces the earlier instance.
		if (existingModule != null) {
			AppDialogs
					.showErrorMessage(context
							.getResources()
							.getString(
									R.string.singleton_module_x_has_already_been_created)
							.replace("%@", moduleId.toString()), context
							.getResources().getString(R.string.error));
		}

		singletons.put(moduleId, module);
	}

	/**
	 * Builds the ModuleData from the raw description: Conf falls back to an empty map, drawables
	 * are parsed from the whole dictionary, and Fonts may stay null.
	 */
	private void initModuleData(Module module,
			HashMap<String, Object> moduleDictionary, Integer id,
			Module owner, boolean isInternal) {

		HashMap<String, Object> conf = ValueParser.toMap(moduleDictionary
				.get("Conf"));
		HashMap<String, Drawable> drawables = TintedColorDrawable
				.parseDrawableMap(moduleDictionary);
		HashMap<String, Object> fonts = ValueParser.toMap(moduleDictionary
				.get("Fonts"));

		if (conf == null) {
			conf = new HashMap<String, Object>();
		}
		ModuleData moduleData = new ModuleData(
				(String) moduleDictionary.get("Title"),
				(String) moduleDictionary.get("Type"), id, conf, drawables,
				fonts);

		// The owner is always wrapped, even when null, so modules set up here have a non-null
		// owner reference whose get may return null.
		moduleData.owner = new WeakReference<Module>(owner);
		// Internal modules also keep their owner as parent, a reference that is not weak.
		if (isInternal)
			moduleData.parent = owner;

		Boolean isSingleton = ValueParser.toBoolean(moduleDictionary
				.get("Singleton"));

		// Marking singletons visible here is what lets registerSingleton cache them, so this must
		// run before registration.
		if (isSingleton != null && isSingleton) {
			moduleData.visible = true;
		}

		module.setModuleData(moduleData);
	}

	// attach the first navigation item
	private void attachNavigationModules(ArrayList<Object> navModules,
			Module owner) {
		// Only activity modules that are view controllers get a navigation view, and only the
		// first listed id is used.
		if (navModules == null || navModules.size() == 0
				|| !(owner instanceof BaseViewController))
			return;

		Object item = navModules.get(0);
		Integer navModuleId = ValueParser.toInteger(item);

		// The new view gets the activity as owner, isLoaded false and a null context, which is
		// what a View subclass's Context constructor then receives; the returned module is not
		// kept here.
		createView(navModuleId, owner, false, (Context)null);

	}

	// ===== Module Getting =====

	private Module getOrCreateAction(Integer moduleId) {
		// A cache miss builds a new action with no owner; it is cached for later calls only if
		// registerSingleton accepts it.
		Module module = singletons.get(moduleId);
		if (module == null) {

			module = createAction(moduleId, null);

		}

		return module;
	}

	private Module getOrCreateActivity(Integer moduleId) {
		Module module = singletons.get(moduleId);
		if (module == null) {
			module = createActivity(moduleId, null);
		}

		return module;
	}

	// ====================

	private String getModuleType(Integer moduleId) {
		// Find Module Data
		HashMap<String, Object> moduleData = loadModuleData(moduleId);

		// Null means the description could not be loaded; callers treat that as a connection to a
		// deleted module.
		if (moduleData == null) {
			return null;
		}

		return (String) moduleData.get("Type");
	}
	

	// ====================
	
	
	public Intent createIntent (Context context) {
	
		// Find Module Data
		HashMap<String, Object> moduleData = loadModuleData(rootModuleId);
				
		// Builds an explicit Intent for the root module's class, which must be an Android
		// component for the Intent to start anything.
		if (moduleData == null) {
			return null;
		}
		
		Class<Module> moduleClass = resolveModuleClass(moduleData);
		
		if (moduleClass == null) {
			return null;
		}
		
		Intent intent = new Intent(context, moduleClass);
		// restoreModule and getModuleDataFor read this extra back with -1 as the default, so the
		// key must match in all three places.
		intent.putExtra("com.selbelix.engine.module.RootModule.moduleId", this.rootModuleId.intValue());
		
		return intent;
	}
	

	// ===== Module Reference =====

	public BaseViewController findViewController(Module module) {
		BaseViewController viewController = null;

		Module m = module;
		// Walks up the owner chain until it meets a BaseViewController, stopping with null when an
		// owner reference yields null.
		while (m != null) {
			if (m instanceof BaseViewController) {
				viewController = (BaseViewController) m;
				break;
			}

			m = m.getModuleData().owner.get();
		}

		return viewController;
	}

	// ===== Module Action =====

	/*
	 * Creation
	 */

	Module createAction(Integer moduleId, Module owner) {
		// Convenience overload; the module is not internal, so no parent is set.
		return createAction(moduleId, owner, false);
	}
	
	Module createAction(Integer moduleId, Module owner, boolean isInternal) {
		// Find Module Data
		HashMap<String, Object> moduleData = loadModuleData(moduleId);

		if (moduleData == null) {
			return null;
		}

		Class<Module> moduleClass = resolveModuleClass(moduleData);

		if (moduleClass == null) {
			return null;
		}
		// Create Instance
		Module module = null;
		try {
			// Needs an accessible no-argument constructor; any reflection failure is logged and
			// yields null.
			module = moduleClass.newInstance();
		} catch (Exception e) {
			Log.e("selbelix",
					String.format("Exception on createActionModuleInstance: %s",
							e.toString()));
			return null;
		}

		// Data must be set before registerSingleton reads its visible flag, and setUp runs last so
		// the module sees its finished data.
		initModuleData(module, moduleData, moduleId, owner, isInternal);
		registerSingleton(module, moduleId);

		module.setUp();
		
		return module;
	}

	// ===== Module View (Activity and Page) =====

	/*
	 * Creation
	 */
	public Module createView(Integer moduleId, Module owner, boolean isLoaded, Context context) {
		// Convenience overload with isInternal false.
		return createView(moduleId, owner, false, isLoaded, context);
	}
	
	public Module createView(Integer moduleId, Module owner, boolean isInternal, boolean isLoaded, Context context) {
		// Find Module Data
		HashMap<String, Object> moduleData = loadModuleData(moduleId);

		if (moduleData == null) {
			return null;
		}

		Class<Module> moduleClass = resolveModuleClass(moduleData);

		if (moduleClass == null) {
			return null;
		}

		String moduleType = (String) moduleData.get("Type");

		// Check if module type is view
		if (moduleType == null || !moduleType.equals("View")) {
			return null;
		}

		// Create Instance
		Module module = null;
		try {
			// Views are built with the given Context, navigation items with their title from the
			// description; any other class gives null.
			if (View.class.isAssignableFrom(moduleClass)) {
				Constructor<Module> cast = moduleClass
						.getDeclaredConstructor(Context.class);
				module = cast.newInstance(context);
			} else if (NavigationController.NavigationItem.class
					.isAssignableFrom(moduleClass)) {
				Constructor<Module> cast = moduleClass
						.getDeclaredConstructor(String.class);

				String title = ValueParser.toStr(moduleData
						.get("Title"));
				module = cast.newInstance(title);

			} else {
				return null;
			}

		} catch (Exception e) {
			Log.e("selbelix",
					String.format(
							"Exception on createViewModuleInstance: %s",
							e.toString()));
			return null;
		}

		initModuleData(module, moduleData, moduleId, owner, isInternal);
		// The loaded flag is applied after initModuleData, which builds a fresh ModuleData, and
		// before setUp can read it.
		module.getModuleData().loaded = isLoaded;
		registerSingleton(module, moduleId);
		module.setUp();
		
		return module;
	}

	// ===== Activity Module =====

	/*
	 * Opening
	 */

	public void openConnectedActivity(Integer moduleId, Module owner,
			boolean flag, String name) {
		// Find Module Data
		HashMap<String, Object> moduleData = loadModuleData(moduleId);

		if (moduleData == null) {
			return;
		}

		String moduleType = (String) moduleData.get("Type");

		// Check if module type is activity
		if (!moduleType.equals("Activity")) {
			AppDialogs
					.showErrorMessage(context
							.getResources()
							.getString(R.string.connected_module_must_be_an_activity)
							.replace(
									"%@",
									"ModuleID=" + moduleId.toString()
											+ ", Type=" + moduleType), context
							.getResources().getString(R.string.error));
			return;
		}

		// Reuses a cached instance for singleton descriptions, then opens it with the event hook
		// enabled.
		Module module = getOrCreateModule(moduleId, owner);
		openModule(module, owner, flag, name);
	}

	// ====================

	public void runCallback(BaseDialog dialogView, Module origin,
			boolean isSubmenu) {
		// Shows the dialog on whatever activity AppDelegate reports as current.
		if (dialogView != null) {
			dialogView.show(
					AppDelegate.getInstance().getCurrentActivity());
		}
	}

	@Override
	public void onConnectionChanged(NetworkConnectionReceiver.ConnectionType conn) {
		;
	}

	public void restoreModule(RootModule module) {

		// Reads the id that createIntent stored; -1 means the activity was not started through
		// such an intent.
		int moduleIdentifier = module.getIntent().getIntExtra(
				"com.selbelix.engine.module.RootModule.moduleId", -1);

		if (moduleIdentifier != -1) {

			Integer _id = moduleIdentifier;

			HashMap<String, Object> moduleData = loadModuleData(_id);

			if (moduleData != null) {
				// The root has no owner; after registration getRootModule can return it, for
				// example for root id 0 stored under key 0, provided its data is visible.
				this.initModuleData(module, moduleData, _id, null, false);
				this.registerSingleton(module, _id);
				module.setUp();
			}

		}
	}

	public void openModule(Module module, Module owner, boolean isSubmenu,
			String name) {
		// Convenience overload that lets the module veto the opening through handleEvent.
		openModule(module, owner, isSubmenu, name, true);
	}

	public void openModule(Module module, Module owner, boolean isSubmenu,
			String name, boolean callEvent) {

		// Verify root activity
		if (module == null
				|| !(getRootModule() instanceof BaseRootActivity)) {
			return;
		}

		// Only modules whose data tag is "Activity" are opened.
		if (!module.getModuleData().tag.equals("Activity")) {
			return;
		}

		// handleEvent returning false cancels the opening before any page is attached.
		if (callEvent && !module.handleEvent(isSubmenu, name, owner))
			return;

		if (!(module instanceof BaseViewController)) {
			AppDialogs
					.showErrorMessage(context
							.getResources()
							.getString(
									R.string.module_x_is_not_a_view_controller)
							.replace("%@",
									module.getModuleData().moduleId
											.toString()),
							context.getResources()
									.getString(R.string.error));
			return;
		}

		BaseViewController newPage = (BaseViewController) module;

		if (name != null) {
			newPage.setName(name);
		}

		NavigationController owningNavigationController = (NavigationController) null;

		// The new page joins the navigation controller of the owner's nearest view controller, or
		// null when there is none.
		BaseViewController ownerController = findViewController(owner);

		if (ownerController != null
				&& ownerController.navigationController != null) {
			owningNavigationController = ownerController.navigationController;
		}

		BaseRootActivity rootActivity = (BaseRootActivity) this
				.getRootModule();

		rootActivity.onPageAttached(newPage, owningNavigationController,
				isSubmenu);
	}

	// ===== Listeners =====
	public void addListener(String tag, Module module) {
		// The first listener for a tag creates its set; each call wraps the module in a new
		// WeakReference, which compares by identity, so adding the same module twice stores two
		// entries.
		HashSet<WeakReference<Module>> tempSet = this.listeners
				.get(tag);

		if (tempSet == null) {
			tempSet = new HashSet<WeakReference<Module>>();
			this.listeners.put(tag, tempSet);
		}
		WeakReference<Module> weakReference = new WeakReference<Module>(
				module);

		tempSet.add(weakReference);
	}

	@SuppressWarnings("unchecked")
	public void notifyListeners(String tag, Object value, Module origin) {
		HashSet<WeakReference<Module>> tempSet = this.listeners
				.get(tag);

		HashSet<WeakReference<Module>> clone;

		if (tempSet != null) {
			// Iterating a copy lets listeners add or remove registrations while being notified
			// without a ConcurrentModificationException.
			clone = (HashSet<WeakReference<Module>>) tempSet
					.clone();
		} else {
			return;
		}

		for (WeakReference<Module> aClone : clone) {
			Module parentModule = aClone.get();

			if (parentModule != null) {
				notifyListener(tag, value, origin, parentModule);
			}
		}
	}

	public void notifyListener(String tag, Object param, Module origin,
			Module listener) {
		if (listener != null) {

			// Views receiving a DisplayEvent are asked to re-lay out before the message is
			// delivered.
			if (tag != null && tag.equals("DisplayEvent")
					&& listener instanceof View) {

				View viewModule = (View) listener;
				viewModule.requestLayout();
			}

			listener.sendMessage(tag, param, origin);
		}
	}

	@Override
	public void broadcast(String tag, Object param, Object origin) {
		// Origins that are neither a Module nor null are dropped without notifying anyone.
		if (origin instanceof Module || origin == null) {
			notifyListeners(tag, param, (Module) origin);
		}
	}

	@Override
	public void onParamsChanged(Map<String, Object> params) {
		// Unchecked casts: params must hold the module list under "modules" and an Integer under
		// "root-module-id"; existing singletons and listeners are kept.
		this.modules = (ArrayList<Module>) params.get("modules");
		this.rootModuleId = (Integer) params.get("root-module-id");

	}

	@Override
	public void onOnlineChanged(boolean isOnline) {
		// Any change in online state drops every cached singleton and listener, so later lookups
		// build new instances.
		this.clear();
	}

	/*
	 * Creation
	 */

	Module createActivity(Integer moduleId, Module owner) {
		return createActivity(moduleId, owner, false);
	}
	
	/**
	 * Same steps as createAction, except the first navigation view is created after this module is
	 * registered and before its setUp.
	 */
	Module createActivity(Integer moduleId, Module owner, boolean isInternal) {
		// Find Module Data
		HashMap<String, Object> moduleData = loadModuleData(moduleId);

		if (moduleData == null) {
			return null;
		}

		Class<Module> moduleClass = resolveModuleClass(moduleData);

		if (moduleClass == null) {
			return null;
		}

		// Create Instance
		Module module = null;
		try {
			module = moduleClass.newInstance();
		} catch (Exception e) {
			Log.e("selbelix",
					String.format(
							"Exception on createActivityModuleInstance: %s",
							e.toString()));
			return null;
		}

		initModuleData(module, moduleData, moduleId, owner, isInternal);
		registerSingleton(module, moduleId);
		attachNavigationModules(
				ValueParser.toList(moduleData.get("NavigationModules")),
				module);
		
		module.setUp();
		
		return module;
	}

	// ===== Root Activity =====

	/*
	 * Creation
	 */

	public HashMap<String, Object> getModuleDataFor(
			RootModule moduleActivity) {
		if (moduleActivity == null)
			return null;
		
		// Same intent extra as restoreModule; this returns only the raw description, with no
		// instance or registration.
		int moduleIdentifier = moduleActivity.getIntent().getIntExtra(
				"com.selbelix.engine.module.RootModule.moduleId", -1);

		if (moduleIdentifier == -1) {
			return null;
		}
		Integer _id = moduleIdentifier;
		return this.loadModuleData(_id);
	}

	// ====================

	public void clear() {
		// The module list and root id are kept, so modules can be created again right away.
		this.listeners.clear();
		this.singletons.clear();
	}

	/*
	 * Navigation
	 */

	public void attachNavigationListener(Module module) {
		// Only a direct owner that is a view controller is linked, and only when the module is a
		// navigation item.
		if (module == null || module.getModuleData().owner == null)
			return;

		Module owner = module.getModuleData().owner.get();

		// We only handle direct listeners
		if (owner == null || !(owner  instanceof BaseViewController)) {
			return;
		}

		BaseViewController controller = (BaseViewController) owner;

		if (module instanceof NavigationController.NavigationItem) {
			controller.navigationCallback
					.setNavigationItem((NavigationController.NavigationItem) module);
		}
	}

	public void detachNavigationListener(Module module) {
		if (module == null || module.getModuleData().owner == null)
			return;

		Module owner = module.getModuleData().owner.get();

		// We only handle direct listeners
		if (owner == null || !(owner  instanceof BaseViewController)) {
			return;
		}

		BaseViewController controller = (BaseViewController) owner;

		if (module instanceof NavigationController.NavigationItem) {
			// Clears the owner's navigation item whatever item is set at the time.
			controller.navigationCallback
					.setNavigationItem((NavigationController.NavigationItem) null);
		}
	}

	public void removeListener(String tag, Module module) {
		HashSet<WeakReference<Module>> tempSet = this.listeners
				.get(tag);

		if (tempSet == null) {
			return;
		}

		Iterator<WeakReference<Module>> tempIter = tempSet
				.iterator();

		while (tempIter.hasNext()) {
			WeakReference<Module> temp = tempIter.next();

			// Besides the given module, references whose modules have been collected are removed
			// too.
			if (temp.get() == module || temp.get() == null) {
				tempIter.remove();
			}
		}

	}

	/**
	 * Returns the root module for the app, as registered among the singleton
	 * modules under the root module id.
	 * 
	 * @return The root module for the app.
	 */
	public Module getRootModule() {
		return singletons.get(this.rootModuleId);
	}

	// MARK: - Module Factory

	/**
	 * Creates an instance of the module indicated by moduleId. To assist module
	 * lifecycle, an "owner" object is recorded, but is not strongly referenced.
	 * The specific behavior differs by module type (which is determined by the
	 * moduleId parameter).
	 * 
	 * @param moduleId
	 *            Integer ID of the module to create
	 * @param origin
	 *            Module that publishes the request for a new Module instance
	 * @return An instantiated Module object, based on moduleId and origin
	 */
	public Module createModule(Integer moduleId, Module origin) {
		Module result = null;

		// Activities and actions are built fresh with origin as owner, bypassing the singleton
		// cache; other known types such as View return null with no dialog.
		String moduleType = getModuleType(moduleId);

		if (moduleType == null) {
			AppDialogs
					.showErrorMessage(context
							.getResources()
							.getString(R.string.found_a_connection_to_a_deleted_module_x)
							.replace("%@", moduleId.toString()), context
							.getResources().getString(R.string.error));

		} else if (moduleType.equals("Activity")) {
			result = createActivity(moduleId, origin);

		} else if (moduleType.equals("Action")) {
			result = createAction(moduleId, origin);
		}

		return result;
	}
	
	public Module createModule(Integer moduleId, Module origin, boolean isInternal) {
		Module result = null;

		// Same as the overload above but passes isInternal through, so the new module also keeps
		// origin as parent.
		String moduleType = getModuleType(moduleId);

		if (moduleType == null) {
			AppDialogs
					.showErrorMessage(context
							.getResources()
							.getString(R.string.found_a_connection_to_a_deleted_module_x)
							.replace("%@", moduleId.toString()), context
							.getResources().getString(R.string.error));

		} else if (moduleType.equals("Activity")) {
			result = createActivity(moduleId, origin, isInternal);

		} else if (moduleType.equals("Action")) {
			result = createAction(moduleId, origin, isInternal);
		}

		return result;
	}

	/**
	 * Returns the activity module indicated by moduleId. Singleton modules are
	 * reused if already created; otherwise a new instance is created, recording
	 * an "owner" object that is not strongly referenced.
	 * 
	 * @param moduleId
	 *            Integer ID of the module to create
	 * @param origin
	 *            Module that publishes the request for a new Module instance
	 * @return An instantiated Module object, based on moduleId and origin
	 */
	Module getOrCreateModule(Integer moduleId, Module origin) {
		// Find module data
		HashMap<String, Object> moduleData = loadModuleData(moduleId);

		if (moduleData == null) {
			return null;
		}

		// Singleton descriptions reuse the cached instance, which on first creation gets no owner,
		// so origin is ignored for them; other descriptions get a new instance owned by origin.
		Boolean singleton = ValueParser.toBoolean(
				moduleData.get("Singleton"));

		Module module;

		// Create module instance
		if (singleton != null && singleton) {
			module = this.getOrCreateActivity(moduleId);
		} else {
			module = this.createActivity(moduleId, origin);
		}

		return module;
	}

	/**
	 * Returns the module path for a given module. The path is formed from the
	 * name of the owner (or "Root" when there is no owner) and the name of the
	 * module, separated by " > ".
	 * 
	 * @param module
	 *            the destination module for which to assemble the path.
	 * @return The assembled module path (as a String).
	 */
	public String getModulePath(Module module) {
		// With an owner named "Home" and a module named "Gallery", the result is "Home > Gallery";
		// with no owner it is "Root > Gallery".
		String moduleOwnerName = "";
		if (module.getModuleData().owner != null
				&& module.getModuleData().owner.get() != null) {
			moduleOwnerName = module

			.getModuleData().owner.get().getModuleData().name;
		} else {
			moduleOwnerName = "Root";
		}

		return moduleOwnerName + " > " + module.getModuleData().name;
	}
	
	Module resolveAction(Integer moduleId, Module owner) {
		Module module =null;
		
		HashMap<String, Object> moduleData = loadModuleData(moduleId);	
		if (moduleData == null) {
			return null;
		}
		
		// Mirrors getOrCreateModule for actions: a cached singleton or a new action owned by
		// owner.
		Boolean isSingleton = ValueParser.toBoolean(moduleData.get("Singleton"));
		if (isSingleton != null && isSingleton) {
			module = this.getOrCreateAction(moduleId);
		} else {
			module = this.createAction(moduleId, owner);
		}

		return module;
	}

	public Module resolveModule(Integer moduleId, Module origin) {
		Module result = null;
		
		// The id -1 means the origin's owner, returned directly without loading any description.
		if (moduleId == -1)
		{
			if (origin != null && origin.getModuleData().owner != null) 
				return origin.getModuleData().owner.get();
			else
				return null;
		}
		
		// Unknown ids show the deleted-module dialog; types other than Activity and Action resolve
		// to null silently.
		String moduleType = getModuleType(moduleId);

		if (moduleType == null) {
			AppDialogs.showErrorMessage(context.getResources()
					.getString(R.string.found_a_connection_to_a_deleted_module_x)
					.replace("%@", moduleId.toString())
					, context.getResources().getString(R.string.error));

		} else if (moduleType.equals("Activity")) {
			result = this.getOrCreateModule(moduleId, origin);

		} else if (moduleType.equals("Action")) {
			result = this.resolveAction(moduleId, origin);
		}

		return result;
	}
}

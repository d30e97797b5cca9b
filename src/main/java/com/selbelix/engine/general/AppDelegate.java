/*
 * The Application wires the engine's singletons together when the process starts. onCreate
 * registers ConfigurationManager with ListenerRegistry and pushes params once. It then loads the
 * stored configuration and registers every other component with a ParamsSource. Those sources read
 * endpoints, the app instance id and the service type from that configuration, and a second push
 * delivers them. endpoint and getInstallationId are the shared lookups the sources use. configure,
 * setActive and applyConfiguration re-push params and call relaunchWithIntent, so listeners and
 * the root move to a newly applied configuration together.
 */
package com.selbelix.engine.general;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.selbelix.engine.AppMode;
import com.selbelix.engine.BaseApplication;
import com.selbelix.engine.BaseRootActivity;
import com.selbelix.engine.analytics.BaseAnalytics;
import com.selbelix.engine.analytics.SelbelixAnalytics;
import com.selbelix.engine.analytics.WixAnalytics;
import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.callbacks.ActivityHost;
import com.selbelix.engine.callbacks.StorageProvider.StorageScope;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.config.ApiVersions;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.config2.ConnectionListener;
import com.selbelix.engine.config2.FingerprintManager;
import com.selbelix.engine.config2.ListenerRegistry;
import com.selbelix.engine.config2.MallManager;
import com.selbelix.engine.config2.PreferencesStorage;
import com.selbelix.engine.config2.SupportEmailService;
import com.selbelix.engine.config2.TopologyManager;
import com.selbelix.engine.config2.VacationModeManager;
import com.selbelix.engine.helpers.FileUtils;
import com.selbelix.engine.helpers.PlistReader;
import com.selbelix.engine.helpers.PushRegistrationHelper;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.providers.ParamsSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The Application: builds the providers and hands each ConnectionListener its params, read from
 * the loaded configuration, through ListenerRegistry (ConfigurationManager first). It is also the
 * configuration manager's activity host: it relaunches the root when a new configuration applies.
 */
public class AppDelegate extends BaseApplication implements ActivityHost {

	/** Set once the mall menu has opened itself in this process. */
	public static boolean debugMode = false;

	/**
	 * Goes through the instance from getInstance and returns its getApplicationContext(), not the
	 * instance itself.
	 */
	public static Context getContext() {
		return getInstance().getApplicationContext();
	}

	/** The application as a Context. */
	public static Context a() {
		// Unlike getContext, hands back the instance from getInstance directly.
		return getInstance();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Captured by every anonymous ParamsSource below; the sources read it each time getParams
		// is called, not at registration, so a later push sees whatever configuration is loaded
		// then.
		final ConfigurationManager configuration = ConfigurationManager.getInstance();
		ListenerRegistry registry = ListenerRegistry.getInstance();

		// These params name only providers that exist without a configuration, so they can be
		// pushed before anything is loaded.
		registry.addListener(configuration, new ParamsSource() {
			@Override
			public Map<String, Object> getParams() {
				return ValueParser.mapOf(
						"analytics-provider", AnalyticsDispatcher.getInstance(),
						"configuration-loader-provider", AppDelegate.this,
						"request-queue-provider", AssetLoader.getInstance(),
						"persistent-storage-provider", PreferencesStorage.getInstance(),
						"mall-provider", MallManager.getInstance());
			}
		});
		// The configuration is loaded (on first start, from the bundle the app ships) before
		// the other listeners read their params from it.
		registry.onParamsChanged(null);
		// The result is not checked; the ModuleManager source below copes with a null app model by
		// returning an empty map.
		configuration.loadConfigFromDisk(false);

		// The migration key is passed explicitly with a null value rather than left out.
		registry.addListener(PreferencesStorage.getInstance(), new ParamsSource() {
			@Override
			public Map<String, Object> getParams() {
				return ValueParser.mapOf("persistency-app-instance-id", configuration.getAppInstanceId(),
						"persistency-tenant-ids-migration", null);
			}
		});
		// The configuration itself serves as the resource-file-path-provider, so asset paths
		// resolve against the loaded bundle.
		registry.addListener(AssetLoader.getInstance(), new ParamsSource() {
			@Override
			public Map<String, Object> getParams() {
				return ValueParser.mapOf("context", AppDelegate.this,
						"resource-file-path-provider", configuration,
						"asset-persistent-storage-provider", PreferencesStorage.getInstance());
			}
		});
		registry.addListener(ModuleManager.getInstance(), new ParamsSource() {
			@Override
			public Map<String, Object> getParams() {
				// With no app model, ModuleManager gets an empty map; otherwise it gets the
				// modules list and the rootModule entry converted to an Integer through
				// ValueParser.
				HashMap<String, Object> appModel = configuration.getAppModel();
				return appModel == null ? new HashMap<String, Object>() : ValueParser.mapOf(
						"modules", ValueParser.toList(appModel.get("modules")),
						"root-module-id", ValueParser.toInteger(appModel.get("rootModule")));
			}
		});
		registry.addListener(AnalyticsDispatcher.getInstance(), new ParamsSource() {
			@Override
			public Map<String, Object> getParams() {
				return ValueParser.mapOf("analytics-persistent-provider", PreferencesStorage.getInstance());
			}
		});
		// Both analytics implementations are added to AnalyticsDispatcher for events and
		// registered with the same kind of source, so each gets an identical params map.
		for (BaseAnalytics analytics : new BaseAnalytics[]{SelbelixAnalytics.getInstance(), WixAnalytics.getInstance()}) {
			AnalyticsDispatcher.getInstance().addListener(analytics);
			registry.addListener(analytics, new ParamsSource() {
				@Override
				public Map<String, Object> getParams() {
					// manifest-version comes from the version entry of getCurrencyMap and is null
					// when that map is null; app-mode-id carries the app instance id, the same
					// value as app-instance-id.
					HashMap<String, Object> manifest = configuration.getCurrencyMap();
					return ValueParser.mapOf("context", AppDelegate.this,
							"codebase-version", ApiVersions.getEngineVersion(configuration),
							"app-instance-id", configuration.getAppInstanceId(),
							"manifest-version", manifest == null ? null : ValueParser.toStr(manifest.get("version")),
							"volley-request-queue", AssetLoader.getInstance().getRequestQueue(),
							"app-mode", AppMode.label(),
							"app-mode-id", configuration.getAppInstanceId(),
							"selbelix-analytics-url", endpoint("selbelixAnalytics", "url"),
							"wix-analytics-url", endpoint("wixAnalytics", "url"),
							"analytics-installation-id", getInstallationId());
				}
			});
		}
		// Url, extra params and extra headers all come from the dynamicTopology endpoint resolved
		// by endpoint.
		registry.addListener(TopologyManager.getInstance(), new ParamsSource() {
			@Override
			public Map<String, Object> getParams() {
				return ValueParser.mapOf("url", endpoint("dynamicTopology", "url"),
						"extra-params", endpoint("dynamicTopology", "extraParams"),
						"extra-headers", endpoint("dynamicTopology", "extraHeaders"),
						"app-instance-id", configuration.getAppInstanceId(),
						"volley-request-queue", AssetLoader.getInstance().getRequestQueue());
			}
		});
		// Support email shares getInstallationId with analytics and the cart, so all three send
		// the same installation id.
		registry.addListener(SupportEmailService.getInstance(), new ParamsSource() {
			@Override
			public Map<String, Object> getParams() {
				return ValueParser.mapOf("root-url", endpoint("contact", "url"),
						"version", ApiVersions.getContactVersion(configuration),
						"app-installation-id", getInstallationId(),
						"app-instance-id", configuration.getAppInstanceId(),
						"app-service-type", configuration.getServiceType(),
						"extra-params", endpoint("contact", "extraParams"),
						"extra-headers", endpoint("contact", "extraHeaders"),
						"volley-request-queue", AssetLoader.getInstance().getRequestQueue());
			}
		});
		// Vacation mode reads the settings endpoint and gets AssetLoader as request-queue-provider
		// rather than a queue.
		registry.addListener(VacationModeManager.getInstance(), new ParamsSource() {
			@Override
			public Map<String, Object> getParams() {
				return ValueParser.mapOf("end-point-url", endpoint("settings", "url"),
						"end-point-extra-params", endpoint("settings", "extraParams"),
						"end-point-extra-headers", endpoint("settings", "extraHeaders"),
						"app-instance-id", configuration.getAppInstanceId(),
						"request-queue-provider", AssetLoader.getInstance(),
						"app-service-type", configuration.getServiceType());
			}
		});
		// Fingerprint params carry no app instance id and no extra headers, only url, extra params
		// and service type.
		registry.addListener(FingerprintManager.getInstance(), new ParamsSource() {
			@Override
			public Map<String, Object> getParams() {
				return ValueParser.mapOf("fingerprint-analytics-provider", AnalyticsDispatcher.getInstance(),
						"fingerprint-end-point-url", endpoint("fingerprint", "url"),
						"fingerprint-extra-params", endpoint("fingerprint", "extraParams"),
						"fingerprint-app-service-type", configuration.getServiceType());
			}
		});
		// The mall gets the configuration, analytics and push registration as providers, next to
		// its own mall endpoint.
		registry.addListener(MallManager.getInstance(), new ParamsSource() {
			@Override
			public Map<String, Object> getParams() {
				return ValueParser.mapOf("mall-endpoint", endpoint("mall", "url"),
						"mall-extra-params", endpoint("mall", "extraParams"),
						"mall-extra-headers", endpoint("mall", "extraHeaders"),
						"request-queue-provider", AssetLoader.getInstance(),
						"configuration-provider", configuration,
						"app-service-type", configuration.getServiceType(),
						"analytics-provider", AnalyticsDispatcher.getInstance(),
						"notifications-provider", PushRegistrationHelper.getInstance());
			}
		});
		// Push registration also gets this application as its context.
		registry.addListener(PushRegistrationHelper.getInstance(), new ParamsSource() {
			@Override
			public Map<String, Object> getParams() {
				return ValueParser.mapOf("endpoint-url", endpoint("notifications", "url"),
						"endpoint-extra-params", endpoint("notifications", "extraParams"),
						"endpoint-extra-headers", endpoint("notifications", "extraHeaders"),
						"app-id", configuration.getAppInstanceId(),
						"request-queue-provider", AssetLoader.getInstance(),
						"app-service-type", configuration.getServiceType(),
						"notifications-persistent-provider", PreferencesStorage.getInstance(),
						"context", AppDelegate.this);
			}
		});
		registry.addListener(CartManager.getInstance(), new ParamsSource() {
			@Override
			public Map<String, Object> getParams() {
				// The cart config path is resolved through the configuration; the plist is parsed
				// only when FileUtils finds that file, otherwise cart-conf is null.
				String cartConf = configuration.getPath("cart_conf.plist");
				return ValueParser.mapOf("cart-analytics-provider", AnalyticsDispatcher.getInstance(),
						"cart-event-broadcast-provider", ModuleManager.getInstance(),
						"cart-currency-formats", ValueParser.toMap(configuration.getSettingsMap().get("currencyFormats")),
						"cart-user-requested-currency", null,
						"cart-user-requested-language", null,
						"cart-conf", FileUtils.getFile(cartConf, AppDelegate.this).exists() ? PlistReader.loadPlistFile(cartConf, AppDelegate.this) : null,
						"appInstanceId", configuration.getAppInstanceId(),
						"endPointUrl", endpoint("ecommerce", "url"),
						"extra-params", endpoint("ecommerce", "extraParams"),
						"extra-headers", endpoint("ecommerce", "extraHeaders"),
						"cart-installation-id", getInstallationId());
			}
		});
		// Second push, now with every listener registered; each source reads the configuration
		// loaded above.
		registry.onParamsChanged(null);

		// Registered on the application, so connectivity changes reach the receiver for as long as
		// the process lives, whichever activity is showing.
		registerReceiver(new NetworkConnectionReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * The app counts as initialized (running) while it has a root: a push message that arrives
	 * before (the process started for it) is shown as a notification that opens the app.
	 */
	@Override
	public synchronized void setRootActivity(BaseRootActivity rootActivity) {
		// Passing null clears initialized again, so isReady turns false once the root is gone.
		super.setRootActivity(rootActivity);
		initialized = rootActivity != null;
	}

	/** A field of the service's endpoint in the configuration: topology.<service>.<version>.<field>. */
	static <T> T endpoint(String service, String field) {
		// For example, endpoint("contact", "url") with an API version v reads
		// settings.topology.contact.v.url; a missing level gives whatever getNested returns, and
		// the cast to T is unchecked.
		ConfigurationManager configuration = ConfigurationManager.getInstance();
		return (T) ValueParser.getNested(configuration.getSettingsMap(),
				"topology", service, ApiVersions.getApiVersion(configuration, service), field);
	}

	/** Made once per installation and kept in the shared preferences. */
	String getInstallationId() {
		// The first call stores a random UUID in shared scope; later calls find and return the
		// stored one.
		String id = (String) PreferencesStorage.getInstance().load("installationId", String.class, StorageScope.Shared);
		if (id == null) {
			id = UUID.randomUUID().toString();
			PreferencesStorage.getInstance().store(id, "installationId", String.class, StorageScope.Shared);
		}
		return id;
	}

	/**
	 * The push message the app is showing; null once the root has taken it over, which clears
	 * the app's notifications from the status bar.
	 */
	public void setPushNotification(String message, String appInstanceId) {
		// Only a null message has an effect; a non-null message and appInstanceId are ignored
		// here.
		if (message == null)
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	@Override
	public boolean isReady() {
		// Needs all three: the initialized flag, a root, and the root's own readiness.
		BaseRootActivity root = getRootActivity();
		return initialized && root != null && root.isReady();
	}

	/**
	 * Starts over from the build's launcher (the preview's login form, the mall's search), optionally dropping the downloaded configurations first.
	 */
	@Override
	public void configure(boolean restart, boolean deleteTempConfiguration, boolean reopenApp) {
		// conf_bundles holds the downloaded configurations; deleting it happens even when no
		// relaunch follows.
		if (deleteTempConfiguration)
			FileUtils.deleteRecursively(FileUtils.getFile("conf_bundles", this));
		// Relaunch only when an activity is showing; it uses the package's launcher intent, so the
		// app starts over from its entry screen.
		if ((restart || reopenApp) && getCurrentActivity() != null)
			relaunchWithIntent(getPackageManager().getLaunchIntentForPackage(getPackageName()));
	}

	/**
	 * Hands the loaded configuration to every listener, which drop what they built on the old one
	 * (module singletons, cached assets), as the visualizer's reloads do.
	 */
	public void applyConfiguration() {
		// Params are pushed before the online signal, so listeners already hold the new params
		// when told they are online.
		ListenerRegistry.getInstance().onParamsChanged(null);
		ListenerRegistry.getInstance().onOnlineChanged(true);
	}

	/**
	 * Active: applies the loaded configuration (applyConfiguration) and relaunches the root on it.
	 * Inactive: the new configuration waits for the next start.
	 */
	@Override
	public void setActive(boolean active) {
		// When inactive, nothing is applied now; the new configuration waits for the next start.
		if (!active)
			return;
		applyConfiguration();
		// createIntent can return null, which is checked; a relaunch also needs an activity on
		// screen.
		Intent intent = ModuleManager.getInstance().createIntent(this);
		if (intent != null && getCurrentActivity() != null)
			relaunchWithIntent(intent);
	}
}

package com.selbelix.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.selbelix.engine.asset.AssetLoader;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the tests that run the app under Robolectric, which keeps static fields from test to
 * test: the app's singletons are dropped after each test, so the next test's Application builds
 * them anew, as a fresh process would.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

	/**
	 * Robolectric's runner, with the stand-in server's classes kept out of its sandboxes, so that
	 * tests of any configuration share the one server running on the port.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("standin").build();
		}
	}

	private static final String[] SINGLETONS = {
			"modules.ModuleManager", "helpers.PushRegistrationHelper", "asset.AssetLoader",
			"config2.ConfigurationManager", "config2.VacationModeManager", "config2.ListenerRegistry",
			"config2.SupportEmailService", "config2.PreferencesStorage", "config2.MallManager",
			"config2.AnalyticsDispatcher", "config2.TopologyManager", "config2.FingerprintManager",
			"cart.CartManager", "connection.ConnectionManager", "analytics.SelbelixAnalytics",
			"analytics.WixAnalytics"};

	/**
	 * Runs the main looper, letting the network threads work in real time, until the condition
	 * holds (true) or 10 seconds pass (false).
	 */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			// the looper's clock moves on with real time, so delayed posts run too
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** The stand-in server on 127.0.0.1:8089, started if this JVM doesn't run it yet. */
	public static StandInServer server() throws IOException {
		return StandInServer.start(8089, new File("stubs/standin/data"), new File("src/main/assets/conf_bundles"));
	}

	/** The stand-in server runs before the app starts, as the app's servers would. */
	@BeforeClass
	public static void runServer() throws Exception {
		server();
	}

	@After
	public void dropSingletons() throws Exception {
		// answers still on their way would otherwise reach the next test's app
		Field queueField = AssetLoader.class.getDeclaredField("requestQueue");
		queueField.setAccessible(true);
		Field loaderField = AssetLoader.class.getDeclaredField("instance");
		loaderField.setAccessible(true);
		Object loader = loaderField.get(null);
		RequestQueue queue = loader == null ? null : (RequestQueue) queueField.get(loader);
		if (queue != null) {
			queue.cancelAll(request -> true);
			queue.stop();
		}
		// first: until the next test's Application exists, late work of this one can't build
		// singletons on this test's Application (and its files)
		Field application = BaseApplication.class.getDeclaredField("instance");
		application.setAccessible(true);
		application.set(null, null);
		for (String name : SINGLETONS) {
			Class<?> type = Class.forName("com.selbelix.engine." + name);
			for (Field field : type.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// the error throttle's memory of recent messages, which a fresh process starts without
		Field shown = Class.forName("com.selbelix.engine.helpers.AppDialogs").getDeclaredField("lastShownTimes");
		shown.setAccessible(true);
		((java.util.Map<?, ?>) shown.get(null)).clear();
	}
}

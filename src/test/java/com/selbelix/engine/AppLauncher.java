package com.selbelix.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.helpers.CharTableEncoder;
import com.selbelix.engine.helpers.ValueParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;


/**
 * The README's start command: starts the stand-in server, launches the app as Android does and
 * runs it until the first screen settles, then prints the screen's texts and saves its picture.
 * Run it by name only (mvn test -Dtest=AppLauncher); -Dlaunch.activity names another activity.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {

	@Test
	public void launch() throws Exception {
		server();
		// the build variant's launcher, as Android starts it
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = System.getProperty("launch.activity", launch.getComponent().getClassName());
		Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, System.getProperty("launch.activity") == null ? launch : rootIntent(type)).setup().get();
		activity = settle(activity);

		View window = activity.getWindow().getDecorView();
		System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
		for (String text : ScreenTexts.of(window))
			System.out.println("  " + text);

		Bitmap picture = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file);
	}

	/**
	 * A root activity started on its own (the tab-bar roots) needs the module id extra naming its Root
	 * module of the app model: the first Root module whose Guid stands for the activity's class (else null).
	 */
	public static Intent rootIntent(Class<? extends Activity> type) {
		ArrayList<Object> modules = ValueParser.toList(ConfigurationManager.getInstance().getAppModel().get("modules"));
		for (int id = 0; id < modules.size(); id++) {
			HashMap<String, Object> module = ValueParser.toMap(modules.get(id));
			if ("Root".equals(module.get("Type")) && type.getSimpleName().equals(CharTableEncoder.encode((String) module.get("Guid"))))
				return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("com.selbelix.engine.module.RootModule.moduleId", id);
		}
		return null;
	}

	/** Runs the main looper, with the network in real time, following each activity started. */
	static Activity settle(Activity activity) throws Exception {
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Activity started = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName(), true, activity.getClassLoader()).asSubclass(Activity.class), next)
						.setup().get();
				activity = started;
				round = 0;
			}
			Thread.sleep(100);
		}
		return activity;
	}
}

package com.selbelix.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.selbelix.engine.controllers.ModalDialogController;
import com.selbelix.engine.modules.root.SideMenuTabBarController;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * A copy of the app's bundled configuration that the stand-in server serves during a test; the
 * test changes it (header, files, update modes) to make an update happen. close() hands the
 * server back its shipped bundles.
 */
public final class ServedBundle implements AutoCloseable {

	static final File SHIPPED = new File("src/main/assets/conf_bundles");

	final File dir;
	final StandInServer server;
	private final File root;
	private final File before;
	private final int requestsBefore;

	public ServedBundle() throws IOException {
		File shipped = SHIPPED.listFiles(File::isDirectory)[0];
		root = Files.createTempDirectory("served").toFile();
		dir = new File(root, shipped.getName());
		dir.mkdirs();
		for (File f : shipped.listFiles())
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		server = AppTest.server();
		before = server.serveBundlesFrom(root);
		requestsBefore = server.requests().size();
	}

	/** Writes header.json as given. */
	public ServedBundle header(String json) throws IOException {
		return write("header.json", json);
	}

	/** Replaces text in one of the bundle's files. */
	public ServedBundle replace(String file, String text, String by) throws IOException {
		return write(file, read(file).replace(text, by));
	}

	public ServedBundle write(String file, String text) throws IOException {
		Files.write(new File(dir, file).toPath(), text.getBytes(StandardCharsets.UTF_8));
		return this;
	}

	String read(String file) throws IOException {
		return new String(Files.readAllBytes(new File(dir, file).toPath()), StandardCharsets.UTF_8);
	}

	/** The bundle files the app fetched from the server so far. */
	public List<String> fetched() {
		List<String> names = new ArrayList<String>();
		// the preview fetches them from the account's configuration service
		String file = "/file/" + dir.getName() + "/";
		List<String> requests = server.requests();
		for (String request : requests.subList(requestsBefore, requests.size()))
			if (request.startsWith("GET /configurations" + file) || request.startsWith("GET /account" + file))
				names.add(request.substring(request.indexOf(file) + file.length()));
		return names;
	}

	/** The "store design updated" dialog while it shows, else null. */
	public static Dialog designDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof ModalDialogController && dialog.isShowing()
				&& "GuiUpdate".equals(((ModalDialogController) dialog).type) ? dialog : null;
	}

	/**
	 * Lets the design dialog close itself (it stays a second), then builds the root that the
	 * app relaunched from the given activity, as Android would; null if none was started.
	 */
	public static SideMenuTabBarController relaunched(Activity from) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next;
		while ((next = shadowOf(from).getNextStartedActivity()) != null)
			if (next.hasExtra("com.selbelix.engine.module.RootModule.moduleId"))
				return Robolectric.buildActivity(SideMenuTabBarController.class, next).setup().get();
		return null;
	}

	@Override
	public void close() {
		server.serveBundlesFrom(before);
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
		root.delete();
	}
}

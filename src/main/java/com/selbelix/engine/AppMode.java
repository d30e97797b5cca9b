package com.selbelix.engine;

public enum AppMode {
	Standalone	(0, "standalone"),
	Visualizer	(1, "visualizer"),
	Mall		(2, "mall");

	/** Current app mode, chosen by the build's variant */
	private final static AppMode defaultMode = fromValue(BuildConfig.APP_MODE);

	/**
	 * Translate int to enum value.
	 * @param value
	 * @return
	 */
	private static AppMode fromValue(final int value) {
		for (final AppMode v : values()) {
			if (v.value == value) {
				return v;
			}
		}
		// Values with no matching constant give null.
		return null;
	}

	int value;
	String label;

	private AppMode(final int value, final String label) {
		this.value = value;
		this.label = label;
	}

	public static boolean isStandalone() {
		return defaultMode == Standalone;
	}

	public static boolean isVisualizer() {
		return defaultMode == Visualizer;
	}

	public static boolean isMall() {
		return defaultMode == Mall;
	}

	/** The current mode's name, as analytics report it. */
	public static String label() {
		return defaultMode.label;
	}
}

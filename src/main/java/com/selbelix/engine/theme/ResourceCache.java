package com.selbelix.engine.theme;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.selbelix.engine.general.AppDelegate;

import java.util.HashMap;

/**
 * Shared typefaces and theme drawables. The system font names of the configuration ("System",
 * "SystemLight", "SystemMedium", "SystemThin", "SystemBold") map to the platform's families; any
 * other name is a font file under assets/fonts/ (".ttf" or ".otf").
 */
public class ResourceCache {

    private static ResourceCache instance;

    private final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public static synchronized ResourceCache getInstance() {
        if (instance == null)
            instance = new ResourceCache();
        return instance;
    }

    private ResourceCache() {
        typefaces.put("System", Typeface.DEFAULT);
        typefaces.put("SystemBold", Typeface.DEFAULT_BOLD);
        typefaces.put("SystemLight", Typeface.create("sans-serif-light", Typeface.NORMAL));
        typefaces.put("SystemMedium", Typeface.create("sans-serif-medium", Typeface.NORMAL));
        typefaces.put("SystemThin", Typeface.create("sans-serif-thin", Typeface.NORMAL));
    }

    /** Null when the name is null or no such font ships with the app. */
    public synchronized Typeface getTypeface(String name) {
        if (name == null)
            return null;
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            for (String ext : new String[]{".ttf", ".otf"}) {
                try {
                    typeface = Typeface.createFromAsset(AppDelegate.getInstance().getAssets(), "fonts/" + name + ext);
                    break;
                } catch (RuntimeException e) {
                    // not shipped under this extension
                }
            }
            if (typeface != null)
                typefaces.put(name, typeface);
        }
        return typeface;
    }

    /**
     * Theme-wide drawables by key. The app ships none beside the modules' own "Colors", which
     * ModuleData looks up first, so the default is returned.
     */
    public Drawable getDrawable(String key, Drawable defaultDrawable) {
        return defaultDrawable;
    }
}

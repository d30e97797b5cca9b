/*
 * Lazily creates one RenderScript context from AppDelegate.a() and hands the same instance to
 * every caller, with all access guarded by the manager's lock. release destroys it and clears the
 * field, so the next getRenderScript call builds a fresh context.
 */
package com.selbelix.engine.general;

import android.renderscript.RenderScript;

/**
 * Render Script Singleton class, so that we won't create more than one context.
 */
public class RenderScriptManager {

    private static RenderScriptManager instance = null;

    private RenderScriptManager () {}

    /**
     * Synchronized so that concurrent first calls cannot create two managers.
     */
    public static synchronized RenderScriptManager getInstance() {
        if (instance == null) {
            instance = new RenderScriptManager();
        }
        return instance;
    }

    private RenderScript renderScript;

    public synchronized RenderScript getRenderScript() {

        if (renderScript == null) {
            renderScript = RenderScript.create(AppDelegate.a());
        }

        return renderScript;
    }

    public synchronized void release() {
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

}

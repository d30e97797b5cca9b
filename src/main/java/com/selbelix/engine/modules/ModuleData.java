package com.selbelix.engine.modules;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.theme.ResourceCache;
import com.selbelix.engine.theme.TintedColorDrawable;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Config and state for one module. The owner is held weakly so this data does not keep it alive;
 * the parent is held strongly.
 */
public class ModuleData
{
	public String name;
	public String tag;
	public Integer moduleId;
	public HashMap<String, Object> data;
	public HashMap<String, Drawable> drawables;
	public HashMap<String, Object> params;
	public boolean loaded;
	public boolean visible;
	public WeakReference<Module> owner;
	public Module parent;

	public ModuleData(String aName, 
					  String aTag, 
					  Integer aModuleId, 
					  HashMap<String, Object> aData,
					  HashMap<String, Drawable> aDrawables,
					  HashMap<String, Object> aParams)
	{
		name = aName;
		tag = aTag;
		moduleId = aModuleId;
		data = aData;
		drawables = aDrawables;
		params = aParams;

		// New data starts detached, hidden and not loaded.
		owner = null;
		parent = null;

		visible = false;
		loaded = false;
	}
	
	//
	// returns the Typeface named by this module's params under the given key,
	// and defaults to the provided font if none is set or it cannot be loaded
	//
	public Typeface getTypeface(String key, String assetFont)
	{
		Typeface result = null;

		if (key != null && this.params != null) {
			String uiJsonFont = ValueParser.toStr(this.params.get(key));
			if (uiJsonFont != null)
				result = ResourceCache.getInstance().getTypeface(uiJsonFont);
		}

		return result == null ? ResourceCache.getInstance().getTypeface(assetFont) : result;
	}

    /**
     * Looks in this module's drawables, then the shared cache, then falls back to a plain color
     * drawable. A fresh instance is always returned, so callers can change it without touching the
     * stored one.
     */
    public Drawable getDrawable(String key, int assetAndDefaultColor)
	{
		// search the drawables of this module for the drawable with this key
		
		Drawable d = null;
		
		if (key != null && this.drawables != null)
		{
			d = this.drawables.get(key);
			if (d != null)
			{
				// A TintedColorDrawable is rebuilt from its color; other drawables are copied
				// through their constant state.
				return d instanceof TintedColorDrawable ? 
						new TintedColorDrawable(((TintedColorDrawable)d).getColor()) :
						d.getConstantState().newDrawable().mutate();
			}
		}
		
		// if this does not yet exists, then search the cache for it
		
		if (key != null)
		{
			d = ResourceCache.getInstance().getDrawable(key, null);
			if (d != null)
			{
				return d instanceof TintedColorDrawable ? 
						new TintedColorDrawable(((TintedColorDrawable)d).getColor()) :
						d.getConstantState().newDrawable().mutate();
			}			
		}

		// we got here if all fails, or very early on if no key is passed.
		// return the default drawable.
		return new TintedColorDrawable(assetAndDefaultColor);
	}
	
	/**
	 * Resolves like getDrawable and reads its color, also passing the default to colorOf.
	 */
	public int getColor2(String key, int assetAndDefaultColor)
	{
		return TintedColorDrawable.colorOf(getDrawable(key, assetAndDefaultColor), assetAndDefaultColor);
	}
}

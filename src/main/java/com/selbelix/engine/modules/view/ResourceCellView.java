/*
 * Image view that also acts as a module and shows the thumbnail of a resource sent in a "Resource"
 * message. setUp() turns off the fade and keeps the old image while a new one loads. handleEvent
 * returns true for every event, and the module data is only stored and returned.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.util.AttributeSet;

import com.selbelix.engine.asset.AssetImageView;
import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.cart.model.ContentLookup;
import com.selbelix.engine.helpers.AnimationHelper;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleData;

public class ResourceCellView extends AssetImageView implements Module {

	public ResourceCellView(Context context) {
		super(context);
	}

	public ResourceCellView(Context context, AttributeSet set) {
		super(context, set);
	}

	public ResourceCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void sendMessage(String msg, Object data, Module origin) {
		if(msg.equals("Resource")) {
			ContentLookup item = (ContentLookup)data;
			String url = (String)item.values.get("ThumbnailUrl");

			// The thumbnail is always fetched with the no-cache policy.
			setImageFromUrl(url, AssetLoader.CachePolicy.NoCache);
		}
	}
	
	@Override
	public boolean handleEvent(boolean callerIsSender, String type, Module origin) {
		return true;
	}

	@Override
	public void setUp() {
		fadeStyle = AnimationHelper.AnimationType.None;
		// Keeps the previous image while the next one loads, without a fade in between.
		loadingStyle = AssetImageView.LoadingStyle.KeepOld;
	}

	private ModuleData moduleData;

	@Override
	public ModuleData getModuleData() {
		return moduleData;
	}
	
	@Override
	public void setModuleData(ModuleData data) {
		moduleData = data;
	}

}

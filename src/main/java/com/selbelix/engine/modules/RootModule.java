package com.selbelix.engine.modules;

import android.os.Bundle;

import com.selbelix.engine.BaseRootActivity;

/**
 * Root activity that is also a Module. Messages are ignored, every event returns true, setUp
 * tells the activity its module is loaded, and onCreate only defers to BaseRootActivity.
 */
public class RootModule extends BaseRootActivity implements Module
{
	private ModuleData moduleData;

	@Override
	public void sendMessage(String msg, Object arg, Module sender)
	{
	}

	@Override
	public boolean handleEvent(boolean fromParent, String msg, Module sender) 
	{
		return true;
	}

	@Override
	public void setUp() 
	{
		onModuleLoaded();
	}
	
	//
	//interface methods
	//
	@Override
	public ModuleData getModuleData() 
	{
		return moduleData;
	}
	
	@Override
	public void setModuleData(ModuleData data)
	{
		this.moduleData = data;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
}

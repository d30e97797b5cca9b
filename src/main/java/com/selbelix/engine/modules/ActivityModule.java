package com.selbelix.engine.modules;

import com.selbelix.engine.BaseViewController;

/**
 * Module built on BaseViewController. Messages are ignored, every event returns true, and setUp
 * does nothing; it only stores the ModuleData it is given.
 */
public class ActivityModule extends BaseViewController implements Module 
{
	private ModuleData moduleData;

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
	}
}

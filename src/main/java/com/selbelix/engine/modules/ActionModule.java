package com.selbelix.engine.modules;

/**
 * Module with no view. Messages are ignored, every event is reported handled (true), and setUp
 * does nothing.
 */
public class ActionModule implements Module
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
	}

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
}

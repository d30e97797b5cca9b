/*
 * Contract each module type implements: handle messages and events, run setUp, and hold its
 * ModuleData.
 */
package com.selbelix.engine.modules;

public interface Module
{
	void sendMessage(String msg, Object arg, Module sender);
	boolean handleEvent(boolean fromParent, String msg, Module sender);
	void setUp();
	
	ModuleData getModuleData();
	void setModuleData(ModuleData data);
}

/*
 * All three constructors call init after the FrameLayout setup, so subclasses get one hook for
 * building their content however the view is created. The ModuleData stays null until
 * setModuleData is called.
 */
package com.selbelix.engine.modules;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that is also a Module. By default it ignores messages, reports every event handled
 * and sets nothing up.
 */
public class FrameViewModule extends FrameLayout implements Module
{
	private ModuleData moduleData;    
	
	public FrameViewModule(Context context)
	{
	    super(context);
	    init(context);
	}

	public FrameViewModule(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
	    init(context);
	}

	public FrameViewModule(Context context, AttributeSet attrs, int defStyle)
	{
	    super(context, attrs, defStyle);
	    init(context);
	}
	
	/**
	 * init runs inside the constructor, so a subclass's own field initializers have not yet run
	 * when it executes.
	 */
	protected void init(Context context)
	{
		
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

package com.selbelix.engine.modules;

/**
 * Holds a key, a value and the module they belong to.
 */

public class ModuleEntry {

	public String key;
	public Object value;
	public Module module;

	public ModuleEntry(String key, Object value, Module module) {
		super();
		this.key = key;
		this.value = value;
		this.module = module;
	}

}

/*
 * Turns element starts and ends into nested maps. Leaf elements become text entries, elements with
 * children become child maps, and repeated keys are merged into an ArrayList. The root map stays
 * at the bottom of the stack.
 */
package com.selbelix.engine.cart.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class XmlResultBuilder
{
	protected LinkedList<HashMap<String, Object>> stack;
	protected String currentName;
	
	public XmlResultBuilder()
	{
		this.stack = new LinkedList<HashMap<String, Object>>();
		stack.add(new HashMap<String, Object>());
		currentName = null;
	}
	
	public HashMap<String, Object> currentRecord()
	{
		return stack.getLast();
	}
	
	/**
	 * Adding A=1 and then A=2 leaves A mapped to the list [1, 2].
	 */
	protected void addValue(Object value, String key)
	{
		HashMap<String, Object> dic = stack.getLast();
		Object prev = dic.get(key);
		if (prev == null)
		{
			dic.put(key, value);
		}
		else if (prev instanceof ArrayList)
		{
			@SuppressWarnings("unchecked")
			ArrayList<Object> arr = (ArrayList<Object>) prev;
			arr.add(value);
		}
		else
		{
			ArrayList<Object> lst = new ArrayList<Object>();
			lst.add(prev);
			lst.add(value);
			dic.put(key, lst);
		}
	}
	
	public void pushElement(String name)
	{
		if (currentName != null)
		{
			HashMap<String, Object> record = new HashMap<String, Object>();
			addValue(record, currentName);
			stack.add(record);
		}
		
		currentName = name;
	}
	
	/**
	 * For example, pushing B, then C, then finishing with 2, with nothing and with nothing gives
	 * {B={C=2}}. Only the third finish, with just the root left, returns true.
	 */
	public boolean finishElement(String text)
	{
		if (currentName != null)
		{
			addValue(text, currentName);
		}
		else
		{
			if (stack.size() == 1)
			{
				return true;
			}
			else
			{
				stack.removeLast();
			}
		}
		
		currentName = null;
		return false;
	}
}

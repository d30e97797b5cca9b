/*
 * Reference-counting contract: each retain is meant to be balanced by one release.
 */
package com.selbelix.engine.helpers;

public interface RefCounted 
{
	public void retain() ;
	public void release() ;
}

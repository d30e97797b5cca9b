/*
 * Contract for a slide-in panel: show, hide, close, reset and refresh it, and set its options
 * handler and content view.
 */
package com.selbelix.engine.helpers;

public interface SliderPanel {
	public void reset();
	
	public void setOptionsHandler(OptionsHandler handler);
	
	public void show();
	
	public void hide();

	public void close();
	
	public void update();
	
	public void setContent(TouchBlockingRelativeLayout fragmentContentView);
}

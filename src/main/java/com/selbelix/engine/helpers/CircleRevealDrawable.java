/*
 * Paints a white overlay that fades in and out and a circle growing from a settable centre, driven
 * entirely by the drawable's level from 0 to 10000. Every level change triggers a redraw because
 * onLevelChange reports a change each time.
 */
package com.selbelix.engine.helpers;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CircleRevealDrawable extends Drawable {

	private Paint paint;
	private Point center;
	
    public CircleRevealDrawable() {
		paint = new Paint();
		paint.setColor(0xffffffff);
		center = new Point();
    }

    public void setCenter(int x, int y)
    {
    	center.set(x, y);
    }
    
    @Override
    public void draw(Canvas canvas) {

    	// Nothing is drawn at either end of the level range, so the effect vanishes when an
    	// animation rests at its start or finish.
    	if (getLevel() == 0 || getLevel() == 10000)
    		return;
    	
    	float levelRatio = (float)getLevel() / 10000.0f;

    	// The sine rises from 0 to 1 at mid level and falls back to 0; at level 5000 the rectangle
    	// alpha is (int)(0.2*255) = 51 and the circle alpha 102.
    	float sin = (float) Math.sin(levelRatio * Math.PI);
    	
    	Rect bounds = getBounds();
    	
    	// The radius is the centre's horizontal distance from the bounds' centre plus half the
    	// width, with 25% extra. For example, width 400 and centre x 100 give (100+200)*1.25 = 375
    	// before scaling by the level ratio.
    	int xRadius = (int) ((Math.abs(center.x - bounds.centerX()) + bounds.centerX()) * 1.25f);
    	
    	paint.setAlpha((int) (0.2f * sin * 255));
    	
    	// Drawn from the canvas origin using only the bounds' size, not their left and top.
    	canvas.drawRect(0, 0, bounds.width(), bounds.height(), paint);
    	
    	paint.setAlpha((int) (0.4f * sin * 255));
    	
        canvas.drawCircle(center.x, center.y, xRadius * levelRatio, paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    	paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    protected boolean onLevelChange(int level) {
        return true; // always notify, to ensure the circle is drawn
    }
}

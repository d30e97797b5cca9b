/*
 * Draws a white stroked chevron whose middle point moves with the drawable's level. The two ends
 * sit at the left and right edges at mid height, and the tip rises as the level grows.
 */
package com.selbelix.engine.helpers;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class LevelIndicatorDrawable extends Drawable
{
    //region Fields
    private Paint paint;
    private Path path;
    //endregion

    //region Ctor
    public LevelIndicatorDrawable()
    {
        super();
        this.paint = new Paint();

        paint.setARGB(255, 255, 255, 255);
        paint.setStrokeWidth(5.0f);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        path = new Path();
    }
    //endregion

    //region Drawable Overrides
    @Override
    public void draw(Canvas canvas)
    {
        Rect bounds = getBounds();

        float factor = 1.0f;
        // The level runs from 0 to 10000, so factor falls from 1 to 0.
        factor -= (float)getLevel() / 10000.0f;

        float yMin = bounds.height() * 0.1f;
        float yMax = bounds.height() * 0.9f;
        // For example, with a height of 100, yMin is 10 and yMax is 90. Level 0 puts the tip at
        // 90, level 5000 puts it at 50 (a flat line), and level 10000 puts it at 10.
        float yVal = factor * (yMax - yMin) + yMin;

        path.reset();
        // Points are measured from 0 rather than from the bounds' left and top, so the shape lines
        // up only when the bounds start at the origin.
        path.moveTo(0, bounds.centerY());
        path.lineTo(bounds.centerX(), yVal);
        path.lineTo(bounds.width(), bounds.centerY());
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity()
    {
        return 0;
    }

    @Override
    protected boolean onLevelChange(int level)
    {
        // Returning true asks for a redraw on every level change, so draw picks up the new level.
        return true;
    }
    //endregion
}

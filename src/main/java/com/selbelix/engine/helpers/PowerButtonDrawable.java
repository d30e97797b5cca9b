/*
 * Stroked icon drawable whose shape morphs with its level: getLevel() 0–10000 is scaled to l in
 * 0..1, and four staged progress values derived from l drive the angle and lengths of three line
 * segments and a shrinking circle. All geometry is recomputed in draw from the current bounds. The
 * single paint set up in the constructor is used for every stroke and is what setColor, setAlpha
 * and setColorFilter change.
 */
package com.selbelix.engine.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class PowerButtonDrawable extends Drawable {
    private Paint paint;

    public PowerButtonDrawable(Context context) {
        paint = new Paint();
        paint.setARGB(255, 0, 0, 0);
        // Converts 2 dp to pixels for the display density, so the stroke looks equally thick
        // across screens.
        paint.setStrokeWidth(TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds;
        float l, t1, t2, t3, t4, w, h, cx, cy, angle, vx, vy, lx1, ly1, lx2, ly2, tx1, ty1, tx2, ty2, bx, by, rx, ry, rs;
        bounds = getBounds();
        l = (float)getLevel() / 10000;

        // Staging: t1 runs 0→1 over the first half of l and t2 over the first quarter. t3 rises
        // from l=0.25 to 0.5, and t4 from l=0.5 to 1. At level 5000 (l=0.5): t1=1, t2=1, t3=1,
        // t4=0.
        t1 = Math.min(l*2, 1);
        t2 = Math.min(l*4, 1);
        t3 = Math.min(Math.max((l - 0.25f)*4, 0), 1);
        t4 = Math.max((l - 0.5f)*2, 0);

        // Uses 90% of the bounds, leaving a margin around the figure.
        w = (float)bounds.width()*0.9f;
        h = (float)bounds.height()*0.9f;
        cx = (float)bounds.centerX();
        cy = (float)bounds.centerY();
        // The angle sweeps from π/4 (45°) at l=0 to π (180°) once t1 reaches 1.
        angle = (float)(Math.PI/4 + (Math.PI*3)/4*t1);

        // The (1 - t4) factor pulls the vertex toward the centre after l passes 0.5; at l=1 it
        // sits exactly at (cx, cy).
        vx = (float)(Math.cos(angle)*w/2.5)*(1 - t4) + cx;
        vy = (float)(Math.sin(angle)*h/2.5)*(1 - t4) + cy;

        lx1 = cx - (float)Math.cos(angle)*(w/2.5f)*t1*(1 - t4);
        ly1 = cy - (float)Math.sin(angle)*(h/2.5f)*t1*(1 - t4);

        // Draw circle on the side
        rs = (1 - t2)*w/4;
        // rs is w/4 at l=0 and reaches 0 at l=0.25 (t2=1), so the circle shrinks away early; its
        // centre is pushed outward along the angle by that radius.
        rx = cx - (float)Math.cos(angle)*((w/2)*t1 + rs);
        ry = cy - ((h/2)*t1 + rs)*(float)Math.sin(angle);

        // The two arms leave the vertex at ±135° from the angle and grow with t3. After l=0.5
        // their far ends (tx2, bx) extend the opposite way with t4.
        tx1 = vx + (float)Math.cos(angle + 3*Math.PI/4)*(w/2)*t3;
        ty1 = vy + (float)Math.sin(angle + 3*Math.PI/4)*(h/2)*t3;

        tx2 = vx - (float)Math.cos(angle + 3*Math.PI/4)*(w/2)*t4;
        ty2 = vy - (float)Math.sin(angle + 3*Math.PI/4)*(h/2)*t4;

        lx2 = vx + (float)Math.cos(angle - 3*Math.PI/4)*(w/2)*t3;
        ly2 = vy + (float)Math.sin(angle - 3*Math.PI/4)*(h/2)*t3;

        bx = vx - (float)Math.cos(angle - 3*Math.PI/4)*(w/2)*t4;
        by = vy - (float)Math.sin(angle - 3*Math.PI/4)*(h/2)*t4;

        canvas.drawLine(vx, vy, lx1, ly1, paint);
        canvas.drawCircle(rx, ry, rs, paint);

        canvas.drawLine(tx2, ty2, tx1, ty1, paint);
        canvas.drawLine(bx, by, lx2, ly2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    /**
     * Opacity is reported as unknown rather than derived from the paint's alpha.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Returning true tells the framework the drawable changed, so each level update causes a
     * redraw that rebuilds the figure in draw.
     */
    @Override
    protected boolean onLevelChange(int level) {
        return true;
    }
}

/*
 * Draws a round info badge: a filled circle with the primary colour or white, and an icon tinted
 * in the other of the two. The circle's diameter is the smaller of the measured width and height.
 * The colour setters only store values, which take effect on the next onDraw.
 */
package com.selbelix.engine.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selbelix.engine.theme.TintedColorDrawable;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

public class QuiltInfoButton extends RelativeLayout {
    
    private ImageView infoIcon;
    private int primaryColor;
    private boolean primaryAsBackground;
    private Paint paint;

    public QuiltInfoButton(Context context) {
        super(context);
        initPaint();
    }

    public QuiltInfoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public QuiltInfoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }
    
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }
    
    /**
     * Example: a 101×80 view gives size 80, radius 40 and a centre at (50, 40) after integer
     * division. infoIcon is set only in onFinishInflate, so the view must be inflated from a
     * layout that has imgInfoIcon. A view built only in code has no icon for this method to tint.
     */
    @Override
    protected void onDraw(Canvas canvas) {      
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        int radius = size / 2;
        
        int paintColor = primaryAsBackground ? primaryColor : Color.WHITE;
        int iconColor = primaryAsBackground ? Color.WHITE : primaryColor;
        
        paint.setColor(paintColor);
        
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, radius, paint);
        
        infoIcon.setColorFilter(TintedColorDrawable.multiplyFilter(iconColor));
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // A ViewGroup skips onDraw by default. Turning this off is needed, or the circle is never
        // drawn.
        setWillNotDraw(false);
        
        infoIcon = (ImageView) findViewById(R.id.imgInfoIcon);
    }
    
    public void setIsPrimaryColorAsBackground(boolean primaryAsBackground) {
        this.primaryAsBackground = primaryAsBackground;
    }
    
    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

}

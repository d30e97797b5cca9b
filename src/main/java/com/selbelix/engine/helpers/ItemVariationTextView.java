/*
 * Draws one variation value as a text label inside a rectangular outline. When the value is
 * selected or deselected, the outline color, the label color and the stroke width animate between
 * two states over 300 ms. The view ignores the size its parent offers and always measures to 52 by
 * 40 dp times sizeReduction. After each measure, shrinkTextToFit rescales the label text from a
 * 16sp base so it fits with a margin.
 */
package com.selbelix.engine.helpers;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.selbelix.engine.theme.ResourceCache;
import com.wix.touch.standalone.app.R;

public class ItemVariationTextView extends ItemVariationValueView
{
    private Paint strokePaint;

    /**
     * The color currently drawn, moved along by the color animation. updateAppearance compares it
     * with the target color to decide whether to animate.
     */
    int currentColor;
    float strokeWidth;

    /**
     * These initializers run after the super constructor, so getResources is already usable here.
     */
    private final float thinStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    private final float thickStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    private int selectedColor;
    private int unselectedColor;
    TextView label;

    public ItemVariationTextView(Context context)
    { super(context); initPaint(); }

    public ItemVariationTextView(Context context, AttributeSet attrs)
    { super(context, attrs); initPaint(); }

    public ItemVariationTextView(Context context, AttributeSet attrs, int defStyle)
    { super(context, attrs, defStyle); initPaint(); }

    public static ItemVariationTextView inflateFromLayout(Context context)
    { return (ItemVariationTextView) LayoutInflater.from(context).inflate(R.layout.item_variation_text, null); }

    private void animate(int fromColor, int toColor, float fromStrokeWidth, float toStrokeWidth)
    {
        // The color and width animations run side by side with the same curve and duration. Each
        // update calls postInvalidate so onDraw picks up the new values. Both always start from
        // the given end state, not from the current animated value.
        ValueAnimator colorAnimation = new ValueAnimator();
            colorAnimation.setIntValues(fromColor, toColor);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.setInterpolator(new DecelerateInterpolator(2));
            colorAnimation.addUpdateListener(new AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    currentColor = (Integer) animation.getAnimatedValue();
                    label.setTextColor(currentColor);
                    postInvalidate();
                }
            });

        ValueAnimator widthAnimation = new ValueAnimator();
            widthAnimation.setFloatValues(fromStrokeWidth, toStrokeWidth);
            widthAnimation.setInterpolator(new DecelerateInterpolator(2));
            widthAnimation.addUpdateListener(new AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    strokeWidth = (Float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });

        colorAnimation.setDuration(300);
        widthAnimation.setDuration(300);

        colorAnimation.start();
        widthAnimation.start();
    }

    private void initPaint()
    {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        // ViewGroups skip onDraw by default; without this line the outline would never be drawn.
        setWillNotDraw(false);
    }

    private void shrinkTextToFit()
    {
        // Before the first measure the width is 0, so the text is fitted later, when onMeasure
        // calls this again.
        if (getMeasuredWidth() == 0 || label.getText() == null || label.getText().length() == 0) return;
        final float MIN_MARGIN = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, getResources().getDisplayMetrics());

        // The paint is copied so that measuring at 16sp does not change the label's own text size.
        Paint basePaint = new Paint(label.getPaint());
        basePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        float textWidth = basePaint.measureText(label.getText().toString());

        if (textWidth + MIN_MARGIN > getMeasuredWidth())
        {
            // For example, if the view is 156 px wide, the text is 200 px and the margin is 96 px,
            // the scale is 156/296 ≈ 0.53, giving about 8.4sp.
            float scale = getMeasuredWidth() / (textWidth + MIN_MARGIN); // how much should the text be shrunk, in order to fit with a minimum margin
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16 * scale, getResources().getDisplayMetrics())); // scaled from a 16sp text size
        }
        else
        {
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        }
    }

    @Override
    protected void updateAppearance()
    {
        // The animation runs only when the drawn color differs from the target for the new state;
        // otherwise the current color is just applied again.
        if (selected && currentColor != selectedColor)
            animate(unselectedColor, selectedColor, thinStroke, thickStroke);
        else if (!selected && currentColor != unselectedColor)
            animate(selectedColor, unselectedColor, thickStroke, thinStroke);
        else
            label.setTextColor(currentColor);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(currentColor);

        // The rectangle is inset by half the stroke width because the stroke is centered on the
        // path, which keeps the whole outline inside the view's last pixel row and column.
        canvas.drawRect(strokeWidth / 2, strokeWidth / 2, getMeasuredWidth() - 1 - strokeWidth / 2, getMeasuredHeight() - 1 - strokeWidth / 2, strokePaint);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        label = (TextView) findViewById(R.id.lblVariationTextTitle);
        label.setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));

        // Starts in the unselected look; the label stays null until this runs, so setVariationText
        // and setSizeReduction need an inflated view.
        strokeWidth = thinStroke;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // At density 2 with a reduction of 0.8, the view measures 104·0.8 = 83 px wide and 80·0.8
        // = 64 px high.
        final int width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics()) * sizeReduction);
        final int height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()) * sizeReduction);

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // This runs after super.onMeasure so that getMeasuredWidth already holds the new width.
        shrinkTextToFit();
    }

    public void setColors(int unselectedColor, int selectedColor)
    {
        this.unselectedColor = unselectedColor;
        this.selectedColor = selectedColor;
        // Snaps to the color for the current state with no animation. It neither recolors the
        // label nor requests a redraw by itself.
        this.currentColor = (selected) ? selectedColor : unselectedColor;
    }

    @Override
    public void setSizeReduction(float reduction)
    {
        super.setSizeReduction(reduction);
        // The label is scaled visually with scale properties, and requestLayout makes onMeasure
        // recompute the fixed size with the new factor.
        label.setScaleX(sizeReduction);
        label.setScaleY(sizeReduction);

        requestLayout();
    }

    public void setVariationText(String variationText)
    {
        this.label.setText(variationText);
        shrinkTextToFit();
    }
}

/*
 * A swatch for one variation value, inflated from a layout, that shows a colour image with a
 * selection image on top. updateAppearance follows the inherited selected flag: it pops the
 * selection image in by scaling it up from zero, or scales it out and leaves the hide step to a
 * listener. onMeasure fixes the view to a 40 dp square reduced by the inherited sizeReduction. The
 * colour comes either from a multiply tint or from two images that AssetLoader loads by URL.
 */
package com.selbelix.engine.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.theme.TintedColorDrawable;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

public class ItemVariationColorView extends ItemVariationValueView {

    ImageView colorImage;
    ImageView selectedImage;

    public ItemVariationColorView(Context context) {
        super(context);
    }

    public ItemVariationColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemVariationColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The layout's root must be this class, since the inflated view is cast to it; inflation has
     * already run onFinishInflate, so both images are found when this returns.
     */
    public static ItemVariationColorView create(Context context) {
        ItemVariationColorView colorView =
                (ItemVariationColorView)LayoutInflater.from(context).inflate(R.layout.item_variation_color, null);
        return colorView;
    }

    @Override
    protected void updateAppearance() {
        // Visibility stands for the selection state shown, so an animation runs only when the
        // selected flag and the visibility disagree.
        if (selected && selectedImage.getVisibility() == View.GONE) {
            selectedImage.setScaleX(0f);
            selectedImage.setScaleY(0f);
            selectedImage.setVisibility(View.VISIBLE);
            // setListener(null) clears a hide listener left on this view's shared animator by an
            // earlier scale-out.
            selectedImage.animate().setDuration(300).scaleX(1f).scaleY(1f).setInterpolator(new DecelerateInterpolator(2.5f)).setListener(null);
        } else if (!selected && selectedImage.getVisibility() == View.VISIBLE) {
            selectedImage.setScaleX(1f);
            selectedImage.setScaleY(1f);
            selectedImage.animate().setDuration(300).scaleX(0f).scaleY(0f).setInterpolator(new AccelerateInterpolator(2.5f)).setListener(new ItemVariationColorViewHideListener(this));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        colorImage = (ImageView)findViewById(R.id.imgVariationColor);
        selectedImage = (ImageView)findViewById(R.id.imgVariationColorSelected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeDp = 40;
        // E.g. at density 2 and sizeReduction 0.5, 40 dp becomes 80 px and then 40 px; width and
        // height are both forced to this size.
        int sizePx = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, getResources().getDisplayMetrics()) * sizeReduction);
        int measureSpec = MeasureSpec.makeMeasureSpec(sizePx, MeasureSpec.EXACTLY);
        super.onMeasure(measureSpec, measureSpec);
        // Pivot at half the view's measured size, so the selection image scales about that point.
        selectedImage.setPivotX(getMeasuredWidth() / 2);
        selectedImage.setPivotY(getMeasuredHeight() / 2);
    }

    public void setColor(int color) {
        colorImage.setColorFilter(TintedColorDrawable.multiplyFilter(color));
    }

    public void setImageUrls(String colorUrl, String selectedUrl) {
        int sizeDpColor = 32;
        int sizeDpSelected = 40;
        // Each image is requested at its display size in pixels: 32 dp for the colour image and 40
        // dp for the selection image.
        int sizePxColor = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDpColor, getResources().getDisplayMetrics());
        int sizePxSelected = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDpSelected, getResources().getDisplayMetrics());
        AssetLoader.getInstance().load(colorUrl, new ItemVariationColorViewPrimaryImageCallback(this), null, sizePxColor, sizePxColor);
        AssetLoader.getInstance().load(selectedUrl, new ItemVariationColorViewSecondaryImageCallback(this), null, sizePxSelected, sizePxSelected);
    }

    @Override
    public void setSizeReduction(float sizeReduction) {
        super.setSizeReduction(sizeReduction);
        // Scales both images by the same factor that onMeasure applies to the view's size.
        colorImage.setScaleX(this.sizeReduction);
        colorImage.setScaleY(this.sizeReduction);
        selectedImage.setScaleX(this.sizeReduction);
        selectedImage.setScaleY(this.sizeReduction);
    }
}

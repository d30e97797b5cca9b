/*
 * Shows a gallery in which a circular centrepiece cycles through the images in the module's
 * ImageUrls while a blurred copy of the current image fills the background, with optional header
 * and footer modules above and below. setUp() reads sizes, colours, timer length and blur
 * strength. The first onMeasure() sizes the circle and timer from those percentages, then
 * loadAllImages() fetches every image, circle-cropped, into bitmaps[], which CircleImageView reads
 * through getBitmap(). When the CircleTimerView finishes, the circle animates closed; a finished
 * swipe blurs the new current image, and transitionToNext() cross-fades the two background views
 * by toggling showingSecond. After reveal(), DisplayEvent and HideEvent resume and pause the
 * timer.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.asset.ImageCallback;
import com.selbelix.engine.helpers.BlurTransform;
import com.selbelix.engine.helpers.CircleCropTransform;
import com.selbelix.engine.helpers.CircleImageView;
import com.selbelix.engine.helpers.CircleTimerView;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.LinearViewModule;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.theme.TintedColorDrawable;
import com.wix.touch.standalone.app.R;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************************************************
 * Displays a list of blurred background images around a centrepiece circle.
 * The circle itself has an image cycling through the list of images.
 */
public class BlurImageGalleryView extends LinearViewModule implements CircleImageView.BitmapProvider, CircleTimerView.TimerListener
{
    @Override
    public void onTimerFinished() { circleImage.animateClose(); }

    /**
     * Stopping the timer at drag start keeps an automatic transition from running during the drag.
     */
    @Override
    public void onDragStart() { timer.stop(); }

    @Override
    public void onSwipeEnd() { loadCurrentImage(); }

    /**
     * centrepieceModuleId stays 0 when CentrepieceModule is absent, so nothing opens then.
     */
    @Override
    public void onDragCancel() {
        //Open centrepiece module
        if (centrepieceModuleId != 0) {
            Module module = ModuleManager.getInstance().resolveModule(centrepieceModuleId, this);
            ModuleManager.getInstance().openModule(module, this, true, null);
        }
    }

    /**
     * A slot is null until its image has loaded; an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public Bitmap getBitmap(int index) { return bitmaps[index]; }

    int pageIndex;
    /**
     * One slot per URL, sized in setUp() and filled per index as images load.
     */
    Bitmap[] bitmaps;
    Bitmap spareBitmap;
    Bitmap cachedBitmap;
    private float circleSize, centrepieceWidthPercent, centrepieceHeightPercent, centrepieceYPercent;
    private int imageBackgroundColor;
    /**
     * Chooses which of the two background views counts as current in getCurrentImageView() and
     * getNextImageView().
     */
    boolean showingSecond;
    private List<String> imageUrls;
    private boolean layoutDone = false;
    /**
     * Strong unless BackgroundEffectStyle is configured.
     */
    private BlurTransform.BlurStrength blurStrength = BlurTransform.BlurStrength.Strong;
    private CircleTimerView timer;
    /**
     * Makes reveal() run only once and makes sendMessage() ignore events until then.
     */
    private boolean started = false;
    CircleImageView circleImage;
    ImageView imgBackground2, imgBackground1;
    private View overlay;
    private LinearLayout topContainer, bottomContainer;
    private RelativeLayout backgroundContainer;
    private int centrepieceModuleId;
    /**
     * Reported through canSwipe(); loadCurrentImage() clears it so no swipe starts while a blurred
     * background is being built.
     */
    boolean swipeEnabled = true;

    public BlurImageGalleryView(Context context) {
        super(context);
    }

    public BlurImageGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurImageGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Blurs the already-loaded circle bitmap at this index rather than fetching the image again.
     */
    void loadBlurred(int index, ImageCallback callback) {
        BlurTransform bt = new BlurTransform(blurStrength);
        bt.transform(bitmaps[index], callback, null);
    }

    private void loadImage(String url, int index)
    {
        // Requests the image at the measured view size and crops it to a circle of circleSize over
        // imageBackgroundColor. It therefore needs a completed measure pass, which is why loading
        // starts from onMeasure().
        AssetLoader.getInstance().load(url, new GalleryImageLoadCallback(this, index), null, getMeasuredWidth(), getMeasuredHeight(), new CircleCropTransform((int)circleSize, imageBackgroundColor));
    }

    private void loadAllImages() {
        for (int i=0; i<imageUrls.size(); i++) {
            loadImage(imageUrls.get(i), i);
        }
    }

    /**
     * Runs at most once: it makes the circle, background and timer visible, fades each in over 600
     * ms, and starts the timer.
     */
    final void reveal() {
        if (started == false) {
            started = true;
            circleImage.setVisibility(View.VISIBLE);
            backgroundContainer.setVisibility(View.VISIBLE);
            timer.setVisibility(View.VISIBLE);

            final AlphaAnimation fadeInAnim = new AlphaAnimation(0, 1);
            fadeInAnim.setDuration(600);
            circleImage.startAnimation(fadeInAnim);

            AlphaAnimation fadeInAnim2 = new AlphaAnimation(0, 1);
            fadeInAnim2.setDuration(600);
            backgroundContainer.startAnimation(fadeInAnim2);

            AlphaAnimation fadeInAnim3 = new AlphaAnimation(0, 1);
            fadeInAnim3.setDuration(600);
            timer.startAnimation(fadeInAnim3);

            timer.start();
        }
    }

    final ImageView getCurrentImageView() {
        return showingSecond ? imgBackground2 : imgBackground1;
    }

    final ImageView getNextImageView() {
        return showingSecond ? imgBackground1 : imgBackground2;
    }

    private void loadCurrentImage() {
        swipeEnabled = false;
        // The index comes from circleImage, which tracks the current image after a swipe.
        int currentIndex = circleImage.getCurrentIndex();
        loadBlurred(currentIndex, new GalleryNextImageCallback(this));
    }

    /**
     * Restarts the timer for the next interval. Only imgBackground2 animates: when it is showing,
     * it fades from 1 to 0 to uncover imgBackground1; otherwise it is made visible and fades from
     * 0 to 1. Both cases hand off to GallerySwapAnimationListener.
     */
    final void transitionToNext() {
        timer.start();
        if (showingSecond == true) {
            AlphaAnimation fadeOutAnim = new AlphaAnimation(1, 0);
            fadeOutAnim.setAnimationListener(new GallerySwapAnimationListener(this));
            fadeOutAnim.setDuration(600);
            imgBackground2.startAnimation(fadeOutAnim);
        } else {
            AlphaAnimation fadeOutAnim = new AlphaAnimation(0, 1);
            fadeOutAnim.setAnimationListener(new GallerySwapAnimationListener(this));
            fadeOutAnim.setDuration(600);
            imgBackground2.setVisibility(View.VISIBLE);
            imgBackground2.startAnimation(fadeOutAnim);
        }
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        setOrientation(LinearLayout.VERTICAL);
        // Clearing the flag makes the next measure pass recompute sizes and load the images.
        layoutDone = false;
        imageUrls = new ArrayList<>();
        View view = LayoutInflater.from(context).inflate(R.layout.blur_image_gallery, null);
        backgroundContainer = (RelativeLayout)view.findViewById(R.id.backgroundContainer);
        topContainer = (LinearLayout)view.findViewById(R.id.topContainer);
        bottomContainer = (LinearLayout)view.findViewById(R.id.bottomContainer);
        timer = (CircleTimerView)view.findViewById(R.id.circleTimer);
        circleImage = (CircleImageView)view.findViewById(R.id.circleImage);
        imgBackground1 = (ImageView)view.findViewById(R.id.imgBackground1);
        imgBackground2 = (ImageView)view.findViewById(R.id.imgBackground2);
        overlay = view.findViewById(R.id.backgroundOverlay);

        // Both background views are drawn at 1.75 times their laid-out size.
        imgBackground2.setScaleX(1.75f);
        imgBackground2.setScaleY(1.75f);
        imgBackground1.setScaleX(1.75f);
        imgBackground1.setScaleY(1.75f);

        timer.setTimerListener(this);
        circleImage.setOnClickListener(new CentrepieceClickListener(this));
        circleImage.setBitmapProvider(this);
        this.addView(view);
    }

    @Override
    public boolean handleEvent(boolean isForm, String name, Module sender)
    {
        // Reports every event as not handled.
        return false;
    }

    @Override
    public void sendMessage(String evt, Object payload, Module sender)
    {
        // Events that arrive before reveal() are ignored.
        if (started == true)
        {
            if (evt.equals("DisplayEvent"))
            {
                timer.start();
                circleImage.setIsHidden(false);
            }
            else if (evt.equals("HideEvent") && timer.isRunning())
            {
                timer.stop();
                circleImage.setIsHidden(true);
            }
        }
    }

    @Override
    public boolean canSwipe() {
        return swipeEnabled;
    }

    @Override
    public void setUp()
    {
        // These three keys must be present, because get() returns null for a missing key and
        // toString() on it throws. 75, 75 and 5 percent are passed as the fallback values.
        centrepieceWidthPercent = ValueParser.parseFloatOr(getModuleData().data.get("CentrepieceWidthPercent").toString(), 75);
        centrepieceHeightPercent = ValueParser.parseFloatOr(getModuleData().data.get("CentrepieceHeightPercent").toString(), 75);
        centrepieceYPercent = ValueParser.parseFloatOr(getModuleData().data.get("CentrepieceYPositionPercent").toString(), 5);
        if (getModuleData().data.containsKey("CentrepieceModule")) {
            centrepieceModuleId = ValueParser.parseIntOr(getModuleData().data.get("CentrepieceModule").toString(), 0);
        }
        
        // The drawable is cast to TintedColorDrawable, and only its colour is used for the
        // overlay.
        TintedColorDrawable colorDrawable = (TintedColorDrawable)getModuleData().getDrawable("BackgroundBlurOverlay", Color.TRANSPARENT);
        overlay.setBackgroundColor(colorDrawable.getColor());
        // ImageUrls must be present: iterating a null list throws NullPointerException.
        List imageData = ValueParser.toList(getModuleData().data.get("ImageUrls"));

        for (Object imageUrl : imageData) {
            imageUrls.add(imageUrl.toString());
        }

        // Sized after the URLs are collected, so bitmap index i matches URL i.
        bitmaps = new Bitmap[imageUrls.size()];

        timer.setColor(getModuleData().getColor2("CentrepieceProgressBar", 0xC7FFFFFF));
        timer.setBackgroundColor(getModuleData().getColor2("CentrepieceProgressBackground", 0x33FFFFFF));
        imageBackgroundColor = getModuleData().getColor2("ImageBackground", Color.WHITE);
        if (getModuleData().data.containsKey("BackgroundEffectStyle")) {
            blurStrength = BlurTransform.BlurStrength.fromLabel(ValueParser.toStr(getModuleData().data.get("BackgroundEffectStyle")));
        }
        if (getModuleData().data.containsKey("AutoTransitionTimerSec")) {
            // Seconds become milliseconds, so "2.5" gives 2500 ms; without the key the interval is
            // 3000 ms.
            timer.setDuration((long) (ValueParser.parseFloatOr(getModuleData().data.get("AutoTransitionTimerSec").toString(), 5) * 1000.0f));
        } else {
            timer.setDuration(3000);
        }

        if (getModuleData().data.containsKey("HeaderView")) {
            // -1 means no header. The footer below follows the same rule.
            int headerId = ValueParser.parseIntOr(getModuleData().data.get("HeaderView").toString(), -1);
            if (headerId != -1) {
                Module headerView = ModuleManager.getInstance().createView(headerId, this, true, getContext());
                // Only modules that are Views get added; the instanceof check also rejects null.
                if (headerView != null && headerView instanceof View) {
                    topContainer.addView((View)headerView);
                }
            }
        }

        if (getModuleData().data.containsKey("FooterView")) {
            int footerId = ValueParser.parseIntOr(getModuleData().data.get("FooterView").toString(), -1);
            if (footerId != -1) {
                Module footerView = ModuleManager.getInstance().createView(footerId, this, true, getContext());
                if (footerView != null && footerView instanceof View) {
                    bottomContainer.addView((View)footerView);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!layoutDone) {
            // The usable height is the measured height minus the default action bar height.
            float maxHeight = getMeasuredHeight() - getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
            // The circle takes the smaller of its width and height percentages. For example, with
            // width 1080 and usable height 1808 at 75% each, min(810, 1356) gives 810, a top
            // padding of 40.5 and, with a Y percent of 50, a top container of 904 - 405 - 40.5 =
            // 458.5, cast to 458.
            circleSize = Math.min(getMeasuredWidth() * (centrepieceWidthPercent * 0.01f), centrepieceHeightPercent * 0.01f * maxHeight);
            float extraPaddingAbove = circleSize * 0.05f;
            float centrepieceY = centrepieceYPercent * 0.01f * maxHeight;
            float legalDisclaimerHeight = centrepieceY - circleSize / 2 - extraPaddingAbove;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) circleImage.getLayoutParams();
            params.width = (int) circleSize;
            params.height = (int) circleSize;
            params.topMargin = (int)extraPaddingAbove;
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) topContainer.getLayoutParams();
            params2.height = (int)legalDisclaimerHeight;
            topContainer.setLayoutParams(params2);
            circleImage.setLayoutParams(params);
            timer.setCircleDiameter((int)circleSize);
            timer.setCenterY((int)centrepieceY);
            // Set before loading so that later measure passes neither resize nor refetch; init()
            // and onDetachedFromWindow() clear it again.
            layoutDone = true;
            loadAllImages();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // On detach, the circle's bitmaps are cleared, bitmaps is replaced by an empty array of
        // the same length if any slot was filled, and layoutDone is reset so reattaching measures
        // and loads again.
        circleImage.clearBitmaps();
        for (Bitmap b : bitmaps) {
            if (b != null) {
                bitmaps = new Bitmap[imageUrls.size()];
            }
        }
        layoutDone = false;
        super.onDetachedFromWindow();
    }

    @Override
    public int getTotalBitmaps() {
        // Equals the number of image URLs collected in setUp().
        return bitmaps.length;
    }
}

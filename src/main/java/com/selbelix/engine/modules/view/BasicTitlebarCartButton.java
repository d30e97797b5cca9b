/*
 * Shows a titlebar cart icon with a coloured badge holding the item count, and opens the
 * configured cart module when tapped. setUp() reads the badge colour, text scheme and icon colour
 * from module data and the root module, registers for CartBadgeEvent and asks for a fresh count
 * with RequestCartBadgeUpdate. setupMenu() inflates the menu item, wires its views and applies
 * those fields. Each CartBadgeEvent stores its String payload as badgeCount and calls
 * updateBadge(), which shows or hides the badge, rescales the text and pulses the badge when the
 * count changes. The nested TitleBarBadge paints the rounded badge background itself.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.modules.RootModule;
import com.wix.touch.standalone.app.R;

import java.util.HashMap;

/*******************************************************************************************************************
 * Displays a menu item with a cart icon which taps through to the cart home screen.
 * Will display badge image icon with optional quantity text overlay.
 */
public class BasicTitlebarCartButton extends BasicTitlebarButton
{
	/**
	 * Set in setupMenu(); applyAction() also uses it as the view for hiding the keyboard.
	 */
	ImageView cartIcon;
	private TextView badgeText;
    TitleBarBadge badge;
	private int badgeColor;
	private boolean darkText;
    private boolean whiteIcon;
    /**
     * Latest count from a CartBadgeEvent; null hides the badge entirely.
     */
    private String badgeCount;
    /**
     * Count that was last animated. It starts empty, so the first non-empty count pulses once the
     * badge is attached.
     */
    private String lastCount = "";
    /**
     * When true, TitleBarBadge also strokes a white outline over its fill.
     */
    private static boolean debugOutline = false;

    public BasicTitlebarCartButton(String id) {
		super(id);
	}

	/**
	 * Assigned in setupMenu(); its action view holds the badge, the count text and the cart icon.
	 */
	private MenuItem menuItem;

    private void updateBadge()
    {
        // badgeText stays null until setupMenu() has run, so an earlier event only stores the
        // count. The updateBadge() call at the end of setupMenu() then shows it.
        if (badgeText != null) {
            badge.setVisibility(badgeCount != null ? View.VISIBLE : View.GONE);
            if (badgeCount != null) {
                badgeText.setText(badgeCount);
                scaleText();
                // lastCount is updated only when the animation actually runs. A changed count that
                // arrives before attachment therefore still pulses at the next update after the
                // action view gets a parent.
                if (!lastCount.equals(badgeCount)) {
                    if (menuItem.getActionView().getParent() != null) {
                        //Only animate if the badge has already been laid out (and we won't end up with unvalid coords)
                        animateBadge();
                        lastCount = badgeCount;
                    }
                }
            }
        }
    }

    /**
     * Measures the count text in pixels, adds a 7dp margin to each side length, and scales the
     * text so the smaller of the two fits 18dp. For example, at density 1 a 20x10 px text gives
     * min(27, 17) = 17, so the scale is 18/17 ≈ 1.06 on both axes.
     */
    private void scaleText()
    {
        Paint p = badgeText.getPaint();
        Rect r = new Rect();
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0f, badgeText.getResources().getDisplayMetrics());
        p.getTextBounds(badgeCount, 0, badgeCount.length(), r);
        final int fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.0f, badgeText.getResources().getDisplayMetrics());
        float scale = (float)fontSize / (float)Math.min(r.width() + margin, r.height() + margin);
        badgeText.setScaleX(scale);
        badgeText.setScaleY(scale);
    }

    /**
     * Grows the badge to 1.25x about its centre over 150 ms and hands the reverse animation to the
     * listener. The pivot uses the current width and height, which is why updateBadge() waits
     * until the view has a parent.
     */
    private void animateBadge()
    {
        ScaleAnimation anim1 = new ScaleAnimation(1, 1.25f, 1, 1.25f, badge.getWidth()/2, badge.getHeight()/2);
        anim1.setDuration(150);
        ScaleAnimation anim2 = new ScaleAnimation(1.25f, 1, 1.25f, 1, badge.getWidth()/2, badge.getHeight()/2);
        anim2.setDuration(150);
        anim1.setAnimationListener(new TitlebarCartAnimationListener(this, anim2));
        badge.startAnimation(anim1);
    }


    @Override
    public void setupMenu(Menu menu)
    {
        // Icon, text colour and badge colour come from fields set in setUp(). Until then they
        // hold field defaults: a black icon, white text and colour 0.
        AppDelegate.getInstance().getCurrentActivity().getMenuInflater().inflate(R.menu.badge, menu);
        menuItem = menu.findItem(R.id.badge);
        badge = (TitleBarBadge) menuItem.getActionView().findViewById(R.id.badgeIndicator);
        badgeText = (TextView) menuItem.getActionView().findViewById(R.id.badgeText);
        cartIcon = (ImageView) menuItem.getActionView().findViewById(R.id.imgCartIcon);
        cartIcon.setImageResource(whiteIcon == true ? R.drawable.cart_icon_white : R.drawable.cart_icon_black);
        badgeText.setTextColor(darkText ? Color.BLACK : Color.WHITE);
        // The badge starts hidden; the updateBadge() call below shows it only if a count is
        // already stored.
        badge.setVisibility(View.GONE);
        badge.setColor(badgeColor);
        menuItem.getActionView().setOnClickListener(new TitlebarCartClickListener(this));

        updateBadge();
    }

    @Override
    public void sendMessage(String evt, Object payload, Module sender)
    {
        // The payload is cast to String, so any other type throws ClassCastException. A null
        // payload hides the badge.
        if (evt.equals("CartBadgeEvent"))
        {
            badgeCount = (String) payload;
            updateBadge();
        }
    }

    @Override
    public void setUp()
    {
        super.setUp();
        // Badge fill defaults to red when BadgeBackground is not configured.
        badgeColor = getModuleData().getColor2("BadgeBackground", Color.RED);
        String colorScheme = "Light";
        if (getModuleData().data.containsKey("ColorScheme")) {
            colorScheme = ValueParser.toStr(getModuleData().data.get("ColorScheme"));
        }
        // Dark text is chosen only when ColorScheme is exactly "Dark". A missing key keeps
        // "Light", and a null value gives white text.
        darkText = colorScheme == null ? false : colorScheme.equals("Dark");

        // The icon colour follows the root module's TitlebarColorScheme, not this module's own
        // data; "Dark" selects the white cart icon.
        HashMap<String, Object> rootModuleData = ModuleManager.getInstance().getModuleDataFor((RootModule)ModuleManager.getInstance().getRootModule());
        String singleTabViewColorScheme = rootModuleData == null ? null : ValueParser.toStr(rootModuleData.get("TitlebarColorScheme"));
        boolean singleTabViewUsesDarkTheme = singleTabViewColorScheme == null ? false : singleTabViewColorScheme.equals("Dark");
        whiteIcon = singleTabViewUsesDarkTheme == true;

        // The listener is registered before the update request, so any CartBadgeEvent sent in
        // answer finds this button already listening.
        ModuleManager.getInstance().addListener("CartBadgeEvent", this);
        ModuleManager.getInstance().notifyListeners("RequestCartBadgeUpdate", null, this);
    }

    @Override
    protected void applyAction()
    {
        // The CartModule id comes from module data and is resolved and opened with no parent
        // module.
        Integer moduleID = ValueParser.toInteger(getModuleData().data.get("CartModule"));

        Module module = ModuleManager.getInstance().resolveModule(moduleID, null);
        ModuleManager.getInstance().openModule(module, null, true, null);
        AnalyticsDispatcher.getInstance().trackScreen("");
        BaseViewController.hideKeyboard(cartIcon);
    }

    /**
     * RelativeLayout that paints its own rounded background in a configurable colour, defaulting
     * to red.
     */
    public static class TitleBarBadge extends RelativeLayout {
        private RectF bounds;
        private Paint paint;
        private int color;

        public TitleBarBadge(Context context) {
            super(context);
            initialize();
        }

        public TitleBarBadge(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize();
        }

        public TitleBarBadge(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initialize();
        }

        private void initialize() {
            // ViewGroups skip onDraw unless this flag is cleared; without it the badge fill would
            // never be painted.
            setWillNotDraw(false);
            this.color = Color.RED;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bounds = new RectF();
            paint.setStrokeWidth(2.0f);
        }

        public int getColor() {
            return this.color;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The corner radius is half the inset height, which gives fully rounded ends. For
            // example, a height of 20 gives radius 9 and bounds (1, 1, w-2, 18).
            int radius = (getHeight() - 2)/2;
            bounds.set(1, 1, getWidth()-2, getHeight()-2);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawRoundRect(bounds, radius, radius, paint);
            if (debugOutline) {
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(bounds, radius, radius, paint);
            }
        }

        public void setColor(int color)
        {
            // Redraws only when the colour actually changes; postInvalidate() may be called from
            // any thread.
            if (this.color != color) {
                this.color = color;
                postInvalidate();
            }
        }
    }
}

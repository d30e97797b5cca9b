/*
 * Builds a screen from other modules stacked in three bands, configured by the TopViews,
 * MiddleViews and BottomViews lists in the module data. onViewCreated creates each listed module
 * as a view: top and bottom ones go into plain linear layouts, and middle ones into a
 * MiddleLinearLayout inside a MiddleScrollView, where one child may take whatever height is left.
 * The three module lists are then shared by broadcastToModules, which relays sendMessage traffic
 * and lifecycle events to every child, and by clearView, which completes and empties them. Header
 * and footer shadows are drawn by the scroll view over its visible area.
 */
package com.selbelix.engine.modules.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.helpers.Callback;
import com.selbelix.engine.helpers.DensityUtils;
import com.selbelix.engine.helpers.SideMenuTouchFilter;
import com.selbelix.engine.helpers.TouchEventFilter;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.ActivityModule;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.wix.touch.standalone.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class VerticalContainerActivity extends ActivityModule
{
    /**
     * Child modules per band, in creation order; each list stays null when its config list is
     * missing or empty, and broadcastToModules and clearView check for that.
     */
    protected ArrayList<Module>          topModules;
    protected ArrayList<Module>          middleModules;
    protected ArrayList<Module>          bottomModules;
    protected LinearLayout               topLayout;
    protected MiddleLinearLayout         middleLayout;
    protected LinearLayout               bottomLayout;
    protected MiddleScrollView           middleScroll;
    /**
     * Set when any middle entry takes the dynamic-height path; reset to false on every view
     * creation.
     */
    protected boolean                    hasDynamicHeight;

    /**
     * Styles named by the NavigationStyle config value; of these, only Scrolling changes behaviour
     * here, by installing a touch filter on the middle scroll view.
     */
    public enum NavigationStyle {
        Solid("Solid"),
        Scrolling("Scrolling"),
        Hidden("Hidden"),
        Transparent("Transparent");

        private String label;

        NavigationStyle(String s) {
            this.label = s;
        }

        /**
         * Matches the exact, case-sensitive label; null or an unknown label falls back to Solid,
         * so "scrolling" also yields Solid.
         */
        public static NavigationStyle fromLabel(String s) {
            if (s != null) {
                for(NavigationStyle ns : NavigationStyle.values()) {
                    if (ns.label.equals(s)) {
                        return ns;
                    }
                }
            }

            return Solid;
        }
    }

    /**
     * Scroll view for the middle band: it paints optional edge shadows, can route touches through
     * a filter and measures its registered content layout itself.
     */
    public static class MiddleScrollView extends ScrollView {
        private MiddleLinearLayout contentLayout;
        private NavigationStyle navigationStyle = NavigationStyle.Solid;

        private Drawable topShadow;
        private Drawable bottomShadow;
        private int shadowHeight;
        private TouchEventFilter touchFilter;
        /**
         * 2dp converted to pixels for this display, passed as the border width to the side-menu
         * touch filter.
         */
        private final int borderPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        public MiddleScrollView(Context context) {
            super(context);
            resetShadows();
        }

        public MiddleScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
            resetShadows();
        }

        public MiddleScrollView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            resetShadows();
        }

        /**
         * Called from every constructor: no shadows until showTopShadow or showBottomShadow is
         * called, and a 4dp shadow height.
         */
        void resetShadows() {
            topShadow = null;
            bottomShadow = null;
            shadowHeight = DensityUtils.dpToPx(4);
        }

        /**
         * Negative direction means towards the top, anything else towards the bottom. range is
         * content height minus visible height; e.g. 1500px of content in a 1000px view gives range
         * 500, so downward scrolling is reported while offset < 499, and the one-pixel slack
         * treats 499 as the bottom. A range of 0 means neither direction can scroll.
         */
        public boolean canScroll(int direction) {
            int offset = computeVerticalScrollOffset();
            int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
            if (range == 0) return false;
            if (direction < 0) {
                return offset > 0;
            } else {
                return offset < range - 1;
            }
        }

        /**
         * Only loads the drawable; draw() paints it on every frame while it is set.
         */
        public void showTopShadow()  {
            topShadow = getResources().getDrawable(R.drawable.drop_shadow_down);
        }

        public void showBottomShadow() {
            bottomShadow = getResources().getDrawable(R.drawable.drop_shadow_up);
        }

        /**
         * Without a filter the event passes through unchanged; with one, the filtered event
         * replaces the original, and a null result reaches the final return true.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (touchFilter != null) {
                // a null event from the filter means the touch was consumed
                MotionEvent fixed = touchFilter.filterTouchEvent(ev);
                if (fixed != null) {
                    return super.dispatchTouchEvent(fixed);
                }
            } else {
                return super.dispatchTouchEvent(ev);
            }

            return true;
        }

        /**
         * Shadows are painted after the content and offset by getScrollY(), so they stay pinned to
         * the visible edges instead of scrolling away. E.g. scrolled to 300px in a 1000px-high
         * view with a 12px shadow height, the top shadow covers 300–312 and the bottom one
         * 1288–1300 in content coordinates.
         */
        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (topShadow != null) {
                topShadow.setBounds(0, getScrollY(), getWidth(), getScrollY() + shadowHeight);
                topShadow.draw(canvas);
            }

            if (bottomShadow != null) {
                bottomShadow.setBounds(0, getScrollY() + getHeight() - shadowHeight, getWidth(), getScrollY() + getHeight());
                bottomShadow.draw(canvas);
            }
        }

        /**
         * At the top with nothing to scroll down to, touches are never intercepted, so children
         * keep every gesture; otherwise ScrollView decides.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            boolean atTop = (getScrollY() == 0);
            if (atTop && !canScroll(1)) return false;
            return super.onInterceptTouchEvent(ev);
        }

        /**
         * Takes the full offered size as its own and measures only the layout registered by
         * setMiddleLinearLayout, at exactly the offered width. The height carried in that spec is
         * what MiddleLinearLayout uses as its container height when sizing the dynamic child.
         * Until a layout is registered, no content is measured here.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            final int height = MeasureSpec.getSize(heightMeasureSpec);
            if (contentLayout != null) {
                contentLayout.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, 0));
            }

            setMeasuredDimension(width, height);
        }

        public void setMiddleLinearLayout(MiddleLinearLayout l) {
            contentLayout = l;
        }

        /**
         * Only Scrolling installs a SideMenuTouchFilter; other styles do not change the current
         * filter.
         */
        public void setNavigationStyle(NavigationStyle s) {
            navigationStyle = s;
            switch (navigationStyle) {
                case Scrolling:
                    touchFilter = new SideMenuTouchFilter(borderPx);
                    break;
            }
        }
    }

    /**
     * Vertical stack for the middle band whose height is padding plus its visible children, with
     * at most one dynamic child sized to fill the space the others leave.
     */
    public static class MiddleLinearLayout extends LinearLayout {
        private View dynamicChild;

        public MiddleLinearLayout(Context context) {
            super(context);
            resetDynamicChild();
        }

        public MiddleLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            resetDynamicChild();
        }

        public MiddleLinearLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            resetDynamicChild();
        }

        void resetDynamicChild() {
            dynamicChild = null;
        }

        /**
         * The first pass measures every non-GONE child except the dynamic one, passing the height
         * accumulated so far as the used height. Child margins are not added to the total.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int pTop = getPaddingTop();
            int pBottom = getPaddingBottom();
            int pVert = pTop + pBottom;
            int height = pVert;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                View child = getChildAt(i);
                if ( null != child && child.getVisibility() != View.GONE && child != dynamicChild ) {
                    measureChildWithMargins(child,
                            widthMeasureSpec, 0,
                            heightMeasureSpec, height);
                    height += child.getMeasuredHeight();
                }
            }

            // the dynamic child fills whatever height the other children left over
            if (dynamicChild != null) {
                int containerHeight = MeasureSpec.getSize(heightMeasureSpec);
                // E.g. a 1000px container with 40px of padding and 300px of fixed children leaves
                // 1000 - 340 = 660 for the dynamic child; if the fixed children overflow the
                // container, diff is clamped to 0.
                int diff = containerHeight - height;
                if (diff < 0) diff = 0;

                // Writing a non-negative height into the layout params makes the following measure
                // give the child that exact height; it is rewritten on every measure pass.
                dynamicChild.getLayoutParams().height = diff;
                measureChildWithMargins(dynamicChild, widthMeasureSpec, 0, heightMeasureSpec, height);
                height += dynamicChild.getMeasuredHeight();
            }

            // The reported height is the full content total and may exceed the offered height,
            // which is what makes the enclosing scroll view scrollable.
            setMeasuredDimension(
                    MeasureSpec.getSize(widthMeasureSpec),
                    height);
        }

        /**
         * Replaces any earlier dynamic child; only the last view set gets the leftover height, and
         * earlier ones are then measured like ordinary children.
         */
        public void setDynamicHeightChild(View view) {
            dynamicChild = view;
        }
    }

    /**
     * Each band entry must be a map with an integer Module id. Entries that are not maps, have no
     * parsable id, or whose created module is not a View are skipped without notice. A band's
     * layout is looked up and made visible only when its list is non-empty.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        final Context ctx = view.getContext();

        view.setBackgroundDrawable(getModuleData().getDrawable("Background", Color.WHITE));

        // Reset before the middle entries, which may set it again.
        hasDynamicHeight = false;

        middleScroll = (MiddleScrollView) view.findViewById(R.id.scrollviewMiddle);
        middleLayout = (MiddleLinearLayout)view.findViewById((R.id.linearLayoutMiddle));

        // Applied only when the key is present; an unknown value maps to Solid.
        if (getModuleData().data.containsKey("NavigationStyle")) {
            middleScroll.setNavigationStyle(NavigationStyle.fromLabel(getModuleData().data.get("NavigationStyle").toString()));
        }

        ArrayList<Object> tops = ValueParser.toList(getModuleData().data.get("TopViews"));

        if (tops != null && tops.size() > 0) {
            topLayout    = (LinearLayout)view.findViewById((R.id.linearLayoutTop));
            topModules = new ArrayList<Module>();
            for (Object mod : tops) {
                if (mod instanceof HashMap) {
                    HashMap<String, Object> modMap = ValueParser.toMap(mod);
                    if (modMap != null) {
                        Integer modId = ValueParser.toInteger(modMap.get("Module"));
                        if (modId != null) {
                            // Top modules always pass true for the flag that middle entries set
                            // from isFixed, and are laid out at full width with their own height.
                            Module m = ModuleManager.getInstance().createView(modId, this, true, ctx);
                            if (m != null && m instanceof View)
                            {
                                View v = (View) m;
                                topLayout.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                topModules.add(m);
                            }
                        }
                    }

                }
            }

            topLayout.setVisibility(View.VISIBLE);

            // The header shadow is shown unless HideShadowInHeader parses to true; a missing or
            // unparsable value keeps it.
            Boolean hideShadowInHeader = ValueParser.toBoolean(getModuleData().data.get("HideShadowInHeader"));
            if (hideShadowInHeader == null || !hideShadowInHeader) {
                middleScroll.showTopShadow();
            }
        }

        ArrayList<Object> middle = ValueParser.toList(getModuleData().data.get("MiddleViews"));
        if (middle != null && middle.size() > 0) {
            middleModules = new ArrayList<Module>();
            for (Object mod : middle) {
                if (mod instanceof HashMap) {
                    HashMap<String, Object> modMap = ValueParser.toMap(mod);
                    if (modMap != null) {
                        Integer modId = ValueParser.toInteger(modMap.get("Module"));
                        if (modId != null) {

                            LinearLayout.LayoutParams params = null;
                            boolean isFixed = false;
                            // An entry is dynamic when its Height is the string Dynamic, or when
                            // it has no Height and is the only middle entry. Any other Height
                            // value makes it fixed at wrap-content height. Dynamic entries start
                            // at height 0 until MiddleLinearLayout gives them the leftover space.
                            if ((modMap.get("Height") != null && modMap.get("Height").equals("Dynamic")) ||
                                    (modMap.get("Height") == null && middle.size() == 1)) {
                                hasDynamicHeight = true;
                                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                                isFixed = false;
                            } else {
                                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                isFixed = true;
                            }

                            Module m = ModuleManager.getInstance().createView(modId, this, isFixed, ctx);
                            if (m != null && m instanceof View)
                            {
                                View v = (View) m;
                                if (isFixed) {
                                    middleLayout.addView(v, params);
                                } else {
                                    // A dynamic view is placed in one of three ways. A loaded
                                    // module that is the only entry is added at wrap-content
                                    // height and is not registered as dynamic. A loaded module
                                    // among several is wrapped in a plain ScrollView that becomes
                                    // the dynamic child. An unloaded module becomes the dynamic
                                    // child itself.
                                    if (m.getModuleData().loaded) {
                                        if (middle.size() == 1) {
                                            // the only item needs no wrapping scroll view
                                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                            middleLayout.addView(v, params);
                                        } else {
                                            // wrap the scrollable view so the wrapper takes the dynamic height
                                            ScrollView dumbWrapper = new ScrollView(ctx);
                                            dumbWrapper.addView(v);
                                            middleLayout.addView(dumbWrapper, params);
                                            middleLayout.setDynamicHeightChild(dumbWrapper);
                                        }
                                    } else {
                                        middleLayout.addView(v, params);
                                        middleLayout.setDynamicHeightChild(v);
                                    }
                                }

                                middleModules.add(m);
                            }
                        }
                    }
                }
            }

            // Without this registration, MiddleScrollView.onMeasure would not measure the middle
            // content.
            middleScroll.setVisibility(View.VISIBLE);
            middleScroll.setMiddleLinearLayout(middleLayout);
        }

        ArrayList<Object> bottoms = ValueParser.toList(getModuleData().data.get("BottomViews"));
        if (bottoms != null && bottoms.size() > 0) {
            bottomLayout    = (LinearLayout)view.findViewById((R.id.linearLayoutBottom));
            bottomModules = new ArrayList<Module>();
            for (Object mod : bottoms) {
                if (mod instanceof HashMap) {
                    HashMap<String, Object> modMap = ValueParser.toMap(mod);
                    if (modMap != null) {
                        Integer modId = ValueParser.toInteger(modMap.get("Module"));
                        if (modId != null) {

                            // Bottom entries are handled like top ones: the same flag value and
                            // full-width, wrap-content params.
                            Module m = ModuleManager.getInstance().createView(modId, this, true, ctx);
                            if (m != null && m instanceof View)
                            {
                                View v = (View) m;
                                bottomLayout.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                bottomModules.add(m);
                            }
                        }
                    }

                }
            }

            bottomLayout.setVisibility(View.VISIBLE);
            // The footer shadow is shown unless HideShadowInFooter parses to true.
            Boolean hideShadowInFooter = ValueParser.toBoolean(getModuleData().data.get("HideShadowInFooter"));
            if (hideShadowInFooter == null || !hideShadowInFooter) {
                middleScroll.showBottomShadow();
            }
        }
    }

    /**
     * Sends one message to every child module in band order (top, middle, bottom) with this
     * container as the sender; bands that were never populated are skipped.
     */
    void broadcastToModules(final String aAction, final Object aContent) {
        if (topModules != null) {
            for (Module m : topModules)
            {
                ModuleManager.getInstance().notifyListener(aAction, aContent, this, m);
            }
        }

        if (middleModules != null) {
            for (Module m : middleModules)
            {
                ModuleManager.getInstance().notifyListener(aAction, aContent, this, m);
            }
        }

        if (bottomModules != null) {
            for (Module m : bottomModules)
            {
                ModuleManager.getInstance().notifyListener(aAction, aContent, this, m);
            }
        }
    }

    @Override
	public void sendMessage(String aAction, Object aContent, Module aSender)
	{
        // Child modules are built only in onViewCreated, so the view is created first when it does
        // not exist yet.
        if (!isViewCreated()) inflateView();

        // An Action whose content is Close pops back to this screen and then pops it too, instead
        // of reaching the children. The message is consumed even without a navigation controller.
        // A null action is dropped, and any other Action value is broadcast like other messages.
        if (aAction.equals("Action")) {
            String action = (String)aContent;
            if ( action == null)
            {
                return;
            }

            if (action.equals("Close")) {
                if (navigationController != null) {
                    navigationController.popTo(this, false);
                    navigationController.pop(true);
                }
                return;
            }
        }
        broadcastToModules(aAction, aContent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup        root   = null;
        root = (ViewGroup)inflater.inflate(R.layout.verticalcontaineractivity, container, false);

        return root;
    }
    
    @Override
	public void setUp()
	{
		initData(getModuleData().data);

		Boolean fullscreen = ValueParser.toBoolean(getModuleData().data.get("FullScreen"));

		// The navigation bar is hidden only when FullScreen parses to true; absent or false leaves
		// it unchanged.
		if (fullscreen != null && fullscreen)
		{
			super.navigationCallback.setNavBarHidden(true);
		}

	}

    /**
     * Besides the base logging, tells every child DisplayEvent and passes this screen's name to
     * the analytics dispatcher.
     */
    @Override
    public void logAppearance() {
        super.logAppearance();
        broadcastToModules("DisplayEvent", null);

        AnalyticsDispatcher.getInstance().trackRegistration(name);
    }

    /**
     * Broadcasts HideEvent to every child after the base onAppear.
     */
    @Override
    public void onAppear() {
        super.onAppear();
        broadcastToModules("HideEvent", null);
    }

    /**
     * Completes every child that is a Callback, then empties each band list before the base clears
     * the view. The lists stay non-null, so later broadcasts find no children.
     */
    @Override
    public void clearView()
    {
        if (topModules != null)
        {
            for (Module m: topModules)
            {
                if (m instanceof Callback)
                {
                    ((Callback) m).onComplete();
                }
            }

            topModules.clear();
        }
        if (middleModules != null)
        {
            for (Module m: middleModules)
            {
                if (m instanceof Callback)
                {
                    ((Callback) m).onComplete();
                }
            }

            middleModules.clear();
        }
        if (bottomModules != null)
        {
            for (Module m: bottomModules)
            {
                if (m instanceof Callback)
                {
                    ((Callback) m).onComplete();
                }
            }

            bottomModules.clear();
        }
        
        super.clearView();
    }

}

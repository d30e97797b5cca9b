/*
 * Builds child views for the entries of the module's "Blocks" list and places each one by
 * percentage strings relative to this view's measured size. On the first measure pass, onMeasure
 * calls addBlocks to create text, button or image views. On later passes it calls relayoutBlocks
 * only when the size changed. blockViews stays index-aligned with Blocks, holding null for entries
 * that produced no view, so updateBlocks, the setBlock* methods and tap handling can all address a
 * block by its list index. updateBlocks pushes user-data values into blocks and toggles their
 * visibility. onComplete detaches the views and empties the list.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import com.selbelix.engine.asset.AssetImageView;
import com.selbelix.engine.asset.AssetLoader.CachePolicy;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.helpers.AttributedTextBuilder;
import com.selbelix.engine.helpers.Callback;
import com.selbelix.engine.helpers.EllipsizingTextView;
import com.selbelix.engine.helpers.ValueHolder;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleData;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.theme.TintedColorDrawable;
import com.selbelix.engine.widget.CrystalButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Lays out configured blocks at percentage positions inside this view. blockViews is created in
 * setUp(), so setUp() must run before the first measure.
 */
public class StaticBlocksView extends AbsoluteLayout implements AssetImageView.OnLoadListener, Callback, Module {

    private ModuleData moduleData;
    /**
     * Parallel to the Blocks list: slot i holds the view built for block i, or null when that
     * entry was not a map or had an unsupported Type.
     */
    protected ArrayList<View> blockViews;
    /**
     * Last size recorded by hasSizeChanged; both start at 0 and are only written from the second
     * measure pass on.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    /**
     * False until the first onMeasure, which creates the block views exactly once; onComplete does
     * not reset it.
     */
    private boolean laidOut = false;

    /**
     * Each constructor ends in initView, so every instance gets the same drawing setup.
     */
    public StaticBlocksView(Context context) {
        super(context);
        initView();
    }

    public StaticBlocksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StaticBlocksView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Accepts every event without acting on it.
     */
    @Override
    public boolean handleEvent(boolean isAppixEvent, String message, Module target) {
        return true;
    }

    @Override
    public void sendMessage(String name, Object data, Module sender) {
    }

    private void initView() {
        // Blocks anchored by Right, Bottom or the centre keys can end up with negative or
        // overflowing coordinates; disabling clipping lets the parts outside this view still draw.
        setClipChildren(false);
        setChildrenDrawingCacheEnabled(false);
        setDrawingCacheEnabled(false);
    }

    @Override
    public ModuleData getModuleData() {
        return moduleData;
    }

    @Override
    public void setModuleData(ModuleData moduleData) {
        this.moduleData = moduleData;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are read without looking at the mode; resolveSize below brings them back
        // within the spec.
        int wm = MeasureSpec.getSize(widthMeasureSpec);
        int hm = MeasureSpec.getSize(heightMeasureSpec);
        // getModuleData() must be non-null before the first measure. With a WidthHeightRatio,
        // height follows width: width 1080 and ratio 0.5 give 540 before resolveSize applies the
        // parent's constraint.
        if (getModuleData().loaded) {
            Number ratio = ValueParser.toNumber(getModuleData().data.get("WidthHeightRatio"));
            if (ratio != null)
            	hm = Math.round(ratio.floatValue() * wm);
        }
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // resolveSize returns the spec size for EXACTLY, the smaller of the two for AT_MOST, and
        // the wanted size otherwise.
        int w = resolveSize(wm, widthMeasureSpec);
        int h = resolveSize(hm, heightMeasureSpec);
        setMeasuredDimension(w, h);
        // setMeasuredDimension has already run, so applyLayout inside addBlocks or relayoutBlocks
        // reads this pass's size through getMeasuredWidth/Height. The first pass skips
        // hasSizeChanged, so the second pass compares against 0 and relayouts once if the size is
        // non-zero.
        if (!laidOut) {
            laidOut = true;
            addBlocks();
        } else if (hasSizeChanged(w, h)) {
            relayoutBlocks();
        }
    }

    /**
     * Only accepts strings ending in "%": "25%" with max 400 gives round(0.25 * 400) = 100. Null,
     * a plain number or an unparsable percentage all yield -1, which as a width or height equals
     * the platform's MATCH_PARENT value.
     */
    int parseSize(String s, int max) {
        int ret = -1;
        try {
            if (s != null) {
                if (s.endsWith("%")) {
                    float pct = Float.parseFloat(s.substring(0, s.length() - 1)) / 100.0f;
                    ret = Math.round(pct * (float)max);
                }
            }
        } catch (NumberFormatException _ex) {}
        return ret;
    }

    /**
     * Records the new size even when nothing changed, so each call compares against the previous
     * call's values.
     */
    protected boolean hasSizeChanged(int w, int h) {
        boolean changed = (w != lastWidth);
        if (h != lastHeight)
            changed = true;
        lastWidth = w;
        lastHeight = h;
        return changed;
    }

    /**
     * Resolves the block's percentage size and position against this view's measured size. Width
     * and height are settled first, because the Right, Bottom and centre anchors subtract the
     * final size.
     */
    void applyLayout(HashMap<String, Object> block, AbsoluteLayout.LayoutParams layout, boolean usePercentHeightSpec) {
        if (layout != null) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            // Integer.MAX_VALUE stays in place for a block that has no Width or Height key.
            int width = Integer.MAX_VALUE;
            int height = Integer.MAX_VALUE;
            String widthSpec = (String)block.get("Width");
            if (widthSpec != null)
                width = parseSize(widthSpec, w);
            String heightSpec = (String)block.get("Height");
            if (heightSpec != null)
                height = parseSize(heightSpec, h);
            // Here layout.width and layout.height carry the block's ratio (1000 and 1000 * ratio),
            // so calculatedHeight equals ratio * width. Example: Width "50%" of 400 = 200, Height
            // "20%" of 300 = 60, ratio 0.5 gives 100 > 60. Width then shrinks to 200 * 60 / 100 =
            // 120 and height stays 60. Otherwise height becomes the calculated value.
            if (usePercentHeightSpec) {
                float calculatedHeight = (float)layout.height / (float)layout.width * (float)width;
                if (calculatedHeight > (float)height) {
                    width = (int)((float)width * ((float)height / calculatedHeight));
                } else {
                    height = (int)calculatedHeight;
                }
            }
            layout.width = width;
            layout.height = height;
            // Anchors are applied in the order Left/Top, Right/Bottom, CenterX/CenterY. A later
            // key on the same axis overwrites an earlier one. Right "100%" with w = 400 and width
            // 120 puts x at 280.
            String left = (String)block.get("Left");
            if (left != null)
                layout.x = parseSize(left, w);
            String top = (String)block.get("Top");
            if (top != null)
                layout.y = parseSize(top, h);
            String right = (String)block.get("Right");
            if (right != null)
                layout.x = parseSize(right, w) - layout.width;
            String bottom = (String)block.get("Bottom");
            if (bottom != null)
                layout.y = parseSize(bottom, h) - layout.height;
            String centerX = (String)block.get("CenterX");
            if (centerX != null)
                layout.x = parseSize(centerX, w) - layout.width / 2;
            String centerY = (String)block.get("CenterY");
            if (centerY != null)
                layout.y = parseSize(centerY, h) - layout.height / 2;
        }
    }

    LayoutParams createLayoutParams(HashMap<String, Object> block, int index, View view) {
        // Fresh params are built on every call, so relayout replaces the old ones rather than
        // editing them.
        LayoutParams layout = new LayoutParams(0, 0, 0, 0);
        Number ratio = ValueParser.toNumber(block.get("WidthHeightRatio"));
        if (ratio != null) {
            // Encodes the ratio as a 1000-wide placeholder for applyLayout to read back as height
            // / width. Ratio 0.333 becomes 1000 by 333.
            layout.width = 1000;
            layout.height = Math.round((float)layout.width * ratio.floatValue());
        }
        applyLayout(block, layout, ratio != null);
        return layout;
    }

    LayoutParams createImageLayoutParams(HashMap<String, Object> block, int index, AssetImageView imageView) {
        // Computes exactly as createLayoutParams does.
        LayoutParams layout = new LayoutParams(0, 0, 0, 0);
        Number ratio = ValueParser.toNumber(block.get("WidthHeightRatio"));
        if (ratio != null) {
            layout.width = 1000;
            layout.height = Math.round((float)layout.width * ratio.floatValue());
        }
        applyLayout(block, layout, ratio != null);
        return layout;
    }

    /**
     * Every key of moduleData.params is treated as a font name and exposed to the font-tag parser
     * as "Fonts.<name>", resolved with the "System" style. The map is rebuilt on each call.
     */
    private Map<String, Typeface> getCustomFontsDictionary() {
        Map<String, Typeface> ret = new HashMap<String, Typeface>();
        Iterator<String> it = moduleData.params.keySet().iterator();
        while (it.hasNext()) {
            String fontName = it.next();
            ret.put("Fonts." + fontName, moduleData.getTypeface(fontName, "System"));
        }
        return ret;
    }

    TextView createTextView(HashMap<String, Object> block, int index) {
        // A true MultiLine selects the ellipsizing subclass. Null or false gives a plain
        // single-line TextView.
        Boolean multiLine = ValueParser.toBoolean(block.get("MultiLine"));
        TextView tv;
        if (multiLine != null && multiLine) {
            tv = new EllipsizingTextView(getContext());
        } else {
            tv = new TextView(getContext());
        }
        Boolean strikethrough = ValueParser.toBoolean(block.get("Strikethrough"));
        if (strikethrough != null && strikethrough) {
            // Strikethrough is set through the paint flags, so it holds for both the plain and the
            // attributed path below.
            tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        ValueHolder<Boolean> attributed = new ValueHolder<Boolean>();
        String str = resolveTitle(block, attributed, 0xff666666);
        // resolveTitle always sets attributed.value, so the unboxing here cannot see null.
        if (attributed.value) {
            // In the attributed path, colour, size and font come only from the markup. The Color,
            // FontSize, FontBold and FontName keys are ignored.
            tv.setText(AttributedTextBuilder.parseFontTags(str, getCustomFontsDictionary(), this.getResources()));
        } else {
            tv.setText((String)block.get("Title"));
            tv.setTextColor(getModuleData().getColor2((String)block.get("Color"), 0xff666666));
            Number textSize = ValueParser.toNumber(block.get("FontSize"));
            // Defaults: grey 0xff666666 text at 22sp.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (textSize != null) ? ((float)textSize.floatValue()) : 22.0f);
            String fontStyle = "System";
            Boolean bold = ValueParser.toBoolean(block.get("FontBold"));
            // Bold is the default: only an explicit FontBold false selects the regular "System"
            // style.
            if (bold == null || (bold))
                fontStyle = "SystemBold";
            String fontName = ValueParser.toStr(block.get("FontName"));
            tv.setTypeface(getModuleData().getTypeface(fontName, fontStyle));
        }
        if (multiLine != null && multiLine) {
            tv.setSingleLine(false);
        } else {
            tv.setSingleLine(true);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
        }
        // Centred unless TextAlign is exactly "Left" or "Right". Any other value keeps the centre.
        tv.setGravity(Gravity.CENTER);
        String textAlign = (String)block.get("TextAlign");
        if (textAlign != null && textAlign.equals("Left"))
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        if (textAlign != null && textAlign.equals("Right"))
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        if (textAlign != null && textAlign.equals("Center"))
            tv.setGravity(Gravity.CENTER);
        LayoutParams layout = createLayoutParams(block, index, tv);
        tv.setLayoutParams(layout);
        String backgroundColor = (String)block.get("BackgroundColor");
        // Only added when BackgroundColor is present; otherwise the view keeps its own background.
        if (backgroundColor != null)
            tv.setBackgroundDrawable(getModuleData().getDrawable(backgroundColor, 0xffffffff));
        return tv;
    }

    Button createButton(HashMap<String, Object> block, int index) {
        CrystalButton button = new CrystalButton(getContext());
        ValueHolder<Boolean> attributed = new ValueHolder<Boolean>();
        String str = resolveTitle(block, attributed, 0xff000000);
        if (attributed.value) {
            button.setText(AttributedTextBuilder.parseFontTags(str, getCustomFontsDictionary(), this.getResources()));
        } else {
            button.setText((String)block.get("Title"));
            Number textSize = ValueParser.toNumber(block.get("FontSize"));
            // Buttons default to 18sp text and, as with text blocks, bold unless FontBold is
            // false.
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, (textSize != null) ? ((float)textSize.floatValue()) : 18.0f);
            Boolean bold = ValueParser.toBoolean(block.get("FontBold"));
            if (bold == null || (bold))
            	button.setTypeface(null, android.graphics.Typeface.BOLD);
            button.setTextColor(getModuleData().getColor2((String)block.get("Color"), 0xff000000));
        }
        // The tint comes from BackgroundColor and is applied in both paths. It defaults to grey
        // when the key is absent.
        button.setTintColor(getModuleData().getColor2((String)block.get("BackgroundColor"), 0xff666666));
        LayoutParams layout = createLayoutParams(block, index, button);
        button.setLayoutParams(layout);
        return button;
    }

    /**
     * Returns the display string and reports through attributed whether it carries markup.
     * AttributedTitle wins over Title whenever it is present and converts to a non-null string.
     */
    private String resolveTitle(HashMap<String, Object> block, ValueHolder<Boolean> attributed, int defaultColor) {
        String ret = null;
        String title = null;
        if (block.containsKey("AttributedTitle"))
            title = ValueParser.toStr(block.get("AttributedTitle"));
        if (block.containsKey("Title"))
            ret = ValueParser.toStr(block.get("Title"));
        if (title != null) {
            ret = title;
            // Every module drawable name is tried as a "Colors.<name>" token, and all occurrences
            // are replaced with that drawable's colour. Any drawable matched here must be a
            // TintedColorDrawable or the cast fails.
            for (Object o: moduleData.drawables.keySet()) {
                String keyName = (String)o;
                String token = "Colors." + keyName;
                if (ret.indexOf(token) > -1) {
                    int color = ((TintedColorDrawable)moduleData.getDrawable(keyName, defaultColor)).getColor();
                    // toHexString never starts with '#', so the prefix is always added: 0xff336699
                    // becomes "#ff336699". Leading zeros are dropped, so a colour with zero alpha
                    // yields fewer than eight digits.
                    String hex = Integer.toHexString(color);
                    if (hex.charAt(0) != '#')
                        hex = "#" + hex;
                    ret = ret.replace(token, hex);
                }
            }
            attributed.value = true;
        } else {
            attributed.value = false;
        }
        return ret;
    }

    AssetImageView createImageView(HashMap<String, Object> block, int index) {
        AssetImageView imageView = new AssetImageView(getContext());
        // Marked pending before the load starts.
        imageView.pending = true;
        String loadingStyle = (String)block.get("ImageLoadingStyle");
        if (loadingStyle != null)
            imageView.setLoadingStyleFromString(loadingStyle);
        // Images are cached unless ImageCachePolicy names another policy.
        CachePolicy cachePolicy = CachePolicy.Cache;
        String cachePolicyName = (String)block.get("ImageCachePolicy"); 
        if (cachePolicyName != null)
            cachePolicy = CachePolicy.fromValue(cachePolicyName);
        String scaling = (String)block.get("ImageScaling");
        if (scaling != null)
            imageView.setScalingFromString(scaling);
        String url = (String)block.get("ContentUrl");
        // This view is the load listener and the block map is the tag, so the same tag reaches
        // onLoaded later.
        imageView.setImageFromUrl(url, cachePolicy, this, block);
        imageView.setLayoutParams(createImageLayoutParams(block, index, imageView));
        return imageView;
    }

    @Override
    public void onComplete() {
        // Null placeholders are skipped. Views that also implement Callback get onComplete
        // forwarded after they are detached.
        for (View bv: blockViews) {
            if (bv != null) {
                removeView(bv);
                if (bv instanceof Callback)
                    ((Callback)bv).onComplete();
            }
        }
        // Once cleared, the setBlock* methods and relayoutBlocks find no views; laidOut stays
        // true, so onMeasure does not rebuild them.
        blockViews.clear();
    }

    @Override
    public void setUp() {
        // The "Background" drawable defaults to white.
        setBackgroundDrawable(getModuleData().getDrawable("Background", 0xffffffff));
        blockViews = new ArrayList<View>();
    }

    /**
     * Applies userData to the blocks by index. When clear is true, a block whose field is absent
     * from userData is left as it is. When clear is false, the missing value is passed on as null.
     */
    void updateBlocks(HashMap<String, Object> userData, boolean clear) {
        ArrayList<Object> blocks = ValueParser.toList(getModuleData().data.get("Blocks"));
        if (blocks != null) {
            for (int i = 0; i < blocks.size(); ++i) {
            	HashMap<String, Object> block = ValueParser.toMap(blocks.get(i));
                if (block == null)
                    continue;
                HashMap<String, Object> optionalOuter = ValueParser.toMap(block.get("OptionalVisibility")); 
                if (optionalOuter != null) {
                    String outer = (String)optionalOuter.get("Field");
                    String value = (String)optionalOuter.get("Value");
                    // Only Field given: the block shows when userData holds a non-empty value for
                    // it and hides otherwise. Neither key given: visibility is not touched.
                    if (outer == null || value == null) {
                        if (outer != null) {
                            // Skips the whole block, including the Field update below, which would
                            // find no view anyway.
                            if (i < 0 || i >= blockViews.size() || blockViews.get(i) == null)
                                continue;
                            View view = blockViews.get(i);
                            // block visible if has value (and vice versa)
                            int visibility;
                            // Uses toString, so any value type counts here. The Field/Value branch
                            // below casts to String instead.
                            if (userData.containsKey(outer) && userData.get(outer) != null && userData.get(outer).toString().length() > 0) {
                                visibility = View.VISIBLE;
                            } else {
                                visibility = View.GONE;
                            }
                            // reverse possible value
                            if (optionalOuter.containsKey("ReverseWhenNoValue")) {
                                if (ValueParser.parseBooleanOr(optionalOuter.get("ReverseWhenNoValue").toString(), false)) {
                                    // ReverseWhenNoValue true inverts the result: shown when
                                    // empty, hidden when filled.
                                    visibility = (visibility == View.GONE) ? View.VISIBLE : View.GONE;
                                }
                            }
                            view.setVisibility(visibility);
                        }
                    } else {
                        if (i < 0 || i >= blockViews.size() || blockViews.get(i) == null)
                            continue;
                        View view = blockViews.get(i);
                        // userData values compared here must be Strings or the cast fails.
                        String dataValue = (String)userData.get(outer);
                        // With clear set, a missing value leaves the current visibility untouched.
                        if (dataValue != null || !clear) {
                            boolean negate = false;
                            if (optionalOuter.containsKey("Negate")) {
                                negate = ValueParser.toBoolean(optionalOuter.get("Negate"));
                            }
                            view.setVisibility(valuesMatch(dataValue, value, (String)optionalOuter.get("ValueType"), negate) ? View.VISIBLE : View.GONE);
                        }
                    }
                }
                // The block's own Field feeds its content: an image URL, or formatted text for
                // text and button blocks.
                String field = (String)block.get("Field");
                if (field != null) {
                    String dataValue = (String)userData.get(field);
                    if (dataValue != null || !clear) {
                        String type = (String)block.get("Type");
                        if (type != null) {
                            if (type.equals("Image")) {
                                CachePolicy cachePolicy = CachePolicy.Cache;
                                String imageCachePolicy = (String)block.get("ImageCachePolicy");
                                if (imageCachePolicy != null)
                                    cachePolicy = CachePolicy.fromValue(imageCachePolicy);
                                setBlockImage(i, dataValue, cachePolicy);
                            } else if (type.equals("Text")) {
                                setBlockText(i, formatText(dataValue, block));
                            } else if (type.equals("Button")) {
                                setButtonText(i, formatText(dataValue, block));
                            }
                        }
                    }
                }
            }
        }
    }

    // Unknown value types never match
    private boolean valuesMatch(String value, String match, String fieldType, boolean negate) {
        // Starts as a match and is cleared by the type-specific test.
        boolean found = true;
        if (fieldType == null) 
            fieldType = "String";
        if (fieldType.equals("String")) {
            // match is non-null here because the caller checks it, so a null value just fails to
            // match.
            if (!match.equals(value))
                found = false;
        } else if (fieldType.equals("Number")) {
            // Unparsable input falls back to 0, so "abc" matches "0".
            float _value = ValueParser.parseFloatOr(value, 0);
            float _match = ValueParser.parseFloatOr(match, 0);
            if (_value != _match)
                found = false;
        } else {
            found = false;
        }
        // Negation applies last, so negating an unknown type turns its constant false into a
        // match.
        return (negate) ? !found : found;
    }

    void handleAction(HashMap<String, Object> block, int index) {
        // Module and Action are independent: a block with both opens the connected activity and
        // also notifies the listener.
        Integer actionModuleId = ValueParser.toInteger(block.get("Module"));
        HashMap<String, Object> action = ValueParser.toMap(block.get("Action"));
        String blockTitle = (String)block.get("Title");
        if (actionModuleId != null)
            ModuleManager.getInstance().openConnectedActivity(actionModuleId, this, true, blockTitle);
        if (action != null) {
            String actionType = (String)action.get("Type");
            Integer actionModule = ValueParser.toInteger(action.get("Module"));
            if (actionType != null) {
                Module mod = null;
                // The action's own Module is resolved first. Without it, the target is the module
                // data's owner, and the target may end up null.
                if (actionModule != null)
                    mod = ModuleManager.getInstance().resolveModule(actionModule, this);
                else if (getModuleData().owner != null)
                    mod = getModuleData().owner.get();
                ModuleManager.getInstance().notifyListener("Action", actionType, this, mod);
            }
        }
    }

    void onBlockTapped(View view) {
        ArrayList<Object> blocks = ValueParser.toList(getModuleData().data.get("Blocks"));
        if (blocks != null) {
            // addBlocks set the id to the block index. Blocks is re-read at tap time, so the index
            // must still be in range.
            int blockIndex = view.getId();
            HashMap<String, Object> block = null;
            if (blockIndex >= 0 && blockIndex < blocks.size())
                block = ValueParser.toMap(blocks.get(blockIndex));
            if (block == null)
                return;
            handleAction(block, blockIndex);
        }
    }

    String formatText(String input, HashMap<String, Object> block) {
        String output = input;
        // Null passes straight through, letting the setters receive null when userData lacks the
        // field.
        if (output == null)
            return null;
        String format = (String)block.get("Format");
        if (format != null) {
            if (format.equals("Price"))
                output = CartManager.getInstance().formatPrice(ValueParser.parseFloatOr(output, 0));
        }
        String capitalization = (String)block.get("Capitalization");
        if (capitalization != null) {
            if (capitalization.equals("Uppercase")) {
                // A fixed locale keeps case mapping the same on every device.
                output = output.toUpperCase(Locale.US);
            } else if (capitalization.equals("Lowercase")) {
                output = output.toLowerCase(Locale.US);
            }
        }
        return output;
    }

    void addBlocks() {
        ArrayList<Object> blocks = ValueParser.toList(getModuleData().data.get("Blocks"));
        if (blocks != null) {
            for (int i = 0; i < blocks.size(); ++i) {
            	HashMap<String, Object> block = ValueParser.toMap(blocks.get(i));
                if (block == null) {
                    // Placeholders keep blockViews aligned with Blocks so later index lookups hit
                    // the right view.
                    blockViews.add(null);
                    continue;
                }
                View v = createView(block, i);
                if (v == null) {
                    blockViews.add(null); 
                } else {
                    Integer actionModuleId = ValueParser.toInteger(block.get("Module"));
                    HashMap<String, Object> action = ValueParser.toMap(block.get("Action"));
                    Boolean handleTap = ValueParser.toBoolean(block.get("HandleTaps"));
                    // Only blocks with a Module, an Action or HandleTaps true get an id and a
                    // click listener. Other blocks keep their default id and are not clickable
                    // through this path.
                    if (actionModuleId != null || action != null || (handleTap != null && handleTap)) {
                        v.setId(i);
                        v.setOnClickListener(new StaticBlockClickListener(this));
                    }
                    addView(v);
                    blockViews.add(v);
                }
            }
        }
    }

    /**
     * Rebuilds the layout params of each existing view for the current measured size, skipping
     * null placeholders and indexes beyond blockViews.
     */
    void relayoutBlocks() {
        ArrayList<Object> blocks = ValueParser.toList(getModuleData().data.get("Blocks"));
        if (blocks != null) {
            for (int i = 0; i < blocks.size(); ++i) {
            	HashMap<String, Object> block = ValueParser.toMap(blocks.get(i));
                if (block == null) continue;
                if (i >= blockViews.size()) continue;
                View v = blockViews.get(i);
                if (v == null) continue;
                LayoutParams lp = resolveLayoutParams(block, i, v);
                if (lp != null) {
                    v.setLayoutParams(lp);
                }
            }
        }
    }

    LayoutParams resolveLayoutParams(HashMap<String, Object> block, int index, View view) {
        String type = (String)block.get("Type");
        // A block without Type gets null, and relayoutBlocks leaves its old params.
        if (type == null) return null;
        LayoutParams lp = null;
        if (type.equals("Image")) {
            // Safe only because createView built an AssetImageView for an "Image" block at the
            // same index.
            lp = createImageLayoutParams(block, index, (AssetImageView)view);
        } else if (type.equals("Text")) {
            lp = createLayoutParams(block, index, view);
        } else if (type.equals("Button")) {
            lp = createLayoutParams(block, index, view);
        } else {
            // Text, Button and any other Type all use the generic params.
            lp = createLayoutParams(block, index, view);
        }
        return lp;
    }

    @SuppressWarnings("unchecked")
    View createView(HashMap<String, Object> block, int index) {
        View v = null;
        String type = (String)block.get("Type");
        if (type != null) {
            // A Type other than Image, Text or Button yields null, recorded as a placeholder.
            if (type.equals("Image")) {
                v = createImageView(block, index);
            } else if (type.equals("Text")) {
                v = createTextView(block, index);
            } else if (type.equals("Button")) {
                v = createButton(block, index);
            }
            HashMap<String, Object> optionalInner = (HashMap<String, Object>)block.get("OptionalVisibility"); 
            // Blocks with an OptionalVisibility map start hidden until updateBlocks decides to
            // show them.
            if (optionalInner != null && v != null)
            	v.setVisibility(View.GONE);
        }
        return v;
    }

    void setBlockText(int index, String text) {
        if (index < 0 || index >= blockViews.size()) return;
        View v = blockViews.get(index);
        if (v == null) return;
        // Button is a TextView, so a button block at this index would also pass the cast.
        TextView tv = (TextView)v;
        tv.setText(text);
        AbsoluteLayout.LayoutParams lp = (LayoutParams)tv.getLayoutParams();
        // Setting the same params again requests a new layout, so the view re-measures for the new
        // text.
        tv.setLayoutParams(lp);
    }

    void setButtonText(int index, String text) {
        if (index < 0 || index >= blockViews.size()) return;
        View v = blockViews.get(index);
        if (v == null) return;
        // The view at this index must be a Button.
        Button b = (Button)v;
        b.setText(text);
    }

    void setBlockImage(int index, String url, CachePolicy cachePolicy) {
        if (index < 0 || index >= blockViews.size()) return;
        View v = blockViews.get(index);
        if (v == null) return;
        // The block is re-read so the new image gets the same tag and layout rules as the first
        // load.
        ArrayList<Object> blocks = ValueParser.toList(getModuleData().data.get("Blocks"));
        if (blocks == null) return;
        if (index < 0 || index >= blocks.size()) return;
        HashMap<String, Object> block = ValueParser.toMap(blocks.get(index));
        AssetImageView iv = (AssetImageView)v;
        iv.setImageFromUrl(url, cachePolicy, this, block);
        // Layout params are recomputed from the block config after the new load is started.
        iv.setLayoutParams(createImageLayoutParams(block, index, iv));
    }

    @Override
    public void onLoaded(AssetImageView sender, Object tag) {
    }

}

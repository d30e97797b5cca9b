/*
 * Arranges child modules side by side from the module data's Views list, giving each a layout
 * weight parsed from its Width percentage. It relays messages: those from the owner go down to
 * every child, those from a child go up to the owner, and anything else goes to the children.
 * onComplete passes completion on to the children that implement Callback and then empties the
 * list.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selbelix.engine.helpers.Callback;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.LinearViewModule;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;

import java.util.ArrayList;
import java.util.HashMap;

public class HorizontalContainerView extends LinearViewModule implements Callback {


    /**
     * Filled in setUp; both dispatch paths loop over it, so setUp must run before messages arrive.
     */
    protected ArrayList<Module> childModules;

    public HorizontalContainerView(Context context) {
        super(context);
    }

    public HorizontalContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * "25%" gives 0.25; a string without a trailing % or with an unparsable number gives -1.
     */
    float parsePercent(String str, float defaultValue) {

        float value = -1;
        try {
            if (str != null && str.endsWith("%")) {
                str = str.substring(0, str.length() - 1);
                value = Float.parseFloat(str) / 100;
            }

        } catch (NumberFormatException e) {

        }

        return value;
    }

    void dispatchToChildren (String id, Object data) {

        for (Module child : childModules) {
            ModuleManager.getInstance().notifyListener(id, data, this, child);
        }
    }

    @Override
    public void sendMessage(String id, Object data, Module sender) {

        // A null sender skips both checks and goes to the children. The owner is held through
        // get(), which may yield null.
        if (sender != null) {
            if (getModuleData().owner != null && sender.equals(getModuleData().owner.get())) {
                // send to children
                dispatchToChildren(id, data);
                return;
            }

            // A message coming from one of the children is passed up to the owner rather than back
            // down.
            for (Module child : childModules) {
                if (sender.equals(child)) {
                    // send to parent
                    dispatchToTarget(id, data);
                    return;
                }
            }
        }

        dispatchToChildren(id, data);
    }

    @Override
    public void onComplete() {
        for (Module view : childModules) {
            if (view instanceof Callback) {
                ((Callback)view).onComplete();
            }
        }
        // Cleared after notifying, so later messages reach no children until setUp runs again.
        childModules.clear();
    }

    void dispatchToTarget(String id, Object data) {
        if (getModuleData().owner != null) {
            Module module = getModuleData().owner.get();
            if (module != null) {
                ModuleManager.getInstance().notifyListener(id, data, this, module);
            }
        }
    }


    @Override
    public void setUp() {

        setBackgroundDrawable(getModuleData().getDrawable("Background", Color.WHITE));

        // The children list is replaced on each setUp.
        childModules = new ArrayList<>();

        setOrientation(HORIZONTAL);

        ArrayList<Object> views = ValueParser.toList(getModuleData().data.get("Views"));
        if (views != null && views.size() > 0) {
            for (Object item:views) {
                // Entries that are not maps are skipped.
                if (!(item instanceof HashMap)) {
                    continue;
                }

                HashMap<String, Object> viewInfo = ValueParser.toMap(item);
                if (viewInfo != null) {
                    Integer moduleId = ValueParser.toInteger(viewInfo.get("Module"));

                    if (moduleId != null) {
                        LinearLayout.LayoutParams layoutParams = null;
                        float weight = parsePercent((String)viewInfo.get("Width"), getWidth());

                        Module childModule = ModuleManager.getInstance().createView(moduleId, this, true, getContext());
                        if (childModule != null && childModule instanceof View) {
                            // Zero width with a weight splits the row's width by the weights, so
                            // "25%" and "75%" share it 1:3. Height wraps the content when the
                            // module data is loaded and fills the parent otherwise.
                            layoutParams = getModuleData().loaded ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight) : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, weight);
                            childModules.add(childModule);
                            addView((View)childModule, layoutParams);
                        }
                    }
                }
            }
        }
    }



}

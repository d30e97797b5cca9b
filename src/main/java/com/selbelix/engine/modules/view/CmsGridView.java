/*
 * Shows a grid of content resources loaded from the module's ResourceUrl. setUp makes an empty
 * list, lets the base grid build its adapter over it, then starts the load; onSuccess refills that
 * list from the Resources array and refreshes the grid. Each cell is bound by sending it a
 * ContentLookup for its resource. A tap opens a video player or an HTML module depending on the
 * resource's Type. Load failures are shown in an error dialog.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.asset.DataCallback;
import com.selbelix.engine.cart.model.ContentLookup;
import com.selbelix.engine.controllers.MoviePlayerController;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CmsGridView extends GridContainerView implements DataCallback {
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    protected ArrayList<Object> resources;
    public CmsGridView(Context context) {
        super(context);
    }

    public CmsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CmsGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



    @Override
    protected void createAdapter(Context context, LayoutInflater layoutInflater) {
        adapter = new CellAdapter<Object>(context, 0, resources, layoutInflater);
        setAdapter(adapter);

    }

    @Override
    protected void bindCell(Module cell, int position) {
        // The cell is hidden first and shown only when the position maps to a resource, so a short
        // last row leaves its trailing cells GONE. Example: 5 resources in 3 columns; the second
        // row binds positions 3, 4 and 5, and position 5 stays hidden.
        if (cell != null) {
            View view = (View)cell;
            view.setVisibility(View.GONE);
            if (position >= 0 && position < resources.size()) {
                HashMap<String, Object> resource = ValueParser.toMap(resources.get(position));
                ContentLookup cl = new ContentLookup(resource);
                ModuleManager.getInstance().notifyListener("Resource", cl, this, cell);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void sendMessage(String id, Object data, Module sender) {
        super.sendMessage(id, data, sender);
    }

    void reportError(Throwable error) {
        AppDialogs.showError(error, null);
    }

    @Override
    public void onSuccess(HashMap<String, Object> data, Object state) {
        // Clearing first keeps a reload from appending duplicates; null data or a missing
        // Resources list leaves the grid empty.
        resources.clear();
        if (data != null) {
            ArrayList<Object> table = ValueParser.toList(data.get("Resources"));
            if (table != null) {
                resources.addAll(table);
            }
        }

        // Advances the page, which changes the row id offset, and switches the footer to the empty
        // or normal state before notifying the adapter.
        refresh(true, true);
    }

    void loadResources(boolean updateFooter) {
        // Without a ResourceUrl no load starts, so onSuccess is not reached from here.
        String resourceUrl = (String)getModuleData().data.get("ResourceUrl");
        if (resourceUrl != null) {
            AssetLoader.getInstance().loadPlist(resourceUrl, this, null);
        }
    }

    @Override
    protected void onCellClick(Module cell, int index) {
        if (index >= 0 && index < resources.size()) {
            HashMap<String, Object> resource = ValueParser.toMap(resources.get(index));
            if (resource != null) {
                String type = (String)resource.get("Type");
                if (type != null) {
                    String url = (String)resource.get("ContentUrl");
                    if (type.equals("Video")) {
                        if (url != null) {
                            // A missing VideoLoop value counts as not looping.
                            Boolean looping2 = ValueParser.toBoolean(getModuleData().data.get("VideoLoop"));
                            MoviePlayerController.launch(url, looping2 == null ? false : looping2, getContext());
                        }
                    }
                    else if (type.equals("HTML") || type.equals("Html")) {
                        if (url != null) {
                            // The HTML module is created, opened with the resource's Title, and
                            // only then sent the ContentUrl as a "Url" message; without HtmlModule
                            // in the module data the tap does nothing.
                            Integer htmlModuleId = ValueParser.toInteger(getModuleData().data.get("HtmlModule"));
                            if (htmlModuleId != null) {
                                Module htmlModule = ModuleManager.getInstance().createModule(htmlModuleId, this);
                                ModuleManager.getInstance().openModule(htmlModule, this, true, (String)resource.get("Title"));
                                ModuleManager.getInstance().notifyListener("Url", url, this, htmlModule);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFailure2(Throwable error, Object state) {
        reportError(error);
    }

    @Override
    public void setUp() {

        // A fresh list must exist before super.setUp(), which calls createAdapter with it.
        // Loading starts after the adapter is in place, so onSuccess can refresh it.
        resources = new ArrayList<>();

        super.setUp();

        loadResources(false);
    }
}

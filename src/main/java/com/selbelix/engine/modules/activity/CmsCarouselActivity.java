/*
 * Shows a carousel of pages over a background image, with the pages described by a plist fetched
 * from the module's "ResourceUrl". setUp creates the inflater, runs initData and starts that load.
 * onViewCreated sets the background, the carousel type and the sensitivity, then registers this
 * object as the carousel's delegate and data source. When the plist arrives, onSuccess stores it
 * in resourceData and reloads the carousel, whose numberOfItems and viewForItem callbacks read its
 * "Resources" list. Selecting an item either launches a video player or opens an HTML module with
 * the item's "ContentUrl", and then reports the item to AnalyticsDispatcher.
 */
package com.selbelix.engine.modules.activity;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelix.engine.asset.AssetImageView;
import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.asset.DataCallback;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.controllers.MoviePlayerController;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.helpers.DensityUtils;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.helpers.RecyclableBitmapDrawable;
import com.selbelix.engine.helpers.iCarousel;
import com.selbelix.engine.modules.ActivityModule;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Carousel module.
 * 
 */
public class CmsCarouselActivity extends ActivityModule implements 
            DataCallback,
            iCarousel.DataSource, 
            iCarousel.Delegate {

    /**
     * Built lazily in viewForItem the first time a page is inflated without a "PageImageUrl", then
     * shared by every later page.
     */
    protected RecyclableBitmapDrawable placeholderDrawable;
    protected LayoutInflater inflater;
    protected iCarousel carousel;
    protected AssetImageView backgroundView;
    /**
     * Stays null until the plist load succeeds. While it is null, numberOfItems returns 0 and
     * viewForItem and onItemSelected return early.
     */
    protected HashMap<String, Object> resourceData;

    @Override
    public void clearView() {
        // The null checks let this run even when onViewCreated never assigned these fields.
        if (carousel != null) carousel.cleanup();
        if (backgroundView != null) backgroundView.onComplete();
        
        super.clearView();
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        
        Context context = view.getContext();
        
        backgroundView = (AssetImageView)view.findViewById(R.id.imageviewBackground);
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        
        // A configured URL is loaded without caching; without one, the bundled carouselbackground
        // drawable is decoded instead.
        String imageUrl = (String)getModuleData().data.get("BackgroundImageUrl");
        if (imageUrl != null) {
            backgroundView.setImageFromUrl(imageUrl, AssetLoader.CachePolicy.NoCache);
        }
        else {
            backgroundView.setImageDrawable(new RecyclableBitmapDrawable(context.getResources(), DensityUtils.decodeResource(R.drawable.carouselbackground, context)));
        }
        
        carousel = (iCarousel)view.findViewById(R.id.carousel);
        // CoverFlow2 is the default. Matching is exact and case-sensitive, so an unknown value
        // such as "coverflow" leaves CoverFlow2 in place.
        carousel.type = iCarousel.CarouselType.CoverFlow2;
        String carouselType = (String)getModuleData().data.get("CarouselType");
        if (carouselType != null) {
            if (carouselType.equals("CoverFlow")) carousel.type = iCarousel.CarouselType.CoverFlow;
            if (carouselType.equals("Wheel")) carousel.type = iCarousel.CarouselType.Wheel;
            if (carouselType.equals("Cylinder")) carousel.type = iCarousel.CarouselType.Cylinder;
            if (carouselType.equals("Linear")) carousel.type = iCarousel.CarouselType.Linear;
            if (carouselType.equals("Rotary")) carousel.type = iCarousel.CarouselType.Rotary;
            if (carouselType.equals("TimeMachine")) carousel.type = iCarousel.CarouselType.TimeMachine;
        }
        
        // One value drives both scroll and drag sensitivity. When it is absent or ValueParser
        // returns null, the carousel's own values are kept.
        Number sensitivity = ValueParser.toNumber(getModuleData().data.get("Sensitivity"));
        if (sensitivity != null) {
            carousel.scrollSensitivity = sensitivity.floatValue();
            carousel.dragSensitivity = sensitivity.floatValue();
        }
        
        // From here on the carousel asks this object for its count and views. resourceData may
        // still be null at this point, which gives zero items until onSuccess reloads.
        carousel.setDelegate(this);
        carousel.setDataSource(this);
    }

    @Override
    public void setUp() {
        // This inflater is used by viewForItem, so setUp must run before the carousel asks for
        // views.
        this.inflater = LayoutInflater.from(AppDelegate.getInstance().getApplicationContext());
        
        // load data
        this.initData(getModuleData().data);
        // Clearing first drops data from any earlier load. Without a "ResourceUrl" it stays null
        // and the carousel stays empty.
        resourceData = null;
        String resourceUrl = (String)getModuleData().data.get("ResourceUrl");
        if (resourceUrl != null) AssetLoader.getInstance().loadPlist(resourceUrl, this, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        return (ViewGroup)inflater.inflate(R.layout.cmscarouselactivity, parent, false);
    }

    @Override
    public int numberOfItems(iCarousel view) {
        // The item count is the size of the "Resources" list, or 0 when the plist has not loaded
        // or the key is not a list.
        int items = 0;
        
        if (resourceData != null) {
            ArrayList<Object> resources = ValueParser.toList(resourceData.get("Resources"));
            if (resources != null) items = resources.size();
        }
        
        return items;
    }

    @Override
    public View viewForItem(iCarousel carouselView, int index, View reusing_view) {
        View view = reusing_view;
        
        
        // Only a newly inflated page gets its insets and background. A reused page keeps them, and
        // only its thumbnail and label are rebound below.
        if (view == null) {
            view = inflater.inflate(R.layout.cmscarouselactivity_list_item, carouselView, false);

            iCarousel.LayoutParams hack = (iCarousel.LayoutParams)view.getLayoutParams();
            hack.setInsets(DensityUtils.dpToPx(-15.0f), 0, DensityUtils.dpToPx(-15.0f), 0);

            
            // The screen size is used only to scale the decoded placeholder page.
            Point screenSize = new Point();
            DensityUtils.getScreenSize(screenSize, view.getContext());
            
            // setup background
            AssetImageView imageview = (AssetImageView)view.findViewById(R.id.imageviewBackground);
            
            String bgUrl = (String)getModuleData().data.get("PageImageUrl");
            if (bgUrl != null) {
                imageview.setScaleType(ImageView.ScaleType.FIT_XY);
                imageview.setImageFromUrl(bgUrl, AssetLoader.CachePolicy.Cache);
            }
            else {
                // The placeholder is decoded once at screen size, so each later page reuses the
                // same drawable instead of decoding again.
                if (placeholderDrawable == null) {
                    placeholderDrawable = new RecyclableBitmapDrawable(view.getResources(), DensityUtils.decodeResourceScaled(R.drawable.carouselpage, view.getContext(), screenSize.x, screenSize.y));
                }

                imageview.setImageDrawable(placeholderDrawable);
            }
        }
        
        AssetImageView imageview = (AssetImageView)view.findViewById(R.id.imageviewThumbnail);
        TextView textview = (TextView)view.findViewById(R.id.textviewLabel);

        // These checks come after inflation, so on missing data, an out-of-range index or a
        // non-map entry the fresh view is dropped and null is returned.
        if (resourceData == null) return null;

        ArrayList<Object> resources = ValueParser.toList(resourceData.get("Resources"));
        if (resources == null) return null;
        if (index < 0 || index >= resources.size()) return null;

        HashMap<String, Object> data = ValueParser.toMap(resources.get(index));
        if (data == null) return null;

        String thumbnailUrl = ValueParser.toStr(data.get("ThumbnailUrl"));
        // Both branches set visibility because views are reused: a page without a thumbnail or
        // title must hide what the previous item showed.
        if (thumbnailUrl != null) {
            imageview.setImageFromUrl(thumbnailUrl, AssetLoader.CachePolicy.NoCache);
            imageview.setVisibility(View.VISIBLE);
        }
        else {
            imageview.setVisibility(View.GONE);
        }
        
        String title = ValueParser.toStr(data.get("Title"));
        if (title != null) {
            textview.setText(title);
            textview.setVisibility(View.VISIBLE);
        }
        else {
            textview.setVisibility(View.GONE);
        }
        
        return view;
    }
    
    @Override
    public void onViewRecycled(iCarousel view, View page_view) {
        // Calls onComplete on both asset image views of a page leaving the carousel. A missing
        // view is skipped.
        AssetImageView imageview = (AssetImageView)page_view.findViewById(R.id.imageviewBackground);
        if (imageview != null) imageview.onComplete();
        
        imageview = (AssetImageView)page_view.findViewById(R.id.imageviewThumbnail);
        if (imageview != null) imageview.onComplete();
    }

    @Override
    public int numberOfPlaceholders(iCarousel view) {
        // These are fixed layout answers: one placeholder, a 210dp item width, a spacing of -1 and
        // seven visible items.
        return 1;
    }

    @Override
    public float itemWidth(iCarousel view) {
        return DensityUtils.dpToPx(210.0f);
    }

    @Override
    public float itemSpacing(iCarousel view) {
        return -1;
    }

    @Override
    public int numberOfVisibleItems(iCarousel view) {
        return 7;
    }

    @Override
    public boolean shouldSelectItem(iCarousel view, int index) {
        // Every index may be selected; the checks in onItemSelected handle bad data.
        return true;
    }

    @Override
    public void onItemSelected(iCarousel view, int index) {
        if (resourceData == null) return;
        
        ArrayList<Object> resources = ValueParser.toList(resourceData.get("Resources"));
        if (resources == null) return;
        if (index < 0 || index >= resources.size()) return;

        HashMap<String, Object> data = ValueParser.toMap(resources.get(index));
        if (data == null) return;
        
        // "Type" picks the action. Without a "Type" the method returns before analytics. Types
        // other than Video, HTML and Html open nothing but are still tracked below.
        String strType = ValueParser.toStr(data.get("Type"));
        if (strType == null) return;
        
        String strUrl = ValueParser.toStr(data.get("ContentUrl"));
        
        if (strType.equals("Video")) {
            // A video with no "ContentUrl" returns here, so it is not tracked either.
            if (strUrl == null) return;
            
            // Looping is on only when "VideoLoop" parses to true; a missing or false value plays
            // once.
            Boolean videoLoopB = ValueParser.toBoolean(getModuleData().data.get("VideoLoop"));
            boolean videoLoop = false;
            if (videoLoopB != null && videoLoopB == true) videoLoop = true;
            
            MoviePlayerController.launch(strUrl, videoLoop, view.getContext());
        }
        else if (strType.equals("HTML") || strType.equals("Html"))
        {
            if (strUrl == null) return;

            // "HtmlModule" holds the id of the module to create. Without it, nothing opens and
            // nothing is tracked.
            Integer htmlModuleId = ValueParser.toInteger(getModuleData().data.get("HtmlModule"));
            if (htmlModuleId == null) return;

            Module module = ModuleManager.getInstance().createModule(htmlModuleId, this);
            // The module is opened, titled with the item's "Title", and only then sent a "Url"
            // message carrying the content URL.
            ModuleManager.getInstance().openModule(module, this, true, ValueParser.toStr(data.get("Title")));
            ModuleManager.getInstance().notifyListener("Url", strUrl, this, module);
        }

        // A missing title is passed as the string "null", because String.valueOf is applied to the
        // raw map value.
        AnalyticsDispatcher.getInstance().trackSignup(strType, String.valueOf(data.get("Title")));
    }

    //
    // DataCallback
    //

    @Override
    public void onFailure2(Throwable t, Object refcon) { }

    @Override
    public void onSuccess(HashMap<String, Object> object, Object refcon) {
        // The data is stored in any case. The reload is skipped only while onViewCreated has not
        // yet set up the carousel.
        resourceData = object;

        if (carousel != null) carousel.reloadData();
    }
}

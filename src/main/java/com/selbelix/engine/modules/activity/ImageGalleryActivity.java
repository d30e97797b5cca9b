/*
 * Pages through a list of image URLs in a ViewPager, showing each page as a padded frame that
 * holds a zoomable PhotoView. The list can come from the module's "ImageUrls" in setUp, from a
 * "UrlArray" message, or from the "ImageUrls" key of the plist at "ImagesUrl" loaded in
 * onViewCreated. setImages swaps the list and installs a fresh adapter whenever the pager exists.
 * Each page asks AssetLoader for its bitmap and passes its own container as refcon, and onSuccess
 * shows the bitmap only if that container is still in the pager.
 */
package com.selbelix.engine.modules.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.asset.DataCallback;
import com.selbelix.engine.asset.ImageCallback;
import com.selbelix.engine.helpers.DensityUtils;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.helpers.OverlayActivityIndicator;
import com.selbelix.engine.helpers.RecyclableBitmapDrawable;
import com.selbelix.engine.modules.ActivityModule;
import com.selbelix.engine.modules.Module;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;

// =======================================================================================
// ImageGalleryActivity
// =======================================================================================
public class ImageGalleryActivity extends ActivityModule implements DataCallback, ImageCallback {

    /**
     * The adapter reads this live, and each entry is cast to String when its page is created.
     */
    protected ArrayList<Object> images;
    protected ViewPager pager;
    /**
     * Left and right padding of every page, converted from 10dp when the module is constructed.
     */
    protected int pagePadding = DensityUtils.dpToPx(10.0f);

    @Override
    public void clearView() {
        // Detaching the adapter lets the pager drop its pages before the view is cleared.
        if (pager != null) pager.setAdapter(null);
        
        super.clearView();
    }
    
    // =======================================================================================
    // ViewPager infrastructure
    // =======================================================================================
    protected class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list gives zero pages, so createPage is only reached once images is set.
            return images == null ? 0 : images.size();
        }

        public View createPage(ViewGroup parent, int index) {
            FrameLayout container = null;
            
            if (images != null) {
                // generic page
                String strUrl = (String)images.get(index);
                Context context = parent.getContext();

                container = new FrameLayout(context);
                container.setPadding(pagePadding, 0, pagePadding, 0);
                // The page adds itself to the pager here, and the same container is returned as
                // the key object. isViewFromObject matches pages to keys by identity.
                parent.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // create a scrollable image view within the page
                PhotoView pageImageView = new PhotoView(context);
                // destroyItem and onSuccess find the image view inside a container by this id.
                pageImageView.setId(R.id.imageviewThumbnail);
                container.addView(pageImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                
                // The spinner stays up until onSuccess hides it. onFailure is empty, so a failed
                // load leaves it showing.
                OverlayActivityIndicator.showIndicator(container, OverlayActivityIndicator.IndicatorStyle.Simple, null);
                // The container is the refcon, which tells onSuccess which page the bitmap belongs
                // to.
                AssetLoader.getInstance().load(strUrl, ImageGalleryActivity.this, container, 0, 0, false);
            }
            
            return container;
        }
        
        @Override
        public void destroyItem(ViewGroup parent, int index, Object removingObject) {
            // removingObject is the container that createPage returned for this position.
            FrameLayout container = (FrameLayout)removingObject;
            PhotoView pageImageView = (PhotoView)container.findViewById(R.id.imageviewThumbnail);
            parent.removeView(container);
            // The image view lets go of its image after its page is removed from the pager.
            pageImageView.setImageDrawable(null);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because the key object and the page view are the same container.
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }
    }
    // =======================================================================================
    
    // =======================================================================================
    // ImageCallback
    // =======================================================================================
    @Override
    public void onSuccess(Bitmap bitmap, Object refcon) {
        // A null bitmap leaves the page with its spinner.
        if (bitmap != null) {
            FrameLayout container = (FrameLayout)refcon;
            
            RecyclableBitmapDrawable bitmapDrawable = new RecyclableBitmapDrawable(container.getResources(), bitmap);
            // The retain here and the release below pair up on every path, so this method leaves
            // the drawable's count as it found it.
            bitmapDrawable.retain();
            
            PhotoView imageView = (PhotoView)container.findViewById(R.id.imageviewThumbnail);
            
            // A container with no parent was removed by destroyItem while loading, so its late
            // bitmap is not shown.
            if (imageView != null && container.getParent() != null) {
                OverlayActivityIndicator.hideIndicator(container);
                imageView.setImageDrawable(bitmapDrawable);
            }
            
            bitmapDrawable.release();
        }
    }

    @Override
    public void onFailure(Throwable t, Object refcon) {
    }
    // =======================================================================================
    
    // =======================================================================================
    // DataCallback
    // =======================================================================================
    @Override
    public void onSuccess(HashMap<String, Object> object, Object refcon) {
        // A missing object or a missing "ImageUrls" list keeps the current images.
        if (object != null) {
            ArrayList<Object> imagesA = ValueParser.toList(object.get("ImageUrls"));
            if (imagesA != null) setImages(imagesA);
        }
    }

    @Override
    public void onFailure2(Throwable t, Object refcon) {
    }
    // =======================================================================================
    
    // =======================================================================================
    // Messages from other modules
    // =======================================================================================
    @Override
    public void sendMessage(String event, Object data, Module fromModule) {
        // Makes sure the view exists before the list is applied, so setImages has a pager to put
        // an adapter on.
        if (!isViewCreated()) inflateView();
        
        // Events other than "UrlArray" are ignored.
        if (event.equals("UrlArray")) {
            setImages(ValueParser.toList(data));
        }
    }
    // =======================================================================================
    
    void setImages(ArrayList<Object> newImages) {
        // The comparison is by reference. Passing the same list object again does nothing, so
        // changes made in place to the current list do not rebuild the pages.
        if (images != newImages) {
            images = newImages;
            // Before the view exists there is no pager; the list is kept until then.
            if (pager != null) pager.setAdapter(new ImagePagerAdapter());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        return (ViewGroup)inflater.inflate(R.layout.imagegalleryactivity, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        Context context = view.getContext();
        
        pager = (ViewPager)view.findViewById(R.id.viewPager);
        
        // Starts on the images set so far (the module's own "ImageUrls" list or those sent by
        // message) until the plist load calls back.
        pager.setAdapter(new ImagePagerAdapter());
        // When this plist loads, its "ImageUrls" replace whatever list the pager started with.
        String url = (String)getModuleData().data.get("ImagesUrl");
        if (url != null) AssetLoader.getInstance().loadPlist(url, this, null);
    }
    
    @Override
    public void setUp() {
        // The module's own "ImageUrls" list is used as the image URLs.
        setImages(ValueParser.toList(getModuleData().data.get("ImageUrls")));
    }
}

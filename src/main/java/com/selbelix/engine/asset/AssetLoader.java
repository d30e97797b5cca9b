/*
 * Central loader for images, plist data and bundled files, kept as a lazily created singleton.
 * onParamsChanged must first supply the context, resource path resolver and persistent storage,
 * since building the Volley queue, resolving local paths and setting up cookies all read them. The
 * queue gets a 20 MB disk cache and, before it starts, a process-wide cookie manager seeded from
 * the stored session cookie; the image loader adds an in-memory bitmap cache on top. Image
 * requests are tracked per ImageView in pendingRequests so that a newer load for a view cancels
 * the older one, and ViewResponseListener delivers each result and clears the entry.
 */
package com.selbelix.engine.asset;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.InputStreamRequest;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.config.ApiVersions;
import com.selbelix.engine.config.UrlRewriter;
import com.selbelix.engine.config2.ConnectionListener;
import com.selbelix.engine.callbacks.RequestErrorCallback;
import com.selbelix.engine.callbacks.StorageProvider;
import com.selbelix.engine.callbacks.StringLocalizer;
import com.selbelix.engine.general.AssetUrlResolver;
import com.selbelix.engine.general.BitmapCache;
import com.selbelix.engine.general.NetworkConnectionReceiver;
import com.selbelix.engine.helpers.BitmapTransformation;
import com.selbelix.engine.helpers.FileUtils;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.helpers.PlistReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Asset Loader loads images, plists and local resources on behalf of the engine, using Volley.
 */
public class AssetLoader implements RequestErrorCallback, ConnectionListener {

    /**
     * Adapts Volley's InputStream responses for loadPlist: a success is parsed as a plist and
     * handed to the DataCallback, a failure passes on the error's cause, and both return the
     * caller's tag unchanged.
     */
    private class ResponseHandler implements Response.ErrorListener, Response.Listener<InputStream> {

        private DataCallback listener;
        private Object tag;

        public ResponseHandler(DataCallback cb, Object tag) {

            this.listener = cb;
            this.tag = tag;
        }

        @Override
        public void onErrorResponse(VolleyError err) {

            if (listener != null) {

                listener.onFailure2(err.getCause(), tag);
            }
        }

        @Override
        public void onResponse(InputStream response) {

            if (listener != null) {

                listener.onSuccess(parseResponse(response), tag);
            }
        }
    }

    static HashMap<String, Object> parseResponse(InputStream stream) {

        HashMap<String, Object> result;

        result = PlistReader.readPlistStream(stream);

        return result;
    }

    /**
     * Each constant's string value equals its name, which lets fromValue look policies up from
     * configuration strings.
     */
    public enum CachePolicy {

        NoCache("NoCache"),
        NoCacheLookup("NoCacheLookup"),
        Cache("Cache"),
        CacheImportant("CacheImportant");

        String value;

        private CachePolicy(String value) {

            this.value = value;
        }

        /**
         * The match is exact and case-sensitive; null or an unknown string such as "cache" falls
         * back to Cache, while "NoCache" returns NoCache.
         */
        public static CachePolicy fromValue(String val) {

            if (val != null) {

                CachePolicy[] arr = values();
                for (CachePolicy p : arr) {

                    if (p.getValue().equals(val))
                        return p;
                }
            }

            return Cache;
        }

        public String getValue() {

            return this.value;
        }

    };

    /**
     * Created in getImageLoader if still null, and emptied whenever the online state changes.
     */
    BitmapCache memoryCache;
    private Context context;

    private StringLocalizer resourceResolver;
    StorageProvider persistentStorage;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    /**
     * Callback-only loads pass a null view, so they share the single null key and each such load
     * replaces the previous entry.
     */
    HashMap<ImageView, ImageLoader.ImageContainer> pendingRequests = new HashMap<ImageView, ImageLoader.ImageContainer>();

    ;

    private static final String TAG = AssetLoader.class.getSimpleName();

    private AssetLoader() {

    }

    private static AssetLoader instance = null;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static AssetLoader getInstance() {

        if (instance == null) {

            instance = new AssetLoader();
        }

        return instance;
    }

    public static String extractConfPath(String url) {

        String result = null;

        if (url.startsWith("conf://")) {

            result = url.substring(7);
        }

        return result;
    }

    /**
     * Each side is rounded down to a multiple of ten and the larger is used for both: w = 123, h =
     * 87 gives 120 and 80, so every "_srz_<n>_<n>_" segment becomes "_srz_120_120_". If either
     * side is 0 the URL is returned unchanged.
     */
    public static String resizeUrl(String url, int w, int h) {

        String result = url;

        if (w != 0 && h != 0) {

            int max = Math.max(w / 10 * 10, h / 10 * 10);

            result = url.replaceAll("_srz_\\d+_\\d+_", "_srz_" + max + "_" + max + "_");
        }

        return result;
    }

    /**
     * The part before the first "?" is looked up as a file through the resource resolver,
     * otherwise mapped to the APK asset folder, and the part after the first "?" is put back as
     * the query. A URL made only of "?" splits into an empty array and yields null.
     */
    public Uri resolveUri(String url, Context context) {

        Uri result = null;

        String[] split = url.split("\\?");

        if (split.length != 0) {

            String query = null;
            url = split[0];

            if (split.length > 1)
                query = split[1];


            // first try to load from file system
            File testFile = FileUtils.getFile(resourceResolver.getPath(url), context);
            if (testFile.exists())
                result = Uri.fromFile(testFile);

            // fallback to asset loading
            if (result == null)
                result = Uri.parse("file:///android_asset/" + resourceResolver.getToken(url));


            if (query != null) {

                result = result.buildUpon().query(query).build();
            }

        }

        return result;
    }

    /**
     * Plain load into a view: no placeholder, tag, size limit, transformation or callback.
     */
    public ImageLoader.ImageContainer load(String url, ImageView imageView) {

        return load(url, imageView, null, null, 0, 0, true, null, null);
    }

    // attach a bitmap transformation
    public ImageLoader.ImageContainer load(String url, ImageView imageView, Drawable placeholder, Object tag, int w, int h,
                                           BitmapTransformation transform, ImageCallback callback) {

        return load(url, imageView, placeholder, tag, w, h, true, transform, callback);
    }

    /*
     * Downloads the bitmap specified via url, showing the optional placeholder
     * in imageView meanwhile. Any previous request of the same imageView is
     * cancelled, and the new one is remembered so it can be cancelled later.
     *
     * The result is either set on imageView, passed through the optional
     * bitmap transformation, or handed to the optional ImageCallback.
     */
    public ImageLoader.ImageContainer load(String url, ImageView imageView, Drawable placeholder, Object tag, int w, int h,
                                           boolean shouldCache, BitmapTransformation transform, ImageCallback callback) {

        // Cancelling the view's earlier request first keeps a slower, older response from
        // replacing the image requested now.
        if (imageView != null)
            cancelRequest(imageView);

        if (imageView != null && placeholder != null)
            imageView.setImageDrawable(placeholder);

        // re-encode the URL so that unescaped characters get escaped
        try {
            // The multi-argument URI constructor escapes illegal characters, so a space in the
            // path becomes %20; if parsing fails for any reason the URL is used as given.
            URL uri = new URL(url);
            url = new URI(uri.getProtocol(), uri.getUserInfo(), uri.getHost(),
                    uri.getPort(), uri.getPath(), uri.getQuery(), uri.getRef()).toURL().toString();
        } catch (Exception e) {
        }

        // Volley's ImageLoader answers a memory-cache hit synchronously inside get, so the
        // listener can run before this method returns.
        ImageLoader.ImageContainer pending = getImageLoader().get(url,
                new ViewResponseListener(this, imageView, transform, callback, tag), w, h);
        pendingRequests.put(imageView, pending);
        return pending;
    }

    /**
     * Callback-only overloads: there is no view, so the bitmap reaches the caller solely through
     * the ImageCallback.
     */
    public ImageLoader.ImageContainer load(String url, ImageCallback callback, Object tag, int w, int h) {

        return load(url, null, null, tag, w, h, true, null, callback);
    }

    // attach a bitmap transformation
    public ImageLoader.ImageContainer load(String url, ImageCallback callback, Object tag, int w, int h, BitmapTransformation transform) {

        return load(url, null, null, tag, w, h, true, transform, callback);
    }

    public ImageLoader.ImageContainer load(String url, ImageCallback callback, Object tag, int w, int h, boolean shouldCache) {

        return load(url, null, null, tag, w, h, shouldCache, null, callback);
    }

    /**
     * The entry is removed even when nothing was pending, so the map holds no stale key for this
     * view afterwards.
     */
    public void cancelRequest(ImageView image) {
        ImageLoader.ImageContainer pending = pendingRequests.get(image);
        if (pending != null) {
            pending.cancelRequest();
        }
        pendingRequests.remove(image);
    }

    /**
     * A failed request reported here is added back to the same queue to be tried again.
     */
    @Override
    public void onRequestFailed(Request<?> request) {
        // queue the failed request again
        getRequestQueue().add(request);
    }

    @Override
    public void onConnectionChanged(NetworkConnectionReceiver.ConnectionType type) {
    }

    /**
     * The URL is rewritten for the topology when possible; if rewriting returns null the error is
     * logged and the original URL is requested instead.
     */
    public void loadPlist(String url, DataCallback cb, Object tag) {

        ResponseHandler handler = new ResponseHandler(cb, tag);
        String topologyValue = UrlRewriter.rewriteTopologyUrl(url);

        if (null == topologyValue) {
            Log.e(TAG, "Failed to created plist requestUrl from url");
        } else {
            url = topologyValue;
        }

        InputStreamRequest request = new InputStreamRequest(url, handler, handler);

        getRequestQueue().add(request);
    }

    /**
     * The context is taken from the first call only, while the resolver and storage provider are
     * replaced on every call; a missing key leaves that field null.
     */
    @Override
    public void onParamsChanged(Map<String, Object> params) {

        // Store the android context once
        if (this.context == null) {
            this.context = (Context) params.get("context");
        }

        resourceResolver = (StringLocalizer) params.get("resource-file-path-provider");

        // Save reference to persistent storage provider
        persistentStorage = ((StorageProvider) params.get("asset-persistent-storage-provider"));
    }

    /**
     * Any change empties the in-memory bitmaps, but the disk cache is cleared only when going
     * online, so cached files stay usable while offline.
     */
    @Override
    public void onOnlineChanged(boolean isOnline) {

        if (memoryCache != null)
            memoryCache.evictAll();

        if (isOnline && this.requestQueue != null && this.requestQueue.getCache() != null) {

            this.requestQueue.getCache().clear();
        }
    }


    /**
     * CartManager.getInstance() is called only for its side effects; its result is discarded.
     */
    public synchronized RequestQueue getRequestQueue() {

        CartManager.getInstance();

        if (this.requestQueue == null) {


            // Cookies are configured before the queue exists so that the default CookieHandler
            // used by the HTTP stack is in place for the first request.
            configureCookies();

            File cacheDir = new File(this.context.getCacheDir(), "volley");
            // 1024 * 1024 * 20 = 20,971,520 bytes of disk cache in the "volley" folder of the app
            // cache directory.
            final int diskCap = 1024 * 1024 * 20;

            DiskBasedCache diskBasedCache = new DiskBasedCache(cacheDir, diskCap);

            // HurlStack passes each request URL through AssetUrlResolver before connecting.
            BasicNetwork network = new BasicNetwork(new HurlStack(
                    new AssetUrlResolver()));

            this.requestQueue = new RequestQueue(diskBasedCache, network);

            this.requestQueue.start();
        }

        return this.requestQueue;
    }

    /**
     * Returns URI strings for files ending in extension, first from the app files directory and
     * then from the asset folder; names already seen are skipped, so a downloaded "a.plist" hides
     * the bundled one. Errors in either part are swallowed, which can leave the list partial or
     * empty.
     */
    public ArrayList<String> listFiles(String extension, Context context) {

        ArrayList<String> result = new ArrayList<String>();
        HashSet<String> done = new HashSet<String>();

        // first look in the files directory
        String resourcePath = this.resourceResolver.getPath(null);

        try {
            File resourceDir = new File (context.getFilesDir(), resourcePath);

            if(resourceDir != null && resourceDir.isDirectory()) {
                for (File file : resourceDir.listFiles()) {

                    String fileName = file.getName();

                    if (fileName != null && fileName.endsWith(extension) && !done.contains(fileName)) {
                        done.add(fileName);
                        result.add(Uri.fromFile(file).toString());
                    }
                }
            }
        } catch (Exception e) {
        }

        String assetPath = this.resourceResolver.getToken(null);
        AssetManager assets = context.getAssets();

        try {

            String[] list = assets.list(assetPath);

            for (String file : list) {
                if (file != null && file.endsWith(extension) && !done.contains(file)) {
                    done.add(file);
                    result.add(Uri.parse("file:///android_asset/" + assetPath + "/" + file).toString());
                }
            }

        } catch (IOException e) {
        }

        return result;
    }

    /**
     * Prefers a buffered stream on the file-system copy and otherwise opens the asset; returns
     * null when neither exists. The caller owns the returned stream and must close it.
     */
    public InputStream openStream(String path, Context context) {

        InputStream result = null;

        // first try to open from file system
        File testFile = FileUtils.getFile(resourceResolver.getPath(path), context);

        BufferedInputStream stream = null;
        if (testFile.exists()) {
            try {
                stream = new BufferedInputStream(new FileInputStream(testFile));
            } catch (FileNotFoundException e) {
            }
        }

        if (stream != null) {

            result = stream;

        } else { // OR fallback, load from asset system

            String assetPath = resourceResolver.getToken(path);
            AssetManager assets = context.getAssets();

            try {

                result = assets.open(assetPath);

            } catch (IOException e) {

            }
        }

        return result;
    }

    /**
     * Deletes the stored session cookie and then rebuilds the cookie manager, so the new manager
     * starts without a session cookie.
     */
    public void saveSession() {

        persistentStorage.clear("wixSession", StorageProvider.StorageScope.Shared);
        configureCookies();
    }

    /**
     * Reads the login URL from the nested topology settings, creates a SessionCookieManager with
     * an in-memory store, and adds every cookie parsed from the stored header string under that
     * URL. Setting it as the JVM-wide default replaces the previous manager and all cookies it
     * held.
     */
    public void configureCookies() {

        // Set cookies
        String url = (String) ValueParser.getNested(com.selbelix.engine.config2.ConfigurationManager.getInstance().getSettingsMap(), new String[]{
                "topology",
                "wixLogin",
                ApiVersions.getWixLoginVersion(com.selbelix.engine.config2.ConfigurationManager.getInstance()),
                "url"});

        CookieManager cookieManager = new SessionCookieManager(this, null, CookiePolicy.ACCEPT_ALL, url);

        String cookies = (String) persistentStorage.load("wixSession", String.class, StorageProvider.StorageScope.Shared);
        if (cookies != null) {

            // Create a Session Cookie
            List<HttpCookie> sessionCookies = HttpCookie.parse(cookies);

            URI uri = URI.create(url);

            // Store session cookie for proper urls
            for (HttpCookie cookie : sessionCookies) {

                cookieManager.getCookieStore().add(uri, cookie);
            }
        }

        CookieHandler.setDefault(cookieManager);
    }

    /**
     * Looks for an unexpired cookie with the session name in the default handler's store; this
     * relies on configureCookies having installed a CookieManager.
     */
    public boolean hasSession() {

        boolean has = false;

        CookieManager manager = (CookieManager) CookieHandler.getDefault();

        for (HttpCookie cookie : manager.getCookieStore().getCookies()) {

            if (cookie.getName().equals("wixSession") && !cookie.hasExpired()) {

                has = true;
                break;
            }
        }

        return has;
    }

    /**
     * The queue is ensured first because the ImageLoader is bound to it; an existing memory cache
     * is reused rather than replaced.
     */
    public synchronized ImageLoader getImageLoader() {

        getRequestQueue();

        if (imageLoader == null) {

            if (memoryCache == null)
                memoryCache = new BitmapCache();

            imageLoader = new ImageLoader(this.requestQueue, memoryCache);
        }

        return imageLoader;
    }

}

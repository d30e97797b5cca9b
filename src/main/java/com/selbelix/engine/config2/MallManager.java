/*
 * Keeps the list of mall apps installed under the app's conf_bundles folder and talks to the mall
 * endpoint for search and app details. Each bundle's metadata/data.json is read into a
 * MallAppEntry. The entries are sorted most recently opened first and cached in the apps list. The
 * list is rebuilt after every params update, metadata save, open mark and deletion. Search and
 * details responses become MallSection, MallAppItem and AppDetails objects. A details fetch can
 * also refresh an installed app's stored name, icon and screenshot and then broadcast the change.
 * Endpoint, headers, request provider and analytics come only from onParamsChanged, so it must run
 * before any network or file-saving call.
 */
package com.selbelix.engine.config2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.callbacks.AnalyticsProvider;
import com.selbelix.engine.callbacks.CartSettings;
import com.selbelix.engine.callbacks.ErrorNotifier;
import com.selbelix.engine.callbacks.KeysCallback;
import com.selbelix.engine.callbacks.RequestErrorCallback;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.general.NetworkConnectionReceiver;
import com.selbelix.engine.helpers.FileUtils;
import com.selbelix.engine.helpers.UrlBuilder;
import com.selbelix.engine.helpers.request.HeadersJsonRequest;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallManager implements ErrorNotifier, ConnectionListener {

    /**
     * Entry read from an app's stored metadata. If data.json is missing or unreadable, name stays
     * null and getDownloadedApps drops the entry. A missing screenshotUrl leaves only that field
     * null; any other missing key stops reading, so that field and the later ones stay null.
     */
    public static class MallAppEntry implements Comparable {
        /**
         * Bundle folder name; it is set even when the metadata cannot be read.
         */
        private String appId;
        private String name;
        private String description;
        private String screenshotUrl;
        private String iconUrl;
        private String screenshotPath;
        private String iconPath;
        /**
         * Holds System.currentTimeMillis values written by markOpened and saveAppMetadata, and
         * drives the sort order.
         */
        private long lastOpened;
        private String iconColor;

        /**
         * All fields but appId stay null when data.json is missing or invalid. Once it parses,
         * both image paths are set even if a key was absent.
         */
        private MallAppEntry(String appId, Context context) {
            this.appId = appId;
            JSONObject metadata = loadMetadata(appId, context);

            if (metadata != null) {
                try {
                    name = metadata.getString("appName");
                    description = metadata.getString("description");
                    lastOpened = metadata.getLong("lastOpened");
                    screenshotUrl = metadata.optString("screenshotUrl", null);
                    iconUrl = metadata.getString("iconUrl");
                    iconColor = metadata.getString("iconColor");
                } catch (JSONException e) {
                    Log.e("MallManager", "Error reading json data object: " + e.getMessage());
                }

                // Paths are file: URIs under conf_bundles/<appId>/metadata, built whether or not
                // the PNG files exist.
                screenshotPath = "file:" + context.getFilesDir() +
                        "/conf_bundles/" + appId + "/metadata/screenshot.png";
                iconPath = "file:" + context.getFilesDir() +
                        "/conf_bundles/" + appId + "/metadata/icon.png";
            }
        }

        /**
         * Orders newer first. With this at 100 and other at 200 it returns 1, so the entry opened
         * at 200 sorts earlier; equal times give 0.
         */
        public int compareByLastOpened(MallAppEntry other) {
            int result = 0;

            if (this.lastOpened < other.lastOpened) {
                result = 1;
            } else if (this.lastOpened > other.lastOpened) {
                result = -1;
            }

            return result;
        }

        public String getAppId() {
            return appId;
        }

        public String getName() {
            return name;
        }

        public String getScreenshotUrl() {
            return screenshotUrl;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getScreenshotPath() {
            return screenshotPath;
        }

        public String getIconPath() {
            return iconPath;
        }

        /**
         * Casts without a check, so comparing against anything but a MallAppEntry throws
         * ClassCastException.
         */
        @Override
        public int compareTo(Object another) {
            return compareByLastOpened((MallAppEntry) another);
        }

        public String getIconColor() {
            return iconColor;
        }
    }

    public interface AppMetadataListener {
        void onDetails(AppDetails details);
        void onDetailsError(String errorMessage);
    }

    public static class AppDetails {
        private String description;
        private String screenshotUrl;
        private String name;
        private String iconUrl;
        private String websiteUrl;
        private String appId;
        private String iconColor;

        /**
         * The first missing required key stops parsing and leaves it and all later fields null.
         * screenshotUrl is taken from the nested androidUrl. screenshotUrl and iconColor may be
         * absent.
         */
        AppDetails(String appId, JSONObject details) {
            try {
                this.appId = appId;
                description = details.getString("description");
                if (details.has("screenshotUrl")) {
                    screenshotUrl = details.getJSONObject("screenshotUrl").getString("androidUrl");
                }
                name = details.getString("name");
                iconUrl = details.getString("iconUrl");
                websiteUrl = details.getString("websiteUrl");
                if (details.has("iconColor")) {
                    iconColor = details.getString("iconColor");
                }
            } catch (JSONException e) {
                Log.e("MallManager", "Problem parsing app details: " + details.toString() + "(" + e.getMessage() + ")");
            }
        }

        public String getDescription() {
            return description;
        }

        public String getScreenshotUrl() {
            return screenshotUrl;
        }

        public String getName() {
            return name;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getWebsiteUrl() {
            return websiteUrl;
        }

        public String getAppId() {
            return appId;
        }

        public String getIconColor() {
            return iconColor;
        }

        /**
         * The resulting item has no section title.
         */
        public MallAppItem toAppItem() {
            return new MallAppItem(this);
        }
    }

    public static class MallSection {

        private String title;
        private List<MallAppItem> apps;

        /**
         * A missing title leaves both fields null, while a missing apps array leaves an empty
         * list. Apps with missing keys are still added with partial fields, because MallAppItem
         * catches its own errors.
         */
        MallSection(JSONObject section) {
            try {
                title = section.getString("title");
                apps = new ArrayList<>();

                JSONArray sectionApps = section.getJSONArray("apps");
                for (int i = 0; i < sectionApps.length(); i++) {
                    JSONObject sectionApp = sectionApps.getJSONObject(i);
                    apps.add(new MallAppItem(sectionApp, title));
                }
            } catch (JSONException e) {
                Log.e("MallManager", "Problem parsing section: " + section.toString() + "(" + e.getMessage() + ")");
            }
        }

        public String getTitle() {
            return title;
        }

        public List<MallAppItem> getApps() {
            return apps;
        }

    }

    public static class MallAppItem {
        private String appInstanceId;
        private String name;
        private String iconUrl;
        private String websiteUrl;
        private String sectionTitle;
        private String iconColor;

        /**
         * Reads the key webSiteUrl for the website field. The first missing key leaves the
         * remaining fields, including sectionTitle, null. iconColor is optional.
         */
        private MallAppItem(JSONObject app, String sectionTitle) {
            try {
                name = app.getString("appName");
                appInstanceId = app.getString("appInstanceId");
                iconUrl = app.getString("iconUrl");
                websiteUrl = app.getString("webSiteUrl");
                this.sectionTitle = sectionTitle;

                if (app.has("iconColor")) {
                    iconColor = app.getString("iconColor");
                }
            } catch (JSONException e) {
                Log.e("MallManager", "Problem parsing app: " + app + "(" + e.getMessage() + ")");
            }
        }

        /**
         * Copies from AppDetails; sectionTitle stays null.
         */
        private MallAppItem(AppDetails details) {
            name = details.getName();
            iconUrl = details.getIconUrl();
            websiteUrl = details.getWebsiteUrl();
            appInstanceId = details.getAppId();
            iconColor = details.getIconColor();
        }

        public String getName() {
            return name;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getWebsiteUrl() {
            return websiteUrl;
        }

        public String getAppInstanceId() {
            return appInstanceId;
        }

        public String getIconColor() {
            return iconColor;
        }

        public String getSectionTitle() {
            return sectionTitle;
        }
    }

    public interface MallSearchListener {
        void onSearchResults(String query, List<MallSection> results);
        void onSearchError(String errorMessage);
    }

    private static MallManager instance;
    private String mallEndpoint;
    private String extraParams;
    private String appServiceType;
    private RequestErrorCallback requestQueueProvider;
    /**
     * The single in-flight search. searchApps replaces it; cancelSearch and SearchResponseListener
     * clear it.
     */
    com.android.volley.toolbox.JsonObjectRequest pendingRequest;
    private CartSettings configurationProvider;
    /**
     * Cached installed apps. The list object is never reassigned and serves as the lock for every
     * scan and rebuild.
     */
    private List<MallAppEntry> apps = new ArrayList<>();
    private AnalyticsProvider analyticsProvider;
    private Context context;
    private KeysCallback notificationsProvider;
    private Map<String, String> extraHeaders;

    public static synchronized MallManager getInstance() {
        if (instance == null) {
            instance = new MallManager();
        }

        return instance;
    }

    /**
     * Takes the application context from AppDelegate, which must be ready before the first
     * getInstance call.
     */
    private MallManager() {
        context = AppDelegate.getInstance().getApplicationContext();
    }

    /**
     * Writes data.json into the bundle's metadata folder, which must already exist; write failures
     * are only logged.
     */
    private void saveMetadata(JSONObject metaData, String bundleId) {
        String metaFolderPath = configurationProvider.getLocalized(null, bundleId) + "/metadata/";
        File file = new File(context.getFilesDir(), metaFolderPath + "data.json");

        String dataJson;

        if (!(metaData instanceof JSONObject)) {
            dataJson = metaData.toString();
        } else {
            dataJson = JSONObjectInstrumentation.toString((JSONObject) metaData);
        }

        try {
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(dataJson);
            bufferedWriter.close();
        } catch (IOException e) {
            Log.e("MallManager", "Error saving json object: " + e.getMessage());
        }
    }

    /**
     * Returns the parsed data.json of conf_bundles/<bundleId>, or null when the file is missing,
     * unreadable or not valid JSON.
     */
    private static JSONObject loadMetadata(String bundleId, Context context) {
        JSONObject result = null;
        File rootFolder = context.getFilesDir();
        String folder = "conf_bundles/" + bundleId;
        String metFolderPath = folder + "/metadata/";

        File file = new File(rootFolder, metFolderPath + "data.json");
        StringBuilder dataText = new StringBuilder();

        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line;

            // Each line is rejoined with a newline, so the parsed text keeps the file's line
            // breaks.
            while ((line = bufferedReader.readLine()) != null) {
                dataText.append(line);
                dataText.append('\n');
            }
            bufferedReader.close();
            result = JSONObjectInstrumentation.init(dataText.toString());
        } catch (IOException e) {
            Log.e("MallManager", "Problem reading data.json: " + e.getMessage());
        } catch (JSONException e) {
            Log.e("MallManager", "Problem parsing data.json: " + e.getMessage());
        }

        return result;
    }

    /**
     * Returns null without an endpoint. Otherwise it builds a search URL capped at 20 results,
     * with device type and service type added.
     */
    private String buildSearchUrl(String query) {
        if (mallEndpoint == null) {
            return null;
        }

        return UrlBuilder.create(mallEndpoint,"1.0.0")
                .appendPaths("search")
                .query(query)
                .maxResults(20)
                .addDeviceType()
                .appServiceType(appServiceType)
                .queryParams(extraParams)
                .build();
    }

    /**
     * The clear and refill happen under the lock, including the disk scan, so readers never see a
     * half-filled list.
     */
    private void reloadApps() {
        synchronized (apps) {
            apps.clear();
            apps.addAll(getDownloadedApps());
        }

        Log.i("MallManager", "Downloaded Apps Loaded. Currently has " + apps.size() + " apps.");
    }

    /**
     * Returns null without an endpoint. Otherwise it addresses the app by instance id instead of a
     * search path.
     */
    private String buildAppDetailsUrl(String appInstanceId) {
        if (mallEndpoint == null) {
            return null;
        }

        return UrlBuilder.create(mallEndpoint,"1.0.0")
                .appInstanceId(appInstanceId)
                .addDeviceType()
                .appServiceType(appServiceType)
                .queryParams(extraParams)
                .build();
    }

    /**
     * A null id returns null at once. Otherwise this is a linear scan of the cached list, not of
     * the disk.
     */
    public MallAppEntry findApp(String appInstanceId) {
        if (appInstanceId != null) {
            synchronized (apps) {
                for (MallAppEntry app : apps) {
                    if (app.getAppId().equals(appInstanceId)) {
                        return app;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Collects the details, icon and screenshot. Only when all three are in, and only if the app
     * is still downloaded, it saves the metadata and sends the
     * com.selbelix.mallAppMetadataRefreshed broadcast.
     */
    class AppMetadataRefresher implements AppMetadataListener {

        private AppDetails details;
        private String appId;
        Bitmap screenshot;
        Bitmap icon;
        boolean screenshotReady;
        boolean iconReady;

        private AppMetadataRefresher(String appId) {
            this.appId = appId;
        }

        /**
         * hasApp is checked at publish time, so an app deleted while its assets loaded is not
         * written back.
         */
        final synchronized void tryPublish() {
            if (details != null && iconReady && screenshotReady) {
                if (hasApp(appId)) {
                    saveAppMetadata(screenshot, icon, details);

                    Intent intent = new Intent();
                    intent.setAction("com.selbelix.mallAppMetadataRefreshed");
                    context.sendBroadcast(intent);
                }
            }
        }

        /**
         * Both bitmap flags are reset before the details request, so flags from an earlier round
         * cannot complete this one.
         */
        public void refresh() {
            screenshotReady = false;
            iconReady = false;
            fetchAppDetails(appId, this);
        }

        @Override
        public void onDetails(AppDetails details) {
            this.details = details;

            // Both loads receive the screen width and height and the details object, and each
            // listener keeps a reference back to this refresher.
            AssetLoader.getInstance().load(details.getIconUrl(),
                    new PrimaryBitmapListener(this),
                    details,
                    context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels);

            AssetLoader.getInstance().load(details.getScreenshotUrl(),
                    new SecondaryBitmapListener(this),
                    details,
                    context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels);
        }

        @Override
        public void onDetailsError(String errorMessage) {

        }
    }

    /**
     * Builds a details request with the extra headers and hands it to the request provider through
     * onRequestFailed. Unlike a search, this request is not tracked and cannot be cancelled here.
     */
    public void fetchAppDetails(String appInstanceId, AppMetadataListener listener) {
        HeadersJsonRequest request = new HeadersJsonRequest(buildAppDetailsUrl(appInstanceId),
                null, extraHeaders,
                new CacheJsonListener(this, appInstanceId, listener),
                new CacheFailureListener(this, listener, appInstanceId));
        requestQueueProvider.onRequestFailed(request);
    }

    public void searchApps(String query, MallSearchListener listener) {
        // Only one search is in flight: the previous request is cancelled before the new one
        // replaces it.
        cancelSearch();

        pendingRequest = new HeadersJsonRequest(buildSearchUrl(query),
                null, extraHeaders,
                new SearchResponseListener(this, listener, query),
                new CacheErrorListener(this, listener, query));
        requestQueueProvider.onRequestFailed(pendingRequest);
    }

    @Override
    public void onParamsChanged(Map<String, Object> params) {
        // Every update overwrites all settings. Absent keys become null, and a value of the wrong
        // type throws ClassCastException.
        mallEndpoint = (String) params.get("mall-endpoint");
        extraParams = (String) params.get("mall-extra-params");
        extraHeaders = (Map<String, String>) params.get("mall-extra-headers");
        requestQueueProvider = (RequestErrorCallback) params.get("request-queue-provider");
        configurationProvider = (CartSettings) params.get("configuration-provider");
        appServiceType = (String) params.get("app-service-type");
        analyticsProvider = (AnalyticsProvider) params.get("analytics-provider");
        notificationsProvider = (KeysCallback) params.get("notifications-provider");

        // The cached list is refreshed from disk on every params update.
        reloadApps();
    }

    @Override
    public void onOnlineChanged(boolean isOnline) {

    }

    @Override
    public void onConnectionChanged(NetworkConnectionReceiver.ConnectionType newConnection) {

    }

    /**
     * Does nothing when no search is pending.
     */
    public void cancelSearch() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    /**
     * Only installed apps trigger a metadata refresh; other ids are ignored.
     */
    @Override
    public void notifyError(String appInstanceId) {
        if (hasApp(appInstanceId)) {
            Log.i("MallManager", "About to refresh metadata: " + appInstanceId);
            new AppMetadataRefresher(appInstanceId).refresh();
        }
    }

    /**
     * Scans the bundle folders on disk on each call and keeps only entries whose data.json
     * supplied a name. The result is sorted newest opened first, and the cached list is left
     * unchanged.
     */
    public List<MallAppEntry> getDownloadedApps() {
        List<String> appIds = listBundleIds();
        List<MallAppEntry> result = new ArrayList<>();

        for (String id : appIds) {
            MallAppEntry entry = new MallAppEntry(id, context);
            if (entry.getName() != null) {
                result.add(entry);
            }
        }

        Collections.sort(result);
        return result;
    }

    /**
     * Checks only the cached list. A null id returns false, since equals(null) is false.
     */
    public boolean hasApp(String appId) {
        synchronized(apps) {
            for (MallAppEntry app: apps) {
                if (app.getAppId().equals(appId)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Picks the most recently opened installed app when none is selected or the selected one is
     * not installed. With installed apps B (opened later) and A and a selected id C, B becomes the
     * bundle. With no installed apps, nothing changes.
     */
    public void selectDefaultApp() {
        List<MallAppEntry> entries = getDownloadedApps();
        if (entries.size() > 0) {
            String appInstanceId = ConfigurationManager.getInstance().getAppInstanceId();
            if (appInstanceId == null) {
                ConfigurationManager.getInstance().setBundleId(entries.get(0).getAppId());
            } else {
                boolean appSelected = false;
                for (MallAppEntry entry : entries) {
                    if (entry.getAppId().equals(appInstanceId)) {
                        appSelected = true;
                    }
                }
                if (!appSelected) {
                    ConfigurationManager.getInstance().setBundleId(entries.get(0).getAppId());
                }
            }
        }
    }

    /**
     * Stamps data.json with the current time, writes it back and rebuilds the cache, which moves
     * the app to the front of the order.
     */
    public void markOpened(String appId) {
        JSONObject metadata = loadMetadata(appId, context);
        try {
            metadata.put("lastOpened", System.currentTimeMillis());
        } catch (JSONException e) {
            Log.e("MallManager", "Error updating last opened time stamp: " + e.getMessage());
        }

        saveMetadata(metadata, appId);
        reloadApps();
    }

    /**
     * Returns the names of the subfolders of conf_bundles and skips plain files. Returns an empty
     * list when the folder does not exist.
     */
    public List<String> listBundleIds() {
        List<String> result = new ArrayList<>();
        File confBundlesFolder = new File(context.getFilesDir(), "conf_bundles/");

        if (confBundlesFolder.exists()) {
            for (String fileName: confBundlesFolder.list()) {
                File file = new File(context.getFilesDir(), "conf_bundles/" + fileName);
                if (file.isDirectory()) {
                    result.add(fileName);
                }
            }
        }

        return result;
    }

    /**
     * A null id or a missing folder does nothing. Otherwise the folder is deleted and the provider
     * is refreshed when getBaseUrl equals the id. Then the cache is rebuilt, the remaining bundle
     * ids go to onKeysLoaded, and the removal is tracked.
     */
    public void deleteApp(String appId) {
        if (appId != null) {
            String folderPath = configurationProvider.getLocalized(null, appId) + "/";
            File file = new File(context.getFilesDir(), folderPath);

            if (file.exists()) {
                Log.i("MallManager", "Deleting folder: " + file.getPath());
                FileUtils.deleteRecursively(file);

                if (configurationProvider.getBaseUrl() != null &&
                        configurationProvider.getBaseUrl().equals(appId)) {
                    configurationProvider.refresh();
                }

                reloadApps();
                notificationsProvider.onKeysLoaded(listBundleIds());

                analyticsProvider.trackSurvey(appId);
            }
        }
    }

    public void saveAppMetadata(Bitmap screenshot, Bitmap icon, AppDetails details) {
		String metaFolderPath = configurationProvider.getLocalized(null, details.getAppId()) + "/metadata/";
		// Creates the metadata folder first, since saveImage and saveMetadata only write files and
		// fail when it is missing.
		new File(context.getFilesDir(), metaFolderPath).mkdirs();

		// A null bitmap deletes any stored image of that kind instead of writing one.
		saveImage(screenshot, details.getAppId(), false);
		saveImage(icon, details.getAppId(), true);

        try {
            JSONObject metaDataObj = new JSONObject();
            metaDataObj.put("appName", details.getName());
            metaDataObj.put("iconUrl", details.getIconUrl());
            metaDataObj.put("screenshotUrl", details.getScreenshotUrl());
            metaDataObj.put("description", details.getDescription());
            // Saving counts as opening, so a refreshed app moves to the front of the sorted list.
            metaDataObj.put("lastOpened", System.currentTimeMillis());
            // org.json drops a key whose value is null, so a null screenshotUrl or iconColor
            // leaves its key out. MallAppEntry then reads a missing screenshotUrl as null, while a
            // missing iconColor ends its reading.
            metaDataObj.put("iconColor", details.getIconColor());

            saveMetadata(metaDataObj, details.getAppId());
        } catch (JSONException e) {
            Log.e("MallManager", "Error generating json object: " + e.getMessage());
        }

        reloadApps();
	}

    /**
     * Writes the icon or screenshot as a full-quality PNG into the bundle's metadata folder. A
     * null bundle id does nothing, and write errors are only logged.
     */
    public void saveImage(Bitmap image, String bundeId, boolean isIcon) {

        if (bundeId != null) {
            String imageFile = "screenshot.png";
            if (isIcon) {
                imageFile = "icon.png";
            }

            String installFolderPath = configurationProvider.getLocalized(null, bundeId) + "/metadata/";

            File file = new File(context.getFilesDir(), installFolderPath + imageFile);

            if (image != null) {
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    image.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (IOException e) {
                    Log.e("MallManager", "Error saving image to folder: " + e.getMessage());
                }
            } else if (file.exists()) {
                file.delete();
            }
        }

    }
}

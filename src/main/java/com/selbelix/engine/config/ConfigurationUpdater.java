/*
 * Runs a configuration update in stages driven by network callbacks and one background thread.
 * start2 resets per-run state and requests a header; processHeader checks the app-disabled message
 * and the required engine version, then compares configurationVersion with the stored one and
 * either finishes or requests the manifest. processManifest starts an UpdatePipeline thread that
 * writes header and manifest into a temp folder, collects resources whose name and hash are not
 * stored yet, downloads them on a five-thread pool, moves the temp folder entries into the app
 * folder and posts UpdateCompletion to the UI thread. The failed and cancelled flags stop later
 * stages, and handleError reports only the first failure.
 */
package com.selbelix.engine.config;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selbelix.engine.callbacks.AnalyticsProvider;
import com.selbelix.engine.callbacks.CartSettings;
import com.selbelix.engine.callbacks.RequestErrorCallback;
import com.selbelix.engine.callbacks.StorageProvider;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.helpers.FileUtils;
import com.selbelix.engine.helpers.UrlBuilder;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.helpers.request.HeadersJsonRequest;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields are touched from the request callbacks, the pipeline thread and the executor threads,
 * yet only handleError and the progress block inside ResourceDownloader synchronize on the
 * instance.
 */
public class ConfigurationUpdater {

    /**
     * An enumeration for the current update phase
     */
    public enum UpdatePhase {
        /**
         * Idle is the starting phase and the one set again on finish, failure and cancel; start2
         * begins a run only from Idle.
         */
        Idle,
        DownloadingHeader,
        ProcessingHeader,
        DownloadingManifest,
        ProcessingManifest,
        SavingMetadataToTempFolder,
        AssertingRequiredResources,
        DownloadingRequiredManifestResources,
        MovingTempFolder,
    }

    public enum UpdateMode {
        NoUpdates(0, "NoUpdates"),              // client already up-to-date
        Silent(1, "Silent"),
        Deferred(2, "Deferred"),
        Immediate(3, "Immediate"),
        OnlyHeader(4, "OnlyHeader");

        /**
         * The code orders the modes: assertRequiredResources keeps the highest code among missing
         * resources, so Immediate (3) outranks Deferred (2) and Silent (1).
         */
        int code;
        String label;

        UpdateMode(int code, String label) {
            this.code = code;
            this.label = label;
        }

        /**
         * Matching is exact and case-sensitive, and any unknown or null label falls back to
         * Silent, so "immediate" in lower case yields Silent.
         */
        public static UpdateMode fromLabel(String label) {
            for (UpdateMode value : UpdateMode.values()) {
                if (value.label.equals(label)) {
                    return value;
                }
            }
            return UpdateMode.Silent;
        }

        public int getCode() {
            return code;
        }
    }



    ConfigurationListener listener;
    String appName;
    CartSettings configStore;


    AnalyticsProvider analytics;


    /**
     * Set from the header's configurationVersion, with -1 as the fallback value handed to
     * parseLongOr when the text cannot be parsed.
     */
    private long version;

    private boolean updateNeeded;

    private UpdatePhase phase = UpdatePhase.Idle;

    /**
     * reset lowers this to NoUpdates at every start, so a run in which every resource is already
     * present reports NoUpdates.
     */
    UpdateMode updateMode = UpdateMode.Silent;

    /**
     * Incremented under the instance lock by downloader threads; it feeds the progress percentage
     * and lets UpdateCompletion tell an empty update from a real one.
     */
    int downloadedCount = 0;

    /**
     * When true, a newer header version ends the run with OnlyHeader instead of downloading the
     * manifest; it has to be set before the header response arrives.
     */
    private boolean onlyHeader;

    /**
     * Set by the first handleError call and cleared only by reset; once set, later stages skip
     * their work.
     */
    private boolean failed = false;

    /**
     * Set by cancel; processHeader, processManifest and the pipeline stages read it to stop
     * further work.
     */
    private boolean cancelled;

    JSONObject header;

    private JSONObject manifest;

    /**
     * Manifest entries that are missing locally; its size is the denominator of the progress
     * percentage.
     */
    private List<JSONObject> resources;

    private Context context;

    private RequestErrorCallback requestQueue;

    private ThreadPoolExecutor executor;

    /**
     * The init method for the configuration updater
     *
     * @param listener Configuration listener that will be notified of progress and errors, and on success/failure, etc
     * @param appName  App name for the resources folder
     */
    public ConfigurationUpdater(Context context, ConfigurationListener listener, String appName, CartSettings configStore, RequestErrorCallback requestQueue, AnalyticsProvider analytics) {
        this.context = context;
        this.listener = listener;
        this.appName = appName;
        this.configStore = configStore;
        this.requestQueue = requestQueue;

        this.analytics = analytics;

        this.header = null;
        this.manifest = null;
        this.updateNeeded = false;

        this.resources = new ArrayList<JSONObject>();

        // Core and maximum are both five with an unbounded queue, so extra downloaders wait in the
        // queue instead of being rejected, and the 30-second keep-alive never retires a thread.
        executor = new ThreadPoolExecutor(5, 5, 30, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
    }


    private String buildHeaderUrl(ConfigurationManager manager)
    {
        // The URL uses the topology url from getUrl, path "header", appName as the app instance
        // id, the device type, the engine version, the service type and the topology extraParams.
        return UrlBuilder.create(getUrl(), "1.0.0").appendPaths(new String[]{"header"}).appInstanceId(getAppName()).addDeviceType().engineVersion(ApiVersions.getEngineVersion(configStore)).appServiceType(getRequestPath(manager)).queryParams(getExtraParams()).build();
    }

    private String buildManifestUrl(ConfigurationManager manager, long version)
    {
        // Same query as the header URL but with the path "manifest/<version>", e.g. version 42
        // gives the segments "manifest" and "42".
        return UrlBuilder.create(getUrl(), "1.0.0").appendPaths(new String[]{"manifest", String.valueOf(version)}).appInstanceId(getAppName()).addDeviceType().engineVersion(ApiVersions.getEngineVersion(configStore)).appServiceType(getRequestPath(manager)).queryParams(getExtraParams()).build();
    }

    /**
     * The response goes to ManifestSuccessListener and from there to processManifest; a failed
     * request goes to ManifestErrorListener and then handleError.
     */
    private void downloadManifest(long version) {
        ConfigurationManager manager = ConfigurationManager.getInstance();

        String requestUrl = buildManifestUrl(manager, version);

        phase = UpdatePhase.DownloadingManifest;

        final HeadersJsonRequest manifestRequest = new HeadersJsonRequest(requestUrl,
                null, getExtraHeaders(), new ManifestSuccessListener(this), new ManifestErrorListener(this));

        requestQueue.onRequestFailed(manifestRequest);
    }



    // this method is thread-safe
    synchronized void handleError(Throwable t) {

        if (!failed) {
            failed = true;

            Log.e("ConfigurationUpdater", "Error during configuration update during phase: " + phase + "..." + "\n" + t);
            if (listener != null) {
                String err = t != null ? t.getMessage() : "";
                analytics.trackIndexedEvent(2003, err);
                listener.onUpdateFailed(this, t);
            }

            phase = UpdatePhase.Idle;

            executor.shutdownNow();
        }
    }


    // called by header download success listener
    void processHeader(JSONObject response) {

        if (!cancelled) {

            header = response;

            phase = UpdatePhase.ProcessingHeader;

            Log.i("ConfigurationUpdater", "Header: " + header);

            // check if the app is disabled
            if (handleAppDisabled())
                return;

            if (checkAppUpdateRequired())
                return;


            // Without a configurationVersion the run reports NoUpdates, and version and
            // updateNeeded keep whatever they held from an earlier run.
            if (!header.has("configurationVersion")) {
                // no configuration update available, continue
                phase = UpdatePhase.Idle;
                listener.onUpdateFinished(this, UpdateMode.NoUpdates);

            } else {
                try {
                    // Example: with a stored version of 5, a header value "7" means an update is
                    // needed and "5" means none. An unparseable value gives -1, which counts as
                    // newer only when no version is stored locally.
                    version = ValueParser.parseLongOr(header.getString("configurationVersion"), -1L);
                    updateNeeded = needsUpdate(version);

                    Log.i("ConfigurationUpdater", "Header Version is: " + version);

                    // With a newer version the manifest is fetched, or the run ends with
                    // OnlyHeader when onlyHeader is set; an older or equal version ends with
                    // NoUpdates.
                    if (updateNeeded && !onlyHeader) {
                        downloadManifest(version);
                    } else if (updateNeeded && onlyHeader) {
                        phase = UpdatePhase.Idle;
                        listener.onUpdateFinished(this, UpdateMode.OnlyHeader);
                    } else {
                        phase = UpdatePhase.Idle;
                        listener.onUpdateFinished(this, UpdateMode.NoUpdates);
                    }

                } catch (JSONException e) {
                    handleError(e);
                }
            }
        }
    }


    // called by manifest downloaded success listener
    void processManifest(JSONObject response) {

        if (!cancelled) {

            manifest = response;

            phase = UpdatePhase.ProcessingManifest;

            Thread t = new Thread(new UpdatePipeline(this));
            t.start();
        }
    }


    /**
     * Example: stored 5 and remote 7 gives true, stored 7 and remote 7 gives false, and a missing
     * or null stored value gives true for any remote version.
     */
    private boolean needsUpdate(long remoteVersion) {
        // returns true if there is no local configuration version or if
        // the given remote one is bigger than the local one
        return
                !configStore.getSettingsMap().containsKey("configurationVersion") ||
                        configStore.getSettingsMap().get("configurationVersion") == null ||
                        ValueParser.toLong(configStore.getSettingsMap().get("configurationVersion")) < remoteVersion;

    }

    /**
     * Skipped after a failure or cancel. Replaces the file under configStore.getUrl(filename),
     * encoding with the platform default charset.
     */
    private void writeJsonFile(JSONObject json, String filename) {

        if (!failed && !cancelled) {

            String content =
                    (json instanceof JSONObject) ?
                            JSONObjectInstrumentation.toString((JSONObject) json) :
                            json.toString();

            try {
                // The bytes go to the path configStore.getUrl(filename), which is inside the temp
                // folder that prepareTempFolder recreates just before.
                FileUtils.copyStreamToFile(new ByteArrayInputStream(content.getBytes()), configStore.getUrl(filename), context, true);
            } catch (FileNotFoundException t) {
                // getCause() may be null here, in which case handleError still marks the run
                // failed but the listener receives a null reason.
                handleError(t.getCause());
            } catch (IOException t) {
                handleError(t.getCause());
            }
        }
    }

    /**
     * A resource counts as present only when an entry in the "resources" list of getCurrencyMap
     * has both the same name and the same hash. For example, a stored {name:"a.png", hash:"h1"}
     * against a manifest entry "a.png" with "h2" returns false, so the file is downloaded again.
     */
    private boolean hasResource(String name, String version) {
        if (configStore.getCurrencyMap() == null)
            return false;
        if (!configStore.getCurrencyMap().containsKey("resources"))
            return false;

        // The cast assumes the stored "resources" value is an ArrayList; any other type throws
        // ClassCastException.
        for (Object item : (ArrayList<Object>) configStore.getCurrencyMap().get("resources")) {

            HashMap<String, Object> map = ValueParser.toMap(item);
            if (matchesEntry(map, "name", name) && matchesEntry(map, "hash", version))
                return true;
        }
        return false;
    }

    private boolean matchesEntry(HashMap<String, Object> map, String key, String value) {
        // A null value never matches, and because equals is used, a stored value of a type other
        // than String does not equal the manifest string.
        return map.get(key) != null &&  map.get(key).equals(value);
    }

    /**
     * Tries each URL in order with up to three attempts each. The first stream that opens is
     * written to the temp location, counted and reported as progress, and then the task ends. When
     * every URL fails, handleError receives the last cause or a generic Throwable; the task
     * returns null either way, so the futures from invokeAll carry no failure.
     */
    public class ResourceDownloader implements Callable {
        private String resourceName;
        private List<String> urls;

        public ResourceDownloader(String resourceName, List<String> urls) {
            this.resourceName = resourceName;
            this.urls = urls;
        }

        public Void download() throws Exception
        {
            Throwable lastError = null;
            try {
                for (String strUrl : urls) {
                    try {
                        // Every '+' becomes %20 before the URL is parsed, so a link ending in
                        // "my+file.png" is requested as "my%20file.png".
                        strUrl = strUrl.replaceAll("\\+", "%20");
                        URL url = new URL(strUrl);

                        // An IOException on an attempt is recorded and the same URL is tried
                        // again, three times in total, before the next URL is used.
                        for (int i = 0; i < 3; i++) {
                            try {
                                URLConnection con = HttpInstrumentation.openConnection(url.openConnection());

                                InputStream in = con.getInputStream();

                                if (in != null) {

                                    FileUtils.copyStreamToFile(in, configStore.getUrl(resourceName), context, true);

                                    // report downloading progress
                                    synchronized (ConfigurationUpdater.this) {
                                        // The increment and percentage share the instance lock
                                        // with handleError. Example: the second of eight downloads
                                        // gives (int)(100 * 2/8) = 25 in the "Progress" extra.
                                        downloadedCount++;


                                        // calculate percentage and send it
                                        int progress = (int) (100 * ((float) downloadedCount / (float) resources.size()));

                                        Intent intent = new Intent();
                                        intent.setAction("com.selbelix.confUpdateProgress");
                                        intent.putExtra("Progress", progress);

                                        // After cancel the count still rises, but no progress
                                        // broadcast is sent.
                                        if(!cancelled) {
                                            context.sendBroadcast(intent);
                                        }
                                    }

                                    Log.i("ResourceDownloader", "Finished downloading " + resourceName);
                                    return null;
                                }
                            } catch (IOException e) {
                                lastError = e.getCause();
                            }
                            Log.i("ResourceDownloader", "retry failed!");
                        }
                    } catch (MalformedURLException e) {
                        lastError = e.getCause();
                    }
                    Log.i("ResourceDownloader", "url failed!");
                }
            } catch (Exception e) {
                lastError = e.getCause();
            }

            // if got this far, no url could be downloaded.
            Throwable throwable = lastError;

            // Every catch stores getCause(), which is often null, so this generic Throwable names
            // the URLs and resource instead.
            if(throwable == null) {
                throwable = new Throwable("Unidentified error while downloading an asset! - " + urls + " - " + resourceName);
            }

            handleError(throwable);
            return null;
        }

        @Override
        public Object call() throws Exception
        {
            return download();
        }
    }

    private String getRequestPath(ConfigurationManager manager)
    {
        if(manager.isDebug()) {
        }
        // The manager's service type is used as the appServiceType query value in both debug and
        // release.
        return manager.getServiceType();
    }

    /**
     * Clears per-run state before a new header request; version, updateNeeded, cancelled and
     * onlyHeader keep their values.
     */
    private void reset() {
        downloadedCount = 0;
        failed = false;
        // Starting from NoUpdates lets assertRequiredResources raise the mode only as far as the
        // missing resources require.
        updateMode = UpdateMode.NoUpdates;

        header = null;
        manifest = null;
        resources.clear();
    }

    /**
     * The response goes to HeaderSuccessListener and then processHeader; a failed request goes to
     * HeaderErrorListener, which passes the VolleyError itself to handleError.
     */
    private void downloadHeader()
    {
        ConfigurationManager manager = ConfigurationManager.getInstance();
        phase = UpdatePhase.DownloadingHeader;
        String requestUrl = buildHeaderUrl(manager);

        final HeadersJsonRequest headerRequest = new HeadersJsonRequest(requestUrl,
                null, getExtraHeaders(), new HeaderSuccessListener(this), new HeaderErrorListener(this));

        requestQueue.onRequestFailed(headerRequest);
    }

    /**
     * Applies only when the cache setting is enabled. A header message is stored under
     * "appDisabledMessage" and fails the run with ConfErrorAppDisabled, returning true. Without
     * one, any stored message is cleared and onAppDisabledCleared is called. A JSONException is
     * only logged and the run continues as if the app were enabled.
     */
    private boolean handleAppDisabled() {

        if(configStore.isCacheEnabled()) {
            if (header.has("appDisabledMessage")) {
                try {
                    String url = header.getString("appDisabledMessage");

                    listener.getPreferences().store(url, "appDisabledMessage", String.class, StorageProvider.StorageScope.Private);

                    Log.i("ConfigurationUpdater", "Received app disabled message (" + url + ")");
                    handleError(new ConfigurationException(ConfigurationException.ErrorType.ConfErrorAppDisabled, url));
                    return true;

                } catch (JSONException e) {
                    Log.e("ConfigurationUpdater", "Problem checking disabled message (" + e.getMessage() + ")");
                }
            } else {
                if (listener.getPreferences().load("appDisabledMessage", String.class, StorageProvider.StorageScope.Private) != null) {
                    listener.getPreferences().clear("appDisabledMessage", StorageProvider.StorageScope.Private);

                    if (listener != null)
                        listener.onAppDisabledCleared(this);
                }
            }
        }

        return false;
    }

    /**
     * Returns true after failing the run when the engine version compares below
     * requiredEngineVersion. In a release build allowIgnoreAppUpdate decides whether the update
     * may be skipped; in debug, or without that key, it always may. A missing
     * requiredEngineVersion throws JSONException and is handled as no update being required.
     */
    private boolean checkAppUpdateRequired() {

        boolean onlyUpdateVersionNeeded = false;

        if (header == null)
            return false;

        try {
            boolean appNeedsUpdate = false;

            String engineVersion = ApiVersions.getEngineVersion(configStore);
            String requiredVersion = header.getString("requiredEngineVersion");

            // compareValues at zero or above means the installed engine already meets the
            // requirement, so there is nothing to block.
            if(configStore.compareValues(engineVersion, requiredVersion) >= 0) {
                appNeedsUpdate = false;
                onlyUpdateVersionNeeded = true;

            } else {
                appNeedsUpdate = true;

                if(header.has("allowIgnoreAppUpdate") && configStore.isDebug() == false)
                    onlyUpdateVersionNeeded = header.getBoolean("allowIgnoreAppUpdate");
                else
                    onlyUpdateVersionNeeded = true;
            }

            if(appNeedsUpdate) {

                String url = header.optString("appUpdateUrl");

                // optString returns "" for a missing key, so the URL is stored only for a
                // mandatory update that supplies a non-empty URL.
                if (onlyUpdateVersionNeeded == false && url.length() > 0) {
                    listener.getPreferences().store(url, "appUpdateUrl", String.class, StorageProvider.StorageScope.Private);
                }

                // The URL becomes the message and the Boolean detail tells the listener whether
                // the update can be ignored; e.g. a release build with allowIgnoreAppUpdate false
                // gives detail false.
                handleError(new ConfigurationException(ConfigurationException.ErrorType.ConfErrorNeedToUpdateCodebase, url, onlyUpdateVersionNeeded));
                return true;
            }

        } catch (JSONException e) {
            Log.e("ConfigurationUpdater", "Problem comparing version: " + e.getMessage());
            onlyUpdateVersionNeeded = true;
        }

        // This point is reached only when no blocking update remains, so a stored update URL from
        // an earlier run is removed and the listener is told.
        if (onlyUpdateVersionNeeded && listener.getPreferences().load("appUpdateUrl", String.class, StorageProvider.StorageScope.Private) != null) {
            listener.getPreferences().clear("appUpdateUrl", StorageProvider.StorageScope.Private);

            if (listener != null)
                listener.onAppUpdateCleared(this);
        }

        return false;
    }

    /**
     * The header and manifest are written into the freshly recreated temp folder, so a later
     * failure leaves the main folder untouched.
     */
    final void saveMetadata() {

        if (!cancelled) {
            // checkpoint
            phase = UpdatePhase.SavingMetadataToTempFolder;

            prepareTempFolder();

            writeJsonFile(header, "header.json");
            writeJsonFile(manifest, "manifest.json");
        }
    }

    /**
     * Deleting and recreating the folder discards any files left by an earlier aborted run; when
     * mkdirs returns false the run fails.
     */
    private void prepareTempFolder() {

        if (!failed && !cancelled) {

            // will put downloaded resources into temp folder
            File tempFolder = new File(context.getFilesDir(), configStore.getUrl(null));


            // delete the folder if it exists
            FileUtils.deleteRecursively(tempFolder);

            // create the folder
            if (!tempFolder.mkdirs())
                handleError(new Throwable("Failed to create temp folder"));
        }
    }

    /**
     * Example: of three manifest resources, two match the stored name and hash and one is new with
     * updateMode "Deferred", so resources holds one entry and updateMode becomes Deferred. Any
     * entry missing "name", "hash" or "updateMode" throws JSONException, which empties the list
     * and fails the run.
     */
    final void assertRequiredResources() {

        if (!failed && !cancelled) {
            // collect the missing resources and the strongest update mode they require
            phase = UpdatePhase.AssertingRequiredResources;

            // clear the resources array
            resources.clear();

            try {
                JSONArray resourcesJson = manifest.getJSONArray("resources");

                for (int i = 0; i < resourcesJson.length(); i++) {
                    JSONObject resource = resourcesJson.getJSONObject(i);

                    String resourceName = resource.getString("name");
                    String resourceVersion = resource.getString("hash");

                    if (!hasResource(resourceName, resourceVersion)) {
                        UpdateMode resourceUpdateMode = UpdateMode.fromLabel(resource.getString("updateMode"));
                        if (resourceUpdateMode.getCode() > updateMode.getCode())
                            updateMode = resourceUpdateMode;
                        resources.add(resource);
                    }
                }
            } catch (JSONException e) {
                resources.clear();
                handleError(e);
            }
        }
    }

    /**
     * All entries are checked before anything starts. A name whose canonical path leaves the temp
     * folder, such as "../x", or a malformed entry fails the run with no download submitted.
     * invokeAll then blocks this pipeline thread until every downloader finishes, and an empty
     * list returns immediately.
     */
    final void downloadRequiredResources() {
        if (!failed && !cancelled) {
            // use callables so that invokeAll can wait for all downloads
            List<Callable<Object>> downloaders = new ArrayList<Callable<Object>>();

            // put all resource download tasks in the array
            phase = UpdatePhase.DownloadingRequiredManifestResources;

            for (JSONObject json : resources) {

                try {
                    String resourceName = json.getString("name");

                    if (!isInsideTempFolder(resourceName)) {
                        handleError(new Throwable("Invalid resource name: " + resourceName));
                        return;
                    }

                    // get all the urls for the name
                    JSONArray urlsJson = json.getJSONArray("urls");
                    List<String> urls = new ArrayList<String>();

                    for (int i = 0; i < urlsJson.length(); i++) {
                        urls.add(urlsJson.getString(i));
                    }

                    // all urls, send them to the downloader and he will go thru them
                    downloaders.add(new ResourceDownloader(resourceName, urls));
                } catch (JSONException e) {
                    handleError(e);
                    return;
                }
            }

            // use invoke all to wait until all tasks are finished
            // if we don't need to download anything, it will still report
            // "Finished downloading 0 files."
            try {
                // The downloaders report their own failures through handleError, so returning from
                // invokeAll does not mean every file arrived; the failed flag decides whether
                // moveTempFolder runs.
                executor.invokeAll(downloaders);
                Log.i("ConfigurationUpdater", "Finished downloading " + downloadedCount + " files.");
            } catch (InterruptedException e1) {
                handleError(e1.getCause());
            } catch (RejectedExecutionException e2) {
                handleError(e2.getCause());
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The appended separator stops a sibling such
     * as "/files/tmpx/a" from matching a temp folder "/files/tmp", and a name resolving to the
     * folder itself is rejected. An IOException counts as outside.
     */
    private boolean isInsideTempFolder(String filename) {
        try {
            File tempFolder = new File(context.getFilesDir(), configStore.getUrl(null)).getCanonicalFile();
            File target = new File(context.getFilesDir(), configStore.getUrl(filename)).getCanonicalFile();
            return target.getPath().startsWith(tempFolder.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only the failed flag is checked here. Each top-level temp entry replaces the file at
     * getLocalized(filename, appName); the first rename that fails stops the loop and fails the
     * run, and entries already moved stay in the main folder.
     */
    final void moveTempFolder() {

        if (!failed) {
            phase = UpdatePhase.MovingTempFolder;

            final File tempFolder = new File(context.getFilesDir(), configStore.getUrl(null));

            File mainFolder = new File(context.getFilesDir(), configStore.getLocalized(null, appName));
            if (!mainFolder.exists())
                mainFolder.mkdirs();

            for (String filename : tempFolder.list()) {
                File from = new File(context.getFilesDir(), configStore.getUrl(filename));
                File to = new File(context.getFilesDir(), configStore.getLocalized(filename, appName));

                if (to.exists())
                    to.delete();

                if (!from.renameTo(to)) {
                    handleError(new Throwable("Error moving file: " + filename));
                    return;
                }
            }
        }
    }

    /**
     * The listener callback is posted to the root activity's UI thread instead of running on the
     * pipeline thread.
     */
    final void finish() {

        if (!failed  && !cancelled) {
            phase = UpdatePhase.Idle;

            // notify the listener on the UI thread
            AppDelegate.getInstance().getRootActivity().runOnUiThread(new UpdateCompletion(this));
        }
    }

    private Map<String,String> getExtraHeaders() {
        // The lookup path is topology / configurations / <configurations version> / extraHeaders,
        // or the visualizerConfigurations branch and version in debug; e.g. release with version
        // "v2" reads topology.configurations.v2.extraHeaders.
        return (Map<String,String>)ValueParser.getNested(configStore.getSettingsMap(), new String[]{"topology", configStore.isDebug() ? "visualizerConfigurations" : "configurations", configStore.isDebug() ? ApiVersions.getVisualizerConfigurationsVersion(configStore) : ApiVersions.getConfigurationsVersion(configStore), "extraHeaders"});
    }

    private String getExtraParams() {
        // Uses the same topology path as getExtraHeaders but reads "extraParams", which is
        // appended as query text to the header and manifest URLs.
        return (String)ValueParser.getNested(configStore.getSettingsMap(), new String[]{"topology", configStore.isDebug() ? "visualizerConfigurations" : "configurations", configStore.isDebug() ? ApiVersions.getVisualizerConfigurationsVersion(configStore) : ApiVersions.getConfigurationsVersion(configStore), "extraParams"});
    }

    /**
     * Starts the configuration update if no update is running.
     */
    public void start2() {
        // A call made while any phase other than Idle is active is ignored, so two runs never
        // overlap on the same state.
        if (phase == UpdatePhase.Idle) {
            reset();

            // download the header, the rest of the update continues from its callbacks
            downloadHeader();
        }
    }

    public void setOnlyHeader(boolean onlyHeader) {
        this.onlyHeader = onlyHeader;
    }

    /**
     * Stops the configuration download.
     */
    public void cancel() {
        // cancel current download tasks and stop processing immidiately
        cancelled = true;

        // Setting Idle lets start2 run again. shutdownNow interrupts any running downloads, and
        // the listener is not notified.
        phase = UpdatePhase.Idle;

        executor.shutdownNow();
    }

    /**
     * Returns the configuration version number that was in the header.
     * @return version
     */
    public long getVersion() {
        return version;
    }

    /**
     * Set when the header was received successfully.
     * @return true if the current configuration is older than the one in the header
     */
    public boolean getUpdateNeeded() {
        return updateNeeded;
    }

    public String getAppName() { return appName; }


    /**
     * Returns the configuration service url from the topology settings
     */
    public String getUrl() {
        // The same topology path as the extra headers, reading "url"; a missing value gives "",
        // which becomes the base of both request URLs.
        String result = (String)ValueParser.getNested(configStore.getSettingsMap(), new String[]{"topology", configStore.isDebug() ? "visualizerConfigurations" : "configurations", configStore.isDebug() ? ApiVersions.getVisualizerConfigurationsVersion(configStore) : ApiVersions.getConfigurationsVersion(configStore), "url"});
        if(result == null)
            result = "";
        return result;
    }

}

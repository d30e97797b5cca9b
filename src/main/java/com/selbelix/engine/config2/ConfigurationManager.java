/*
 * Singleton that holds the app's configuration: a runtime settings map merged from bundled
 * bootstrap and common JSON, plus header, app model and manifest maps read from a per-bundle
 * folder, with the stored copy tried first and bundled assets as the fallback. Providers arrive
 * through onParamsChanged, which also performs the first load, and loadConfigFromDisk later swaps
 * in a new set only once it validates. Updates go through ConfigurationUpdater: requestUpdate
 * starts one, keeps one queued id while busy and one pending id while offline, and the updater
 * reports back through the finished, failed and cleared callbacks. Those callbacks tell the
 * timer-driven header check (pendingUpdate) apart from the update started by requestUpdate. Dialog
 * outcomes come back through the listener callbacks and are matched on the same strings assigned
 * as each dialog's type.
 */
package com.selbelix.engine.config2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.selbelix.engine.AppMode;
import com.selbelix.engine.callbacks.ActivityHost;
import com.selbelix.engine.callbacks.AnalyticsProvider;
import com.selbelix.engine.callbacks.CartSettings;
import com.selbelix.engine.callbacks.ErrorNotifier;
import com.selbelix.engine.callbacks.RequestErrorCallback;
import com.selbelix.engine.callbacks.StorageProvider;
import com.selbelix.engine.callbacks.StorageProvider.StorageScope;
import com.selbelix.engine.config.ApiVersions;
import com.selbelix.engine.config.ConfigurationException;
import com.selbelix.engine.config.ConfigurationListener;
import com.selbelix.engine.config.ConfigurationUpdater;
import com.selbelix.engine.controllers.ModalDialogController;
import com.selbelix.engine.controllers.ModalDialogListener;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.general.NetworkConnectionReceiver;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.CharTableEncoder;
import com.selbelix.engine.helpers.FileUtils;
import com.selbelix.engine.helpers.JsonConverter;
import com.selbelix.engine.helpers.NestedMapUtils;
import com.selbelix.engine.helpers.PlistReader;
import com.selbelix.engine.helpers.ValueParser;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class ConfigurationManager implements 
            ConfigurationListener, 
            CartSettings, 
            ConnectionListener,
            ModalDialogListener
{   
    /**
     * The one update alert. showUpdateDialog does nothing while this is non-null, and the update
     * callbacks dismiss it.
     */
    AlertDialog alertDialog = null;

    /**
     * Read once, when getInstance first builds the singleton, so AppDelegate must already be set
     * up by then.
     */
    Context context = AppDelegate.getInstance().getApplicationContext();
    
    private HashMap<String,Object> headerConfig = null;
    private HashMap<String,Object> savedRuntimeConfig;
    private HashMap<String,Object> manifestConfig = null;
    /**
     * Never reassigned, only cleared, merged into or refilled, so the map returned by
     * getSettingsMap stays the live one across refreshes and resets.
     */
    private HashMap<String,Object> runtimeConfig = new HashMap<String,Object>();
    private HashMap<String,Object> appModelConfig = null;
    
    private boolean pendingUiUpdate; //set when a GUI update is waiting to be shown
    /**
     * Set by onParamsChanged. Several methods dereference it, so they must not run before the
     * providers are set.
     */
    private ActivityHost configurationLoader;
    /**
     * Folder name under conf_bundles used by getPath. It is null after refresh or resetConfig
     * until loadBootstrapConfig reads the id again.
     */
    String bundleId;
    /**
     * Snapshots taken by backupState. restoreState acts only when backupBundleId is non-null, and
     * clearBackup drops all of them.
     */
    private HashMap<String,Object> backupHeaderConfig;
    private HashMap<String,Object> backupAppModel;
    private HashMap<String,Object> backupManifest;
    private String backupBundleId;
    
    /**
     * Keeps scheduleUpdateCheck to a single timer. cancelUpdateTimer and the pendingUpdate
     * branches of the callbacks reset it so a new check can be scheduled.
     */
    boolean updateScheduled;
    boolean configLoaded;
    /**
     * Callbacks compare the reporting updater by identity with this field to route the periodic
     * check separately from the update held in activeUpdate.
     */
    ConfigurationUpdater pendingUpdate;
    
    /**
     * Non-null while an update started by requestUpdate runs. onUpdateComplete and
     * cancelActiveUpdates clear it.
     */
    private ConfigurationUpdater activeUpdate = null;
    private Timer updateTimer;
    
    /**
     * At most one id waiting behind activeUpdate. onUpdateComplete replays it.
     */
    public String queuedUpdateId = null;
    /**
     * An id saved while offline. onConnectionChanged replays it once a connection appears.
     */
    public String pendingUpdateId = null;

    private StorageProvider persistentStorage;
    /**
     * Optional provider. onParamsChanged replaces it only when the key is present.
     */
    private ErrorNotifier mallProvider;
    AnalyticsProvider analyticsProvider;
    RequestErrorCallback requestQueue;
    
    private ModalDialogController appLockedDialog;
    private ModalDialogController updateDialog;
    
    private static ConfigurationManager instance = null;
    
    private ConfigurationManager() {
    }
        
    /**
     * Order matters: bootstrap fills runtimeConfig, which supplies the id that becomes bundleId;
     * the copy needs bundleId for its asset folder; common_conf is then read from the copied
     * folder.
     */
    private void loadAllConfigs() {
        loadBootstrapConfig();
        copyBundledConfigs();
        loadCommonConfig();
    }
    
    private void loadBootstrapConfig() {
        // Load bootstrap conf into runtime config map
        HashMap<String,Object> bootstrapConfig = JsonConverter.loadMapFromAssets("bootstrap/bootstrap_conf.json", context);
        mergeRuntimeConfig(bootstrapConfig);
        
        // Load bundle id from settings                        
        bundleId = getAppInstanceId();
    }
    
    private void loadCommonConfig() {
        // Merge common config
        String commonConfPath = getPath("common_conf.json");
        mergeRuntimeConfig(loadJsonConfig(commonConfPath));
    }
               
    private void copyBundledConfigs() {
        // Runs only in standalone mode. Files already in storage are kept and only missing ones
        // are copied, so stored updates are not overwritten. An IOException is printed and
        // swallowed, which can leave a partial copy.
        if(isCacheEnabled()) {
            try {
                //copy bundle conf files to storage, if they do not exist
                String sourcePath = "conf_bundles/" + bundleId;
                String[] files = context.getAssets().list(sourcePath);
                // getPath(null) yields "conf_bundles/<bundleId>", so bundle "shop" copies into
                // filesDir/conf_bundles/shop.
                File targetPath = new File(context.getFilesDir(),getPath(null));
                if(!targetPath.exists())
                    targetPath.mkdirs();
                for(String fileName: files) {
                    if(!new File(context.getFilesDir(),getPath(fileName)).exists())
                        FileUtils.copyStreamToFile(context.getAssets().open(sourcePath + "/" + fileName), getPath(fileName),context,true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }            
        }
    }
    
    /**
     * Acts only in visualizer (debug) mode. It schedules a single HeaderUpdateTask 30 seconds out;
     * the Timer task runs once, so each later check needs updateScheduled reset first.
     */
    private synchronized void scheduleUpdateCheck() {
        if(!updateScheduled)
        {
            if(isDebug()) //Only in debug mode
            {
                updateScheduled = true;
                HeaderUpdateTask hut = new HeaderUpdateTask(this);
                updateTimer = new Timer();
                updateTimer.schedule(hut, 1000 * 30); //first run after 30 seconds
            }
        }
    }
             
    /**
     * Callers pass an update URL as the message.
     */
    private void showUpdateDialog(final String message,boolean showCancel) {
        if(alertDialog == null) {
                alertDialog = AppDialogs.showUpdateDialog(message, showCancel);
                alertDialog.setOnDismissListener(new DialogDismissListener(this));
        }
    }
    
            
    private void mergeRuntimeConfig(HashMap<String,Object> config)
    {                
        // Merges into the existing map rather than replacing it, so values from earlier merges
        // stay unless overwritten.
        NestedMapUtils.merge(runtimeConfig,config,false,true);
    }
    
    public static synchronized ConfigurationManager getInstance() {
        if (instance == null) {
            instance = new ConfigurationManager();
        }
        return instance;
    }
    
    /**
     * Requires a rootModule index into modules, a root module whose encoded Guid equals the
     * literal below and whose Conf has a non-empty Tabs list, and a first tab whose Module index
     * lies inside modules. Example: modules of size 3 with first tab Module 2 is valid, while
     * Module 3 is not. Any exception from bad casts or indexes is logged and yields false.
     */
    private boolean isValidAppModel(HashMap<String,Object> appModel) {
        // Validation
        boolean valid = false;
        if (appModel == null) {
            return valid;
        }
        try {
            if (    (appModel.containsKey("rootModule"))
                    && (appModel.containsKey("modules"))
                    ) {
                int rootModuleId = ValueParser.toInteger(appModel.get("rootModule"));
                ArrayList<Object> modules = ValueParser.toList(appModel.get("modules"));
                // When rootModuleId equals the size, this test passes but get throws, and the
                // catch turns that into false.
                if (modules.size() >= rootModuleId) {
                    HashMap<String,Object> rootModule = ValueParser.toMap(modules.get(rootModuleId));
                    if (    (rootModule.containsKey("Guid"))
                            && (CharTableEncoder.encode(ValueParser.toStr(rootModule.get("Guid"))).equals("SideMenuTabBarController"))
                            && (rootModule.containsKey("Conf"))
                            ) {
                        HashMap<String,Object> rootConf = ValueParser.toMap(rootModule.get("Conf"));
                        if (
                                (rootConf.containsKey("Tabs"))
                                ) {
                            ArrayList<Object> tabs = ValueParser.toList(rootConf.get("Tabs"));
                            if (tabs.size() != 0) {
                                HashMap<String,Object> firstTab = ValueParser.toMap(tabs.get(0));
                                if (firstTab.containsKey("Module")) {
                                    int firstTabModuleId = ValueParser.toInteger(firstTab.get("Module"));
                                    if (modules.size() > firstTabModuleId) {
                                        valid = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ConfigurationManager", "Error while validating app model: " + e);
        }
        return valid;
    }    

    private HashMap<String,Object> loadJsonConfig(String path) {
        return JsonConverter.loadMapFromFile(path, context);
    }
    
    /**
     * Shown only in mall or visualizer mode. The message's "%@" placeholder is replaced with an
     * empty string.
     */
    void showInvalidModuleError()
    {    	
    	if(isRestrictedMode())
    	{
    		AppDialogs.showErrorMessage(context.getResources().getString(R.string.module_x_is_not_a_view_controller).replace("%@", ""),context.getResources().getString(R.string.error));
    	}
    }

    // Returns true if a GUI update was pending
    public boolean checkPendingUiUpdate()
    {
        // The flag is captured before showStoreDesignUpdateDialog may clear it, so the caller
        // learns whether an update was waiting.
        boolean result = pendingUiUpdate;
        if(result)
            showStoreDesignUpdateDialog();
        return result;
    }
    
    /**
     * Outside debug mode, a ready root activity gets a "GuiUpdate" dialog that auto-dismisses
     * after one second, and its dismissal reaches onDismissed, which reloads. Otherwise the flag
     * stays set for checkPendingUiUpdate. Returns null when debugging or when the update is
     * deferred.
     */
    ModalDialogController showStoreDesignUpdateDialog()
    {
        ModalDialogController dialog = null;
        if(!isDebug())
        {
            if(configurationLoader.getRootActivity().isReady())
            {
                pendingUiUpdate = false;
                dialog = new ModalDialogController(
                        context.getString(R.string.store_design_updated), 
                        context.getString(R.string.wait), 
                        AppDelegate.getInstance().getCurrentActivity());
                dialog.listener = this;
                dialog.type = "GuiUpdate";
                dialog.autoDismissSeconds = 1;
                dialog.show();
            }
            else
            {                    	
                pendingUiUpdate = true;
            }
        }
        return dialog;
    }
    
    public void checkAppAvailability(){
        
        // A stored lock message takes priority, and the update URL is checked only when no lock
        // message exists.
        String appDisabledMessage = (String)persistentStorage.load("appDisabledMessage", String.class, StorageScope.Private);
        
        if(appDisabledMessage != null){
            showAppLockedDialog(appDisabledMessage);
        }
        else{
            String newVersionUpdateUrl = (String)persistentStorage.load("appUpdateUrl", String.class, StorageScope.Private);
            if(newVersionUpdateUrl != null){
                showUpdateDialog(newVersionUpdateUrl, false);
            }
        }
    }
    
    /**
     * The flag is stored by onUpdateFinished in Deferred mode. It is cleared and true is returned
     * even when the load fails.
     */
    public boolean applyDeferredUpdateIfRequired(){
        boolean ret = false;
        
        if(persistentStorage.contains("deferredUpdateRequired", StorageScope.Private)){
            loadConfigFromDisk(true);
            clearDeferredUpdateFlag();
            ret = true;
        }
        
        return ret;
    }

    public void clearDeferredUpdateFlag(){
        if(persistentStorage.contains("deferredUpdateRequired", StorageScope.Private)){
            persistentStorage.clear("deferredUpdateRequired", StorageScope.Private);
        }        
    }
    
    /**
     * Compares dotted numeric versions part by part after padding the shorter one with zeros.
     * Example: "1.2" against "1.10" gives -1 because 2 < 10, and "1.0" against "1" pads to equal
     * lists and gives 0. A non-numeric part throws NumberFormatException.
     */
    @Override
    public int compareValues(String firstVer,String secondVer)
    {
        int result = 0;
        
        List<String> first = new ArrayList<String>(Arrays.asList(firstVer.split("\\.")));
        List<String> second = new ArrayList<String>(Arrays.asList(secondVer.split("\\.")));        
        while(first.size() < second.size())
            first.add("0");
        while(second.size() < first.size())
            second.add("0");
        
        for(int i = 0; i < first.size(); i++)
        {
            int param1 = Integer.parseInt(first.get(i));
            int param2 = Integer.parseInt(second.get(i));
            if(param1 < param2)
            {
                result = -1;
                break;
            }
    
            if(param1 > param2)
            {
                result = 1;
                break;
            }
        }
        
        return result;
    }
    
    public Bitmap loadBitmap(String path, int pixelDensity) {
        return loadBitmapScaled(path,pixelDensity,0,0);
    }

    
    public Bitmap loadBitmapScaled(String path,int pixelDensity,int maxWidth,int maxHeight)
    {
        // Tries the stored bundle folder first, then the asset at the same relative path, since
        // getFilePath just returns getPath.
        Bitmap result = FileUtils.loadBitmapFromFile(getPath(path),context,pixelDensity,maxWidth,maxHeight);

        if(result == null)
        {
            result = FileUtils.loadBitmapFromAssets(getFilePath(path), context, pixelDensity, maxWidth, maxHeight);
            if(result == null)
                result = null;
        }
        
        return result;
    }
    
    @Override
    public StorageProvider getPreferences()
    {
        return persistentStorage;
    }
        
    /**
     * For the periodic check this restarts the schedule. For an active update it dismisses any
     * app-locked dialog.
     */
    @Override
    public void onAppDisabledCleared(ConfigurationUpdater updater)
    {
        if(updater == pendingUpdate)
        {
            pendingUpdate = null;
            updateScheduled = false;
            scheduleUpdateCheck();
        }
        else
        {
            if(appLockedDialog != null)
            {
                appLockedDialog.dismissWhenShown();
                appLockedDialog = null;
            }
        }
    }
    
    /**
     * Two paths. For the periodic check, it reschedules and, with no active update and OnlyHeader
     * mode, compares the stored LastHeaderVersion. Example: stored 5 and updater 7 stores 7 and
     * broadcasts; nothing stored stores 7 silently. For an active update, it may switch bundles,
     * load the files the updater wrote, and roll back id and version if they fail to validate.
     */
    @Override
    public synchronized void onUpdateFinished(ConfigurationUpdater updater,ConfigurationUpdater.UpdateMode mode)
    {
        if(updater == pendingUpdate)
        {
            pendingUpdate = null;
            if(configLoaded)
                scheduleUpdateCheck();
            
            if(activeUpdate == null && configLoaded)
            {
                if(mode == ConfigurationUpdater.UpdateMode.OnlyHeader) //we should check if the version is newer than the last known positive config version
                {
                    Long lastHeaderVersion = (Long)persistentStorage.load("LastHeaderVersion",Long.class,StorageScope.Private);
                                        
                    // A version equal to or older than the stored one changes nothing.
                    if(lastHeaderVersion == null || lastHeaderVersion < updater.getVersion())
                    {
                        //store updated header version
                        persistentStorage.store(updater.getVersion(),"LastHeaderVersion",Long.class,StorageScope.Private);
                        if(lastHeaderVersion == null || lastHeaderVersion <= 0) //first header update. we show no notifications to the user at first - just store the new header version for future checks
                        {

                        }
                        else //we are not first time here. let's show a notification that we have a newer version than the one on server
                        {
                            Intent intent = new Intent();
                            intent.setAction("required_update_detected");
                            context.sendBroadcast(intent);
                        }
                    }
                }
            }
        }
        else
        {                
            if(alertDialog != null)
                alertDialog.dismiss();
            
            boolean success = true;
            // Stays -1 unless the bundle changes and a version was stored, so a failed switch from
            // an unversioned state stores -1.
            long previousConfigurationVersion = -1L;
            String previousBundleId = bundleId;
            // A different app name switches bundles. The old id and stored version are kept first
            // for the rollback below.
            if(updater.getAppName() != null && !updater.getAppName().equals(bundleId))
            {
                previousBundleId = bundleId;
                if(persistentStorage.contains("LastHeaderVersion",StorageScope.Private))
                    previousConfigurationVersion = (Long)persistentStorage.load("LastHeaderVersion",Long.class,StorageScope.Private);
                
                bundleId = updater.getAppName();
                saveAppInstanceId(updater.getAppName());       
                persistentStorage.store(updater.getVersion(),"LastHeaderVersion",Long.class,StorageScope.Private);
            }
            pendingUiUpdate = false;
        
            // With no updates and a known bundle, only the in-memory version number moves.
            if(mode == ConfigurationUpdater.UpdateMode.NoUpdates && bundleId != null)
            {
                if(headerConfig != null)
                    headerConfig.put("configurationVersion", updater.getVersion());
            }
            else if(loadConfigFromDisk(mode == ConfigurationUpdater.UpdateMode.Immediate))
            {
                if(mode == ConfigurationUpdater.UpdateMode.Silent)
                {
                    // Silent mode deactivates the loader instead of showing anything.
                    configurationLoader.setActive(false);
                }
                else if(mode == ConfigurationUpdater.UpdateMode.Deferred)
                {
                    // Deferred mode leaves the new config loaded but flags it for
                    // applyDeferredUpdateIfRequired on a later checkForUpdates.
                    persistentStorage.store(true,"deferredUpdateRequired",Boolean.class,StorageScope.Private);
                }
            }
            else //loading of config into memory is failed
            {
                // The in-memory maps are unchanged here because loadConfigFromDisk assigns them
                // only after validation, so only the id and stored version need restoring.
                success = false;
                Intent intent = new Intent();
                intent.setAction("com.selbelix.confUpdateValidationFailed");                    
                context.sendBroadcast(intent);
                setBundleId(previousBundleId); //restoring previous id as we are unsuccessful in upgrading configurations
                persistentStorage.store(previousConfigurationVersion,"LastHeaderVersion",Long.class,StorageScope.Private);
            }
        
            // Only a successful update reaches onUpdateComplete, which clears activeUpdate and
            // replays a queued id or broadcasts completion.
            if(success)
            {
                //let's determine if we was doing an update or validation
                if(updater.getUpdateNeeded() && mallProvider != null && isTestMode())
                    mallProvider.notifyError(bundleId);

                onUpdateComplete();
            }
            // Backups are dropped whether or not the update succeeded.
            clearBackup();
        }
    }

    /**
     * For the periodic check this reschedules. For an active update it completes first so a queued
     * id can start, then either saves the id while offline or shows the dialog matching the
     * ConfigurationException type.
     */
    @Override
    public void onUpdateFailed(ConfigurationUpdater updater,Throwable error)
    {
        // Reset all timers
        if(updater == pendingUpdate)
        {
            pendingUpdate = null;
            updateScheduled = false;
            scheduleUpdateCheck();
        }
        else
        {
            onUpdateComplete();
            if(!NetworkConnectionReceiver.isNetworkConnected(context))
            {
                //keep trying until online
                pendingUpdateId = updater.getAppName();
            }
            else if(error!= null && ConfigurationException.class.isAssignableFrom(error.getClass()))
            {
                ConfigurationException configError = (ConfigurationException)error;
                if(configError.getErrorType() == ConfigurationException.ErrorType.ConfErrorWebConnectivity)
                {
                    showWebConnectivityError();
                }
                else if(configError.getErrorType() == ConfigurationException.ErrorType.ConfErrorMalformedPlist)
                {
                    showInvalidModuleError();
                }
                else if(configError.getErrorType() == ConfigurationException.ErrorType.ConfErrorNeedToUpdateCodebase)
                {
                    // For this type the message carries the update URL and the detail carries a
                    // Boolean. That Boolean is passed on as showCancel.
                    String appUpdateUrl = ((String)configError.getMessage());
                    boolean force = ((Boolean)configError.getDetail()).booleanValue();
                    if(force)
                    {
                        //we may have clicked "Cancel" lately - so we will not allow to show this dialog again more than once a week
                        Integer lastCancelClick = (Integer)persistentStorage.load("NewVersionUpdateLastCancel", Integer.class,StorageScope.Private);
                        if(lastCancelClick != null)
                        {
                            // Times are whole Unix seconds, matching what onNegative stores.
                            // Example: a cancel three days ago gives 259200, below the
                            // 604800-second week, so no dialog appears.
                            int unixTime = (int) (System.currentTimeMillis() / 1000L);
                            long extraTime = unixTime - lastCancelClick;
                            if(extraTime < 60 * 60 * 24 * 7) //less than a week
                               return; //do not show the dialog
                        }
                    }

                    showUpdateDialog(appUpdateUrl,force);
                }
                else if(configError.getErrorType() == ConfigurationException.ErrorType.ConfErrorAppDisabled)
                {
                    // Only one lock dialog is kept at a time.
                    if(appLockedDialog == null)
                        appLockedDialog = showAppLockedDialog(configError.getMessage());
                }

            }
        }
    }
    
    @Override
    public void onPositive(ModalDialogController dialog,Object result)
    {
        if(result != null && String.class.isInstance(result))
        {
            String type = (String)result;
            if(type.equals("NewVersionError"))
            {
                String newVersionUpdateUrl = (String)((Object[])((Object[])dialog.payload))[0];
                boolean isMandatory = ((Boolean)((Object[])((Object[])dialog.payload))[1]).booleanValue();
                
                updateDialog = null;
                analyticsProvider.trackPageView("update");
                if(newVersionUpdateUrl!=null && newVersionUpdateUrl.length()>0)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newVersionUpdateUrl));
                    AppDelegate.getInstance().getCurrentActivity().startActivity(intent);
                }
                dialog.dismissWhenShown();
            }
            else if(type.equals("WebConnectivityError"))
            {
                dialog.dismissWhenShown();
            }
        }
    }

    @Override     
    public void onOnlineChanged(boolean connected)
    {
    }
    
    @Override     
    public void onConnectionChanged(NetworkConnectionReceiver.ConnectionType type)
    {
        // Any connection other than None replays the saved id. It is cleared first so
        // requestUpdate can store it again if still offline.
        if(pendingUpdateId != null && type != NetworkConnectionReceiver.ConnectionType.None)
        {
            String id = new String(pendingUpdateId);
            pendingUpdateId = null;
            requestUpdate(id);
        }       
    }
    
    public void setBundleId(String id)
    {
        // The preference is written before bundleId changes, so private storage is re-pointed at
        // the new id.
        saveAppInstanceId(id);
        bundleId = id;
    }
    
    /**
     * Must run before the methods that use these providers. It ends by loading the bundled
     * configs. Missing keys set their fields to null, except mall-provider, which keeps its
     * earlier value.
     */
    @Override     
    public void onParamsChanged(Map<String,Object> params)
    {
        // Setup all providers for configuration manager
        analyticsProvider = ((AnalyticsProvider)params.get("analytics-provider"));
        configurationLoader = ((ActivityHost)params.get("configuration-loader-provider"));
        requestQueue = ((RequestErrorCallback)params.get("request-queue-provider"));
        if(params.containsKey("mall-provider"))
            mallProvider = ((ErrorNotifier)params.get("mall-provider"));
        persistentStorage = ((StorageProvider)params.get("persistent-storage-provider"));
        // Load all configs
        loadAllConfigs();
    }
        
    /**
     * Drops all loaded state, stores a null id so non-restricted lookups fall back to bootstrap,
     * deletes the stored bundle folder, reloads the bundled manifest, asks the loader to
     * reconfigure, then reloads the bundled configs.
     */
    public void resetConfig(boolean deleteTempConfiguration,boolean isReopenApp)
    {
        headerConfig = null;
        appModelConfig = null;
        manifestConfig = null;
        bundleId = null;
        runtimeConfig.clear();
        configLoaded = false;
        saveAppInstanceId(null);
        clearTempConfig();
        reloadManifest();
        configurationLoader.configure(true,deleteTempConfiguration,isReopenApp);
        loadAllConfigs();
    }

    /**
     * A null id means the current bundleId. Example: path "header.json" with bundle "shop" gives
     * "conf_bundles/shop/header.json", and a null path gives the folder itself. The same relative
     * path serves both storage and assets.
     */
    @Override
    public String getLocalized(String path, String id) {
        if (id == null) {
            id = bundleId;
        }
        if (path == null) {
            return "conf_bundles/" + id;
        }
        return "conf_bundles/" + id + "/" + path;
    }
    
    /**
     * Mirrors onAppDisabledCleared, except the active-update branch dismisses the update alert.
     */
    @Override
    public void onAppUpdateCleared(ConfigurationUpdater updater)
    {
        if(updater == pendingUpdate)
        {
            pendingUpdate = null;
            updateScheduled = false;
            scheduleUpdateCheck();
        }
        else
        {
            if(alertDialog != null)
                alertDialog.dismiss();
        }
    }

    /**
     * Records the cancel time in Unix seconds, which onUpdateFailed uses to suppress the forced
     * update dialog for a week.
     */
    @Override
    public void onNegative(ModalDialogController dialog,Object result)
    {
        if(result != null && String.class.isInstance(result) && ((String)result).equals("NewVersionError"))
        {
            dialog.dismissWhenShown();
            updateDialog = null;            
            
            //
            //we have canceled the update dialog. let's remember at what second it was canceled.
            //
            int unixTime = (int) (System.currentTimeMillis() / 1000L);
            persistentStorage.store(unixTime,"NewVersionUpdateLastCancel",Integer.class,StorageScope.Private);
            analyticsProvider.trackPageView("cancel");
        }
    }

    /**
     * The "GuiUpdate" dialog is dismissed as soon as it appears, which leads to onDismissed and
     * the reload.
     */
    @Override
    public void onShown(ModalDialogController dialog,Object result)
    {
        if(result != null && String.class.isInstance(result) && ((String)result).equals("GuiUpdate"))
        {
            dialog.dismissWhenShown();
        }
    }
    
    /**
     * The shared preference is written only when the id is null or differs from the current one.
     * Private-scope storage is re-pointed at the resulting id on every call.
     */
    public void saveAppInstanceId(String id){
        if(id == null || !id.equals(getAppInstanceId())){
            PreferencesStorage.getInstance().store(id, "appInstanceId", String.class, StorageScope.Shared);
        }
        // private values stored from now on belong to this app, as AppDelegate's params would say
        PreferencesStorage.getInstance().onParamsChanged(ValueParser.mapOf("persistency-app-instance-id", getAppInstanceId(),
                "persistency-tenant-ids-migration", null));
    }
    
    // Returns true if loaded
    public boolean loadConfigFromDisk(boolean showDialogIfNewDesign)
    {
        // Reads header, app model and manifest from the stored folder, and discards them if the
        // bundled header has a higher configurationVersion. It re-copies the bundled files, fills
        // any gaps from assets, then commits only if all four maps exist and the app model
        // validates. Example: stored version 10 with bundled 12 deletes the stored folder, while
        // equal versions keep it.
        boolean newDesign = false;
        HashMap<String, Object> header = null;
        String path = getPath("header.json");
        if(FileUtils.getFile(path, context).exists())
            header = JsonConverter.loadMapFromFile(path,context);
        
        HashMap<String, Object> appModel = null;
        String filepathAppModel = getPath("app_model.plist");
        if(FileUtils.getFile(filepathAppModel, context).exists())
            appModel = PlistReader.loadPlistFile(filepathAppModel, context);

        HashMap<String, Object> manifest = null;
        String filepathManifest = getPath("manifest.json");
        if(FileUtils.getFile(filepathManifest, context).exists())
            manifest = JsonConverter.loadMapFromFile(filepathManifest, context);

        ///
        /// if the bundled header configuration version is newer than the fs version, we delete the temp conf folder and load local assets
        ///
        if(header!=null)
        {
        	String assetsHeaderPath = getToken("header.json");
            if(FileUtils.assetExists(assetsHeaderPath, context))
            {
            	HashMap<String, Object> assetsHeader = JsonConverter.loadMapFromAssets(assetsHeaderPath,context);
                if(assetsHeader != null)
                {
                	Integer fsConfVer = ValueParser.toInteger(header.get("configurationVersion"));
                	Integer assetsConfVer = ValueParser.toInteger(assetsHeader.get("configurationVersion"));
                	if(fsConfVer != null && assetsConfVer != null)
                	{
                		if(assetsConfVer.compareTo(fsConfVer) > 0)
                		{
                			Log.v("selbelix", "Bundle conf version is newer than fs conf version! we must delete the fs conf!");
                			// Deleting the folder removes any downloaded files too. The copy below
                			// then restores the bundled ones.
                			File tempConfFolder = FileUtils.getFile(getPath(null),context);
                			if(tempConfFolder.exists())
                                FileUtils.deleteRecursively(tempConfFolder);
                            header = null;
                            appModel = null;
                            manifest = null;
                		}
                		else
                		{
                			Log.v("selbelix", "FS conf version is newer than bundle conf version, everything is ok");
                		}
                	}
                }
            }
        }
        
        // Runs after the possible deletion so the folder, including common_conf.json, exists again
        // in standalone mode.
        copyBundledConfigs();
        
        if(header == null)
            header = JsonConverter.loadMapFromAssets(getToken("header.json"),context);
        if(appModel == null)
        {
            String assetsPath = getToken("app_model.plist");
            if(FileUtils.assetExists(assetsPath, context))
                appModel = PlistReader.loadPlistAsset (assetsPath,context);
        }
        if(manifest == null)
        {
            String assetsPath = getToken("manifest.json");
            if(FileUtils.assetExists(assetsPath, context))
                manifest = JsonConverter.loadMapFromAssets(assetsPath,context);
        }
        
        // Load common conf
        HashMap<String, Object> commonConf = loadJsonConfig(getPath("common_conf.json"));
        if ((header != null) && (appModel != null) && (manifest != null) && (commonConf != null) && isValidAppModel(appModel)) {
            // The first successful load, or any load in debug mode, reloads immediately. Later
            // loads outside debug mode go through the design-update dialog.
            boolean first = (appModelConfig == null);
            appModelConfig = appModel;
            manifestConfig = manifest;
            headerConfig = header;
            // Header values are merged into the runtime map, so getSettingsMap reflects the loaded
            // bundle.
            mergeRuntimeConfig(headerConfig);
            if(showDialogIfNewDesign)
            {
                if(!first && !isDebug()) //not the first load
                    showStoreDesignUpdateDialog();
                else
                    reloadConfigurationNow();
            }
            configLoaded = true;
            scheduleUpdateCheck();
            
            return true;
        }
        
        return false;
    }
    
    // Returns the runtime config map
    @Override
    public HashMap<String, Object> getSettingsMap() {
        return runtimeConfig;
    }

    /**
     * Persists and records the new id, then a background ConfigurationCheckTask loads it from disk
     * and calls checkForUpdates.
     */
    public void changeBundleId(String newBundleId)
    {
        saveAppInstanceId(newBundleId);
        bundleId = newBundleId;
        MallManager.getInstance().markOpened(newBundleId);
        // Load conf in the background
        new Thread(new ConfigurationCheckTask(this)).start();
    }
    
    @Override
    public String getBaseUrl()
    {
        return bundleId;
    }

    @Override
    public String getPath(String path){
        return getLocalized(path, null);
    }

    /**
     * Dismissing the connectivity dialog retries with a null id, which means the current bundle.
     * Dismissing the GUI-update dialog reloads the configuration.
     */
    @Override
    public void onDismissed(ModalDialogController dialog,Object result)
    {
        if(result != null && String.class.isInstance(result))
        {
            String type = (String)result;
            if(type.equals("WebConnectivityError"))
                requestUpdate(null);
            if(type.equals("GuiUpdate"))
                reloadConfigurationNow();
        }
    }

    /**
     * Example: "a.json" gives "TempConf/a.json", and a null path gives "TempConf".
     */
    @Override
    public String getUrl(String path){
        if (path == null) {
            return "TempConf";
        }
        return "TempConf/" + path;
    }
    
    public HashMap<String, Object> getAppModel() {
        return appModelConfig;
    }

    /**
     * Same as getPath, so asset lookups and stored-file lookups use identical relative paths.
     */
    @Override
    public String getToken(String token){
        return getFilePath(token);
    }

    @Override
    public HashMap<String, Object> getCurrencyMap() {
        return manifestConfig;
    }

    public String getServiceType() {
        return (String)runtimeConfig.get("appServiceType");
    }

    public String getFilePath(String path){
        return getPath(path);
    }

    public Bitmap loadThumbnail(String path)
    {
        return loadBitmap(path,240);
    }

    @Override
    public boolean isDebug() {
        return AppMode.isVisualizer();
    }
    
    /**
     * While an update runs, at most one id differing from the active app is queued and later ones
     * are dropped. Offline with an id, it saves the id and completes at once. Otherwise a null id
     * means the current bundle, and a blank id or no bundle aborts before anything starts.
     */
    public void requestUpdate(String appId)
    {       
        if(activeUpdate != null)//an update operation is already in the works
        {
            if(appId != null && !appId.equals(activeUpdate.getAppName()) && queuedUpdateId == null)//only accept a single request uuid in the queue, other request uuids are rejected
                queuedUpdateId = appId;
        }
        else if(!NetworkConnectionReceiver.isNetworkConnected(context) && appId != null)//we're presumably offline
        {
            pendingUpdateId = appId;
            onUpdateComplete();
        }
        else
        {
            String newId = bundleId;//a request without a uuid will cause the last used uuid to be used
            if(appId != null)
            {
                appId = appId.trim();
                if(appId.length() == 0)
                    return;
                newId = appId;
            }
            else if(bundleId == null || bundleId.length() == 0)
            {
                return;
            }
            Intent intent = new Intent();
            intent.setAction("com.selbelix.confUpdateStart");
            // The extra holds the trimmed argument, so it is null when the request falls back to
            // bundleId.
            intent.putExtra("appInstanceId",appId);
            context.sendBroadcast(intent);

            // Passes this manager as both the config source and the listener, so results come back
            // through onUpdateFinished, onUpdateFailed and the cleared callbacks.
            activeUpdate = new ConfigurationUpdater(context, this,newId,this,requestQueue,analyticsProvider);
            activeUpdate.start2();
        }
    }

    @Override
    public boolean isCacheEnabled() {
        return AppMode.isStandalone();
    }

    /**
     * The dialog has no button text and is tracked as an "App Disabled" registration event.
     */
    ModalDialogController showAppLockedDialog(String message)
    {
        ModalDialogController dialog = new ModalDialogController(message, null, null, AppDelegate.getInstance().getCurrentActivity());
        dialog.listener = this;
        dialog.type = "AppLocked";
        dialog.show();        
        analyticsProvider.trackRegistration("App Disabled");
        
        return dialog;
    }
    
    @Override
    public boolean isTestMode() {
        return AppMode.isMall();
    }

    /**
     * Looks up topology, then the service, then its API version, then extraParams in the runtime
     * map.
     */
    public String getTopology(String service)
    {
        String serviceVer = ApiVersions.getApiVersion(this, service);
        return (String)ValueParser.getNested(getSettingsMap(), new String[]{"topology",service,serviceVer,"extraParams"});
    }
    
    /**
     * Mall or visualizer mode.
     */
    public boolean isRestrictedMode() {
        return isTestMode() || isDebug();
    }   

    /**
     * Restricted modes read the shared preference; otherwise the value comes from the runtime
     * config (bootstrap), unless the preview or mall entry switched to another app, whose id
     * saveAppInstanceId keeps in that preference. An empty string counts as no id.
     */
    public String getAppInstanceId()
    {        
        String switched = (String)PreferencesStorage.getInstance().load("appInstanceId", String.class, StorageScope.Shared);
        if(isRestrictedMode() || (switched != null && switched.length()>0))
        {                       
            // In restricted mode with no stored id, null is returned without consulting the
            // runtime map.
            String result = (String)PreferencesStorage.getInstance().load("appInstanceId", String.class, StorageScope.Shared);            
            if(result != null && result.length()>0)
                return result;            
        }        
        else
        {            
            String result = (String)runtimeConfig.get("appInstanceId");
            if(result != null && result.length()>0)
                return result;            
        }
        
        return null;
    }
    
    /**
     * Reads the bundled manifest for the current bundleId, and always returns true.
     */
    public boolean reloadManifest()
    {
        manifestConfig = JsonConverter.loadMapFromAssets(getToken("manifest.json"),context);
        return true;
    }
    
    public void clearTempConfig()
    {
        FileUtils.deleteFile(getPath(null),context);
    }

    /**
     * The header, app model and manifest maps are kept by reference, but the runtime map is
     * shallow-cloned because refresh clears it in place.
     */
    public void backupState()
    {
        backupHeaderConfig = headerConfig;
        backupAppModel = appModelConfig;
        savedRuntimeConfig = (HashMap<String,Object>)runtimeConfig.clone();
        backupBundleId = bundleId;
        backupManifest = manifestConfig;
        refresh();
    }

    /**
     * Cancels updates, drops loaded state and reloads the bundled configs. Unlike resetConfig, it
     * neither deletes stored files nor reconfigures the loader.
     */
    @Override
    public void refresh() {
        cancelActiveUpdates();

        headerConfig = null;
        appModelConfig = null;
        manifestConfig = null;
        bundleId = null;
        runtimeConfig.clear();
        configLoaded = false;
        saveAppInstanceId(null);
        loadAllConfigs();
        onOnlineChanged(true);
    }
    
    /**
     * Puts back the snapshot from backupState and re-points storage at the restored id.
     */
    public void restoreState()
    {        
        if(backupBundleId != null)
        {
            headerConfig = backupHeaderConfig;
            manifestConfig = backupManifest;
            bundleId = backupBundleId;
            appModelConfig = backupAppModel;
            runtimeConfig.clear();
            runtimeConfig.putAll(savedRuntimeConfig);
            configLoaded = true;
            saveAppInstanceId(bundleId);
            clearBackup();
        }
    }
    
    public void clearBackup()
    {
        backupBundleId = null;
        backupHeaderConfig = null;
        backupManifest = null;
        savedRuntimeConfig = null;
        backupAppModel = null;
    }

    /**
     * Clears the pending flag and hands control to the loader to apply the loaded configuration.
     */
    public void reloadConfigurationNow()
    {    	
        pendingUiUpdate = false;
        configurationLoader.setActive(true);
    }    
        
    /**
     * A pending deferred update takes priority. Otherwise, outside debug mode the current id is
     * updated, and in debug mode with no id the config is reset. Debug mode always reschedules the
     * periodic check.
     */
    public void checkForUpdates()
    {
        if(!applyDeferredUpdateIfRequired())
        {
            String appId = getAppInstanceId();
            if(appId != null)
            {
                if(!isDebug())
                {
                    requestUpdate(appId);
                }
            }

            else
            {
                if (isDebug() && (getSettingsMap() != null))
                {
                    // In visualizer mode with no id we must reset the config
                    resetConfig(false,false);
                }
            }
        }
        //reschedule the update event - only in debug mode
        if(isDebug())
            ensureUpdateScheduled();
    }
    
    /**
     * A queued id is replayed through requestUpdate, which sets activeUpdate again. The completion
     * broadcast goes out only when nothing is queued.
     */
    public void onUpdateComplete()
    {        
        activeUpdate = null;//update completed
        
        if(queuedUpdateId != null)//we have a queued request?
        {
            String id = new String(queuedUpdateId);
            queuedUpdateId = null;
            requestUpdate(id);
        }
        else
        {
            Log.i("ConfigurationManager","Sending intent to all broadcast receivers");
            Intent intent = new Intent();
            intent.setAction("com.selbelix.confUpdateComplete");
            context.sendBroadcast(intent);
        }
    }
    
    /**
     * Also clears updateScheduled so the next scheduleUpdateCheck can start a new timer.
     */
    public void cancelUpdateTimer()
    {
        if(updateTimer != null)
        {
            updateTimer.cancel();
            updateTimer = null;
            updateScheduled = false;
        }
    }
    
    public void ensureUpdateScheduled()
    {  	
    	scheduleUpdateCheck();
    }
    
    /**
     * True when the loaded header's configurationVersion is positive and below the stored
     * LastHeaderVersion. Example: loaded 7 and stored 9 gives true. headerConfig must already be
     * loaded.
     */
    public boolean isServerVersionNewer()
    {
        boolean result = false;
        Long longValue = (Long)persistentStorage.load("LastHeaderVersion",Long.class,StorageScope.Private);
        long version = 0;
        if(longValue != null)
            version = longValue.longValue();
        long serverVersion = ValueParser.toLong(headerConfig.get("configurationVersion"));
        if(serverVersion > 0 && serverVersion < version)
            result = true;
        
        return result;
    }
    
    /**
     * Both updaters are cancelled and forgotten, so their later callbacks no longer match either
     * field.
     */
    public void cancelActiveUpdates()
    {
        //cancel the receipt of responses for an active update process in the background thread
        if ((pendingUpdate!=null)) 
        {
            pendingUpdate.cancel();
            pendingUpdate = null;
        }
        
        if(activeUpdate != null)
        {
            activeUpdate.cancel();
            activeUpdate = null;
        }
    }

    /**
     * With a ready loader this shows a plain error and returns null. Otherwise it shows a retry
     * dialog whose dismissal calls requestUpdate(null).
     */
    ModalDialogController showWebConnectivityError()
    {
        ModalDialogController dialog = null;
        if(configurationLoader.isReady())
        {
            AppDialogs.showErrorMessage(context.getResources().getString(R.string.network_connectivity_error), context.getResources().getString(R.string.error));
        }
        else
        {
            dialog = new ModalDialogController(
                    context.getString(R.string.unable_to_access_online_store), 
                    context.getString(R.string.retry), 
                    AppDelegate.getInstance().getCurrentActivity());
            dialog.listener = this;
            dialog.type = "WebConnectivityError";
            dialog.show();
        }

        return dialog;
    }
}

/*
 * Singleton that manages push registration with Google Cloud Messaging and reports it to a
 * backend. onParamsChanged supplies the endpoint, app id, storage and request queue, then calls
 * register, which reuses a saved token or starts a TokenRequestTask. onTokenReceived saves the
 * token and, once isConfigured holds, registerWithServer starts a RegistrationTask for the
 * registrations URL. onKeysLoaded separately sends topic lists with the stored installation id.
 * onParamsChanged must run before register or onKeysLoaded, because both use the persistent store
 * it sets.
 */
package com.selbelix.engine.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.selbelix.engine.config2.ConnectionListener;
import com.selbelix.engine.callbacks.KeysCallback;
import com.selbelix.engine.callbacks.RequestErrorCallback;
import com.selbelix.engine.callbacks.StorageProvider;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.general.NetworkConnectionReceiver;
import com.selbelix.engine.helpers.request.HeadersJsonRequest;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushRegistrationHelper implements KeysCallback, ConnectionListener {
	/**
	 * Created lazily by getInstance, which is synchronized so concurrent first calls share one
	 * instance.
	 */
	private static PushRegistrationHelper instance = null;


	Map<String, String> endpointExtraHeaders;
	/**
	 * All of these are replaced on every onParamsChanged call and are null until the first one.
	 */
	private String endpointUrl, endpointExtraParams, appId, appServiceType;

	private RequestErrorCallback requestQueue;
	
	StorageProvider persistentStore;
	
	/**
	 * Assigned in register only after the availability check passes.
	 */
	com.google.android.gms.gcm.GoogleCloudMessaging gcmClient ;
	String senderId ;
	String registrationId ;

	/**
	 * While true, isConfigured reports false and server registration is held back.
	 */
	boolean tokenRequested ;
	
	public static synchronized PushRegistrationHelper getInstance()
	{
		if (instance == null)
		{
			instance = new PushRegistrationHelper();	
		}
		
		return instance;		
	}

	
	/**
	 * Makes the token current, persists it with the app version, and contacts the server only if
	 * every endpoint setting is present.
	 */
	final void onTokenReceived(Context context, String token) {
		registrationId = token ;
		
		saveRegistration(context, token) ;
		
		if( isConfigured() )
		{
			registerWithServer() ;
		}
    }

    final void onTokenError(Context context, String error)
    {
    	Log.e("PlayServicesHelper", "Failed to get token, error: " + error) ;
    }

	/**
	 * Turns the checked lookup failure for the app's own package into an unchecked exception.
	 */
	private static int getAppVersionCode(Context a_context) {
		try {
		    PackageInfo packageInfo = a_context.getPackageManager()
		            .getPackageInfo(a_context.getPackageName(), 0);
		    return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		    throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * Stores the version code next to the token so loadRegistrationToken can discard the token
	 * after an app update.
	 */
	private void saveRegistration( Context a_context, String a_regId )
	{
		int appVersion = getAppVersionCode(a_context);
		persistentStore.store(a_regId, "GcmRegistrationId", String.class, StorageProvider.StorageScope.Shared) ;
		persistentStore.store(appVersion, "GcmRegIdAppVersion", Integer.class, StorageProvider.StorageScope.Shared) ;
		
		Log.i("PlayServicesHelper", "Saving GCM registration Id for app version: " + appVersion ) ;
	}
	
	private boolean isConfigured()
	{
		// Endpoint URL, app id, token and sender id must all be non-empty and no token request may
		// be flagged; the service type and extra params may be empty.
		return !TextUtils.isEmpty(endpointUrl) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(registrationId) && !TextUtils.isEmpty(senderId) && !tokenRequested ;
	}
	
    /**
     * Returns an empty string, never null, when no token is stored or the stored version code
     * differs from the current one. For example, a token saved at version 12 is dropped after
     * updating to 13.
     */
    private String loadRegistrationToken(Context context) {
		String regId = (String)persistentStore.load("GcmRegistrationId", String.class, StorageProvider.StorageScope.Shared);
		
		if (TextUtils.isEmpty(regId)) {
		    Log.i("PlayServicesHelper", "GCM Registration not found.");
		    regId = "" ;
		} 
		else
		{
			Integer registeredVersion = (Integer)persistentStore.load("GcmRegIdAppVersion", Integer.class, StorageProvider.StorageScope.Shared);
			int currentVersion = getAppVersionCode(context);
			
			if (registeredVersion != currentVersion) {
			    Log.i("PlayServicesHelper", "App version changed.");
			    regId = "" ;
			}
		}
		
		return regId ;
	}    
    
	public void register(Context context)
	{
		 // Passes false for showDialog, so an unavailable Play Services only logs here.
		 if (checkPlayServices(context, false)) {
			 gcmClient = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(context) ;
			 
			 registrationId = loadRegistrationToken(context);
			 
			 // An empty token means none was saved or it is outdated, so a fresh one is requested;
			 // otherwise the saved token is reused.
			 if (registrationId.isEmpty()) {
				 requestToken(context);
			 }
			 else if( isConfigured() )
			 {
				 registerWithServer() ;
			 }
			 
		 } else {
		     Log.i("PlayServicesHelper", "No valid Google Play Services APK found.");
		 }				 		
	}

	private void registerWithServer()
	{
		String url = UrlBuilder.create(endpointUrl, "1.0.0")
				.appendPaths(new String[] { "registrations" })
				.appInstanceId(appId)
				.appServiceType(appServiceType)
				.queryParams(endpointExtraParams)
				.build();
		
		RegistrationTask task = new RegistrationTask(this, url);
		// The task receives three null Void params; its real inputs come from the constructor
		// arguments.
		Void[] taskParams = { null, null, null };
		// tasks are started through New Relic's instrumentation
		if (!(task instanceof AsyncTask)) {
			task.execute(taskParams);
		} else {
			AsyncTaskInstrumentation.execute((AsyncTask) task, taskParams);
		}
	}

    private void requestToken(final Context context) {
        TokenRequestTask task = new TokenRequestTask(this, context);
        Void[] taskParams = { null, null, null };
        if (!(task instanceof AsyncTask)) {
            task.execute(taskParams);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) task, taskParams);
        }
    }

    
    /**
	 * Receives topics/keys and sends them with the installation id to the server
	 */
	@Override
	public void onKeysLoaded(List<String> topics) {
		
        // Nothing is sent unless an installation id has been stored; a JSONException while
        // building the body also skips the request silently.
        String mnsInstallationId = (String)persistentStore.load("MnsInstallationId", String.class, StorageProvider.StorageScope.Shared);
        
		if( mnsInstallationId != null )
		{		
			try {
				// The body looks like {"installationId": id, "apps": ["a","b"]}, with topics in
				// list order.
				JSONObject postBody = new JSONObject();
				postBody.put("installationId", mnsInstallationId) ;

				JSONArray jsonTopics = new JSONArray();
				for( String topic : topics )
				{
					jsonTopics.put(topic) ;
				}
				
				postBody.put("apps", jsonTopics) ;
				
				String topicsUrl = UrlBuilder
						.create(this.endpointUrl, "1.0.0")
						.appendPaths(new String[] { "topics" })
						.appInstanceId(this.appId)
						.appServiceType(this.appServiceType)
						.queryParams(this.endpointExtraParams)
						.build();
				
				// Both listeners only log; the error listener keeps the URL and body so the log
				// shows what was sent.
				HeadersJsonRequest request = new HeadersJsonRequest(topicsUrl, postBody, endpointExtraHeaders,
						new TopicsSuccessListener(this), new TopicsErrorListener(this, topicsUrl, postBody));
				
		        // Hands the built request to the provider taken from the request-queue-provider
		        // parameter.
		        requestQueue.onRequestFailed(request);
			}
			catch( JSONException e )
			{
				
			}
		}
	}
	

	class KeyValuePair {
	    public String key;
	    public String value;
	}
	
	@Override
	public void onParamsChanged(Map<String, Object> params) {
		
		// Keeping the previous app id lets server registration start only when the app id changes,
		// not on every params update.
		String prevAppId = appId ;
		
		// Each value is cast directly: a wrong type throws ClassCastException here, while a
		// missing key leaves the field null.
		endpointUrl = (String)params.get("endpoint-url");
		endpointExtraParams = (String)params.get("endpoint-extra-params") ;
		endpointExtraHeaders = (Map<String, String>) params.get("endpoint-extra-headers");
		appId = (String)params.get("app-id");
		requestQueue = (RequestErrorCallback)params.get("request-queue-provider");
		appServiceType = (String)params.get("app-service-type") ;
		persistentStore = (StorageProvider)params.get("notifications-persistent-provider") ;
		
		// The context must be present, because it is dereferenced right away to read the sender
		// id.
		Context context = (Context)params.get("context");
		senderId = context.getString(R.string.google_api_project_number) ;
		
		// In visualizer mode no registration happens, though the settings above are still updated.
		if( !com.selbelix.engine.AppMode.isVisualizer() )
		{
			// When the app id is new and a token is already known from an earlier call, the server
			// is contacted right away; register still runs on every params update.
			if( prevAppId == null || !prevAppId.equals(appId) )
			{
				if( isConfigured() )
				{
					registerWithServer(); 	
				}			
			}
			
			register(context) ;		 			 
		}
	}


	@Override
	public void onConnectionChanged(NetworkConnectionReceiver.ConnectionType currentConnection) {
	}


	@Override
	public void onOnlineChanged(boolean online) {
	}

	public boolean checkPlayServices( Context context, boolean showDialog ) {
		// A zero result counts as available; any other value makes the method return false.
		int checkGooglePlayServicesAvailability = com.google.android.gms.common.d.a(context);		
		if (checkGooglePlayServicesAvailability != 0) {
		    
			boolean isUserResolvableError = com.google.android.gms.common.d.a(checkGooglePlayServicesAvailability);
			// The dialog appears only when the caller asks for it and the code is user-resolvable;
			// otherwise the code is just logged.
			if (isUserResolvableError && showDialog) {
				Dialog dialog = com.google.android.gms.common.d.a( 
						checkGooglePlayServicesAvailability, 
						AppDelegate.getInstance().getCurrentActivity(), 
						9000 );
				dialog.show();
		    } 
			else 
			{
		        Log.i("PlayServicesHelper", "GooglePlayServices is not supported. errorCode: " + checkGooglePlayServicesAvailability) ;

		    }
		    return false;
		 }
		 
		 return true;
	}
}

/*
 * Handles incoming GCM push intents on the IntentService worker thread. Only "gcm" data messages
 * with non-empty extras are used: their alert text and optional appInstanceId and appTitle are
 * taken. If the app is not initialised, it posts a system notification that opens
 * SplashScreenController with those values. Otherwise it passes them in an Intent to the root
 * activity when that activity is a SideMenuTabBarController. Every intent, used or not, ends with
 * completeWakefulIntent.
 */
package com.selbelix.engine.helpers;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.selbelix.engine.config2.PreferencesStorage;
import com.selbelix.engine.callbacks.StorageProvider;
import com.selbelix.engine.controllers.SplashScreenController;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.wix.touch.standalone.app.R;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * It shows the message as a notification when the app is not running, or
 * hands it to the side menu controller when it is.
 */
public class GcmIntentService extends IntentService {
    
    // Private
    private NotificationManager notificationManager;
    
    /**
     * Create new service.
     */
    public GcmIntentService() {
        // The name is used for the IntentService worker thread.
        super("GcmIntentService");
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("GcmIntentService", "Received GCM Intent");
        Bundle bundle = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        
        // Other message types fall through to the wakeful completion without showing anything.
        if (!bundle.isEmpty() && "gcm".equals(messageType)) {
            
            String appInstanceId = null;
            // Both keys are optional. A null value later decides whether the extra is added and
            // whether the default title is used.
            if (bundle.containsKey("appInstanceId")) {
                appInstanceId = bundle.getString("appInstanceId");
            }
            
            String appTitle = null;
            if (bundle.containsKey("appTitle")) {
                appTitle = bundle.getString("appTitle");
            }
            
            // Post notification of received message.
            showNotification(bundle.getString("alert"), appInstanceId, appTitle);
            Log.i("GcmIntentService","Received: " + bundle.toString());
        }
        
        // Complete the wakeful intent handed over by the receiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    /**
     * Returns the stored counter and stores counter+1 in shared preferences, so ids go 0, 1, 2
     * across runs. Distinct ids keep notifications from replacing each other and give each
     * PendingIntent its own request code.
     */
    private int nextNotificationId() {
        int id = 0;
        if (PreferencesStorage.getInstance().contains("PushNotificationID", StorageProvider.StorageScope.Shared)) {
            id = (Integer) PreferencesStorage.getInstance().load("PushNotificationID", Integer.class, StorageProvider.StorageScope.Shared);
        }
        PreferencesStorage.getInstance().store(id+1, "PushNotificationID", Integer.class, StorageProvider.StorageScope.Shared);
        return id;
    }
    
    /**
     * Show the notification message.
     */
    private void showNotification(String message, String appInstanceId, String appTitle) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // An id is drawn even when the app is running and no notification is posted, so the
        // counter still advances.
        int notificationId = nextNotificationId();
        
        if (!AppDelegate.getInstance().isInitialized()) {
            
            // App not started, so we show a notification which opens the splash screen with this message
            
            Intent notificationIntent = new Intent(this, SplashScreenController.class);   
            notificationIntent.putExtra("Message", message);
            if (appInstanceId != null) {
                notificationIntent.putExtra("AppInstanceId", appInstanceId);
            }
            
            // The title defaults to the app name and is replaced by appTitle when the push carried
            // one.
            String contentTitle = getString(R.string.app_name);
            if (appTitle != null) {
                notificationIntent.putExtra("AppTitle", appTitle);
                contentTitle = appTitle;
            }
            
            notificationIntent.setAction("Notification");
            
            // FLAG_CANCEL_CURRENT replaces any pending intent with the same request code, so the
            // extras attached here are the ones delivered.
            PendingIntent intent =  PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            
            // Compose notification to show
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
            notification.setSmallIcon(R.drawable.ic_stat_action_loyalty);
            notification.setContentTitle(contentTitle);
            // BigTextStyle shows the whole message when expanded, and the content text is the
            // collapsed single line. Auto-cancel removes the notification when it is tapped.
            notification.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            notification.setAutoCancel(true);
            notification.setContentText(message);
            notification.setContentIntent(intent);

            // Post the notification to the user.
            notificationManager.notify(notificationId, notification.build());
            
        } else {
            
            // App is running, hand this message to the side menu controller
            
            if (AppDelegate.getInstance().getRootActivity() instanceof SideMenuTabBarController) {

                // This intent is not started as an activity; it only carries the extras to
                // handlePushIntent. The message key differs from the splash-screen path. If the
                // root activity is any other type, the message is dropped.
                Intent notificationIntent = new Intent(this, SideMenuTabBarController.class);                
                notificationIntent.putExtra("PushNotificationMessage", message);
                
                if (appInstanceId != null) {
                    notificationIntent.putExtra("AppInstanceId", appInstanceId);
                }

                if (appTitle != null) {
                    notificationIntent.putExtra("AppTitle", appTitle);
                }
                
                ((SideMenuTabBarController) AppDelegate.getInstance().getRootActivity()).handlePushIntent(notificationIntent);
                
            }
            
        }
    }
    
}

/*
 * Start screen of the mall: a full-screen search view that decides in onCreate which app to open
 * first. A stored install referrer wins, then a stored deep-link app id. Otherwise, if no referrer
 * was handled yet, it waits up to ten seconds for a referrer broadcast while optionally fetching a
 * fingerprint; if one was handled, it simply shows the search field. Referral and deep link both
 * end in searchView.startSearch, and a started search marks the referrer handled and finishes the
 * screen. The receiver and timer set up while waiting are released in onDestroy.
 */
package com.selbelix.engine.controllers;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.selbelix.engine.BaseRootActivity;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.config2.FingerprintManager;
import com.selbelix.engine.config2.PreferencesStorage;
import com.selbelix.engine.callbacks.StorageProvider;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.general.ReferrerBroadcastReceiver;
import com.selbelix.engine.helpers.MallSearchView;
import com.selbelix.engine.helpers.QueryStringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MallWelcomeController extends BaseRootActivity implements MallSearchView.SearchStateListener {

    MallSearchView searchView;
    /**
     * Created only when listenForReferrer gets a positive timeout; cancelled and cleared in
     * onDestroy.
     */
    Timer timer;
    String pendingUrl;

    // Referral handler
    private BroadcastReceiver referrerReceiver;

    /**
     * Any earlier receiver is unregistered before a new one is created. A positive timeout also
     * schedules a MallWelcomeTimerTask to run once after that many milliseconds, while zero or
     * less sets no timer.
     */
    private void listenForReferrer(long timeout) {
        unregisterReferrerReceiver();
        referrerReceiver = new ReferrerReceiver(this);

        if (timeout > 0) {
            TimerTask reportedTimerTask = new MallWelcomeTimerTask(this);
            timer = new Timer();
            timer.schedule(reportedTimerTask, timeout);
        }

        // The receiver hears only the "install_referrer_action_received" action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("install_referrer_action_received");
        registerReceiver(referrerReceiver, intentFilter);
    }

    /**
     * Persists the flag in shared scope under "MallShouldDetectFingerprint", the same key
     * shouldDetectFingerprint reads.
     */
    void setShouldDetectFingerprint(boolean shouldDetectFingerprint) {
        PreferencesStorage.getInstance().store(shouldDetectFingerprint,
                "MallShouldDetectFingerprint", Boolean.class,
                StorageProvider.StorageScope.Shared);
    }

    /**
     * Shows the search field without the initializing state, records the referrer as handled, and
     * turns analytics debug output off.
     */
    void enterMall(boolean animated) {
        searchView.hideInitializing(animated);
        searchView.expandEditText(animated);

        ReferrerBroadcastReceiver.markReferrerHandled(this);
        AnalyticsDispatcher.getInstance().disableDebug();
    }

    /**
     * The referrer arrives URL-encoded and is decoded as UTF-8 first, so "%3D" becomes "=" and
     * "%26" becomes "&" before the query is parsed. The appInstanceId value starts a search tagged
     * "Referrer" and, with referralInfo, is sent as a detailed analytics event. If decoding
     * throws, the method returns without searching or tracking.
     */
    final void handleReferral(String referrer) {
        Log.i("Referrer", "Got referral: " + referrer);
        try {
            String ref = URLDecoder.decode(referrer, "UTF-8");
            HashMap<String, Object> stuff = QueryStringUtils.parseUrlQuery(ref);
            String appInstanceId = (String) stuff.get("appInstanceId");
            String referralInfo = (String) stuff.get("referralInfo");

            Log.i("Referrer", "App Instance Id: " + appInstanceId);
            Log.i("Referrer", "Referral Info: " + referralInfo);

            searchView.startSearch(appInstanceId, "Referrer");
            AnalyticsDispatcher.getInstance().trackDetailedEvent(appInstanceId, referralInfo, "", "", "");
        } catch (UnsupportedEncodingException e) {
            return;
        }

    }

    /**
     * Defaults to true when nothing is stored under the key; otherwise returns the stored Boolean.
     */
    private boolean shouldDetectFingerprint() {
        boolean result = true;
        boolean isStored = PreferencesStorage.getInstance().contains("MallShouldDetectFingerprint",
                StorageProvider.StorageScope.Shared);

        if (isStored) {
            Boolean resultHolder = (Boolean) PreferencesStorage.getInstance()
                    .load("MallShouldDetectFingerprint", Boolean.class,
                            StorageProvider.StorageScope.Shared);
            result = resultHolder.booleanValue();
        }

        return result;
    }

    /**
     * The result goes to a MallWelcomeResultCallback that is given this controller.
     */
    final void detectFingerprint() {
        FingerprintManager.getInstance().fetchFingerprint(this, new MallWelcomeResultCallback(this));
    }

    /**
     * Does nothing when no receiver is registered. Clearing the field lets listenForReferrer and
     * onDestroy both call this without a second unregisterReceiver.
     */
    final void unregisterReferrerReceiver() {
        if (referrerReceiver != null) {
            unregisterReceiver(referrerReceiver);
            referrerReceiver = null;
        }
    }

    /**
     * Null or empty urls are ignored; any other url starts a search tagged "Url".
     */
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            searchView.startSearch(url, "Url");
        }
    }

    @Override
    public void onAppInstalled(String appInstanceId) {
    }

    @Override
    public long getTransitionDuration() {
        return 1500;
    }

    @Override
    public boolean isRestartAllowed() {
        return false;
    }

    /**
     * A started search ends this screen, and the referrer counts as handled from then on.
     */
    @Override
    public void onSearchStarted() {
        ReferrerBroadcastReceiver.markReferrerHandled(this);
        finish();
    }

    @Override
    public void onSearchFinished() {

    }

    @Override
    protected void onCreate(Bundle state) {
        // Opened on top of a running app (a link), this screen leaves that app's root registered,
        // so that the app it opens replaces the running one.
        BaseRootActivity running = AppDelegate.getInstance().getRootActivity();
        super.onCreate(state);
        if (running != null && !running.isFinishing())
            AppDelegate.getInstance().setRootActivity(running);
        AppDelegate.getInstance().setCurrentActivity(this);

        // -1 is MATCH_PARENT in both directions, so the search view fills the screen.
        searchView = new MallSearchView(this);
        searchView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        setContentView(searchView);
        // The search view reports to this controller, which is how onSearchStarted gets to finish
        // the screen.
        searchView.setCompletionHandler(this);
        searchView.collapseEditText(false);
        AppDelegate.debugMode = true;

        // A link to an app of the mall (selbelix-mall://app/<appInstanceId>) names the app to open.
        if (getIntent().getData() != null)
            PreferencesStorage.getInstance().store(getIntent().getData().getLastPathSegment(), "deep_link_app_id", String.class, StorageProvider.StorageScope.Shared);
        // Both flags are read before branching. A received referrer takes priority over deep-link
        // data even when it was already handled.
        boolean referrerReceived = ReferrerBroadcastReceiver.isReferrerReceived(this);
        boolean referrerHandled = ReferrerBroadcastReceiver.isReferrerHandled(this);
        // Read after the store above, so this finds either a deep link from this launch or one
        // stored earlier and not yet consumed.
        String deepLinkData = (String) PreferencesStorage.getInstance()
                .load("deep_link_app_id", String.class,
                        StorageProvider.StorageScope.Shared);

        if (referrerReceived) {
            // Referrer has already been received
            String referrer = ReferrerBroadcastReceiver.getStoredReferrer(this);
            handleReferral(referrer);
        } else if (deepLinkData != null && deepLinkData.length() > 0) {

            // Deep link had some information
            Log.i("MallWelcomeController", "Deep Link Data: " + deepLinkData);
            // The id is cleared before the search starts, so the same deep link is not replayed on
            // the next launch.
            PreferencesStorage.getInstance().clear("deep_link_app_id",
                    StorageProvider.StorageScope.Shared);

            searchView.startSearch(deepLinkData, "Url");
        } else if (!referrerHandled) {

            // Wait for the referrer
            listenForReferrer(10000);

            // The search view shows its initializing state during the 10000 ms wait.
            searchView.showInitializing(false);

            // Detect fingerprint
            if (shouldDetectFingerprint()) {
                detectFingerprint();
            }
        } else {
            // Referrer already handled and no deep link: the search field is shown at once,
            // without animation.
            enterMall(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Search view updates stop first, then the referrer receiver and timer are released, which
        // keeps the scheduled timer task from running after the activity is gone.
        searchView.unregisterUpdates();

        unregisterReferrerReceiver();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        searchView.stopAnimations();
        super.onDestroy();
    }

    @Override
    public void onDetailsShown() {

    }

    @Override
    public void onSearchCleared() {

    }

    @Override
    public void onDetailsClosing() {

    }
}

/*
 * Fans each analytics, session, connectivity and configuration call out to every registered
 * BaseAnalytics listener, in the order the listeners were added, through one process-wide instance
 * from getInstance. Listeners join through addListener, which skips duplicates, so each receives
 * each call once. onParamsChanged is the one call that does more than forward: it keeps the
 * storage provider passed in the params and writes a device installation id into the same map
 * before the listeners see it. getDeviceUuid reads and creates that id through the kept provider,
 * so it works only after onParamsChanged has supplied one.
 */
package com.selbelix.engine.config2;

import com.selbelix.engine.analytics.BaseAnalytics;
import com.selbelix.engine.callbacks.AnalyticsProvider;
import com.selbelix.engine.callbacks.StorageProvider;
import com.selbelix.engine.general.NetworkConnectionReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
Forwards every call to all the registered BaseAnalytics listeners.
 */
public class AnalyticsDispatcher implements AnalyticsProvider, ConnectionListener {

    /**
     * Lazily created by getInstance; stays null until the first call.
     */
    private static AnalyticsDispatcher instance = null;
    /**
     * Set only by onParamsChanged from the "analytics-persistent-provider" param; getDeviceUuid
     * dereferences it, so calling that method before any params arrive throws
     * NullPointerException.
     */
    private StorageProvider persistentStorage;

    /**
     * Synchronized so two threads making the first call cannot each build an instance; later calls
     * return the existing one.
     */
    public static synchronized AnalyticsDispatcher getInstance() {
        if(instance == null)
            instance = new AnalyticsDispatcher();

        return instance;
    }


    /**
     * Registered listeners in insertion order; every forwarding method walks this list front to
     * back, and with an empty list each call does nothing.
     */
    private List<BaseAnalytics> listeners = new ArrayList<>();

    /**
     * Private so the only way to obtain the dispatcher is getInstance.
     */
    private AnalyticsDispatcher(){

    }
    @Override
    public void trackIndexedEvent(int category, String name) {
        // If a listener throws, the exception leaves this loop and the listeners after it never
        // receive the call; the same holds for every forwarding method below.
        for (BaseAnalytics listener: listeners){
            listener.trackIndexedEvent(category, name);
        }
    }

    public void addListener(BaseAnalytics listener){
        // contains compares with equals, so registering the same listener twice keeps one entry.
        // Registering from inside a listener callback would change the list while a loop iterates
        // it, which ArrayList's iterator rejects with ConcurrentModificationException.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    @Override
    public void onConnectionChanged(NetworkConnectionReceiver.ConnectionType connectionType) {
        // The dispatcher keeps no connection state of its own; each listener gets the connection
        // type and decides what to do with it.
        for (BaseAnalytics listener: listeners){
            listener.onConnectionChanged(connectionType);
        }
    }
    @Override
    public void trackEvent(String category)
    {
        for (BaseAnalytics listener: listeners)
        {
            listener.trackEvent(category);
        }
    }

    @Override
    public void trackEventWithValue(String eventName, String value)
    {
        for (BaseAnalytics listener: listeners)
        {
            listener.trackEventWithValue(eventName, value);
        }
    }

    @Override
    public void trackEventWithScore(String eventName, String value, float score)
    {
        for (BaseAnalytics listener: listeners)
        {
            listener.trackEventWithScore(eventName, value, score);
        }
    }
    @Override
    public void trackEventWithLabel(String category, String action, String label)
    {
        for (BaseAnalytics listener: listeners)
        {
            listener.trackEventWithLabel(category, action, label);
        }

    }

    @Override
    public void trackTransaction(String transactionId, String userId, String currency, float orderTotal, float tax, float coupon, float deliveryCost, int orderQuantity, String buyingMethod, String orderCurrency)
    {
        for (BaseAnalytics listener: listeners)
        {
            // All ten values pass through unchanged and in the same order, so a listener's
            // parameter order must match the one used here.
            listener.trackTransaction(transactionId, userId, currency, orderTotal, tax, coupon, deliveryCost, orderQuantity, buyingMethod, orderCurrency);
        }
    }
    @Override
    public void trackEventWithCount(String category, String action, String label, int count)
    {
        for (BaseAnalytics listener: listeners)
        {
            listener.trackEventWithCount(category, action, label, count);
        }
    }
    @Override
    public void trackEventWithDetail(String eventName, String parameterName, String desc, String type)
    {
        for (BaseAnalytics listener: listeners)
        {
            listener.trackEventWithDetail(eventName, parameterName, desc, type);
        }

    }
    @Override
    public void trackDetailedEvent(String event, String subType, String title, String count, String desc)
    {
        for (BaseAnalytics listener: listeners)
        {
            listener.trackDetailedEvent(event, subType, title, count, desc);
        }
    }


    @Override
    public void onParamsChanged(Map<String, Object> params) {
        // A missing key stores null here, and a value of another type fails this cast with
        // ClassCastException before any listener is told.
        persistentStorage = (StorageProvider) params.get("analytics-persistent-provider");
        // Runs after the provider is stored because getDeviceUuid reads through it. The id is put
        // into the caller's own map, so the caller also sees "analytics-installation-id" after
        // this returns, and repeated calls put the same id as long as the stored value remains.
        params.put("analytics-installation-id", getDeviceUuid());
        for (BaseAnalytics listener: listeners){
            // Each listener receives the map already holding the installation id.
            listener.onParamsChanged(params);
        }
    }

    @Override
    public void onOnlineChanged(boolean isOnline) {
        for (BaseAnalytics listener: listeners){
            listener.onOnlineChanged(isOnline);
        }
    }

    @Override
    public void setTrackingEnabled(boolean isEnabled, int analyticsTrackerAccountReference) {
        for (BaseAnalytics listener: listeners){
            // No enabled flag is kept here; later track calls are still forwarded to every
            // listener whatever was passed, so honouring it is up to each listener.
            listener.setTrackingEnabled(isEnabled, analyticsTrackerAccountReference);
        }
    }

    @Override
    public void startSession() {
        for (BaseAnalytics listener: listeners){
            listener.startSession();
        }
    }

    @Override
    public void trackScreen(String screen) {
        for (BaseAnalytics listener: listeners){
            listener.trackScreen(screen);
        }
    }

    @Override
    public void setUserProperty(String name, String value) {
        for (BaseAnalytics listener: listeners){
            listener.setUserProperty(name, value);
        }
    }

    @Override
    public void trackTiming(String name, String category, String value) {
        for (BaseAnalytics listener: listeners) {
            listener.trackTiming(name, category, value);
        }
    }

    @Override
    public void trackError(String description, String location, String screen, String fatal) {
        for (BaseAnalytics listener: listeners) {
            listener.trackError(description, location, screen, fatal);
        }
    }

    @Override
    public void setOptIn(boolean isOptedIn, int analyticsTrackerAccountReference) {
        for (BaseAnalytics listener: listeners) {
            // Forwarded with the account reference unchanged; the opt-in choice is not stored at
            // this level.
            listener.setOptIn(isOptedIn, analyticsTrackerAccountReference);
        }
    }

    @Override
    public void endSession() {
        for (BaseAnalytics listener: listeners){
            listener.endSession();
        }
    }

    @Override
    public void trackPurchase(String productId) {
        for (BaseAnalytics listener: listeners){
            listener.trackPurchase(productId);
        }
    }

    @Override
    public void setCustomDimension(String dimensionIndex, String value) {
        for (BaseAnalytics listener: listeners){
            listener.setCustomDimension(dimensionIndex, value);
        }
    }

    @Override
    public void trackSocial(String action, String network, String targetUrl) {
        for (BaseAnalytics listener: listeners){
            listener.trackSocial(action, network, targetUrl);
        }
    }

    @Override
    public void trackRefund(String orderId, String productId, String quantity, String sum) {
        for (BaseAnalytics listener: listeners){
            listener.trackRefund(orderId, productId, quantity, sum);
        }
    }

    @Override
    public void flushEvents() {
        for (BaseAnalytics listener: listeners){
            listener.flushEvents();
        }
    }

    @Override
    public void trackLogin(String method) {
        for (BaseAnalytics listener: listeners){
            listener.trackLogin(method);
        }
    }

    @Override
    public void trackSignup(String method, String userId) {
        for (BaseAnalytics listener: listeners){
            listener.trackSignup(method, userId);
        }
    }

    @Override
    public void trackShare(String contentType, String itemId, String method) {
        for (BaseAnalytics listener: listeners){
            listener.trackShare(contentType, itemId, method);
        }
    }

    @Override
    public void clearUserData() {
        for (BaseAnalytics listener: listeners){
            // Only the listeners clear their data; the DeviceUUID value kept through
            // persistentStorage is untouched, so getDeviceUuid keeps returning the same id
            // afterwards.
            listener.clearUserData();
        }
    }

    @Override
    public void trackAddToCart(String productId) {
        for (BaseAnalytics listener: listeners){
            listener.trackAddToCart(productId);
        }
    }

    @Override
    public void trackRemoveFromCart(String productId, String quantity) {
        for (BaseAnalytics listener: listeners){
            listener.trackRemoveFromCart(productId, quantity);
        }
    }

    @Override
    public void trackCheckout(String productIds, String step, String option) {
        for (BaseAnalytics listener: listeners){
            listener.trackCheckout(productIds, step, option);
        }
    }

    @Override
    public void resetSession() {
        for (BaseAnalytics listener: listeners){
            listener.resetSession();
        }
    }

    @Override
    public void trackSearch(String query) {
        for (BaseAnalytics listener: listeners){
            listener.trackSearch(query);
        }
    }

    @Override
    public void trackPromotion(String promoId, String name, String creative) {
        for (BaseAnalytics listener: listeners){
            listener.trackPromotion(promoId, name, creative);
        }
    }

    @Override
    public void pauseTracking() {
        for (BaseAnalytics listener: listeners){
            // Pausing is not recorded here, so track calls made before resumeTracking still reach
            // every listener.
            listener.pauseTracking();
        }
    }

    @Override
    public void trackPageView(String pagePath) {
        for (BaseAnalytics listener: listeners){
            listener.trackPageView(pagePath);
        }
    }

    @Override
    public void resumeTracking() {
        for (BaseAnalytics listener: listeners){
            listener.resumeTracking();
        }
    }

    @Override
    public void trackAppOpen(String source) {
        for (BaseAnalytics listener: listeners){
            listener.trackAppOpen(source);
        }
    }

    @Override
    public void enableDebug() {
        for (BaseAnalytics listener: listeners){
            // Debug mode is likewise only forwarded; the dispatcher's own behaviour does not
            // change.
            listener.enableDebug();
        }
    }

    @Override
    public void trackNotification(String action) {
        for (BaseAnalytics listener: listeners){
            listener.trackNotification(action);
        }
    }

    @Override
    public void disableDebug() {
        for (BaseAnalytics listener: listeners){
            listener.disableDebug();
        }
    }

    @Override
    public void trackDeepLink(String url) {
        for (BaseAnalytics listener: listeners){
            listener.trackDeepLink(url);
        }
    }

    /**
     * Load or store the Device UUID Local
     *
     * @return the device local UUID
     */
    public String getDeviceUuid(){
        // Reads the shared-scope "DeviceUUID" entry. When the provider is PreferencesStorage, its
        // one-time migration copies a legacy DeviceUUID into this same shared key, so an id from
        // older stored data is kept.
        String uuid = (String) persistentStorage.load("DeviceUUID", String.class, StorageProvider.StorageScope.Shared);
        // Null means nothing is stored under that key yet, so the first call on a device creates
        // the id.
        if (uuid == null) {
            // A random version-4 UUID in its 36-character 8-4-4-4-12 hex form.
            uuid = UUID.randomUUID().toString();
            // Stored before returning so every later call, in this run or the next, loads this
            // same value instead of creating a new one.
            persistentStorage.store(uuid, "DeviceUUID", String.class, StorageProvider.StorageScope.Shared);
        }
        return uuid;
    }
    @Override
    public void trackAdImpression(String adId) {
        for (BaseAnalytics listener: listeners){
            // The ad id is passed as given; a null id reaches each listener unchanged.
            listener.trackAdImpression(adId);
        }
    }

    @Override
    public void trackAdClick(String adId) {
        for (BaseAnalytics listener: listeners){
            listener.trackAdClick(adId);
        }
    }

    @Override
    public void trackVideo(String action) {
        for (BaseAnalytics listener: listeners){
            listener.trackVideo(action);
        }
    }

    @Override
    public void trackFeature(String featureName) {
        for (BaseAnalytics listener: listeners){
            listener.trackFeature(featureName);
        }
    }

    @Override
    public void trackSurvey(String action) {
        for (BaseAnalytics listener: listeners){
            listener.trackSurvey(action);
        }
    }

    @Override
    public void trackRating(String rating) {
        for (BaseAnalytics listener: listeners){
            listener.trackRating(rating);
        }
    }

    @Override
    public void trackTutorial(String tutorialId) {
        for (BaseAnalytics listener: listeners){
            listener.trackTutorial(tutorialId);
        }
    }

    @Override
    public void trackOnboarding(String step) {
        for (BaseAnalytics listener: listeners){
            listener.trackOnboarding(step);
        }
    }

    @Override
    public void trackWishlist(String action) {
        for (BaseAnalytics listener: listeners){
            listener.trackWishlist(action);
        }
    }

    @Override
    public void trackReview(String rating) {
        for (BaseAnalytics listener: listeners){
            listener.trackReview(rating);
        }
    }

    @Override
    public void trackInvite(String method) {
        for (BaseAnalytics listener: listeners){
            listener.trackInvite(method);
        }
    }

    @Override
    public void trackReferral(String code) {
        for (BaseAnalytics listener: listeners){
            listener.trackReferral(code);
        }
    }

    @Override
    public void trackSubscription(String action) {
        for (BaseAnalytics listener: listeners){
            listener.trackSubscription(action);
        }
    }

    @Override
    public void trackRegistration(String method) {
        for (BaseAnalytics listener: listeners){
            // As in every forwarding method, a call made before any addListener is lost, since
            // nothing here queues calls for listeners registered later.
            listener.trackRegistration(method);
        }
    }
}

/*
 * Singleton provider that maps each AnalyticsProvider callback onto one named event at a single
 * base URL. Callbacks pack their arguments into one ampersand-joined string sent as the value of
 * the params key. addParams then appends app, version, device, installation, manifest version, a
 * local-time timestamp and the event name. endSession and clearUserData send on the calling
 * thread, and the other events go through the shared queue.
 */
package com.selbelix.engine.analytics;

import com.selbelix.engine.helpers.ValueParser;

import java.util.HashMap;
import java.util.TimeZone;

/**
 * Provider for the URL under "selbelix-analytics-url". Every event is a name plus one pre-built
 * "params" string, and all events share one base URL.
 */
public class SelbelixAnalytics extends BaseAnalytics {
    private static SelbelixAnalytics _instance;

    /**
     * Created on the first call; synchronized so concurrent first calls share one instance. Its
     * fields stay null until onParamsChanged has run.
     */
    public static synchronized SelbelixAnalytics getInstance() {
        if (_instance == null) {
            _instance = new SelbelixAnalytics();
        }
        return _instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the provider.
     */
    private SelbelixAnalytics() {
    }

    @Override
    protected String getUrlKey() {
        // onParamsChanged reads analyticsUrl from this settings key.
        return "selbelix-analytics-url";
    }

    @Override
    protected void addParams(String event, HashMap<String, String> params) {
        // These puts run after the callback has built its map, so they override any same-named
        // keys. A null appInstanceId gives the text null release, because string concatenation
        // prints null.
        params.put("app", appInstanceId + " release");
        params.put("ver", codebaseVersion);
        params.put("model", getDeviceInfo());
        params.put("user", installationId);
        params.put("conf", manifestVersion);
        // Wall-clock milliseconds plus the default zone's raw offset, reduced to whole seconds.
        // With an offset of 3600000 ms the value is 3600 above UTC seconds. The raw offset leaves
        // out daylight saving.
        params.put("time", String.valueOf((System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000));
        params.put("event", event);
    }

    /**
     * The caller's string is sent unchanged as the params value under event visualizerLogin.
     */
    @Override
    public void trackEvent(String params) {
        send("visualizerLogin", ValueParser.stringMapOf(new String[]{
                "params", params
        }));
    }

    @Override
    public void trackEventWithValue(String title, String message) {
        // Title Hi and message Yo give the params value title=Hi&message=Yo&.
        send("userNotification", ValueParser.stringMapOf(new String[]{
                "params", "title=" + title + "&message=" + message + "&"
        }));
    }

    @Override
    public void trackEventWithScore(String orderId, String status, float total) {
        // total is appended in Float's string form, so 100f becomes 100.0 and 19.5f becomes 19.5.
        send("checkoutComplete", ValueParser.stringMapOf(new String[]{
                "params", "orderid=" + orderId +
                        "&status=" + status +
                        "&total=" + total + "&"
        }));
    }

    @Override
    public void trackEventWithLabel(String cartId, String itemId, String origin) {
        send("cartAdd", ValueParser.stringMapOf(new String[]{
                "params", "itemid=" + itemId + "&"
        }));
    }

    @Override
    public void trackEventWithCount(String orderId, String status, String total, int numItems) {
        send("checkoutStart", ValueParser.stringMapOf(new String[]{
                "params", "orderid=" + orderId +
                        "&status=" + status +
                        "&total=" + total
        }));
    }

    @Override
    public void trackEventWithDetail(String lineId, String itemId, String unitPrice, String quantity) {
        // lineId travels as id, together with quantity, under cartUpdate.
        send("cartUpdate", ValueParser.stringMapOf(new String[]{
                "params", "id=" + lineId +
                        "&quantity=" + quantity + "&"
        }));
    }

    @Override
    public void setTrackingEnabled(boolean isTrackingEnabled, int occurrences) {
        // occurrences is sent as num, so 12 gives num=12& under categoryList; setOptIn uses the
        // same form for itemList.
        send("categoryList", ValueParser.stringMapOf(new String[]{
                "params", "num=" + occurrences + "&"
        }));
    }

    @Override
    public void trackTiming(String id, String title, String origin) {
        // id and title go into params as id=...&title=...&; trackSocial uses the same form for
        // itemSelected.
        send("categorySelected", ValueParser.stringMapOf(new String[]{
                "params", "id=" + id + "&title=" + title + "&"
        }));
    }

    @Override
    public void trackError(String orderId, String status, String total, String location) {
        // location is sent as title. trackRefund uses the same layout under checkoutWebStep.
        send("checkoutStep", ValueParser.stringMapOf(new String[]{
                "params", "orderid=" + orderId +
                        "&status=" + status +
                        "&total=" + total +
                        "&title=" + location + "&"
        }));
    }

    @Override
    public void setCustomDimension(String key, String value) {
        // The key and value become mnsInstallationId and token within one params string.
        send("registeredForPush", ValueParser.stringMapOf(new String[]{
                "params", "mnsInstallationId=" + key + "&" + "token=" + value + "&"
        }));
    }

    @Override
    public void setOptIn(boolean isOptedOutForEverything, int occurrences) {
        send("itemList", ValueParser.stringMapOf(new String[]{
                "params", "num=" + occurrences + "&"
        }));
    }

    @Override
    public void startSession() {
        // vm is 1 when appMode is visualizer, 0 for any other mode and -1 when no mode was set, so
        // a null appMode yields vm=-1&. lang is always en.
        send("launch", ValueParser.stringMapOf(new String[]{
                "params", "lang=en&" +
                        "vm=" + (appMode != null ? (appMode.equals("visualizer") ? 1 : 0) : -1) + "&"
        }));
    }

    @Override
    public void endSession() {
        // Sent synchronously: the calling thread waits for the response, and errors are dropped.
        sendSync("enterForeground");
    }

    @Override
    public void trackPurchase(String params) {
        send("search", ValueParser.stringMapOf(new String[]{
                "params", params
        }));
    }

    @Override
    public void trackSocial(String id, String title, String origin) {
        send("itemSelected", ValueParser.stringMapOf(new String[]{
                "params", "id=" + id + "&title=" + title + "&"
        }));
    }

    @Override
    public void trackRefund(String orderId, String status, String total, String location) {
        send("checkoutWebStep", ValueParser.stringMapOf(new String[]{
                "params", "orderid=" + orderId +
                        "&status=" + status +
                        "&total=" + total +
                        "&title=" + location + "&"
        }));
    }

    @Override
    public void flushEvents() {
        // Queued like send, but carries only the fields that addParams adds.
        sendWithoutParams("enterBackground");
    }

    @Override
    public void trackSignup(String username, String email) {
        // username is sent as type and email as title under cmsSelected.
        send("cmsSelected", ValueParser.stringMapOf(new String[]{
                "params", "type=" + username + "&title=" + email + "&"
        }));
    }

    @Override
    public void clearUserData() {
        // Also synchronous, with the same blocking and silent failure as endSession.
        sendSync("terminate");
    }

    @Override
    public void trackAddToCart(String cartId) {
        // cartId is sent unmodified as the whole params value.
        send("webLoad", ValueParser.stringMapOf(new String[]{
                "params", cartId
        }));
    }

    @Override
    public void trackRemoveFromCart(String targetAppId, String trigger) {
        // Not implemented
    }

    @Override
    public void trackCheckout(String categoryId, String title, String origin) {
        // Not implemented
    }

    @Override
    public void resetSession() {
        sendWithoutParams("visualizerLogout");
    }

    @Override
    public void trackSearch(String query) {
        send("confUpdated", ValueParser.stringMapOf(new String[]{
                "params", query
        }));
    }

    @Override
    public void trackPromotion(String orderId, String status, String total) {
        // Same orderid, status and total layout as checkoutComplete, but total is a string and is
        // sent as given.
        send("checkoutAfterPayment", ValueParser.stringMapOf(new String[]{
                "params", "orderid=" + orderId +
                        "&status=" + status +
                        "&total=" + total + "&"
        }));
    }

    @Override
    public void trackPageView(String page) {
        send("appUpdateDialog", ValueParser.stringMapOf(new String[]{
                "params", page
        }));
    }

    @Override
    public void trackAppOpen(String url) {
        send("confUpdatedButNoChange", ValueParser.stringMapOf(new String[]{
                "params", url
        }));
    }

    @Override
    public void enableDebug() {
        sendWithoutParams("logout");
    }

    @Override
    public void trackNotification(String url) {
        send("itemFilter", ValueParser.stringMapOf(new String[]{
                "params", url
        }));
    }

    @Override
    public void trackDeepLink(String url) {
        send("categoryFilter", ValueParser.stringMapOf(new String[]{
                "params", url
        }));
    }

    @Override
    public void trackAdImpression(String username) {
        // The username is wrapped as username=value& inside params.
        send("login", ValueParser.stringMapOf(new String[]{
                "params", "username=" + username + "&"
        }));
    }

    @Override
    public void trackAdClick(String params) {
        send("register", ValueParser.stringMapOf(new String[]{
                "params", params
        }));
    }

    @Override
    public void trackLogin(String username) {
        // Not implemented
    }

    @Override
    public void trackScreen(String category) {
        // Not implemented
    }

    @Override
    public void trackShare(String shareMethod, String name, String category) {
        // Not implemented
    }

    @Override
    public void trackIndexedEvent(int runCount, String platformInfo) {
        // Not implemented
    }

    @Override
    public void trackTransaction(String orderId, String currency, String query, float total, float tax, float shipping, float discount, int actionCode, String storeName, String shippingMethod) {
        // Not implemented
    }

    @Override
    public void setUserProperty(String key, String value) {
        // Not implemented
    }

    @Override
    public void trackDetailedEvent(String platformInfo, String username, String shareMethod, String code, String runCount) {
        // Not implemented
    }

    @Override
    public void pauseTracking() {
        // Not implemented
    }

    @Override
    public void resumeTracking() {
        // Not implemented
    }

    @Override
    public void disableDebug() {
        // Not implemented
    }

    @Override
    public void trackVideo(String error1) {
        // Not implemented
    }

    @Override
    public void trackFeature(String error1) {
        // Not implemented
    }

    @Override
    public void trackSurvey(String error1) {
        // Not implemented
    }

    @Override
    public void trackRating(String error1) {
        // Not implemented
    }

    @Override
    public void trackTutorial(String error1) {
        // Not implemented
    }

    @Override
    public void trackOnboarding(String error1) {
        // Not implemented
    }

    @Override
    public void trackWishlist(String error1) {
        // Not implemented
    }

    @Override
    public void trackReview(String error1) {
        // Not implemented
    }

    @Override
    public void trackInvite(String error1) {
        // Not implemented
    }

    @Override
    public void trackReferral(String error1) {
        // Not implemented
    }

    @Override
    public void trackSubscription(String error1) {
        // Not implemented
    }

    @Override
    public void trackRegistration(String error1) {
        // Not implemented
    }
}

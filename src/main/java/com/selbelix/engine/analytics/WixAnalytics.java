/*
 * Singleton provider that reports callbacks as numbered events to paths under a base URL. Event 10
 * is handled apart from the rest: buildUrl sends it to the trg path and addParams leaves its map
 * alone, because trackIndexedEvent fills every field itself. Every other event goes to
 * app-builder-ugc with the shared identity, device, mode, timestamp, fixed source and platform
 * fields, plus its number as evid. Monetary floats are scaled to longs by toMicros before they are
 * sent.
 */
package com.selbelix.engine.analytics;

import com.selbelix.engine.helpers.AndroidVersionInfo;
import com.selbelix.engine.helpers.ValueParser;

import java.util.HashMap;
import java.util.Map;

public class WixAnalytics extends BaseAnalytics {

	private static WixAnalytics _instance;
	/**
	 * Multiplies by 100000 and truncates toward zero, so 12.5f gives 1250000 and 0.000004f gives
	 * 0. Values beyond long range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
	 */
	private long toMicros(float value) {
		return (long)(value * 100000);
	}
	/**
	 * Lazily created on the first call; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized WixAnalytics getInstance() {
		if (_instance == null) {
			_instance = new WixAnalytics();
		}
		return _instance;
	}
	
	private WixAnalytics() {
	}
	
	@Override
	protected String getUrlKey() {
		return "wix-analytics-url";
	}
	
	@Override
	protected String buildUrl(String event) {
		String url = super.buildUrl(event);
		// Exact match on the string 10. The suffix is joined to the base URL with no separator, so
		// the base must already end where trg or app-builder-ugc belongs.
		if ("10".equals(event)) {
			return url + "trg";
		}
		return url + "app-builder-ugc";
	}
	
	@Override
	protected void addParams(String event, HashMap<String, String> params) {
		// Event 10 gets none of the shared fields, since trackIndexedEvent puts its own set,
		// including evid and ts.
		if (!"10".equals(event)) {
			// Integer division runs before the double conversion, so this already holds whole
			// seconds; 12345 ms gives 12.
			double timestamp = System.currentTimeMillis() / 1000;
			// Any of the three keys that has no value here is stored as null in params.
			Map<String, String> deviceInfo = AndroidVersionInfo.getInstance().getDeviceInfo();

			params.put("appId", appInstanceId);
			params.put("installationId", installationId);
			params.put("version", codebaseVersion);
			((HashMap) params).put("device", deviceInfo.get("Model"));
			((HashMap) params).put("osVersion", deviceInfo.get("Android Version"));
			((HashMap) params).put("language", deviceInfo.get("Locale"));
			params.put("appMode", appMode);
			params.put("appModeId", appModeId);
			params.put("ts", String.valueOf((long) timestamp));
			params.put("confVersion", manifestVersion);
			// evid is the event number passed to send, such as 513 for trackEventWithValue.
			params.put("evid", event);
			// src and platform are the same constants for every event other than 10.
			params.put("src", "62");
			params.put("platform", "Android");
		}
	}

	@Override
	public void trackEvent(String id) {
		// Event 528 carries only the shared fields.
		sendWithoutParams("528");
	}

	@Override
	public void trackEventWithValue(String actionLabel, String clickedVariant) {
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
				"title", actionLabel,
				"message", clickedVariant
		});
		
		send("513", params);
	}

	@Override
	public void trackEventWithScore(String category, String action, float score) {
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
				"cartId", category
		});
		
		send("523", params);
	}

	@Override
	public void trackEventWithLabel(String category, String action, String label) {
		// category, action and label go out as cartId, productId and origin under 504.
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"cartId", category,
			"productId", action,
			"origin", label
		});
		
		send("504", params);		
	}
	
	@Override
	public void trackTransaction(String cardId, String orderId, String affiliation, float total, float tax, float shipping, float action, int quantity, String category, String label) {
		// Each amount is scaled by toMicros, so a total of 12.5f becomes grandTotalLong 1250000.
		// quantity is sent as its decimal string.
		long totalLong = toMicros(total);
		long taxLong = toMicros(tax);
		long shippingLong = toMicros(shipping);
		long etActionLong = toMicros(action);
		
		// The sent keys differ from the parameter names: orderId goes as paymentmethod,
		// affiliation as currency, action as couponTotalLong, and category and label as
		// shippingCountry and shippingState.
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"cartId", cardId,	
			"paymentmethod", orderId,
			"currency", affiliation,
			"grandTotalLong", String.valueOf(totalLong),
			"taxTotalLong", String.valueOf(taxLong),
			"shippingTotalLong", String.valueOf(shippingLong),
			"couponTotalLong", String.valueOf(etActionLong),
			"numProducts", String.valueOf(quantity),  
			"shippingCountry", category,
			"shippingState", label
		});
		
		send("522", params);	
	}

	@Override
	public void trackEventWithCount(String category, String orderId, String affiliation, int quantity) {
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"cartId", category,	
			"numProducts", String.valueOf(quantity)
		});
		
		send("521", params);
	}

	@Override
	public void trackEventWithDetail(String category, String action, String label, String value) {
		// Like 504, but label is sent as type under 505.
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"cartId", category,
			"productId", action,
			"type", label
		});
		
		send("505", params);
	}

	@Override
	public void setTrackingEnabled(boolean enabled, int mode) {
		// The flag goes out as true or false and mode in decimal, so true and 3 give isFirst=true
		// and numCategories=3.
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"isFirst", String.valueOf(enabled),
			"numCategories", String.valueOf(mode)
		});

		send("517", params);
	}

	@Override
	public void trackTiming(String category, String name, String label) {
		// category, name and label become categoryId, title and origin.
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"categoryId", category,
			"title", name,
			"origin", label
		});

		send("506", params);
	}

	@Override
	public void trackError(String cartId, String orderId, String affiliation, String total) {
		// Not implemented
	}

	@Override
	public void setOptIn(boolean enabled, int mode) {
		// Same shape as setTrackingEnabled, but mode is sent as numProducts under event 518.
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
				"isFirst", String.valueOf(enabled),
				"numProducts", String.valueOf(mode)
		});
		
		send("518", params);
	}

	@Override
	public void startSession() {
		sendWithoutParams("500");
	}

	@Override
	public void endSession() {
		// Synchronous, like clearUserData: the caller blocks, and failures are dropped.
		sendSync("501");
	}

	@Override
	public void trackPurchase(String id) {
		// id is sent as searchTerm.
		send("512", ValueParser.stringMapOf(new String[]{"searchTerm", id}));
	}

	@Override
	public void trackSocial(String network, String action, String target) {
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"productId", network,
			"title", action,
			"origin", target
		});

		send("507", params);
	}

	@Override
	public void trackRefund(String cardId, String orderId, String affiliation, String total) {
		// Not implemented				
	}

	@Override
	public void flushEvents() {
		// Queued, unlike endSession, so the caller does not wait.
		sendWithoutParams("502");
	}

	@Override
	public void trackSignup(String type, String method) {
		// Not implemented
	}

	@Override
	public void clearUserData() {
		sendSync("503");
	}

	@Override
	public void trackAddToCart(String category) {
		// category is sent as the url value.
		send("519", ValueParser.stringMapOf(new String[]{"url", category}));
	}

	@Override
	public void trackRemoveFromCart(String targetAppId, String trigger) {
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"targetAppId", targetAppId,
			"trigger", trigger
		});

		send("531", params);
	}

	@Override
	public void trackCheckout(String categoryId, String title, String origin) {
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"categoryId", categoryId,
			"title", title
		});

		send("509", params);
	}

	@Override
	public void resetSession() {
		sendWithoutParams("527");
	}

	@Override
	public void trackSearch(String search) {
		sendWithoutParams("525");
	}

	@Override
	public void trackPromotion(String cartId, String orderId, String affiliation) {
		// Not implemented
	}

	@Override
	public void trackPageView(String category) {
		// Not implemented
	}

	@Override
	public void trackAppOpen(String source) {
		// Not implemented
	}

	@Override
	public void enableDebug() {
		// Not implemented
	}

	@Override
	public void trackNotification(String message) {
		// Not implemented
	}

	@Override
	public void trackDeepLink(String url) {
		// Not implemented
	}

	@Override
	public void trackAdImpression(String adId) {
		// Not implemented
	}

	@Override
	public void trackAdClick(String adId) {
		// Not implemented
	}

	@Override
	public void trackLogin(String method) {
		// method is sent as tabName under event 515.
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{"tabName", method});
		send("515", params);
	}

	@Override
	public void trackScreen(String screenName) {
		// The screen name travels as cartId.
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{"cartId", screenName});
		send("520", params);
	}

	@Override
	public void trackShare(String cartId, String category, String platform) {
		// Builds the same productId, title and origin map as trackSocial, but under 508.
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"productId", cartId,
			"title", category,
			"origin", platform
		});
		send("508", params);
	}

	@Override
	public void trackIndexedEvent(int eventId, String value) {
		Map<String, String> deviceInfo = AndroidVersionInfo.getInstance().getDeviceInfo();
		// Built entirely here, because addParams adds nothing for event 10.
		HashMap params = new HashMap();
		
		params.put("src", "62");
		params.put("cat", "2");
		params.put("iss", "1");
		params.put("sev", "30");
		params.put("ver", codebaseVersion);
        params.put("did", installationId);            
		params.put("lng", deviceInfo.get("Locale"));           
		params.put("p1", deviceInfo.get("Model"));
		// A null Android Version value yields the text Android null.
		params.put("p2", "Android " + (String)deviceInfo.get("Android Version"));
        params.put("p3", appInstanceId);                    // the App Instance ID

        StringBuilder sb = new StringBuilder();
		String opMode = appMode;
		String mnsAppId = appModeId;
		// StringBuilder appends null as the text null, so a missing mode and id give null null,
		// while visualizer and 42 give visualizer 42.
		sb.append(opMode).append(" ").append(mnsAppId);
		
		// The same whole-second value as in addParams.
		double timestamp = System.currentTimeMillis() / 1000;		    		
		params.put("p4", sb.toString());                    // app mode and app mode id
		params.put("ts", String.valueOf((long)timestamp));                    // timestamp in seconds
		params.put("errc", String.valueOf(eventId));                   // error code
		params.put("dsc", value);           // text describing the error
		// evid is set here because addParams skips event 10, and buildUrl routes this event to the
		// trg path.
		params.put("evid", "10");
		
		send("10", params);
	}

	@Override
	public void trackDetailedEvent(String category, String action, String label, String mnsId, String mnsAppId) {
		// The arguments map in order to targetAppId, referralInfo, registrationId,
		// actualTargetAppId and actualRegistrationId.
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"targetAppId", category,
			"referralInfo", action,
			"registrationId", label,
			"actualTargetAppId", mnsId,
			"actualRegistrationId", mnsAppId
		});
		
		send("546", params);
	}

	@Override
	public void setUserProperty(String property, String value) {
		// property is sent as type and value as origin.
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"type", property,
			"origin", value
		});
		send("516", params);
	}

	@Override
	public void setCustomDimension(String id, String name) {
		// id is sent as mnsInstallationId.
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"mnsInstallationId", id
		});
		send("526", params);
	}

	@Override
	public void pauseTracking() {
		sendWithoutParams("529");
	}

	@Override
	public void resumeTracking() {
		sendWithoutParams("510");
	}

	@Override
	public void disableDebug() {
		sendWithoutParams("536");
	}

	@Override
	public void trackVideo(String action) {
		// action is sent as query under 530.
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"query", action
		});
		
		send("530", params);		
	}

	@Override
	public void trackFeature(String category) {
		// trackFeature, trackSurvey, trackRating, trackTutorial and trackSubscription all send
		// their argument as targetAppId and differ only in event number.
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"targetAppId", category
		});
		
		send("532", params);					
	}

	@Override
	public void trackSurvey(String category) {
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"targetAppId", category
		});
		
		send("533", params);					
	}

	@Override
	public void trackRating(String category) {
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"targetAppId", category
		});
		
		send("534", params);					
		
	}

	@Override
	public void trackTutorial(String category) {
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"targetAppId", category
		});
		
		send("535", params);					
	}
	
	@Override
	public void trackOnboarding(String category){
		// trackOnboarding, trackReview, trackInvite and trackWishlist send their argument as name
		// under 538, 542, 543 and 539.
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"name", category
		});
		
		send("538", params);	
	}

	@Override
	public void trackRegistration(String category){
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"title", category
		});
		
		send("550", params);
	}
	
	@Override
	public void trackReferral(String category){
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"url", category
		});
		
		send("547", params);
	}
	
	@Override
	public void trackSubscription(String category){
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"targetAppId", category
		});
		
		send("548", params);
	}
	
	@Override
	public void trackReview(String category){
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"name", category
		});
		
		send("542", params);
	}
	
	@Override
	public void trackInvite(String category){
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"name", category
		});
		
		send("543", params);
	}
	
	@Override
	public void trackWishlist(String category){
		HashMap<String, String> params = ValueParser.stringMapOf(new String[]{
			"name", category
		});
		
		send("539", params);
	}
}

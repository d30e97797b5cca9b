package com.selbelix.engine.callbacks;

/**
 * Analytics provider interface.
 */
public interface AnalyticsProvider {

    /** Enable or disabled tracking at the specified level. */
    void setTrackingEnabled(boolean enabled, int level);

    /** Pause all tracking. */
    void pauseTracking();

    /** Resume all tracking. */
    void resumeTracking();

    /** Start a new session. */
    void startSession();

    /** End the current session. */
    void endSession();

    /** Reset the current session. */
    void resetSession();

    /** Clear all user data. */
    void clearUserData();

    /** Set user property with the specified name and value. */
    void setUserProperty(String name, String value);

    /** Set custom dimension at the specified index. */
    void setCustomDimension(String index, String value);

    /** Set opt-in consent at the specified level. */
    void setOptIn(boolean optIn, int level);

    /** Enable debug mode. */
    void enableDebug();

    /** Disable debug mode. */
    void disableDebug();

    /** Track page view with the specified name. */
    void trackPageView(String name);

    /** Track screen view with the specified name. */
    void trackScreen(String name);

    /** Track app open from a specific source. */
    void trackAppOpen(String source);

    /** Track event with the specified name. */
    void trackEvent(String name);

    /** Track event with the specified name and extra data. */
    void trackEventWithDetail(String name, String detail, String format, String value);

    /** Track event with the specified name and value. */
    void trackEventWithValue(String name, String value);

    /** Track event with the specified name, an action, and a value. */
    void trackEventWithScore(String name, String action, float value);

    /** Track event with the specified name, an action, and a label. */
    void trackEventWithLabel(String name, String action, String label);

    /** Track event with the specified name, an action, and a count. */
    void trackEventWithCount(String name, String action, String label, int count);

    /** Track event with the specified name, an action, and extra data. */
    void trackDetailedEvent(String name, String action, String label, String detail, String extra);

    /** Track indexed event with the specified index and value. */
    void trackIndexedEvent(int index, String value);

    /** Track social interaction with a specific network, action, and target. */
    void trackSocial(String network, String action, String target);

    /** Track user login via a specified method. */
    void trackLogin(String method);

    /** Track user signup via a specified method. */
    void trackSignup(String method, String level);

    /** Track purchase with a specified order ID. */
    void trackPurchase(String id);

    /** Track adding an item to the shopping cart. */
    void trackAddToCart(String item);

    /** Track removing an item from the shopping cart. */
    void trackRemoveFromCart(String item, String quantity);

    /** Track a transaction with specified parameters. */
    void trackTransaction(String transactionId, String affiliation, String currency, float value, float revenue, float shipping, float tax, int itemCount, String paymentMethod, String couponCode);

    /** Track checkout step with specified method, step, and extra data. */
    void trackCheckout(String method, String step, String extra);

    /** Track advertisement impression. */
    void trackAdImpression(String adId);

    /** Track advertisement click. */
    void trackAdClick(String adId);

    /** Track search query. */
    void trackSearch(String query);

    /** Track content share via a specific platform. */
    void trackShare(String contentId, String platform, String format);

    /** Track feature usage with a specified name. */
    void trackFeature(String name);

    /** Track video play action. */
    void trackVideo(String title);

    /** Track survey completion. */
    void trackSurvey(String name);

    /** Track tutorial completion. */
    void trackTutorial(String name);

    /** Track onboarding completion. */
    void trackOnboarding(String name);

    /** Track rating submission. */
    void trackRating(String note);

    /** Track wishlist addition. */
    void trackWishlist(String item);

    /** Track review submission. */
    void trackReview(String item);

    /** Track invite sent. */
    void trackInvite(String item);

    /** Track referral completion. */
    void trackReferral(String item);

    /** Track subscription. */
    void trackSubscription(String item);

    /** Track registration. */
    void trackRegistration(String item);

    /** Track error with the specified parameters. */
    void trackError(String name, String status, String detail, String page);

    /** Track timing with the specified parameters. */
    void trackTiming(String name, String category, String time);

    /** Track refund with the specified parameters. */
    void trackRefund(String name, String operation, String state, String reason);

    /** Track notification received. */
    void trackNotification(String state);

    /** Track deep link opened. */
    void trackDeepLink(String link);

    /** Track promotion viewed action. */
    void trackPromotion(String name, String action, String label);

    /** Flush events to the backend. */
    void flushEvents();

}

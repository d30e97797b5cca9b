/*
 * Singleton holding cart configuration and session state. The host pushes its parameters through
 * onParamsChanged, which stores the config, currency formats, analytics and broadcast providers
 * and connection details. It also applies the cookie and cache start flags once and replaces the
 * cart with an empty one in the default currency. Other code then reads config values, formats
 * prices in the cart's currency and creates CartFetcher subclasses named under "Fetchers". Login
 * and logout are recorded here and broadcast as events.
 */
package com.selbelix.engine.cart;

import android.util.Log;

import com.selbelix.engine.callbacks.AnalyticsProvider;
import com.selbelix.engine.callbacks.EventBroadcaster;
import com.selbelix.engine.cart.model.Checkout;
import com.selbelix.engine.config2.ConnectionListener;
import com.selbelix.engine.connection.ConnectionManager;
import com.selbelix.engine.general.NetworkConnectionReceiver;
import com.selbelix.engine.helpers.CharTableEncoder;
import com.selbelix.engine.helpers.ValueParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CartManager implements ConnectionListener {

    /**
     * Cart manager session id
     */
    public String sessionId = null;
    private HashMap<String, Object> config;
    private HashMap<String, Object> currencyFormats;
    private String requestedCurrency;
    private String requestedLanguage;
    private AnalyticsProvider analytics;
    private EventBroadcaster eventBroadcaster;
    private String appInstanceId;
    private String endPointUrl;
    private String extraParams;
    private Map<String, String> extraHeaders;
    private String installationId;
    private Checkout cart;
    private static CartManager instance = null;
    /**
     * Set the first time onParamsChanged sees a non-null config, so the start flags are applied
     * from there at most once.
     */
    private boolean startFlagsApplied = false;

    // -------------------------------------------------------------------------

    /*
      Cart manager (Singleton)
     */
    public static synchronized CartManager getInstance() {
        if (instance == null) {
            instance = new CartManager();
        }
        return instance;
    }

    // -------------------------------------------------------------------------

    /**
     * Private constructor
     */
    private CartManager() {
        // config is still null at construction, so getFlag returns false for both keys and nothing
        // is cleared here. The flags take effect from onParamsChanged.
        applyStartFlags();
    }

    /**
     * Clears cookies and the HTTP cache when the configuration asks for it on start.
     */
    private void applyStartFlags() {
        Boolean b = getFlag("DeleteCookiesOnStart");
        if (b != null && b) {
            ConnectionManager.getInstance().clearCookies();
        }
        b = getFlag("ClearCacheOnStart");
        if (b != null && b) {
            ConnectionManager.getInstance().clearCache();
            Log.v("selbelix", "Cleared HttpConnectionManager cache");
        }
    }

    /**
     * The class name is this class's package, then ".fetchers.", then the "DecodedGuid" entry. A
     * missing entry or an unknown class gives null.
     */
    protected Class<?> resolveFetcherClass(HashMap<String, Object> fetcher) {

        Class<?> c = null;

        String decodedGuid = (String) fetcher.get("DecodedGuid");

        if (decodedGuid != null) {

            String cn = this.getClass().getPackage().getName() + ".fetchers." + decodedGuid;

            try {
                c = Class.forName(cn);
            } catch (ClassNotFoundException ex) {
                // no class found
            }

        }

        return c;
    }

    public Boolean getFlag(String key) {
        // With no config the answer is false; otherwise it is whatever ValueParser.toBoolean
        // returns for the value, so callers check for null.
        return config == null ? Boolean.valueOf(false) : ValueParser.toBoolean(config.get(key));
    }

    public String formatPrice(float price) {
        String fmt = currencyFormatFor(cart);
        // With no currency anywhere, 3.5f formats as "3.50" using the default locale.
        return String.format(fmt == null ? "%.2f" : fmt, price);
    }

    /**
     * The currency comes from the cart's "Currency" value, falling back to the "DefaultCurrency"
     * config. A currency with no entry in currencyFormats gets "%.2f" followed by its code, so
     * 3.5f in "EUR" gives "3.50EUR".
     */
    protected String currencyFormatFor(Checkout cart) {
        String format = null;
        String currency = null;
        if (cart != null) {
            currency = (String) cart.values.get("Currency");
        }
        if (currency == null) {
            currency = (String) this.getConfigValue("DefaultCurrency");
        }
        if (currency == null) {
            format = "%.2f";
        } else {
            // currencyFormats is set only by onParamsChanged, so this lookup relies on parameters
            // having arrived first.
            format = (String) this.currencyFormats.get(currency);
            if (format == null) {
                format = "%.2f".concat(currency);
            }
        }
        return format;
    }

    @Override
    public void onParamsChanged(Map<String, Object> map) {
        // --------------------------------------------------------------------
        analytics = (AnalyticsProvider) map.get("cart-analytics-provider");
        eventBroadcaster = (EventBroadcaster) map.get("cart-event-broadcast-provider");
        currencyFormats = (HashMap<String, Object>) map.get("cart-currency-formats");
        requestedCurrency = (String) map.get("cart-user-requested-currency");
        requestedLanguage = (String) map.get("cart-user-requested-language");
        config = (HashMap<String, Object>) map.get("cart-conf");
        appInstanceId = (String) map.get("appInstanceId");
        endPointUrl = (String) map.get("endPointUrl");
        extraParams = (String) map.get("extra-params");
        extraHeaders = (Map<String, String>) map.get("extra-headers");
        installationId = (String) map.get("cart-installation-id");
        if (!startFlagsApplied && config != null) {
            startFlagsApplied = true;
            applyStartFlags();
        }
        // --------------------------------------------------------------------
        String currency = (String) getConfigValue("DefaultCurrency");
        if (currency == null) {
            currency = "USD";
        }
        cart = new Checkout(ValueParser.mapOf(new Object[]{"Currency", currency}));
    }

    public Object getConfigValue(String key) {
        return config == null ? null : config.get(key);
    }

    public String getRequestedCurrency() {
        return requestedCurrency;
    }

    public void setCart(HashMap<String, Object> map) {
        if (map != null) {
            // A null map leaves the current cart in place.
            cart = new Checkout(map, true);
        }
    }

    @Override
    public void onOnlineChanged(boolean status) {
        // Every change in online status goes through onInit, which has an empty body here.
        onInit();
    }

    public void onInit() {
    }

    public CartFetcher createFetcher(String name) {

        CartFetcher fetcher = null;

        // The expected layout is a "Fetchers" map keyed by fetcher name, each value a map holding
        // a "Guid" string.
        HashMap<String, Object> fetchers = config == null ? null : ValueParser.toMap(config.get("Fetchers"));

        if (fetchers != null) {

            HashMap<String, Object> def = ValueParser.toMap(fetchers.get(name));

            if (def != null) {

                String guid = ValueParser.toStr(def.get("Guid"));

                if (guid != null) {

                    // The encoded Guid is written back into the config entry as "DecodedGuid",
                    // which resolveFetcherClass then reads.
                    guid = CharTableEncoder.encode(guid);

                    if (guid != null) {
                        def.put("DecodedGuid", guid);
                    }

                }

                Class<?> cls = resolveFetcherClass(def);

                if (cls != null) {

                    // Classes that do not extend CartFetcher are ignored, and instantiation
                    // failures are swallowed. Callers therefore get null for any missing or
                    // unusable fetcher.
                    if (CartFetcher.class.isAssignableFrom(cls)) {
                        try {
                            fetcher = (CartFetcher) cls.newInstance();
                        } catch (Exception ex) {
                        }
                    }

                }

            }
        }
        return fetcher;
    }

    // ---------------------------------------------------------------------

    public String getRequestedLanguage() {
        return requestedLanguage;
    }

    @Override
    public void onConnectionChanged(NetworkConnectionReceiver.ConnectionType type) {
    }

    public void login(String sessionId) {
        this.sessionId = sessionId;
        Log.v("selbelix", String.format(Locale.US, "Cart Manager: Login with session-id: %s", sessionId));
        // eventBroadcaster is used without a check, so onParamsChanged must have supplied it
        // before login or logout.
        eventBroadcaster.broadcast("LoginEvent", null, null);
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public String getEndPointUrl() {
        return endPointUrl;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public Map<String, String> getExtraHeaders() {
        return extraHeaders;
    }

    public void logout() {
        sessionId = null;
        Log.v("selbelix", "Cart Manager: Logout");
        eventBroadcaster.broadcast("LogoutEvent", null, null);
        // Clears cookies only when the default CookieHandler is a CookieManager.
        ConnectionManager.getInstance().clearCookies();
        analytics.enableDebug();
    }

    public boolean isLoggedIn() {
        // Logged in means only that a session id is stored, whatever its value.
        return sessionId != null;
    }

    public String getInstallationId() {
        return installationId;
    }

}

/*
 * Drives the preview login flow through panels in one layout that slide or fade with 300 ms
 * view-property animations. buttonPressed validates the email and password, stores the email and
 * posts a LoginRequest. fetchApps requests the app list, and parseAppList turns the reply into
 * AppDefinition rows shown by AppListAdapter or, for a single app, into an immediate configuration
 * request. onCreate registers a receiver for three conf-update broadcast actions, and
 * onConfUpdateStart, onConfUpdateProgress and onConfUpdateComplete drive the progress views. The
 * flags transitioning, requestInFlight and loginInProgress keep slides, list fetches and logins
 * from overlapping, and clearAnimations detaches pending end listeners before each new slide.
 */
package com.selbelix.engine.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelix.engine.BaseRootActivity;
import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.asset.DataCallback;
import com.selbelix.engine.config.ApiVersions;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.config2.PreferencesStorage;
import com.selbelix.engine.callbacks.StorageProvider;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.helpers.FieldValidator;
import com.selbelix.engine.helpers.HintTextView;
import com.selbelix.engine.helpers.UrlUtils;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.helpers.request.HeadersJsonRequest;
import com.selbelix.engine.theme.ResourceCache;
import com.selbelix.engine.theme.TintedColorDrawable;
import android.os.Build;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login screen. It moves from a welcome or login panel to an app list, then to a loading panel
 * while the chosen app's configuration downloads. It finishes once a base URL is set. The
 * DataCallback results arrive in onSuccess and onFailure2.
 */
public class WixLoginController extends BaseRootActivity implements DataCallback {

    /**
     * Backing list for AppListAdapter, whose getCount and getView read it directly; parseAppList
     * refills it and dismissGroupToLogin empties it, each followed by notifyDataSetChanged.
     */
    private List<AppDefinition> apps;

    /**
     * Package-private because LoginRequest.getBody reads the current text of both fields when the
     * request body is built.
     */
    EditText usernameField;
    EditText passwordField;
    private HintTextView usernameTitle;
    private HintTextView passwordTitle;
    RelativeLayout errorMessageContainer;
    private TextView errorMessageLabel;
    RelativeLayout welcomeContainer;
    private LinearLayout loginFieldsContainer;
    LinearLayout appSelectionContainer;
    LinearLayout appListContainer;
    RelativeLayout noAppsContainer;
    private LinearLayout loadingContainer;
    private ListView appListView;
    private ProgressBar activityIndicator;
    private ProgressBar loginActivityIndicator;
    private TextView loadingLabel;
    private ProgressBar progressBar;
    private AppListAdapter appAdapter;
    private TextView appListTitle;
    ImageView refreshImage;

    TextView backButton;
    /**
     * Set by dismissGroupToLogin before its slide starts; while true, that method and the back-key
     * handler in onKeyUp return without acting.
     */
    boolean transitioning;
    /**
     * Set by fetchApps and cleared by LoginResponseListener after parsing; while true, fetchApps
     * returns at once.
     */
    boolean requestInFlight;

    /**
     * Set when buttonPressed sends a login and cleared by showError, parseAppList and
     * dismissGroupToLogin; while true, further login button presses are ignored.
     */
    private boolean loginInProgress;

    /**
     * Kept so onDestroy can unregister the same receiver instance that onCreate registered.
     */
    private BroadcastReceiver confUpdateReceiver;

    /**
     * Returns from an inner panel to the login fields: the given container slides right by its own
     * width while the login fields enter from the left, e.g. from x = -1080 to 0 on a
     * 1080-pixel-wide panel.
     */
    void dismissGroupToLogin(ViewGroup container) {

        if (transitioning)
            return;

        // Detaching listeners first stops the end callbacks of slides still running from acting on
        // panels that this slide now controls.
        clearAnimations();

        transitioning = true;
        container.animate().translationX(container.getMeasuredWidth())
                .setDuration(300)
                .setListener(new ContainerSwitchListener(this, container));

        loginFieldsContainer.setVisibility(View.VISIBLE);
        loginFieldsContainer.setTranslationX(-loginFieldsContainer.getMeasuredWidth());
        loginFieldsContainer.animate().translationX(0).setDuration(300).setListener(null);

        // The back button fades only when it is shown; the fade's end goes to
        // ResetLoadingListener.
        if (backButton.getVisibility() == View.VISIBLE)
            backButton.animate().alpha(0).setDuration(300).setListener(new ResetLoadingListener(this));

        loginInProgress = false;
        // Emptying the list and notifying the adapter means a later login starts from an empty
        // list rather than the rows just shown.
        apps.clear();
        appAdapter.notifyDataSetChanged();
    }
    /**
     * Slides groupToHide left by its width while the app-selection panel enters from the right at
     * that same offset; with a 1080-pixel group it travels from x = 1080 to 0.
     */
    private void slideToAppSelection(LinearLayout groupToHide) {

        clearAnimations();

        groupToHide.animate().translationX(-groupToHide.getMeasuredWidth()).setDuration(300).setListener(
            new HideLayoutListener(this, groupToHide)
        );

        // With one app or none, the list and no-apps panels keep whatever visibility parseAppList
        // left.
        if (apps.size() > 1) {
            appListContainer.setVisibility(View.VISIBLE);
            noAppsContainer.setVisibility(View.INVISIBLE);
        }

        appSelectionContainer.setVisibility(View.VISIBLE);
        appSelectionContainer.setTranslationX(groupToHide.getMeasuredWidth());
        appSelectionContainer.animate().translationX(0).setDuration(300).setListener(null);

        // The back button fades in from alpha 0, and onKeyUp treats a visible back button as the
        // cue to return to login.
        backButton.setVisibility(View.VISIBLE);
        backButton.setAlpha(0);
        backButton.animate().alpha(1).setDuration(300).setListener(null);
    }
    void showLoadingFor(String name) {
        slideToLoadingScreen(name, appSelectionContainer);
    }
    /**
     * Follows the same slide pattern as slideToAppSelection, but toward the loading panel, with
     * its progress views shown and the app name in its label.
     */
    private void slideToLoadingScreen(String name, LinearLayout groupToHide) {

        clearAnimations();

        groupToHide.animate().translationX(-groupToHide.getMeasuredWidth()).setDuration(300).setListener(
            new HideSecondLayoutListener(this, groupToHide)
        );

        progressBar.setVisibility(View.VISIBLE);
        activityIndicator.setVisibility(View.VISIBLE);

        loadingContainer.setVisibility(View.VISIBLE);
        loadingContainer.setTranslationX(groupToHide.getMeasuredWidth());
        loadingContainer.animate().translationX(0).setDuration(300).setListener(null);

        // the string resource uses a "%@" placeholder for the app name
        loadingLabel.setText(getString(R.string.loading_x).replace("%@", name));
        // Fades the back button out during loading; HideSpinnerListener gets the end event.
        backButton.animate().alpha(0).setDuration(300).setListener(new HideSpinnerListener(this));
    }

    /**
     * Handles the app-list JSON. Rows are rebuilt from the "apps" array, and the count, stored in
     * shared preferences, picks the path. Zero apps shows the no-apps panel, one app requests its
     * configuration and slides straight to loading, and more than one shows the list. For a single
     * entry, its appInstanceId goes to requestUpdate and the loading label shows its appName.
     */
    void parseAppList(JSONObject data) {

        loginActivityIndicator.setVisibility(View.GONE);
        loginInProgress = false;
        try {
            JSONArray appsArray = data.getJSONArray("apps");
            // Clearing happens only once the "apps" array exists, so a reply without it leaves the
            // previous rows in place.
            apps.clear();

            for (int i = 0; i < appsArray.length(); i++) {
                // AppDefinition catches its own parse errors, so an entry with missing keys
                // becomes a row with null fields instead of reaching the catch below.
                apps.add(new AppDefinition(appsArray.getJSONObject(i)));
            }
            appAdapter.notifyDataSetChanged();

            PreferencesStorage.getInstance().store((Integer) apps.size(), "number_of_apps", Integer.class, StorageProvider.StorageScope.Shared);
            if (apps.size() == 0) {
                clearAnimations();
                appListContainer.setVisibility(View.GONE);
                noAppsContainer.setVisibility(View.VISIBLE);

                // showLoginFields slides the login fields out and the selection panel in, so this
                // runs only when the selection panel is not already showing.
                if (appSelectionContainer.getVisibility() != View.VISIBLE) {
                    showLoginFields();
                }
            }
            else if (apps.size() == 1) {
                ConfigurationManager.getInstance().requestUpdate(apps.get(0).getInstanceId());
                // Slides out the login fields if they are visible, otherwise the selection panel.
                slideToLoadingScreen(apps.get(0).getName(),
                        loginFieldsContainer.getVisibility() == View.VISIBLE ? loginFieldsContainer : appSelectionContainer);
            }
            else {
                // When returning from a zero-app result, the no-apps panel fades out and the list
                // fades in; otherwise visibility switches without animation.
                if (noAppsContainer.getVisibility() == View.VISIBLE)
                    showAppList();
                else {
                    appListContainer.setVisibility(View.VISIBLE);
                    noAppsContainer.setVisibility(View.GONE);
                }

                appListView.setVisibility(View.VISIBLE);
                appListTitle.setText(R.string.select_app_you_want_to_preview);

                if (appSelectionContainer.getVisibility() != View.VISIBLE) {
                    showLoginFields();
                }
            }
        } catch (Exception e) {
            // A missing or non-array "apps" key or a non-object entry lands here; the adapter is
            // refreshed because apps may already be cleared or partly refilled.
            Log.e("LoginController", "Error parsing apps: " + e.getMessage());
            appAdapter.notifyDataSetChanged();
            showError(null);
        }
    }
    /**
     * Passing null selects the generic login-failed text. Any error also stops both spinners and
     * clears loginInProgress, so the login button works again.
     */
    void showError(String errorMessage) {

        if (errorMessage == null)
            errorMessage = getString(R.string.login_failed_message);

        loginInProgress = false;
        activityIndicator.setVisibility(View.GONE);
        loginActivityIndicator.setVisibility(View.GONE);

        errorMessageLabel.setText(errorMessage);
        errorMessageContainer.setVisibility(View.VISIBLE);
        // The banner drops from one height above its resting place, e.g. from y = -120 to 0 for a
        // 120-pixel banner.
        errorMessageContainer.setTranslationY(-errorMessageContainer.getMeasuredHeight());
        errorMessageContainer.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).setDuration(300).setListener(null);
    }

    /**
     * Requests the app list using the visualizer configuration found in settings under topology,
     * visualizerConfigurations and the key that ApiVersions returns for the current configuration.
     */
    final void fetchApps() {

        if (requestInFlight)
            return;

        requestInFlight = true;
        HashMap<String, Object> visualizerConf = ValueParser.toMap(ValueParser.getNested(
                ConfigurationManager.getInstance().getSettingsMap(),
                new String[]{"topology", "visualizerConfigurations", ApiVersions.getVisualizerConfigurationsVersion(ConfigurationManager.getInstance())}
        ));

        String url = (String)visualizerConf.get("url");
        String params = (String)visualizerConf.get("extraParams");

        Map<String, String> headers = (Map<String, String>)visualizerConf.get("extraHeaders");
        // appendPath adds one encoded segment, so a url ending in /v2 becomes .../v2/apps.
        String appsUrl = Uri.parse(url).buildUpon().appendPath("apps").toString();

        if (!UrlUtils.isEmpty(params))
            appsUrl += "&" + params;

        HeadersJsonRequest request = new HeadersJsonRequest(appsUrl, null,
                headers,
                new LoginResponseListener(this),
                new LoginErrorListener2(this)
        );

        // The built request goes to AssetLoader.onRequestFailed, the same call buttonPressed uses
        // for the login POST.
        AssetLoader.getInstance().onRequestFailed(request);
    }
    /**
     * Cross-fades from the no-apps panel to the list over 300 ms; HideOnEndListener receives the
     * end of the fade-out.
     */
    private void showAppList() {
        noAppsContainer.animate().alpha(0).setDuration(300).setListener(new HideOnEndListener(this));

        appListContainer.setVisibility(View.VISIBLE);
        appListContainer.setAlpha(0);
        appListContainer.animate().alpha(1).setDuration(300);
    }

    /**
     * Leaves the welcome panel: it slides left while the login fields enter from the right, and
     * InvisibleOnEndListener receives the end of the welcome slide.
     */
    final void showLoginFromWelcome() {
        clearAnimations();

        welcomeContainer.animate().translationX(-welcomeContainer.getMeasuredWidth()).setDuration(300).setListener(
                new InvisibleOnEndListener(this)
        );

        loginFieldsContainer.setVisibility(View.VISIBLE);
        loginFieldsContainer.setTranslationX(welcomeContainer.getMeasuredWidth());
        loginFieldsContainer.animate().translationX(0).setDuration(300).setListener(null);
    }
    /**
     * Detaches end listeners and then cancels view animations on the six views the slides move, so
     * the next transition starts with no stale callbacks.
     */
    private void clearAnimations() {
        loginFieldsContainer.animate().setListener(null);
        appSelectionContainer.animate().setListener(null);
        loadingContainer.animate().setListener(null);
        backButton.animate().setListener(null);
        noAppsContainer.animate().setListener(null);
        appListContainer.animate().setListener(null);
        loginFieldsContainer.clearAnimation();
        appSelectionContainer.clearAnimation();
        loadingContainer.clearAnimation();
        backButton.clearAnimation();
        appListContainer.clearAnimation();
        noAppsContainer.clearAnimation();
    }
    private void showLoginFields() {
        slideToAppSelection(loginFieldsContainer);
    }
    /**
     * Reverses showError's drop: the banner starts at 0 and rises by its height, and
     * InvisibleHeaderListener gets the end.
     */
    final void hideErrorMessage() {
        errorMessageContainer.setTranslationY(0);
        errorMessageContainer.animate().translationY(-errorMessageContainer.getMeasuredHeight()).setInterpolator(new DecelerateInterpolator()).setDuration(300).setListener(
                new InvisibleHeaderListener(this)
        );
    }

    /**
     * A non-zero success with a confId starts the configuration download for that id. Otherwise
     * the server's error string is shown, or the invalid-response text if there is none. For
     * example, {"success":0} with no error shows login_failed_invalid_response, and a null map
     * shows the generic failure.
     */
    @Override
    public void onSuccess(HashMap<String, Object> foundation, Object tag) {
        activityIndicator.setVisibility(View.GONE);
        if (foundation != null) {

            Integer success = ValueParser.toInteger(foundation.get("success"));
            if (success != null && success != 0) {
                String s = (String) foundation.get("confId");
                if (s == null) {
                    String s2 = (String) foundation.get("error");
                    if (s2 != null)
                        showError(s2);
                    else
                        showError(getString(R.string.login_failed_invalid_response));
                } else {
                    ConfigurationManager.getInstance().requestUpdate(s);
                }
            } else {
                String s2 = (String) foundation.get("error");
                if (s2 != null)
                    showError(s2);
                else
                    showError(getString(R.string.login_failed_invalid_response));
            }
        } else {
            showError(null);
        }
    }

    @Override
    public void onFailure2(Throwable failure, Object tag) {
        activityIndicator.setVisibility(View.GONE);
        showError(getString(R.string.login_failed_no_network));
    }


    /**
     * One row of the app list, read from appName, iconUrl and appInstanceId. getString throws on a
     * missing key, so fields set before it keep their values and the rest stay null; without
     * iconUrl, name is set while iconUrl and instanceId are null.
     */
    class AppDefinition {

        public AppDefinition(JSONObject data) {
            try {
                name = data.getString("appName");
                iconUrl = data.getString("iconUrl");
                instanceId = data.getString("appInstanceId");
            }
            catch(Exception e) {
                Log.e("AppDefinition", "Error parsing app definition: " + e + " JSONObject: " + data);
            }
        }

        public String getName() {
            return name;
        }
        public String getIconUrl() {
            return iconUrl;
        }
        public String getInstanceId() {
            return instanceId;
        }

        private String name;
        private String iconUrl;
        private String instanceId;
    }

    /**
     * Checks the email and then the password, showing the first problem found. It then hides any
     * error and the keyboard, saves the email and posts the login form to the wixLogin url for the
     * current ApiVersions key.
     */
    public void buttonPressed(View view) {

        if (loginInProgress)
            return;

        if (TextUtils.isEmpty(usernameField.getText().toString()) || !FieldValidator.isValidEmail(usernameField.getText().toString())) {
            showError(getString(R.string.please_enter_email_message));
        }
        else if (TextUtils.isEmpty(passwordField.getText().toString())) {
            showError(getString(R.string.please_enter_password_message));
        }
        else {
            // Set before the request so repeated taps return early; showError clears it again on
            // the missing-URL path and in LoginErrorListener.
            loginInProgress = true;

            // Unless the banner is already INVISIBLE, it slides up before the new attempt.
            if (errorMessageContainer.getVisibility() != View.INVISIBLE) {
                hideErrorMessage();
            }

            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            if (usernameField.getText().toString().length() != 0) {

                // onCreate reloads this key to prefill the email on the next launch.
                PreferencesStorage.getInstance().store(usernameField.getText().toString(),
                        "SelbelixLoginUsername",
                        String.class,
                        StorageProvider.StorageScope.Shared);

                String wixLoginVersion = ApiVersions.getWixLoginVersion(ConfigurationManager.getInstance());
                // Walks settings topology, then wixLogin, then the version key to reach the login
                // url; a null url skips the request and shows the generic error.
                String baseUrl = (String) ValueParser.toMap(ValueParser.toMap(ValueParser.toMap(
                        ConfigurationManager.getInstance().getSettingsMap().get("topology")).get("wixLogin")
                ).get(wixLoginVersion)).get("url");

                if (baseUrl != null) {

                    loginActivityIndicator.setVisibility(View.VISIBLE);
                    // method 1 is POST
                    LoginRequest request = new LoginRequest(this, 1, baseUrl, null,
                            new LoginResponseListener2(this), new LoginErrorListener(this));

                    // Sent through AssetLoader.onRequestFailed as in fetchApps; replies go to
                    // LoginResponseListener2 and errors to LoginErrorListener.
                    AssetLoader.getInstance().onRequestFailed(request);

                    AnalyticsDispatcher.getInstance().trackEvent(usernameField.getText().toString());
                }
                else {
                    showError(null);
                }
            }
        }
    }

    /**
     * A configuration download has begun: the spinner shows and the progress bar is reset to 0.
     */
    void onConfUpdateStart(Intent intent) {

        activityIndicator.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }
    /**
     * An empty base URL after a configuration update means it failed. With one app or none there
     * is no list to return to, so the screen goes back to login; otherwise it goes back to the
     * list. In both cases the generic error is shown.
     */
    void onConfUpdateComplete(Intent intent) {

        activityIndicator.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        if (TextUtils.isEmpty(ConfigurationManager.getInstance().getBaseUrl())) {

            if (apps.size() <= 1)
                dismissGroupToLogin(loadingContainer);
            else
                slideToAppSelection(loadingContainer);

            showError(null);
        }
        else {
            finish();
        }
    }
    void onConfUpdateProgress(Intent intent) {
        // The Progress extra defaults to 0 and is measured against the bar maximum of 100 set in
        // onCreate.
        int i = intent.getIntExtra("Progress", 0);
        progressBar.setProgress(i);
    }

    @Override
    public boolean isRestartAllowed() {
        return false;
    }

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppDelegate.getInstance().setCurrentActivity(this);
        setContentView(R.layout.wix_login_controller);
        setActionBarBackground(new TintedColorDrawable(getResources().getColor(R.color.defaultTitlebarTint)), true);

        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar; the color is the primary background scaled by 0.75.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(TintedColorDrawable.scaleColor(getResources().getColor(R.color.visualizer_primary_bg_color), 0.75f));
        }

        // Created before any view or listener can reach parseAppList or the adapter, both of which
        // read it.
        apps = new ArrayList<AppDefinition>();
        usernameField = (EditText) getWindow().findViewById(R.id.textfieldUsername);
        passwordField = (EditText) getWindow().findViewById(R.id.textfieldPassword);

        usernameTitle = (HintTextView)findViewById(R.id.lblUsernameTitle);
        passwordTitle = (HintTextView)findViewById(R.id.lblPasswordTitle);
        errorMessageContainer = (RelativeLayout)findViewById(R.id.errorMessageContainer);
        errorMessageLabel = (TextView)findViewById(R.id.lblErrorMessage);

        errorMessageContainer.setOnClickListener(new ErrorMessageClickListener(this));

        welcomeContainer = (RelativeLayout)findViewById(R.id.welcomeMessageContainer);
        loginFieldsContainer = (LinearLayout)findViewById(R.id.loginFieldsContainer);
        appSelectionContainer = (LinearLayout)findViewById(R.id.appSelectionContainer);
        loadingContainer = (LinearLayout)findViewById(R.id.loadingContainer);
        appListView = (ListView)findViewById(R.id.listApps);
        loadingLabel = (TextView)findViewById(R.id.lblLoadingApp);
        loginActivityIndicator = (ProgressBar)findViewById(R.id.activityIndicatorLogin);
        backButton = (TextView)findViewById(R.id.btnBack);
        appListTitle = (TextView)findViewById(R.id.appListTitle);
        appListContainer = (LinearLayout)findViewById(R.id.appListContainer);
        noAppsContainer = (RelativeLayout)findViewById(R.id.noAppsContainer);
        refreshImage = (ImageView)findViewById(R.id.imgRefresh);

        TextView loginFieldsTitle = (TextView)findViewById(R.id.lblLoginFieldTitle);
        TextView welcome = (TextView)findViewById(R.id.lblWelcome);
        TextView notInstalled = (TextView)findViewById(R.id.lblNotInstalled);
        TextView usePreview = (TextView)findViewById(R.id.lblUsePreview);

        notInstalled.setTypeface(ResourceCache.getInstance().getTypeface("System"));
        usePreview.setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));
        welcome.setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));
        appListTitle.setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));
        loginFieldsTitle.setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));

        backButton.setOnClickListener(new ClearFieldClickListener(this));

        // getCount reads apps, so the adapter needs the list created above.
        appAdapter = new AppListAdapter(this);
        appListView.setAdapter(appAdapter);

        // Reads the email stored by buttonPressed; with nothing stored, the field stays empty.
        String username =
                (String)PreferencesStorage.getInstance().load("SelbelixLoginUsername", String.class, StorageProvider.StorageScope.Shared);

        if (username != null)
            usernameField.setText(username);

        activityIndicator = (ProgressBar) getWindow().findViewById(R.id.activityIndicator);
        activityIndicator.setVisibility(View.GONE);
        progressBar = (ProgressBar) getWindow().findViewById(R.id.progressBar);
        // A maximum of 100 makes the Progress extra a percentage.
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);

        Button btnLogin = (Button) getWindow().findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new ButtonClickListener(this));
        btnLogin.setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));

        Button btnCont = (Button)findViewById(R.id.btnContinue);
        btnCont.setOnClickListener(new RetryClickListener(this));
        btnCont.setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));

        ((RelativeLayout)findViewById(R.id.btnRefresh)).setOnClickListener(new RefreshClickListener(this));
        ((TextView)findViewById(R.id.lblRefresh)).setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));

        usernameField.setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));
        passwordField.setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));
        usernameTitle.setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));
        passwordTitle.setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selbelix.confUpdateStart");
        intentFilter.addAction("com.selbelix.confUpdateComplete");
        intentFilter.addAction("com.selbelix.confUpdateProgress");
        confUpdateReceiver = new ConfigUpdateReceiver(this);
        // Registered here and unregistered in onDestroy, so updates reach this screen only while
        // it exists.
        registerReceiver(confUpdateReceiver, intentFilter);

        usernameTitle.setEditText(usernameField);
        passwordTitle.setEditText(passwordField);
        usernameField.addTextChangedListener(new UsernameTextWatcher(this));
        passwordField.addTextChangedListener(new PasswordTextWatcher(this));

        Intent intent = getIntent();
        // A normal start shows the welcome panel, or with a kept session fetches the app list
        // straight away, as a logout with "show_sites" does. A plain logout shows the login
        // fields, focusing the password when the email is prefilled.
        boolean signedIn = !intent.getBooleanExtra("logout_event", false) && AssetLoader.getInstance().hasSession();
        if (!intent.getBooleanExtra("logout_event", false) && !signedIn) {

            welcomeContainer.setVisibility(View.VISIBLE);
            loginFieldsContainer.setVisibility(View.INVISIBLE);
            BaseViewController.hideKeyboard(welcomeContainer);
        }
        else if (signedIn || intent.getBooleanExtra("show_sites", false)) {

            welcomeContainer.setVisibility(View.INVISIBLE);
            loginFieldsContainer.setVisibility(View.INVISIBLE);
            BaseViewController.hideKeyboard(welcomeContainer);

            fetchApps();
        }
        else {
            welcomeContainer.setVisibility(View.INVISIBLE);
            loginFieldsContainer.setVisibility(View.VISIBLE);
            if (usernameField.getText().length() > 0) {
                passwordField.requestFocus();
                BaseViewController.toggleKeyboard(passwordField, true);
            }
            else {
                BaseViewController.toggleKeyboard(usernameField, true);
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
        // this activity.
        unregisterReceiver(confUpdateReceiver);
        super.onDestroy();
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The system back key returns from the app selection to login only when the on-screen back
        // button shows and no slide is running; the event is then consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && !transitioning && backButton.getVisibility() == View.VISIBLE) {
            dismissGroupToLogin(appSelectionContainer);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * List adapter that draws rows straight from apps rather than from ArrayAdapter's own storage,
     * so callers must notify it after changing apps.
     */
    class AppListAdapter extends ArrayAdapter<AppDefinition> {

        final WixLoginController controller = WixLoginController.this;

        public AppListAdapter(Context context) {
            // Resource id 0 is passed because getView inflates app_item_view itself.
            super(context, 0);
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public synchronized View getView(int position, View view, ViewGroup parent) {

            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.app_item_view, null);
                // Rows fill the width (-1 is MATCH_PARENT) and are 96 dp tall, e.g. 288 pixels at
                // density 3.0.
                view.setLayoutParams(new AbsListView.LayoutParams(-1, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics())));
            }

            ImageLoadCallback callback;
            ImageView icon = (ImageView)view.findViewById(R.id.imgAppIcon);
            TextView label = (TextView)view.findViewById(R.id.lblAppName);
            ProgressBar progress = (ProgressBar)view.findViewById(R.id.imgProgressBar);
            AppDefinition app = apps.get(position);

            // Recycled views are reset first, so a row never shows the previous app's icon or a
            // stale background while the new icon loads.
            icon.setImageBitmap(null);
            icon.setBackgroundColor(Color.TRANSPARENT);
            icon.setTag(app);
            label.setText(app.getName());
            progress.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(app.getIconUrl())) {
                callback = new ImageLoadCallback(this, icon, progress);
                // The icon is requested at the list view's measured size, and the AppDefinition is
                // passed as the load tag as well as set as the icon view's tag.
                AssetLoader.getInstance().load(app.getIconUrl(),
                        callback,
                        app,
                        appListView.getMeasuredWidth(),
                        appListView.getMeasuredHeight());
            }
            else {
                progress.setVisibility(View.GONE);
                // Without an icon URL, the spinner is hidden and a half-transparent white square
                // (alpha 0x80) stands in.
                icon.setBackgroundColor(0x80FFFFFF);
            }

            // A new click listener bound to this row's app replaces any listener the recycled view
            // had.
            view.setOnClickListener(new ConnectivityClickListener(this, app));
            return view;
        }
    }
}

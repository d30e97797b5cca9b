/*
 * A search screen for mall apps that inflates the mall welcome layout and moves between a search
 * state and a loading state for one chosen app. A query goes out through runSearch and is kept in
 * the query field. onSearchResults rebuilds the flat results list only for the latest query, and
 * ResultsAdapter draws that list as header rows and app rows. openApp marks the chosen app in
 * selectedApp, shows the loading screen, registers a receiver for three configuration-update
 * actions and fetches the app's details. showDetails then backs up the configuration and requests
 * an update for that app. The broadcast-driven handlers either reveal the app's screenshot or
 * close it, and selectedApp acts as the shared marker that a load is in progress.
 */
package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.config2.MallManager;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.selbelix.engine.theme.ResourceCache;
import com.selbelix.engine.theme.TintedColorDrawable;
import com.platform.compat.util.ApiLevel;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;
import java.util.List;

public class MallSearchView extends RelativeLayout implements MallManager.AppMetadataListener, MallManager.MallSearchListener
{
    /**
     * One row of the flat results list: a header built from a section title, or an app row built
     * from an app item; isSection looks only at whether the title is set.
     */
    class ResultItem
    {
        private String sectionTitle;
        private MallManager.MallAppItem app;

        public ResultItem(MallManager.MallAppItem app) {
            this.app = app;
        }

        public ResultItem(String sectionTitle) {
            this.sectionTitle = sectionTitle;
        }

        public String getSectionTitle() {
            return sectionTitle;
        }

        public MallManager.MallAppItem getApp() {
            return app;
        }

        public boolean isSection() {
            return sectionTitle != null;
        }
    }

    /**
     * Reads the outer results list directly and keeps no copy of it, so every rebuild of results
     * must be followed by a notify call, as onSearchResults does.
     */
    class ResultsAdapter extends RecyclerView.Adapter<ResultViewHolder>
    {
        final MallSearchView searchView = MallSearchView.this;

        @Override
        public int getItemCount() {
            return results.size();
        }

        @Override
        public int getItemViewType(int position) {
            // 0 = section header, 1 = app row
            return results.get(position).isSection() ? 0 : 1;
        }

        /**
         * Type 0 inflates the header layout with no click handling; any other type inflates the
         * app row and attaches a click listener that gets this adapter and the row view.
         */
        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            if (viewType==0) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.mall_search_result_section, parent,false);

            } else {
                v = LayoutInflater.from(getContext()).inflate(R.layout.mall_search_result, parent,false);
                v.setOnClickListener(new SearchResultClickListener(this,v));
            }
            ResultViewHolder ret = new ResultViewHolder(v,viewType);
            return ret;
        }

        /**
         * Header holders only receive their title. App rows append " (Installed)" when MallManager
         * already has the app's instance id, so "Shop" is shown as "Shop (Installed)".
         */
        @Override
        public void onBindViewHolder(ResultViewHolder holder, final int position)
        {
            if (holder.isSection()) {
                holder.sectionTitleLabel.setText(results.get(position).getSectionTitle());
            } else {
                // A recycled holder may still carry the request from its previous position, so it
                // is cancelled before a new request replaces it.
                if (holder.imageRequest != null) {
                    holder.imageRequest.cancelRequest();
                }
                String name = results.get(position).getApp().getName();
                if (MallManager.getInstance().hasApp(results.get(position).getApp().getAppInstanceId())) {
                    name += " (Installed)";
                }
                // The icon is cleared and the spinner shown before the new load starts, so a
                // reused row does not keep showing the previous app's icon.
                holder.imageRequest = null;
                holder.appNameLabel.setText(name);
                holder.storeUrlLabel.setText(results.get(position).getApp().getWebsiteUrl());
                holder.appIcon.setImageBitmap(null);
                holder.iconProgress.setVisibility(View.VISIBLE);

                // The request is tagged with this ResultItem and sized to the full screen in
                // pixels; it is kept in the holder so that a later bind can cancel it.
                holder.imageRequest = AssetLoader.getInstance().load(results.get(position).getApp().getIconUrl(),new SearchResultImageCallback(this,position,holder),results.get(position),getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels);
                // Records which app this row now shows, for code that only holds the holder.
                holder.app = results.get(position).getApp();
            }
        }
    }

    /**
     * View references looked up once in initViews; they are non-null only as long as the
     * mall_welcome layout contains these ids.
     */
    RelativeLayout resultContainer, loadingContainer;
    private RelativeLayout searchContainer;
    RelativeLayout editTextContainer;
    private RelativeLayout searchToolBar;
    private TextView loadingAppTitle;
    ImageView loadingAppIcon;
    private ImageView loadingCubes;
    ImageView searchIcon;
    RelativeLayout screenshotContainer;
    TextView loadingLabel;
    ImageView screenshotImage;

    private TextView shoppingLabel;
    boolean isShown;
    EditText searchEditText;
    TextView noResultsLabel;
    private View mallSearchLine;
    private View editTextBg;
    /**
     * Both bitmaps are reset to null by bindAppHeader for each new app; onLaunchReady saves them
     * with the details and takes the status bar colour from the screenshot.
     */
    Bitmap blurredScreenshot;
    Bitmap screenshot;
    /**
     * The app being opened. It is non-null while a load is running: openApp ignores other apps
     * while it is set, and onDetails, onDetailsError and closeApp check it.
     */
    MallManager.MallAppItem selectedApp;
    View screenshotOverlay;
    /**
     * Created in initViews before setAdapter, so the adapter never counts a null list.
     */
    List<ResultItem> results;
    private LinearLayoutManager layoutManager;
    private RecyclerView resultList;
    private ResultsAdapter adapter;
    private ProgressBar loadingProgress;
    /**
     * Analytics label: onSearchResults sets "Search-", and startSearch stores the caller's label;
     * showDetails appends the section title when the label contains "Search".
     */
    private String searchLabel;
    PowerButtonDrawable searchIconDrawable;
    MallManager.AppDetails selectedDetails;
    SearchStateListener completionHandler;
    /**
     * The latest query sent, starting empty; replies for any other query are dropped in
     * onSearchResults.
     */
    private String query = "";
    private AnimatorManager animator;
    /**
     * Non-null only while registered with the context; registerUpdates and unregisterUpdates keep
     * this true.
     */
    private BroadcastReceiver updateReceiver;
    /**
     * Callbacks through which the host follows the search and loading states; completionHandler
     * stays null until setCompletionHandler is called.
     */
    public interface SearchStateListener
    {
        void onAppInstalled(String appId);
        void onSearchStarted();
        void onSearchFinished();
        void onDetailsShown();
        void onDetailsClosing();
        void onSearchCleared();
    }

    public void setCompletionHandler(SearchStateListener listener) {
        completionHandler = listener;
    }

    public MallSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MallSearchView(Context context) {
        super(context);
       initViews();
    }

    public MallSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Installed apps are handed to completionHandler.onAppInstalled and are not loaded. Otherwise
     * a load starts only when no app is already selected, and onDetailsClosing is reported first.
     */
    final void openApp(final MallManager.MallAppItem app)
    {
        BaseViewController.hideKeyboard(loadingContainer);
        if (!MallManager.getInstance().hasApp(app.getAppInstanceId())) {
            if (selectedApp == null) {
                if (completionHandler!=null) {
                    completionHandler.onDetailsClosing();
                }

                // selectedApp must be set before bindAppHeader, which reads its name and icon URL,
                // and before the fetch, whose replies are checked against it.
                selectedApp = app;
                showLoading();
                bindAppHeader();
                MallManager.getInstance().fetchAppDetails(selectedApp.getAppInstanceId(),this);
            }
        } else {
            completionHandler.onAppInstalled(app.getAppInstanceId());
        }
    }

    /**
     * Appends one app row per item, in the given order, with no deduplication.
     */
    private void addItems(List<MallManager.MallAppItem> items)
    {
        for (MallManager.MallAppItem app : items) {
            results.add(new ResultItem(app));
        }
    }

    /**
     * The query is stored before the request so that a slower reply to an older query is ignored.
     * If "ca" and then "cat" are sent, only the "cat" results are shown.
     */
    final void runSearch(final String query)
    {
        this.query = query;
        MallManager.getInstance().searchApps(query,this);
    }

    /**
     * Looks up only the child views for its own type, so the app fields stay null on header
     * holders and the title field stays null on app holders.
     */
    class ResultViewHolder extends RecyclerView.ViewHolder {
        public TextView sectionTitleLabel;
        public ImageView appIcon;
        public TextView appNameLabel;
        public TextView storeUrlLabel;
        public ProgressBar iconProgress;
        public com.android.volley.toolbox.ImageLoader.ImageContainer imageRequest;
        public MallManager.MallAppItem app;
        private int viewType;

        public ResultViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (isSection()) {
                sectionTitleLabel = (TextView) itemView.findViewById(R.id.lblSectionTitle);
            } else {
                appIcon = (ImageView) itemView.findViewById(R.id.imgAppIcon);
                iconProgress = (ProgressBar) itemView.findViewById(R.id.imgProgressBar);
                appNameLabel = (TextView)itemView.findViewById(R.id.lblAppName);
                storeUrlLabel = (TextView)itemView.findViewById(R.id.lblStoreUrl);
                appNameLabel.setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));
                storeUrlLabel.setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));
            }

            // The tag lets code that holds only the row view get back to this holder.
            itemView.setTag(this);
        }

        public boolean isSection() {
            return viewType == 0;
        }
    }

    /**
     * Showing resets alpha to 0 and fades to 1 over 500 ms. setListener(null) removes the end
     * listener that an earlier hide set on the view's shared property animator, which would
     * otherwise also run when this fade ends.
     */
    final void setNoResultsVisible(boolean show) {

        if (show) {
            noResultsLabel.setVisibility(View.VISIBLE);
            noResultsLabel.setAlpha(0f);
            noResultsLabel.animate().alpha(1f).setDuration(500).setInterpolator(AnimationUtils2.decelerateInterpolator).setListener(null);
        } else {
            noResultsLabel.animate().alpha(0f).setDuration(500).setInterpolator(AnimationUtils2.decelerateInterpolator).setListener(AnimationUtils2.createViewListener(noResultsLabel));
        }
    }

    /**
     * Inflates and adds the layout first, because every findViewById below searches its children.
     * It then greys the search icon and text, wires the list and the listeners, and leaves the
     * edit text unfocused.
     */
    private void initViews()
    {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.mall_welcome, null));
        resultList = (RecyclerView)findViewById(R.id.searchResultList);
        searchEditText = (EditText)findViewById(R.id.editTextSearch);
        noResultsLabel = (TextView)findViewById(R.id.lblNoResults);
        resultContainer = (RelativeLayout) findViewById(R.id.resultContainer);
        loadingContainer = (RelativeLayout) findViewById(R.id.loadingContainer);
        searchContainer = (RelativeLayout) findViewById(R.id.searchContainer);
        loadingAppIcon = (ImageView)findViewById(R.id.imgLoadingAppIcon);
        loadingAppTitle = (TextView)findViewById(R.id.lblLoadingAppTitle);
        screenshotImage = (ImageView)findViewById(R.id.imgScreenshot);
        loadingProgress = (ProgressBar)findViewById(R.id.loadingProgessBar);
        editTextContainer = (RelativeLayout)findViewById(R.id.editTextContainer);
        searchToolBar = (RelativeLayout) findViewById(R.id.searchWelcomeToolBar);
        shoppingLabel = (TextView)findViewById(R.id.lblShopping);
        loadingCubes = (ImageView) findViewById(R.id.imgLoadingCubes);
        screenshotContainer = (RelativeLayout) findViewById(R.id.screenshotContainer);
        screenshotOverlay = findViewById(R.id.screenshotOverlay);
        editTextBg = findViewById(R.id.editTextBg);
        mallSearchLine = findViewById(R.id.mallSearchLine);
        searchIcon = (ImageView) findViewById(R.id.imgMallSearch);
        loadingLabel = (TextView)findViewById(R.id.lblLoading);
        searchIconDrawable = new PowerButtonDrawable(getContext());
        searchIconDrawable.setColor(0xFFA3A3A3);
        searchEditText.setTextColor(0xFFA3A3A3);
        searchEditText.setHintTextColor(0xFFA3A3A3);
        searchIcon.setBackgroundDrawable(searchIconDrawable);
        // Queued on the UI thread, so the expander runs after the constructor returns rather than
        // during it.
        post(new SearchViewTouchAreaExpander(this));
        if (ApiLevel.isLollipopOrHigher()) {
            // On Lollipop and later, the current activity's status bar takes the mall toolbar
            // colour passed through TintedColorDrawable.scaleColor with a factor of 0.75.
            AppDelegate.getInstance().getCurrentActivity().getWindow().setStatusBarColor(TintedColorDrawable.scaleColor(getResources().getColor(R.color.mall_toolbar_color),0.75f));
        }
        layoutManager = new LinearLayoutManager(getContext());
        adapter = new ResultsAdapter();
        results = new ArrayList<ResultItem>();
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(adapter);
        animator = new AnimatorManager();
        bindListeners();
        searchEditText.clearFocus();
    }

    private void bindListeners() {

        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        searchIcon.setOnClickListener(new SearchViewClickListener(this));
        searchEditText.setOnFocusChangeListener(new SearchViewFocusListener(this));
        searchEditText.setOnEditorActionListener(new SearchActionListener(this));

    }



    /**
     * Reverses hideSearch. The toolbar and line return to 0, the results slide 56 dp down while
     * fading out, and the colour animator runs from 5000 to 0. Focus moves to shoppingLabel so
     * that the edit text gives it up along with the keyboard.
     */
    final void showSearch()
    {
        // 56 dp converted to pixels for the screen density, for example 168 px at density 3.
        int y = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,56,getResources().getDisplayMetrics());
        searchToolBar.animate().translationY(0).setDuration(500).setInterpolator(AnimationUtils2.decelerateInterpolator);
        resultContainer.animate().translationY(y).alpha(0).setDuration(500).setInterpolator(AnimationUtils2.decelerateInterpolator).setListener(AnimationUtils2.createViewListener(resultContainer));
        ValueAnimator animator2 = animator.createIntAnimator(500,new int[]{5000,0});
        animator2.addUpdateListener(new SearchViewColorAnimatorListener(this));
        animator2.setInterpolator(AnimationUtils2.decelerateInterpolator);
        animator2.start();
        mallSearchLine.animate().translationY(0).setDuration(500).setInterpolator(AnimationUtils2.decelerateInterpolator);
        editTextBg.setVisibility(View.VISIBLE);
        editTextBg.setAlpha(0f);
        editTextBg.animate().alpha(1f).setDuration(500).setListener(null);
        BaseViewController.hideKeyboard(searchEditText);
        shoppingLabel.requestFocus();
    }

    /**
     * Moves the toolbar and line up by 56 dp and runs the colour animator from 0 to 5000. The
     * results start 56 dp lower at alpha 0 and slide up to 0 while fading in.
     */
    final void hideSearch()
    {
        int y = -(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,56,getResources().getDisplayMetrics());
        searchToolBar.animate().translationY(y).setDuration(500).setInterpolator(AnimationUtils2.decelerateInterpolator);
        mallSearchLine.animate().translationY(y).setDuration(500).setInterpolator(AnimationUtils2.decelerateInterpolator);
        editTextBg.animate().alpha(0).setDuration(500).setListener(AnimationUtils2.createViewListener(editTextBg));
        ValueAnimator animator3 = animator.createIntAnimator(500,new int[]{0,5000});
        animator3.addUpdateListener(new SearchViewColorAnimatorListenerAlt(this));
        animator3.setInterpolator(AnimationUtils2.decelerateInterpolator);
        animator3.start();
        resultContainer.setVisibility(View.VISIBLE);
        resultContainer.setAlpha(0);
        resultContainer.setTranslationY(-y);
        resultContainer.animate().alpha(1).translationY(0).setDuration(500).setInterpolator(AnimationUtils2.decelerateInterpolator).setListener(null);
    }



    /**
     * Any existing receiver is unregistered first, so at most one is registered at a time, even
     * though bindAppHeader calls this for every app load.
     */
    private void registerUpdates()
    {
        if (updateReceiver!=null) {
            unregisterUpdates();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selbelix.confUpdateStart");
        filter.addAction("com.selbelix.confUpdateComplete");
        filter.addAction("com.selbelix.confUpdateProgress");
        updateReceiver = new ConfUpdateReceiver(this);
        getContext().registerReceiver(updateReceiver, filter);


    }



    /**
     * Fades the search controls out and the loading screen in. shoppingLabel is moved so that its
     * top sits 8 dp below searchContainer's top: with tops of 400 and 100 at density 2, y = 400 -
     * 100 + 16 = 316 px.
     */
    private void showLoading()
    {
        BaseViewController.hideKeyboard(searchEditText);
        searchContainer.animate().alpha(0).setDuration(500).setListener(AnimationUtils2.createViewListener(searchContainer));
        searchEditText.animate().alpha(0).setDuration(500).setListener(AnimationUtils2.createViewListener(searchEditText));
        loadingContainer.setVisibility(View.VISIBLE);
        loadingContainer.setAlpha(0f);
        loadingContainer.animate().alpha(1).setDuration(500).setListener(null);
        loadingCubes.clearAnimation();
        int y = searchContainer.getTop()-shoppingLabel.getTop()+(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8,getResources().getDisplayMetrics());
        shoppingLabel.animate().translationY(y).setDuration(500);
        y = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,240,getResources().getDisplayMetrics());
        int y2 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,160,getResources().getDisplayMetrics());
        // The cubes jump to 240 dp and drift to 160 dp over 30 s. The level animator runs from
        // 5000 to 10000, and the alpha animator swings between 1 and 0.55 with reverse repeat
        // until it is cancelled.
        loadingCubes.setTranslationY(y);
        loadingCubes.animate().translationY(y2).setInterpolator(AnimationUtils2.decelerateInterpolator).setDuration(30000);
        ValueAnimator animator4 = animator.createIntAnimator(500,new int[]{5000,10000});
        animator4.addUpdateListener(new SearchViewLevelAnimatorListener(this));
        animator4.setInterpolator(AnimationUtils2.decelerateInterpolator);
        animator4.start();
        ValueAnimator animator5 = animator.createFloatAnimator(1000,1f,0.55f);
        animator5.addUpdateListener(new SearchViewAlphaAnimatorListener(this));
        animator5.setRepeatCount(ValueAnimator.INFINITE);
        animator5.setRepeatMode(ValueAnimator.REVERSE);
        animator5.start();

    }

    /**
     * The search views are made visible at alpha 0 before fading in, so the fade starts from
     * transparent whatever showLoading left. The level animator runs back from 10000 to 5000 and
     * has an end listener.
     */
    final void hideLoading()
    {
        searchContainer.setVisibility(View.VISIBLE);
        searchEditText.setVisibility(View.VISIBLE);
        searchContainer.setAlpha(0f);
        searchEditText.setAlpha(0f);
        searchContainer.animate().alpha(1).setDuration(500).setListener(null);
        searchEditText.animate().alpha(1).setDuration(500).setListener(null);
        loadingContainer.animate().alpha(0).setDuration(500).setListener(AnimationUtils2.createViewListener(loadingContainer));
        shoppingLabel.animate().translationY(0).setDuration(500);
        ValueAnimator animator6 = animator.createIntAnimator(500,new int[]{10000,5000});
        animator6.addUpdateListener(new SearchViewLevelAnimatorListenerAlt(this));
        animator6.addListener(new SearchViewAnimationEndListener(this));
        animator6.setInterpolator(AnimationUtils2.decelerateInterpolator);
        animator6.start();
    }

    public void focusSearch() {
        searchEditText.requestFocus();
        BaseViewController.toggleKeyboard(searchEditText,false);
    }

    /**
     * Requires selectedApp to be set. It resets progress, images and both screenshot bitmaps so
     * that nothing from the previous app shows or gets saved. It then starts the icon load and
     * registers for update broadcasts.
     */
    final void bindAppHeader() {
        loadingProgress.setProgress(0);
        loadingAppTitle.setText(selectedApp.getName());
        loadingAppIcon.setImageBitmap(null);
        screenshotImage.setImageBitmap(null);
        screenshot = null;
        blurredScreenshot = null;
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        AssetLoader.getInstance().load(selectedApp.getIconUrl(), new SearchViewImageLoadCallback(this), selectedApp, w, h);
        registerUpdates();
    }

    /**
     * Acts only when the details belong to the selected app, so late details for an earlier app
     * are ignored. The configuration state is backed up only when a base URL is set, and then an
     * update is requested for the app.
     */
    final void showDetails()
    {
        if (selectedDetails.getAppId().equals(selectedApp.getAppInstanceId())) {
            AssetLoader.getInstance().load(selectedDetails.getScreenshotUrl(),new SearchViewLogoLoadCallback(this),selectedApp,getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels);
            if (!TextUtils.isEmpty(ConfigurationManager.getInstance().getBaseUrl())) {
                ConfigurationManager.getInstance().backupState();
            }
            ConfigurationManager.getInstance().requestUpdate(selectedApp.getAppInstanceId());

            // With searchLabel "Search-" and section title "Fashion", the tracked label is
            // "Search-Fashion"; labels without "Search" are sent unchanged.
            String label = searchLabel;
            if (searchLabel.contains("Search")) {
                label = searchLabel + selectedApp.getSectionTitle();
            }
            AnalyticsDispatcher.getInstance().trackRemoveFromCart(selectedApp.getAppInstanceId(), label);
            Activity activity = AppDelegate.getInstance().getCurrentActivity();
            if (activity != null && activity instanceof SideMenuTabBarController) {
                SideMenuTabBarController mainActivity = (SideMenuTabBarController)activity;
                // The timestamp is set to 1500 while the load runs; onUpdateComplete, closeApp and
                // the failure path of onLaunchReady set it back to 0.
                mainActivity.setLastTimestamp(1500);
            }
        }
    }

    void onUpdateStart(Intent intent) {

        loadingProgress.setProgress(0);
    }

    /**
     * Does nothing when no receiver is registered. Clearing the field lets repeated calls avoid
     * unregistering twice.
     */
    public void unregisterUpdates() {
        if (updateReceiver!=null) {
            getContext().unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    void onProgressUpdate(Intent intent) {
        // The bar is set to the intent's "Progress" extra, and to 0 when the extra is absent.
        loadingProgress.setProgress(intent.getIntExtra("Progress",0));
    }

    /**
     * Resets the timestamp and then closes through closeApp, which does nothing if no app is
     * selected.
     */
    void onUpdateComplete(Intent intent) {
        Activity activity = AppDelegate.getInstance().getCurrentActivity();
        if (activity != null && activity instanceof SideMenuTabBarController) {
            SideMenuTabBarController mainActivity = (SideMenuTabBarController)activity;
            mainActivity.setLastTimestamp(0);
        }
        closeApp();
    }

    /**
     * Ignores null details and replies that arrive after the selection has been cleared.
     */
    @Override
    public void onDetails(MallManager.AppDetails details) {
        if (details!=null && selectedApp!=null) {
            selectedDetails = details;
            showDetails();
        }
    }

    /**
     * Applies only while a load is running. It clears the selection, drops the receiver and brings
     * back the search controls.
     */
    @Override
    public void onDetailsError(String error) {
        if (selectedApp != null) {
            selectedApp = null;
            unregisterUpdates();
            hideLoading();
        }
    }

    /**
     * More than one section gives each a header row followed by its apps; one section gives its
     * apps with no header; none leaves the list empty and shows the no-results label. Sections A
     * with two apps and B with one give 5 rows.
     */
    @Override
    public void onSearchResults(String query, List<MallManager.MallSection> results) {


        if (this.query.equals(query)) {
            this.searchLabel = "Search-";
            this.results.clear();
            if (results.size() > 1) {
                for (MallManager.MallSection section : results) {
                    this.results.add(new ResultItem(section.getTitle()));
                    addItems(section.getApps());
                }
            } else if (results.size()==1) {
                addItems(results.get(0).getApps());
            }
            noResultsLabel.setText(R.string.mall_no_results);
            setNoResultsVisible(this.results.size()==0);
            adapter.notifyDataSetChanged();
            AnalyticsDispatcher.getInstance().trackVideo(query);
        }

    }

    /**
     * The query is not checked here. The label is shown with the connectivity message and the
     * current rows are left in place.
     */
    @Override
    public void onSearchError(String error) {
        setNoResultsVisible(true);
        noResultsLabel.setText(R.string.network_connectivity_error);
    }

    /**
     * Goes straight to loading. It places the toolbar and line at the hidden-search offset of 56
     * dp up without animation, hides the edit text background and turns the icon and text white.
     * The details fetch uses the query as its id, with a separate listener.
     */
    public void startSearch(String query, String searchLabel) {

        this.searchLabel = searchLabel;
        searchContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        int y = -(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,56,getResources().getDisplayMetrics());
        searchToolBar.setTranslationY(y);
        mallSearchLine.setTranslationY(y);
        editTextBg.setVisibility(View.GONE);
        searchIconDrawable.setColor(0xFFFFFFFF);
        searchEditText.setTextColor(0xFFFFFFFF);
        showLoading();
        MallManager.getInstance().fetchAppDetails(query, new SearchViewConfigListener(this));
    }

    /**
     * Sets the container's height to 40 dp. With animation, SizeAnimation is given the container,
     * its measured width and that height; without it, the layout params are set directly.
     */
    public void expandEditText(boolean withAnim) {

        int h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,40,getResources().getDisplayMetrics());
        editTextContainer.setVisibility(View.VISIBLE);
        if (withAnim) {
            SizeAnimation sizeAnimation = new SizeAnimation(editTextContainer, editTextContainer.getMeasuredWidth(), h);
            sizeAnimation.setDuration(500);
            sizeAnimation.setInterpolator(AnimationUtils2.decelerateInterpolator);
            editTextContainer.startAnimation(sizeAnimation);
        } else {
            ViewGroup.LayoutParams layoutParams = editTextContainer.getLayoutParams();
            layoutParams.height = h;
            editTextContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Does nothing unless an app is selected. It clears the selection first, cancels updates,
     * restores the configuration state, brings back the search controls and resets the timestamp.
     */
    public void closeApp() {
        if (selectedApp!=null) {
            selectedApp = null;
            ConfigurationManager.getInstance().cancelActiveUpdates();

            ConfigurationManager.getInstance().restoreState();
            hideLoading();
            Activity activity = AppDelegate.getInstance().getCurrentActivity();
            if (activity != null && activity instanceof SideMenuTabBarController) {
                SideMenuTabBarController mainActivity = (SideMenuTabBarController)activity;
                mainActivity.setLastTimestamp(0);
            }

        }

    }

    /**
     * Mirrors expandEditText with a target height of 0; the container's visibility is left
     * unchanged.
     */
    public void collapseEditText(boolean withAnim) {

        if (withAnim)
        {
            SizeAnimation sizeAnimation = new SizeAnimation(editTextContainer, editTextContainer.getMeasuredWidth(), 0);
            sizeAnimation.setDuration(500);
            sizeAnimation.setInterpolator(AnimationUtils2.decelerateInterpolator);
            sizeAnimation.setAnimationListener(null);
            editTextContainer.startAnimation(sizeAnimation);
        } else {
            ViewGroup.LayoutParams layoutParams = editTextContainer.getLayoutParams();
            layoutParams.height = 0;
            editTextContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * The container is made visible before hideSearch animates it in from 56 dp lower.
     */
    public void showResults()
    {
        isShown = true;
        resultContainer.setVisibility(View.VISIBLE);
        hideSearch();
    }

    /**
     * A base URL other than the selected app's after the update (empty, or the bootstrap app's
     * that backupState's refresh reloads) is treated as a failed load: the app is closed and an
     * error dialog shown.
     */
    void onLaunchReady(Intent intent) {
        if (!TextUtils.equals(ConfigurationManager.getInstance().getBaseUrl(), selectedDetails.getAppId())) {
            Activity activity = AppDelegate.getInstance().getCurrentActivity();
            if (activity != null && activity instanceof SideMenuTabBarController) {
                SideMenuTabBarController mainActivity = (SideMenuTabBarController)activity;
                mainActivity.setLastTimestamp(0);
            }
            closeApp();
            AppDialogs.showErrorMessage(getResources().getString(R.string.mall_load_error), getResources().getString(R.string.error));
        } else
        {
            // On success the bitmaps and details are saved, the feature is tracked and the current
            // bundle ids are handed to the push helper.
            MallManager.getInstance().saveAppMetadata(screenshot, blurredScreenshot, selectedDetails);
            AnalyticsDispatcher.getInstance().trackFeature(selectedDetails.getAppId());
            PushRegistrationHelper.getInstance().onKeysLoaded(MallManager.getInstance().listBundleIds());
            Rect statusBarRect = new Rect();
            getWindowVisibleDisplayFrame(statusBarRect);

            if (screenshot != null) {
                // The screenshot's top-left pixel sets the status bar colour over 500 ms; this
                // step is skipped when no screenshot has loaded.
                AnimationUtils2.animateStatusBar(screenshot.getPixel(0, 0), 500, AppDelegate.getInstance().getCurrentActivity().getWindow());
            }
            if (completionHandler!=null) {
                completionHandler.onDetailsShown();
            }
            searchIcon.animate().setDuration(500).alpha(0).setListener(AnimationUtils2.createViewListener(searchIcon));
            loadingContainer.animate().setDuration(500).alpha(0).setListener(AnimationUtils2.createViewListener(loadingContainer));
            screenshotContainer.setVisibility(View.VISIBLE);
            // The screenshot container starts one screen height down at 75% scale and slides to
            // 30% of the height, for example 576 px on a 1920 px screen. The reveal runnable runs
            // when the slide ends.
            screenshotContainer.setTranslationY(getResources().getDisplayMetrics().heightPixels);
            screenshotContainer.setScaleX(0.75f);
            screenshotContainer.setScaleY(0.75f);
            screenshotOverlay.setVisibility(View.VISIBLE);
            screenshotOverlay.setAlpha(0.01f);
            screenshotContainer.animate().setDuration(500).setStartDelay(0).translationY(getResources().getDisplayMetrics().heightPixels * 0.3f).setInterpolator(AnimationUtils2.decelerateInterpolator).setListener(AnimationUtils2.createRunnableListener(new SearchViewRevealRunnable(this)));
        }
        // Cleared on both paths; on the failure path closeApp has already done it.
        selectedApp = null;
    }

    /**
     * The container is looked up on each call. The animated path fades alpha to 1 and passes the
     * container to its listener without changing visibility here; the other path sets alpha and
     * visibility at once.
     */
    public void showInitializing(boolean animate) {

        final ViewGroup initializingContainer = ((ViewGroup)findViewById(R.id.initializingContainer));
        if (animate) {
            initializingContainer.animate().alpha(1f).setDuration(500).setInterpolator(AnimationUtils2.decelerateInterpolator).setListener(new SearchViewShowListener(this,initializingContainer));
        }
        else {
            initializingContainer.setAlpha(1f);
            initializingContainer.setVisibility(VISIBLE);
        }

    }

    /**
     * Removes the main container's background so that what lies behind this view shows through.
     */
    public void setTransparentBackground() {
        findViewById(R.id.mainContainer).setBackground(null);
    }

    /**
     * Cancels the cube view animations through the static helper and calls cancelAll on the
     * manager that created the value animators above, including the endless alpha pulse.
     */
    public void stopAnimations()
    {
        AnimatorManager.cancelViewAnimations(loadingCubes);
        animator.cancelAll();
    }

    /**
     * Mirrors showInitializing, with alpha 0 and GONE on the path without animation.
     */
    public void hideInitializing(boolean animate) {

        final ViewGroup initializingContainer = ((ViewGroup)findViewById(R.id.initializingContainer));
        if (animate) {
            initializingContainer.animate().alpha(0f).setDuration(500).setInterpolator(AnimationUtils2.decelerateInterpolator).setListener(new SearchViewHideListener(this,initializingContainer));
        }
        else {
            initializingContainer.setAlpha(0f);
            initializingContainer.setVisibility(GONE);
        }

    }
}

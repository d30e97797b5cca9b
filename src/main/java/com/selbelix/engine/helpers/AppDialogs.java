package com.selbelix.engine.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.config2.PreferencesStorage;
import com.selbelix.engine.callbacks.StorageProvider;
import com.selbelix.engine.general.AppDelegate;
import com.wix.touch.standalone.app.R;

import java.io.FileNotFoundException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/***************************************************************************
 Display dialogs & messages to the user
 **************************************************************************/
public class AppDialogs {
    /*Listener for setting the dialog's dimiss event*/
    public interface DismissCallback {
        void onDismissed();
    }

    /*Listener used on listDialogs for setting the on item clicked event*/
    public interface ListCallback {
        void onItemSelected(int position);
    }

    /*Listener that is trigered when clicked on the positive/negative buttons of a confirmation dialog*/
    public interface ConfirmCallback {
        void onResult(boolean result);
    }

    /**
     * Last display time in milliseconds for each message text, read by shouldShowAgain. The
     * list-dialog OK and dismiss listeners remove a message's entry, so that message can be shown
     * again right away.
     */
    static final Map<String, Long> lastShownTimes = new HashMap<>();

    //region Public Methods

    /*Shows a dialog offering to open the given update URL,
    * the "cancelable" parameter sets whether the dialog can be cancelled and its negative button is shown*/
    public static AlertDialog showUpdateDialog(String nexVersion, boolean cancelable) {
        Activity activity = AppDelegate.getInstance().getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = activity.getString(cancelable ? R.string.update_available : R.string.update_required);
        builder.setTitle(title);
        builder.setMessage(activity.getString(R.string.newer_version_required));

        // A cancelable dialog offers "not now" and back/outside cancel, and both are recorded by
        // onUpdateCancelled. Otherwise Update is the only way to close it.
        if (cancelable) {
            builder.setCancelable(true);
            builder.setOnCancelListener(new UpdateCancelListener());
            builder.setNegativeButton(activity.getString(R.string.not_now), new UpdateLaterListener());
        } else {
            builder.setCancelable(false);
        }

        builder.setPositiveButton(activity.getString(R.string.update), new UpdateNowListener(nexVersion, activity));

        AlertDialog dialog = builder.create();
        activity.runOnUiThread(new DialogShowTask(dialog));

        return dialog;
    }


    /*Get the text error message for thown exceptions*/
    public static String getErrorMessage(Throwable e) {
        String errorMessage = e.getLocalizedMessage();
        if (e instanceof FileNotFoundException)
            errorMessage = AppDelegate.getInstance().getString(R.string.generic_network_error);
        else if (e instanceof UnknownHostException)
            errorMessage = AppDelegate.getInstance().getString(R.string.network_connectivity_error);

        return errorMessage;
    }


    /*Shows a toast message, receives the message's string resource ID*/
    public static void showToastFromResource(int stringResourceId) {
        // With no current activity the toast is dropped silently.
        Activity topActivity = AppDelegate.getInstance().getCurrentActivity();
        if (topActivity != null)
            showToast(topActivity.getResources().getString(stringResourceId));
    }

    /*Show a toast message in a standard way*/
    public static void showToast(String message) {
        // With no current activity nothing is posted and the message is lost.
        Activity activity = AppDelegate.getInstance().getCurrentActivity();
        if (activity != null)
            activity.runOnUiThread(new ToastTask(activity, message));
    }

    /*Show a standard alert dialog with the given title and message*/
    public static void showMessage(String message, String title) {
        showMessageWithCallback(message, title, null);
    }

    @SuppressLint("InlinedApi")
    /*Show an alert dialog with the given message, title and callback*/
    public static void showMessageWithCallback(String message, String title, final DismissCallback callback) {
        // A plain message is a list dialog with no items, so it gets the same throttle cleanup and
        // dismiss callback handling.
        showListDialog(message, title, callback, null, null);
    }

    /*Shows a standard dialog with a list inside to be selected by the user*/
    public static void showListDialog(
            String message,
            String title,
            DismissCallback dismissCallback,
            String[] items,
            ListCallback itemListener
    ) {
        Activity activity = AppDelegate.getInstance().getCurrentActivity();

        if (title == null)
            title = AppDelegate.getInstance().getString(R.string.notice);

        // Tracked before the activity check, so the event is recorded even when no dialog is
        // posted.
        AnalyticsDispatcher.getInstance().trackEventWithValue(title, message);

        if (activity != null) {
            activity.runOnUiThread(new ListDialogTask(title, items, itemListener, activity, message, dismissCallback));
        }

    }

    /*Shows a standard confirm dialog with the given texts and callback*/
    public static void showConfirmDialog(
            String message,
            String title,
            String positiveText,
            String negativeText,
            final ConfirmCallback callback
    ) {
        // With no current activity nothing is shown and callback never runs. Null button texts
        // fall back to the yes/no strings.
        final Activity activity = AppDelegate.getInstance().getCurrentActivity();

        if (title == null && activity != null)
            title = activity.getResources().getString(R.string.notice);

        //Show the dialog on the UI thread
        if (activity != null) {
            if (positiveText == null)
                positiveText = activity.getResources().getString(R.string.yes);

            if (negativeText == null)
                negativeText = activity.getResources().getString(R.string.no);

            activity.runOnUiThread(
                    new ConfirmDialogTask(activity, title, message, negativeText, callback, positiveText)
            );
        }
    }

    /*Show an error dialog or message*/
    public static void showError(Throwable t, String title) {
        Activity activity = AppDelegate.getInstance().getCurrentActivity();
        if (title == null)
            title = AppDelegate.getInstance().getString(R.string.error);

        String message = getErrorMessage(t);
        // Repeats of the same message within 10 seconds are dropped. The throttle key is the
        // message, not the title.
        if (shouldShowAgain(message))
            showMessage(getErrorMessage(t), title);
    }

    /*Shows a message dialog only when debug mode is enabled*/
    public static void showMessageIfEnabled(String message, String title) {
        if (ConfigurationManager.getInstance().isDebug())
            showMessage(message, title);
    }

    /*Returns false if the same message was shown less than 10 seconds ago,
    * otherwise stores the current time for it and returns true*/
    private static boolean shouldShowAgain(String title) {
        if (lastShownTimes.containsKey(title)) {
            long lastShown = lastShownTimes.get(title);
            long now = System.currentTimeMillis();
            long diff = now - lastShown;
            if (diff < 10 * 1000)
                return false;
        }

        lastShownTimes.put(title, System.currentTimeMillis());
        return true;
    }

    /**
     * Unlike showError, no 10-second throttle applies here.
     */
    public static void showErrorMessage(String message, String title) {

        Activity activity = AppDelegate.getInstance().getCurrentActivity();

        if (title == null)
            title = AppDelegate.getInstance().getString(R.string.error);

        showMessage(message, title);

    }

    //region Package Private Methods

    /*Dismisses the update dialog, stores the time of the cancellation and tracks it*/
    static void onUpdateCancelled(DialogInterface dialog) {
        dialog.dismiss();
        // Stored as whole seconds in an int, e.g. 1500000000500 ms becomes 1500000000.
        PreferencesStorage.getInstance().store(
                (int) (System.currentTimeMillis() / 1000),
                "NewVersionUpdateLastCancel",
                Integer.class,
                StorageProvider.StorageScope.Private
        );

        AnalyticsDispatcher.getInstance().trackPageView("cancel");
    }

    //endregion

    //endregion
}

/*
 * Runs cart fetch work on a single-thread executor and hands produced items to a
 * CartFetcherListener in batches. start() creates the buffer, bumps the generation and submits a
 * FetchTask. addItem and addItems fill the buffer and flush it whenever it reaches flushThreshold.
 * onComplete delivers what is left and reports the end, while onError reports the failure and
 * drops the buffer. A non-null buffer marks a fetch in progress. The buffer methods expect the
 * main thread; off it they log an error but still run.
 */
package com.selbelix.engine.cart;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selbelix.engine.cart.model.Checkout;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.helpers.AppDialogs;
import com.wix.touch.standalone.app.R;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CartFetcher implements CartFetchCallbacks {

    public int attempts;
    public CartFetcherListener listener;
    protected boolean loaded;
    /**
     * Handler() binds to the looper of the thread that builds the fetcher; cancel and reset remove
     * every pending callback on it.
     */
    protected Handler handler = new Handler();
    protected Future<?> pendingTask;
    protected LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * One core and one maximum thread over an unbounded queue, so submitted tasks run one after
     * another.
     */
    protected ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, taskQueue);
    /**
     * Incremented by each start and reset to 0 by cancel and reset.
     */
    protected int generation = 0;
    public int batchSize = 25;
    /**
     * The buffer is delivered as soon as it holds at least this many items, so 1 delivers every
     * add at once. -1 turns flushing off, leaving everything for onComplete.
     */
    public int flushThreshold = 1;
    /**
     * null means idle; start creates it, and onComplete, onError and reset set it back to null.
     */
    protected ArrayList<Object> buffer = null;

    /**
     * Cart being fetched
     */
    public Checkout cart = null;

    @Override
    public Checkout getCart() {
        return cart;
    }

    // -------------------------------------------------------------------------
    // UI thread only
    // -------------------------------------------------------------------------

    public void addItem(Object o) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e("selbelix", "This must run on the UI thread");
        }
        buffer.add(o);
        // With flushThreshold 25, the first 24 adds only accumulate. The 25th hands the list to
        // the listener, and a fresh list replaces it.
        if (flushThreshold == -1) return;
        if (buffer.size() >= flushThreshold) {
            if (listener != null) listener.onItemsLoaded(this, buffer);
            buffer = new ArrayList<Object>();
        }
    }

    public void onError(Throwable ex) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e("selbelix", "This must run on the UI thread");
        }
        if (listener != null) listener.onError(this, ex);
        // Dropping the buffer ends the fetch, so a later start() can begin again.
        buffer = null;
    }

    public void addItems(ArrayList<Object> items) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e("selbelix", "This must run on the UI thread");
        }
        buffer.addAll(items);
        if (flushThreshold == -1) return;
        if (buffer.size() >= flushThreshold) {
            if (listener != null) listener.onItemsLoaded(this, buffer);
            buffer = new ArrayList<Object>();
        }
    }

    // -------------------------------------------------------------------------

    @Override
    public void start() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e("selbelix", "This must run on the UI thread");
        }
        // A fetch already in progress makes start do nothing.
        if (buffer != null) return;
        // cancel and reset shut the executor down, so a new queue and pool are built before a
        // restart.
        if (executor.isShutdown()) {
            taskQueue = new LinkedBlockingQueue<>();
            executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, taskQueue);
        }
        generation++;
        loaded = false;
        buffer = new ArrayList<Object>();
        pendingTask = executor.submit(new FetchTask(this));
    }

    @Override
    public boolean cancel() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e("selbelix", "This must run on the UI thread");
        }
        handler.removeCallbacksAndMessages(null);
        // Only an idle fetcher is actually cancelled. A running one keeps its buffer and returns
        // false, although its handler messages are removed either way.
        if (buffer == null) {
            generation = 0;
            cart = null;
            executor.shutdown();
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e("selbelix", "This must run on the UI thread");
        }
        // Unlike cancel, this stops unconditionally and discards buffered items without delivering
        // them.
        handler.removeCallbacksAndMessages(null);
        if (buffer != null) {
            buffer.clear();
            buffer = null;
        }
        generation = 0;
        cart = null;
        executor.shutdown();
    }

    // -------------------------------------------------------------------------

    protected Resources resources = AppDelegate.getContext().getResources();

    protected void checkNotAbstract() {
        // Called from FetchTask on the executor thread. When the instance is the base class itself
        // rather than a subclass, it shows an error built by replacing "%@" in the resource string
        // with "CartFetcher".
        if (getClass().equals(CartFetcher.class)) {
            AppDialogs.showMessageIfEnabled(resources.getString(R.string.object_is_of_abstract_base_class_x)
                    .replace("%@", "CartFetcher"), resources.getString(R.string.error));
        }
    }

    public void onPrepare() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e("selbelix", "This must run on the UI thread");
        }
    }

    public void onFinish() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e("selbelix", "This must run on the UI thread");
        }
    }

    public void onComplete() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e("selbelix", "This must run on the UI thread");
        }
        // Remaining items are delivered before onLoadFinished, which reports the loaded flag that
        // start set to false.
        if (listener != null) listener.onItemsLoaded(this, buffer);
        buffer.clear();
        if (listener != null) listener.onLoadFinished(this, loaded);
        buffer = null;
    }

}

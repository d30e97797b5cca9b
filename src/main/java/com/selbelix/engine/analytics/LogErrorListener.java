package com.selbelix.engine.analytics;

import android.util.Log;

import com.android.volley.q;
import com.android.volley.v;

/**
 * Volley error callback that only logs; the error details are not recorded.
 */
class LogErrorListener implements q.a_2 {
    final String url;
    final BaseAnalytics analytics;

    LogErrorListener(BaseAnalytics analytics, String url) {
        this.analytics = analytics;
        this.url = url;
    }

    @Override
    public void a(v error) {
        Log.e("Analytics", "Analytics request: " + url + " failed!");
    }
}

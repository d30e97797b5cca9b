/*
 * Posts the helper's push token to the registration URL on a background thread, then saves and
 * reports the installation id of the reply on the main thread. doInBackground reads the stored id
 * and the helper's registrationId, senderId and endpointExtraHeaders when the task runs, and turns
 * any non-2xx status or exception into null. onPostExecute acts only on a non-empty id.
 */
package com.selbelix.engine.helpers;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.selbelix.engine.callbacks.StorageProvider;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers the push token with the notifications endpoint (POST {"registrationId", "senderId",
 * "deviceType"[, "installationId"]} to .../registrations) and keeps the installation id of the
 * reply, {"installationId": ...}, under "MnsInstallationId"; the topics requests send that id.
 * The analytics providers hear of the registration.
 */
class RegistrationTask extends AsyncTask<Void, Void, String> {
	final PushRegistrationHelper helper;
	final String url;

	RegistrationTask(PushRegistrationHelper helper, String url) {
		this.helper = helper;
		this.url = url;
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			String installationId = (String) helper.persistentStore.load("MnsInstallationId", String.class, StorageProvider.StorageScope.Shared);

			JSONObject body = new JSONObject();
			body.put("registrationId", helper.registrationId);
			body.put("senderId", helper.senderId);
			body.put("deviceType", "android");
			// A device registered before keeps its id.
			if (!TextUtils.isEmpty(installationId)) {
				body.put("installationId", installationId);
			}

			connection = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(url).openConnection());
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// Extra headers are set after Content-Type, so one named Content-Type replaces it.
			if (helper.endpointExtraHeaders != null) {
				for (Map.Entry<String, String> header : helper.endpointExtraHeaders.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}

			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			int status = connection.getResponseCode();
			// Integer division keeps only the status class: 201 gives 2 and passes, 304 gives 3
			// and fails.
			if (status / 100 != 2) {
				Log.e("PushNotifications", "Registration failed, status " + status + ", url=" + url);
				return null;
			}

			JSONObject reply = JsonConverter.readStreamToJson(connection.getInputStream());
			// A reply without the installationId key yields null, so onPostExecute stores nothing.
			return reply.optString("installationId", null);
		} catch (Exception e) {
			Log.e("PushNotifications", "Registration failed: " + e + ", url=" + url);
			return null;
		} finally {
			// Runs on the early return for a bad status and after exceptions too, so every path
			// closes the connection.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String installationId) {
		// On failure the stored id and analytics stay as they were, so the next registration sends
		// the previous id again.
		if (!TextUtils.isEmpty(installationId)) {
			helper.persistentStore.store(installationId, "MnsInstallationId", String.class, StorageProvider.StorageScope.Shared);
			// the providers' "registered for push" event: installation id and token
			AnalyticsDispatcher.getInstance().setCustomDimension(installationId, helper.registrationId);
			Log.i("PushNotifications", "Registered, installation id " + installationId);
		}
	}
}

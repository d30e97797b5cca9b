/*
 * Volley JSON object request that can send caller-supplied headers.
 */
package com.selbelix.engine.helpers.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

public class HeadersJsonRequest extends JsonObjectRequest
{
	private Map<String, String> headers;

	public HeadersJsonRequest(
			String url, 
			JSONObject jsonRequest,
			Map<String, String> headers,
			Response.Listener<JSONObject> listener, 
			Response.ErrorListener errorListener) 
	{
		super(url, jsonRequest, listener, errorListener);

		this.headers = headers;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError 
	{
		// A null map falls back to Volley's default headers; a non-null map replaces them entirely
		// rather than being merged.
		return this.headers == null ? super.getHeaders() : this.headers;
	}
}

// Stand-in for a Volley request type that stock Volley 1.0.19 lacks: a GET whose response body is
// handed to the listener as an InputStream (plist loads in AssetLoader, analytics GETs).
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class InputStreamRequest extends Request<InputStream> {

    private final Response.Listener<InputStream> listener;

    public InputStreamRequest(String url, Response.Listener<InputStream> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
        byte[] body = response.data != null ? response.data : new byte[0];
        return Response.success((InputStream) new ByteArrayInputStream(body), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(InputStream response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}

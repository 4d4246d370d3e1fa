package com.cc.common.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

/**
 * Fetches the ad config JSON with a Volley GET. The address is the manifest meta-data
 * AD_CONFIG_URL, so a build can point it at another server (e.g. one on this machine); without
 * it, CONFIG_URL is used. The answer or the error goes to the given listeners on the UI thread.
 */
public class DownloadConfig {

    public static final String META_CONFIG_URL = "AD_CONFIG_URL";
    private static final String CONFIG_URL = "https://docs.example/config/adConfig.json";

    private RequestQueue requestQueue;

    public void downloadConfig(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        if (requestQueue == null) {
            // Built as Volley.newRequestQueue would on API 9+, without its legacy HttpClient path.
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        String url = Util.getMetaDataValue(context, META_CONFIG_URL, CONFIG_URL);
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener);
        requestQueue.add(request);
    }
}

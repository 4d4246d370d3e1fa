/*
 * Tracks whether a local network (Wi‑Fi station, hotspot or Ethernet) is reachable, and reports
 * changes to a single listener on the main thread. isLanCurrentlyAvailable answers synchronously
 * from the WifiHelpers checks, falling back to the transports of the active network. start
 * registers a ConnectivityManager callback for Wi‑Fi and Ethernet networks and posts the current
 * state at once. Callback events pass through postAvailability, which drops repeats of the last
 * posted value. stop unregisters the callback and clears the listener and that state.
 */
package com.cc.nearbytransfer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Checks whether Wi‑Fi / hotspot is up from both {@link WifiHelpers} and
 * {@link ConnectivityManager.NetworkCallback}.
 */
public final class NetworkAvailability {

    public interface Listener {
        /** Called on the main thread. */
        void onLanAvailabilityChanged(boolean available);
    }

    private static final String TAG = "NetworkAvailability";

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private Listener listener;
    /**
     * Null means nothing has been posted since the last start or stop, so the first value always
     * goes through.
     */
    private Boolean lastPosted;

    public NetworkAvailability(Context context) {
        appContext = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Synchronous best-effort: Wi‑Fi station, tethering, or an active network with Wi‑Fi or Ethernet transport. */
    public boolean isLanCurrentlyAvailable() {
        if (WifiHelpers.isWifiConnected(appContext)) return true;
        if (WifiHelpers.isApEnabled(appContext)) return true;
        // Reached when neither helper reports a connection or tethering, for example on a wired
        // Ethernet link.
        return hasWifiTransportCapability();
    }

    private boolean hasWifiTransportCapability() {
        if (connectivityManager == null) return false;
        try {
            Network net = connectivityManager.getActiveNetwork();
            if (net == null) return false;
            NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(net);
            if (nc == null) return false;
            return nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        } catch (Exception e) {
            Log.w(TAG, "hasWifiTransportCapability", e);
            // Any failure from the system service counts as no LAN rather than propagating.
            return false;
        }
    }

    public void start(Listener l) {
        // Unregisters any earlier callback, so calling start twice leaves only one registration
        // feeding the new listener.
        stop();
        listener = l;
        if (connectivityManager == null) return;
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                postAvailability(true);
            }

            // This is the only callback that can report false; the other two only ever report
            // true.
            @Override
            public void onLost(Network network) {
                // Another network may still be up; re-evaluate shortly.
                mainHandler.postDelayed(() ->
                        postAvailability(isLanCurrentlyAvailable()), 400);
            }

            @Override
            public void onCapabilitiesChanged(Network network,
                                              NetworkCapabilities networkCapabilities) {
                boolean lan = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                // A capability change without Wi‑Fi or Ethernet is ignored here; losses are left
                // to onLost.
                if (lan) postAvailability(true);
            }
        };
        try {
            NetworkRequest req = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                    .build();
            connectivityManager.registerNetworkCallback(req, networkCallback);
            // Posts the initial state only after registration succeeds; if registering throws, the
            // listener gets nothing.
            postAvailability(isLanCurrentlyAvailable());
        } catch (Exception e) {
            Log.w(TAG, "registerNetworkCallback failed", e);
        }
    }

    private synchronized void postAvailability(boolean available) {
        if (listener == null) return;
        // For example, onAvailable followed by onCapabilitiesChanged both post true, and the
        // second call returns here.
        if (lastPosted != null && lastPosted == available) return;
        lastPosted = available;
        mainHandler.post(() -> {
            // Reads the field again at run time because stop may clear the listener between
            // posting and running.
            if (listener != null) listener.onLanAvailabilityChanged(available);
        });
    }

    public void stop() {
        if (connectivityManager != null && networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                Log.w(TAG, "unregisterNetworkCallback", e);
            }
        }
        // Uses the same lock as postAvailability, so a post cannot run halfway through the reset.
        synchronized (this) {
            networkCallback = null;
            listener = null;
            lastPosted = null;
        }
    }
}

/*
 * Callback through which ConnectionMonitor reports that a usable network has appeared.
 */
package com.qualatra.android.push.receiver;

public interface ConnectionListener {
    void onNetworkAvailable();
}

/*
 * Callback that PushStateRelay calls with true on connect and false on disconnect.
 */
package com.qualatra.android.push.client;

public interface PushStateListener {
	void onConnectionStateChanged(boolean isConnected);
}

/*
 * Wraps the IPushManager binder of the push service. Each remote call is logged, and any
 * RemoteException is caught and logged so it never reaches the caller; only publish reports
 * failure, through its return value. Connection-state callbacks arrive on a binder stub that posts
 * them to a Handler, so the PushStateListener runs on the Looper of the thread that registered it,
 * not on a binder thread.
 */
package com.qualatra.android.push.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.qualatra.android.push.diagnostic.log.Logger;
import com.qualatra.android.push.service.IPushManager;
import com.qualatra.android.push.service.IPushStateListener;

public class PushStateRelay {
	private Context context;
	
	private IPushManager service;
	
	public PushStateRelay(Context context, IPushManager service) {
		this.context = context;
		this.service = service;
	}
	
	public void requestStateUpdates(String apikey, PushStateListener listener) {
		Logger.info("Try to request push state updates towards remote service");
		try {
			// Each request builds a new callback stub around the listener and registers it
			// remotely under apikey.
			service.registerStateListener(apikey, createCallback(listener));
		} catch (RemoteException e) {
			Logger.error(e, "Failed to call remote requestPushStateUpdates");
		}
	}
	
	public void removeStateUpdates(String apikey) {
		Logger.info("Try to remove push state updates towards remote service");
		try {
			service.unregisterStateListener(apikey);
		} catch (RemoteException e) {
			Logger.error(e, "Failed to call remote removePushStateUpdates");
		}
	}
	
	public void subscribe(String topic, int qos) {
		Logger.info("Send subscribe %s to remote service", topic);
		try {
			service.subscribe(topic, qos);
		} catch (RemoteException e) {
			Logger.error(e, "Failed to send subscribe %s to remote service", topic);
		}
	}
	
	public void unsubscribe(String topic) {
		Logger.info("Send unsubscribe %s to remote service", topic);
		try {
			service.unsubscribe(topic);
		} catch (RemoteException e) {
			Logger.error(e, "Failed to send unsubscribe %s to remote service", topic);
		}
	}
	
	/**
	 * true only means the remote call returned without a RemoteException; the message is always
	 * sent with QoS 2.
	 */
	public boolean publish(String topic, String message) {
		Logger.info("Send publish remote service");
		try {
			service.publish(topic, message, 2, false);
			return true;
		} catch (RemoteException e) {
			Logger.error(e, "Failed to send publish to remote service");
			return false;
		}
	}
	
	private StateCallbackStub createCallback(PushStateListener listener) {
		return new StateCallbackStub(listener);
	}
	
	/**
	 * Implements the remote listener interface and moves each callback from the binder thread onto
	 * the Handler before calling the listener.
	 */
	private class StateCallbackStub extends IPushStateListener.IPushStateListenerStub {
		
		private PushStateListener listener;
		
		private final Handler handler;
		
		public StateCallbackStub(PushStateListener listener) {
			this.listener = listener;
			// The no-argument Handler binds to the current thread's Looper, so the stub must be
			// created on a thread that has one; PushClient creates it from onServiceConnected.
			this.handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					StateCallbackStub.this.dispatchMessage(msg);
				}
			};
		}

		@Override
		public void onPushStateChanged(boolean isConnected) throws RemoteException {
			// The boolean is encoded as what 1 or 0 and decoded in dispatchMessage as what != 0,
			// so the listener receives the same value.
			Message msg = Message.obtain();
			msg.what = isConnected ? 1 : 0;
			handler.sendMessage(msg);
		}
		
		private void dispatchMessage(Message msg) {
			listener.onConnectionStateChanged(msg.what != 0);
		}
	};
}

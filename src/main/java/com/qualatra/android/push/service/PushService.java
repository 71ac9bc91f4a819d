/*
 * Android service that owns one PushManager for its lifetime: it creates it in onCreate, hands it
 * to every binding client as the binder, and disconnects it in onDestroy.
 */
package com.qualatra.android.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qualatra.android.push.diagnostic.log.Logger;

public class PushService extends Service {
    private static final String TAG = "PushService";
    private PushManager pushManager;
    public static final String SERVICE_CLASS_NAME = "com.qualatra.android.push.service.PushService";


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("PushService onCreate called and package name is %s",getPackageName());
        try {
            pushManager = new PushManager(this);
        } catch (Exception e) {
            Logger.error(e,"Can not create push manager service");
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("PushService onBind called");
        // Every binding gets the same PushManager; after a failed onCreate this returns null.
        return pushManager;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug("PushService onUnbind called");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Logger.debug("PushService onDestroy called");
        // The null check covers a failed onCreate, where there is nothing to disconnect.
        if (pushManager != null) {
            pushManager.disconnect();
        }
        super.onDestroy();
    }
}

/*
 * Reacts to the boot-completed broadcast by calling PushApis.startPush; a broadcast with any other
 * action is only logged.
 */
package com.qualatra.android.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qualatra.android.push.PushApis;

public class BootCompletedReceiver extends BroadcastReceiver {
    private final static String TAG ="BootCompletedReceiver";
    private static final String  ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive: " +intent.getAction() );
        // Calling equals on the constant means a null action does not throw; it just fails the
        // check.
        if(ACTION_BOOT_COMPLETED.equals(intent.getAction())){
            Log.e(TAG, "phone ACTION_BOOT ... ");
            PushApis.startPush();
        }
    }
}

/*
 * Receives callbacks from the push library by overriding its base receiver and turns each one into
 * a local broadcast. Every callback logs under one tag, builds a text summary and posts an Intent
 * with the action com.qualatra.android.pushdemo.RECEIVE_MSG through LocalBroadcastManager, so the
 * broadcasts stay inside this app's process. One listener registered for that action therefore
 * sees every callback. Most callbacks use the two-argument helper, which fills only CONTENT.
 * onBind and onNotificationArrived use the four-argument helper, which adds TYPE and ID. onMessage
 * builds its own Intent, and its CONTENT holds the raw params instead of a summary.
 */
package com.qualatra.appstore.Receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;

public class PushMessageReceiver extends com.qualatra.android.push.PushMessageReceiver {

    /**
     * Used as the tag of every Log.d call in this class.
     */
    private static final String TAG = "MyPushMessageReceiver";

    @Override
    public void onBind(Context context, int errorCode) {
        Log.d(TAG, "onBind:" + errorCode);
        String msg =
                String.format("Received onBind callback with code %d", errorCode);
        // TYPE "onBind" lets a listener tell this broadcast apart from the others; ID carries the
        // error code as decimal text, so errorCode 0 becomes "0".
        sendLocalBroadcast(context, msg, "onBind", "" + errorCode);
    }

    @Override
    public void onUnbind(Context context, int errorCode) {
        Log.d(TAG, "onUnbind>" + errorCode);
        String msg =
                String.format("Received onUnbind callback with code %d", errorCode);
        // Only CONTENT is set here, so a listener that reads TYPE or ID gets null for this
        // callback.
        sendLocalBroadcast(context, msg);
    }

    @Override
    public void onMessage(Context context, String messageId, String messageTitle, String messageContent, String messageParams) {
        Log.d(TAG, String.format("onMessage>id:%s,title:%s,message:%s,params:%s", messageId, messageTitle, messageContent, messageParams));
        // The last argument is "0" for a pass-through message and "1" for an arrived notification.
        saveMessage(messageId, messageTitle, messageContent, messageParams, "0");
        Intent broadcast = new Intent();
        broadcast.setAction("com.qualatra.android.pushdemo.RECEIVE_MSG");
        // CONTENT carries messageParams unchanged, not a formatted summary as the other callbacks
        // send, and no ID extra is added.
        broadcast.putExtra("CONTENT", messageParams);
        broadcast.putExtra("TYPE", "message");
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

    @Override
    public void onNotificationArrived(Context context, String notificationId, String notificationTitle, String notificationContent, String notificationParams) {
        Log.d(TAG, String.format("onNotificationArrived>id:%s,title:%s,message:%s,params:%s", notificationId, notificationTitle, notificationContent, notificationParams));
        saveMessage(notificationId, notificationTitle, notificationContent, notificationParams, "1");
        String msg =
                String.format("Received notification arrived>\nid:%s\ntitle:%s\nmessage:%s\nparams:%s", notificationId, notificationTitle, notificationContent, notificationParams);
        // TYPE "notification" together with the notification id lets a listener identify which
        // notification arrived.
        sendLocalBroadcast(context, msg, "notification", notificationId);
    }

    // Messages are not persisted.
    private void saveMessage(String msgid, String title, String content, String params, String type) {
    }

    @Override
    public void onNotificationClicked(Context context, String notificationId, String notificationTitle, String notificationContent, String notificationParams) {
        Log.d(TAG, String.format("onNotificationClicked>id:%s,title:%s,message:%s,params:%s", notificationId, notificationTitle, notificationContent, notificationParams));
        String msg =
                String.format("Received notification clicked>\nid:%s\ntitle:%s\nmessage:%s\nparams:%s", notificationId, notificationTitle, notificationContent, notificationParams);
        sendLocalBroadcast(context, msg);
    }

    @Override
    public void onSetNoDisturbMode(Context context, int errorCode) {
        Log.d(TAG, "onSetNoDisturbMode>" + errorCode);
        String msg =
                String.format("Received onSetNoDisturbMode callback with code %d", errorCode);
        sendLocalBroadcast(context, msg);
    }

    @Override
    public void onAddTag(Context context, String tagName, int errorCode) {
        Log.d(TAG, "onAddTag>" + errorCode + "," + tagName);
        String msg =
                String.format("Received onAddTag(%s) callback with code %d", tagName, errorCode);
        sendLocalBroadcast(context, msg);
    }

    @Override
    public void onDeleteTag(Context context, String tagName, int errorCode) {
        Log.d(TAG, "onDeleteTag>" + errorCode + "," + tagName);
        String msg =
                String.format("Received onDeleteTag(%s) callback with code %d", tagName, errorCode);
        sendLocalBroadcast(context, msg);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> allTags) {
        Log.d(TAG, "onListTags>" + errorCode);
        String msg =
                String.format("Received onListTags callback with code %d and tagList %s", errorCode, allTags == null || allTags.isEmpty() ? "tag list is empty" : allTags.toString());
        sendLocalBroadcast(context, msg);
    }

    /**
     * Sends the summary text as CONTENT under the shared action, with no TYPE or ID extras.
     */
    private void sendLocalBroadcast(Context context, String msg) {
        Intent intent = new Intent();
        intent.setAction("com.qualatra.android.pushdemo.RECEIVE_MSG");
        intent.putExtra("CONTENT", msg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Same action as the two-argument form, with TYPE and ID added so listeners can branch on the
     * kind of event and its identifier.
     */
    private void sendLocalBroadcast(Context context, String msg, String type, String id) {
        Intent intent = new Intent();
        intent.setAction("com.qualatra.android.pushdemo.RECEIVE_MSG");
        intent.putExtra("CONTENT", msg);
        intent.putExtra("TYPE", type);
        intent.putExtra("ID", id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}

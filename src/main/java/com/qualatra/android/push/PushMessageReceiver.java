/*
 * Dispatches the SDK's four broadcast actions to abstract callbacks that an app subclass
 * implements. Command results are routed by the METHOD extra, while data messages and
 * notifications report arrival, click or deletion to the server in the background. For an arriving
 * notification it builds and posts the system notification itself. It attaches one-shot broadcast
 * intents that return to this receiver as the click and delete actions, carrying the session value
 * so those later broadcasts can report status.
 */
package com.qualatra.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qualatra.android.push.api.PushApi;
import com.qualatra.android.push.diagnostic.log.Logger;
import com.qualatra.android.push.notification.NotificationHelper;

import java.util.Arrays;
import java.util.List;

/**
 * 推送消息接收器,用户应自定义继承该类,并重写需要实现的方法。
 * 同时需要在AndroidManifest.xml文件中注册该广播接收器
 * 
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    private static int messageCounter = 0;
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// A null action matches no branch, since each comparison calls equals on the constant.
		String action = intent.getAction();

		if (PushConstants.ACTION_RECEIVE.equals(action)) {
			// Command names are matched case-insensitively; an unknown or missing METHOD is
			// ignored.
			String command = intent.getStringExtra("METHOD");
			// A missing ERROR_CODE extra reads as ERROR_UNKNOWN rather than zero.
			int errorCode = intent.getIntExtra("ERROR_CODE",
					PushConstants.ERROR_UNKNOWN);
			Logger.debug(
					String.format(
							"Received action result broadcast with method %s errorCode %d",
							command, errorCode));
			if ("bind".equalsIgnoreCase(command)) {
				onBind(context, errorCode);
			} else if ("unbind".equalsIgnoreCase(command)) {
				onUnbind(context, errorCode);
			} else if ("addTag".equalsIgnoreCase(command)) {
				String tag = intent.getStringExtra("TAG");
				onAddTag(context, tag, errorCode);
			} else if ("deleteTag".equalsIgnoreCase(command)) {
				String tag = intent.getStringExtra("TAG");
				onDeleteTag(context, tag, errorCode);
			} else if ("listTags".equalsIgnoreCase(command)) {
				String[] tags = intent.getStringArrayExtra("TAG_LIST");
				List<String> tagList = null;
				// A null TAG_LIST and an empty one both reach onListTags as a null list, never as
				// an empty list.
				if(tags != null && tags.length > 0) {
					tagList = Arrays.asList(tags);
				}
				onListTags(context, errorCode, tagList);
			} else
			if ("deleteNotification".equalsIgnoreCase(command)) {
				// This branch is fired by the intent from createDeleteIntent, whose API_KEY extra
				// holds the session value; status 2 is reported, no subclass callback runs and
				// errorCode is not used.
				String apiKey = intent.getStringExtra("API_KEY");
				String messageId = intent.getStringExtra("MESSAGE_ID");
				Logger.debug(String.format(
						"Received notification deleted broadcast with messageId %s",
						messageId));
				reportStatus(context, apiKey, messageId, 2); // 通知被删除
			} else if("setNoDisturbMode".equalsIgnoreCase(command)) {
				onSetNoDisturbMode(context, errorCode);
			}
		} else if (PushConstants.ACTION_MESSAGE.equals(action)) {
			String messageId = intent.getStringExtra("MESSAGE_ID");
			String title = intent
					.getStringExtra("MESSAGE_TITLE");
			String message = intent
					.getStringExtra("MESSAGE_CONTENT");
			String extraParams = intent
					.getStringExtra("MESSAGE_PARAMS");
			Logger.debug(String.format(
					"Received messageId:%s,title:%s,message:%s,params:%s",
					messageId, title, message, extraParams));
			// Arrival, status 0, is reported only when a SID extra is present; onMessage runs
			// either way.
			String savedSession = intent.getStringExtra("SID");
			if(savedSession != null) {
				reportStatus(context, savedSession, messageId, 0); // 消息到达
			}
			onMessage(context, messageId, title, message, extraParams);
        } else if (PushConstants.ACTION_NOTIFICATION_ARRIVED.equals(action)) {
            String messageId = intent.getStringExtra("MESSAGE_ID");
            String title = intent
                    .getStringExtra("MESSAGE_TITLE");
            String message = intent
                    .getStringExtra("MESSAGE_CONTENT");
            String extraParams = intent
                    .getStringExtra("MESSAGE_PARAMS");
            Logger.debug(String.format(
                    "Received notificationId:%s,title:%s,message:%s,params:%s",
                    messageId, title, message, extraParams));

			String savedSession = intent.getStringExtra("SID");
			if(savedSession != null) {
				reportStatus(context, savedSession, messageId, 0); // 消息到达
			}
			// When notifications are enabled but no builder was stored, the default style is used.
			if(NotificationHelper.isNotificationEnabled(context)) {
				PushNotificationBuilder notificationBuilder = NotificationHelper.getNotificationBuilder(context);
				if(notificationBuilder == null) {
					notificationBuilder = new DefaultPushNotificationBuilder();
				}
				notificationBuilder.setNotificationTitle(title);
				notificationBuilder.setNotificationText(message);
				// The session value is also handed to the builder through setmNotificationId.
				notificationBuilder.setmNotificationId(savedSession);

				// The current time truncated to 32 bits serves both as the notification id and as
				// the PendingIntent request code, so notifications posted in different
				// milliseconds get their own pair of one-shot intents.
				int notifyId = (int)System.currentTimeMillis();
                Notification notification = notificationBuilder.construct(context);
                // Both intents carry the session value under API_KEY, and the click and delete
                // branches later pass it to reportStatus.
                notification.contentIntent = createClickIntent(context, savedSession, messageId, title, message, extraParams, notifyId);
                notification.deleteIntent = createDeleteIntent(context, savedSession, messageId, notifyId);

                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notifyId, notification);    
			}
            // The callback runs whether or not a system notification was posted.
            onNotificationArrived(context, messageId, title, message, extraParams);
        } else if (PushConstants.ACTION_NOTIFICATION_CLICK.equals(action)) {
            String messageId = intent.getStringExtra("MESSAGE_ID");
            String title = intent
                    .getStringExtra("MESSAGE_TITLE");
            String message = intent
                    .getStringExtra("MESSAGE_CONTENT");
            String extraParams = intent
                    .getStringExtra("MESSAGE_PARAMS");
            Logger.debug(String.format(
                    "Received notification click broadcast with messageId %s",
                    messageId));
			// The API_KEY extra here is the session value put there by createClickIntent; if it is
			// null, reportStatus reports nothing, but onNotificationClicked still runs.
			String savedApiKey = intent.getStringExtra("API_KEY");
			reportStatus(context, savedApiKey, messageId, 1); // 通知被点击
            onNotificationClicked(context, messageId, title, message, extraParams);
        }
	}

    /**
     * 创建通知栏点击事件Intent
     * @param context
     * @param apiKey
     * @param messageId
     * @param title
     * @param content
     * @param params
     * @param requestCode
     */
    private PendingIntent createClickIntent(Context context, String apiKey, String messageId, String title, String content, String params, int requestCode) {
    		Intent clickIntent = new Intent();
        // Restricting the intent to the app's own package keeps the click broadcast within this
        // app.
        clickIntent.setPackage(context.getPackageName());
        clickIntent.setAction(PushConstants.ACTION_NOTIFICATION_CLICK);
        clickIntent.putExtra("API_KEY", apiKey);
        clickIntent.putExtra("MESSAGE_ID", messageId);
        clickIntent.putExtra("MESSAGE_TITLE", title);
        clickIntent.putExtra("MESSAGE_CONTENT", content);
        clickIntent.putExtra("MESSAGE_PARAMS", params);

        // FLAG_ONE_SHOT lets the pending intent fire only once, and requestCode ties it to the
        // notification id.
        return PendingIntent.getBroadcast(context, requestCode, clickIntent, PendingIntent.FLAG_ONE_SHOT);
    }


    /**
     * 创建通知栏删除事件Intent
     * @param context
     * @param requestCode
     */
    private PendingIntent createDeleteIntent(Context context, String apiKey, String messageId, int requestCode) {
        Intent deleteIntent = new Intent();
        deleteIntent.setPackage(context.getPackageName());
        // The delete event reuses the command-result action with METHOD set to deleteNotification,
        // so onReceive handles it in the first branch.
        deleteIntent.setAction(PushConstants.ACTION_RECEIVE);
        deleteIntent.putExtra("METHOD", "deleteNotification");
        // When the key is null the extra is left out; the delete branch then reads null and
        // reportStatus reports nothing.
        if(apiKey != null) {
			deleteIntent.putExtra("API_KEY", apiKey);
        }
        deleteIntent.putExtra("MESSAGE_ID", messageId);
        return PendingIntent.getBroadcast(context, requestCode, deleteIntent, PendingIntent.FLAG_ONE_SHOT);
    }

	/**
	 * 报告消息状态
	 * @param apiKey
	 * @param messageId
	 * @param status
	 */
	private void reportStatus(final Context context, final String apiKey, final String messageId, final int status) {
		// Without a key no report is made; the status codes in use are 0 arrived, 1 clicked and 2
		// deleted.
		if(apiKey == null) {
			return ;
		}

		final String deviceGUID = PushApis.getDeviceGUID(context);
		// The network update runs on an AsyncTask so onReceive does not block; the four values
		// reach doInBackground as params in the order key, device GUID, message id and status as a
		// string.
		new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				PushApi.updateStatus(params[0], params[1], params[2], params[3]);
				return null;
			}
		}.execute(apiKey, deviceGUID, messageId, String.valueOf(status));
	}

	/**
	 * 方法返回Android客户端bind调用的返回结果。  
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 */
	public abstract void onBind(Context context, int errorCode);

	/**
	 * 方法返回Andriod客户端unbind调用返回结果。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 */
	public abstract void onUnbind(Context context, int errorCode);

	/**
	 * 方法返回服务端向Android客户端推送消息的结果
	 * 
	 * @param context
	 *            上下文
	 * @param messageId
	 * 			消息ID
	 * @param title
	 *            消息标题
	 * @param content
	 *            消息内容
	 * @param extraParams
	 *            消息自定义参数
	 */
	public abstract void onMessage(Context context, String messageId, String title,
			String content, String extraParams);

	/**
	 * 方法返回通知消息到达设备
	 * @param context
	 *            上下文
	 * @param messageId
	 * 			消息ID
	 * @param title
	 *            消息标题
	 * @param content
	 *            消息内容
	 * @param extraParams
	 *            自定义内容
	 */
	public abstract void onNotificationArrived(Context context, String messageId,
			String title, String content, String extraParams);

	/**
	 * 方法返回用户点击通知事件
	 * @param context
	 *            上下文
	 * @param messageId
	 * 			消息ID
	 * @param title
	 *            消息标题
	 * @param content
	 *            消息内容
	 * @param extraParams
	 *            自定义内容
	 */
	public abstract void onNotificationClicked(Context context, String messageId,
			String title, String content, String extraParams);

	/**
	 * 标签添加回调
	 * @param context
	 *            上下文
	 * @param tag
	 *            标签内容
	 * @param errorCode
	 *            错误码
	 */
	public abstract void onAddTag(Context context, String tag, int errorCode);

	/**
	 * 标签删除完成回调
	 * @param context
	 *            上下文
	 * @param tag
	 *            标签内容
	 * @param errorCode
	 *            错误码
	 */
	public abstract void onDeleteTag(Context context, String tag, int errorCode);

	/**
	 * 标签列表
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param tagList
	 *            标签列表内容
	 */
	public abstract void onListTags(Context context, int errorCode,
			List<String> tagList);

	 /**
     * 设置免打扰模式回调
     * @param context
     * 			上下文
     * @param errorCode
	 *            错误码
     */
    public abstract void onSetNoDisturbMode(Context context, int errorCode);
}

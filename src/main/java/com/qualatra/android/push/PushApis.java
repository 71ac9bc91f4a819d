package com.qualatra.android.push;

import android.content.Context;

import com.qualatra.android.push.client.PushClient;
import com.qualatra.android.push.diagnostic.log.Logger;
import com.qualatra.android.push.util.DeviceIdUtil;

/**
 * 推送接口封装类
 * 
 */
public final class PushApis {

    /**
     * Set once by init. Every method that uses it does so without a null check, so init must run
     * before them.
     */
    private static PushClient pushClient;
    private static PushPingThread pingThread;

    /**
     * 相关初始化设置
     * 
     * @param apiKey
     */
    public static void init(Context appContext, String apiKey) {
        if (pushClient == null) {
            // Later init calls are ignored, so the first apiKey stays in effect. Only the
            // application context is kept, so no activity is held by this static field.
            pushClient = new PushClient(appContext.getApplicationContext(), apiKey);
        }
    }
    
	/**
	 * 开启调试SDK日志
	 * 
	 * @param debug - 是否开启调试日志
	 */
	public static void enableDebug(boolean debug) {
		// This only sets a static Logger field, so it can be called before init.
		Logger.debugEnabled = debug;
	}

    /**
     * 开启推送SDK
     */
    public static void startPush() {
        pushClient.bind();
    }

    /**
     * 关闭推送SDK
     */
    public static void stopPush() {
        pushClient.unbind();
    }

    /**
     * 判断当前SDK是否已开启
     */
    public static boolean isPushEnabled() {
        return pushClient.isBound();
    }

	/**
	 * 发布消息
	 * 
	 * @param topic
	 *            - 主题
	 * @param message
	 *            - 消息内容
	 */
    public static boolean publish(String topic, String message) {
        return pushClient.publish(topic, message);
    }

    /**
     * 设置免打扰模式
     * 
     * @param startHour 开始时间 - 小时， 从0开始， 例如0,12,13等
     * @param startMinute 开始时间 - 分钟， 从0开始， 例如0,12,13等
     * @param endHour 结束时间 - 小时， 从0开始， 例如8,12,23等
     * @param endMinute 结束时间 - 分钟， 从0开始， 例如8,11,12等
     */
    public static void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
		// The values are passed on without any range check.
		pushClient.setNoDisturbMode(startHour, startMinute, endHour, endMinute);
    } 

    /**
     * 设置默认的推送通知栏样式
     * @param pushNotificationBuilder - 推送通知栏样式构建器
     */
     public static void setDefaultNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
		 pushClient.setNotificationBuilder(pushNotificationBuilder);
    }

    /**
     * 开启默认推送样式
     * @param useDefaultNotification
     */
    public static void setUseDefaultNotification(boolean useDefaultNotification) {
		pushClient.setNotificationEnabled(useDefaultNotification);
    }
     
     /**
      * 添加消息标签
      * 
      * @param tag
      */
     public static void addTag(String tag) {
		pushClient.addTag(tag);
     }
     
     /**
      * 删除消息标签
      * 
      * @param tag
      */
     public static void deleteTag(String tag) {
		pushClient.deleteTag(tag);
     }
     
	/**
	 * 列出所有消息标签
	 */
     public static void listTags() {
		// This returns nothing. A listTags result broadcast is handled by
		// PushMessageReceiver.onListTags.
		pushClient.listTags();
     }
     
     /**
      * 设置推送消息状态
      * 
      * @param messageId - 消息ID
      * @param opType - 消息状态
      */
     public static void updateMessageStatus(String messageId, int opType) {
		pushClient.subscribe(messageId, opType);
     }
     
     /**
      * 获取设备唯一标识
      * @param context
      */
     public static String getDeviceGUID(Context context) {
    		// This does not use pushClient, so it works before init.
    		return DeviceIdUtil.getDeviceGuid(context);
    }
     
 	/**
 	 * 固定设备唯一ID
 	 * @param uniqueId
 	 */
 	public static void setUniqueId(String uniqueId) {
 		// This does not use pushClient, so it can be called before init.
 		DeviceIdUtil.setUniqueId(uniqueId);
 	}
     
 	/**
 	 * 追踪设备的位置移动
 	 * @param onLocationChangeListener
 	 */
 	public static void setOnLocationChangeListener(
 			OnLocationChangeListener onLocationChangeListener) {
 		pushClient.setLocationChangeListener(onLocationChangeListener);
    }
 	
}

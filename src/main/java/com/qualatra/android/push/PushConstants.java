/*
 * Holds the SDK version label, the broadcast actions the push receiver listens for, and the
 * integer result codes delivered in the ERROR_CODE extra of result broadcasts.
 */
package com.qualatra.android.push;

/**
 * 推送常量定义类
 * 
 */
public final class PushConstants {

    public static final String SDK_VERSION = "hu_1.5_pro";
    /**
     * Result broadcasts for the bind, unbind, tag and no-disturb commands arrive with this action
     * and a METHOD extra; the notification delete intent reuses it with METHOD set to
     * deleteNotification.
     */
    public static final String ACTION_RECEIVE = "com.qualatra.android.pushservice.action.RECEIVE";
    public static final String ACTION_MESSAGE = "com.qualatra.android.pushservice.action.MESSAGE";
    /**
     * On this action the receiver posts a system notification when notifications are enabled; the
     * click action below is sent back by that notification's content intent.
     */
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.qualatra.android.pushservice.action.notification.ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICK = "com.qualatra.android.pushservice.action.notification.CLICK";

    public static final int ERROR_NOT_LOGIN_IN = 300;       // 设备未登录
    public static final int ERROR_APIKEY_INVALID = 1001;     // AppKey非法
    public static final int ERROR_PARAM_EMPTY = 2001;       // 参数为空
    public static final int ERROR_PARAM_INVALID = 2002;     // 参数非法
    public static final int ERROR_DATA_NOT_EXIST = 3000;    // 数据不存在
    public static final int ERROR_DATA_ALREADY_EXIST = 3001;        // 数据已存在
    public static final int ERROR_DATA_SAVE_FAILED = 3002;      // 数据保存失败
    public static final int ERROR_DATA_DELETE_FAILED = 3003;        // 数据删除失败
    public static final int ERROR_DEVICE_ONLINE = 3004;     // 设备在线
    public static final int ERROR_INCORRECT_PUSH = 3005;    // 通知方式不正确
    public static final int ERROR_REPEAT_NAME = 4000;       // 重名不被允许
    public static final int ERROR_ADD_TIMER_TASK = 5000;    // 添加任务失败
    public static final int ERROR_DELETE_TIMER_TASK = 5001;     // 删除任务失败
    public static final int ERROR_LOGIN_IN_USER_INVALID = 6000;     // 设备登录用户与已DB注册用户不一致
    public static final int ERROR_SESSION_INVALID = 7000;   // 会话标识过期
    public static final int ERROR_NO_PERMISSION = 9000;  // 无权限
    public static final int ERROR_NET_UNAVAILABLE = 9001;    // 网络不可用
    public static final int ERROR_REQUEST_TIMEOUT = 9002;    // 请求超时
    public static final int ERROR_REQUEST_PARAM = 100400;    // 请求参数错误
    public static final int ERROR_SERVER_INNER = 100500;    // 服务器内部错误
    /**
     * Also the fallback errorCode when a result broadcast carries no ERROR_CODE extra.
     */
    public static final int ERROR_UNKNOWN = 9003;    // 未知错误
    
    /**
     * Success is 200, kept apart from the error codes above.
     */
    public static final int ERROR_CODE_SUCCESS = 200;
}

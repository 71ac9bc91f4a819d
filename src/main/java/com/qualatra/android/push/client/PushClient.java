/*
 * Keeps a device registered with the push backend and connected to a push service. bind() checks
 * permissions, resolves the device id, binds to a PushService (another app's copy with a matching
 * signature, or this app's own) and registers or updates the device on the server. The tag,
 * quiet-hours, pause and location calls each post a DeviceInfo or tag request from an AsyncTask.
 * Most of them report back through a broadcast to this app's package with action
 * "com.qualatra.android.pushservice.action.RECEIVE" and extras METHOD and ERROR_CODE. deviceId is
 * filled lazily by bind or checkReady, relay exists only while the service is connected, and each
 * time the service reports connected, subscribeTopics subscribes the app and device topics.
 */
package com.qualatra.android.push.client;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.qualatra.android.push.OnLocationChangeListener;
import com.qualatra.android.push.PushApis;
import com.qualatra.android.push.PushConstants;
import com.qualatra.android.push.PushNotificationBuilder;
import com.qualatra.android.push.api.ApiException;
import com.qualatra.android.push.api.DeviceInfo;
import com.qualatra.android.push.api.PushApi;
import com.qualatra.android.push.diagnostic.log.Logger;
import com.qualatra.android.push.location.LocationReporter;
import com.qualatra.android.push.location.LocationTracker;
import com.qualatra.android.push.notification.NotificationHelper;
import com.qualatra.android.push.service.IPushManager;
import com.qualatra.android.push.service.PushService;
import com.qualatra.android.push.util.DeviceIdUtil;
import com.qualatra.android.push.util.NetworkUtil;
import com.qualatra.android.push.util.ServiceUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 推送客户端
 */
public class PushClient implements LocationReporter {
    /**
     * Used for permission checks, service binding and broadcasts; every broadcast is limited to
     * this context's package name.
     */
    private Context context;

    private String apiKey;

    /**
     * Null until bind() or checkReady() fills it from DeviceIdUtil; reportLocation and
     * subscribeTopics read it without filling it.
     */
    private String deviceId;

    private LocationTracker locationTracker;

    private OnLocationChangeListener locationListener;

    /**
     * Set to true on a worker thread when bind gets the success code, and to false when unbind
     * does; isBound reads it from any thread, hence the atomic.
     */
    private AtomicBoolean bindSucceeded;
    /**
     * emq设定
     */

    private PushStateRelay relay;

    /**
     * Optional; reportLocation calls it for each fix after queuing the upload.
     */
    public void setLocationChangeListener(OnLocationChangeListener locationChangeListener) {
        this.locationListener = locationChangeListener;
    }

    /**
     * Only stores state; no network or service work happens until bind(), and location tracking
     * starts only when bind's task finishes.
     */
    public PushClient(Context context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
        this.locationTracker = new LocationTracker();
        this.bindSucceeded = new AtomicBoolean();
    }

    /**
     * 上报位置
     *
     * @param loc 当前用户位置
     **/
    @Override
    public void reportLocation(Location loc) {

        // Latitude and longitude go in as the two varargs, so args[0] is latitude and args[1]
        // longitude; the pushDevice result is ignored and no broadcast is sent.
        new AsyncTask<Double, Void, Void>() {
            @Override
            protected Void doInBackground(Double... args) {
                DeviceInfo pushRequest = buildRequest(apiKey, deviceId);
                pushRequest.setLatitude(args[0]);
                pushRequest.setLongitude(args[1]);
                PushApi.pushDevice(pushRequest);
                return null;
            }
        }.execute(loc.getLatitude(), loc.getLongitude());

        // Runs on the caller's thread right away, without waiting for the upload.
        if (locationListener != null) {
            locationListener.onLocationChange(loc);
        }
    }

    /**
     * 设备绑定
     **/
    public void bind() {
        // Unlike checkReady, bind checks only permissions, not network, so it goes on while
        // offline and the server call reports the failure code.
        if (!hasPermissions()) {
            sendErrorBroadcast("bind", PushConstants.ERROR_NO_PERMISSION);
            return;
        }
        if (deviceId == null) {
            deviceId = DeviceIdUtil.getDeviceId(context);
        }
        // The service binding starts before server registration; relay is set later,
        // asynchronously, by serviceConnection.
        bindPushService();
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                DeviceInfo request = buildRequest(apiKey, deviceId);
                // bind sends PStatus false and unbind sends true, so the same field carries the
                // paused state of the device.
                request.setPStatus(false);
                Integer statusCode;
                // A device the server already knows is updated with FazeStatus false, which also
                // switches off quiet hours; an unknown device is created with pushDevice.
                if (PushApi.checkExist(apiKey, deviceId)) {
                    request.setFazeStatus(false);
                    statusCode = PushApi.updateDevice(request);
                } else {
                    statusCode = PushApi.pushDevice(request);
                }
                // Unboxes the Integer for the comparison; on any other code bindSucceeded keeps
                // its previous value.
                if (statusCode == PushConstants.ERROR_CODE_SUCCESS) {
                    bindSucceeded.set(true);
                }
                return statusCode;
            }

            @Override
            protected void onPostExecute(Integer statusCode) {
                super.onPostExecute(statusCode);
                // Runs on the main thread whatever statusCode is, so location fixes start flowing
                // into reportLocation even after a failed bind.
                locationTracker.register(context, PushClient.this);
                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction("com.qualatra.android.pushservice.action.RECEIVE");
                intent.putExtra("METHOD", "bind");
                intent.putExtra("ERROR_CODE", statusCode.intValue());
                context.sendBroadcast(intent);
            }
        }.execute();
    }

    /**
     * 暂停推送
     **/
    public void unbind() {
        // On failure checkReady has already broadcast the error code for this method, so returning
        // is enough.
        if (!checkReady("unbind")) {
            return;
        }
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                DeviceInfo request = buildRequest(apiKey, deviceId);
                // PStatus true marks the device as paused; it is sent with pushDevice, not
                // updateDevice.
                request.setPStatus(true);
                Integer status = PushApi.pushDevice(request);
                if (status == PushConstants.ERROR_CODE_SUCCESS) {
                    bindSucceeded.set(false);
                }
                return status;
            }

            @Override
            protected void onPostExecute(Integer statusCode) {
                super.onPostExecute(statusCode);
                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction("com.qualatra.android.pushservice.action.RECEIVE");
                intent.putExtra("METHOD", "unbind");
                intent.putExtra("ERROR_CODE", statusCode.intValue());
                context.sendBroadcast(intent);
            }
        }.execute();
        // Runs on the caller's thread at once, so location reports stop before the server answers
        // and also when the request fails.
        locationTracker.unregister(context);
    }

    /**
     * 是否已绑定成功
     *
     * @return 绑定是否成功
     * @see {@link #bind()}
     **/
    public boolean isBound() {
        // Reflects the last successful server reply from bind or unbind, not whether the push
        // service is connected.
        return bindSucceeded.get();
    }

    /**
     * The message is published on topic. Returns false when the push service is not connected (relay is
     * set only while it is) or the remote call throws.
     */
    public boolean publish(String topic, String message) {
        if (relay == null) {
            return false;
        }
        return relay.publish(topic, message);
    }

    /**
     * 设置免打扰模式
     *
     * @param startHour   开始的小时 (0-23)
     * @param startMinute 开始的分钟 (0-59)
     * @param endHour     结束的小时 (0-23)
     * @param endMinute   结束的分钟 (0-59)
     **/
    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
        if (!checkReady("setNoDisturbMode")) {
            return;
        }
        new AsyncTask<Integer, Void, Integer>() {
            @SuppressLint("DefaultLocale")
            @Override
            protected Integer doInBackground(Integer... params) {
                int hourStart = params[0];
                int minuteStart = params[1];
                int hourEnd = params[2];
                int minuteEnd = params[3];
                DeviceInfo request = buildRequest(apiKey, deviceId);
                // Each part is zero-padded to two digits with seconds fixed at 00; for example (7,
                // 5, 22, 30) gives "07:05:00" and "22:30:00". No range check is made, so 24
                // becomes "24".
                final String startTime = String.format("%02d", hourStart) + ":" + String.format("%02d", minuteStart) + ":00";
                final String endTime = String.format("%02d", hourEnd) + ":" + String.format("%02d", minuteEnd) + ":00";
                request.setFazeStartTime(startTime);
                request.setFazeEndTime(endTime);
                // Only the all-zero window turns quiet hours off; any other values, including
                // equal start and end such as 08:00 to 08:00, turn them on.
                if (hourStart == 0 && minuteStart == 0 && hourEnd == 0 && minuteEnd == 0) {
                    request.setFazeStatus(false);
                } else {
                    request.setFazeStatus(true);
                }
                return PushApi.pushDevice(request);
            }

            @Override
            protected void onPostExecute(Integer statusCode) {
                super.onPostExecute(statusCode);
                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction("com.qualatra.android.pushservice.action.RECEIVE");
                intent.putExtra("METHOD", "setNoDisturbMode");
                intent.putExtra("ERROR_CODE", statusCode.intValue());
                context.sendBroadcast(intent);
            }
        }.execute(startHour, startMinute, endHour, endMinute);
    }

    /**
     * 更改通知提示的样式
     *
     * @param notificationBuilder 新的样式
     **/
    public void setNotificationBuilder(PushNotificationBuilder notificationBuilder) {
        // Applies locally through NotificationHelper with no permission or network check and no
        // broadcast.
        NotificationHelper.setBuilder(context, notificationBuilder);
    }

    /**
     * 激活或者关闭消息通知
     *
     * @param notificationsEnabled 是否激活通知
     **/
    public void setNotificationEnabled(boolean notificationsEnabled) {
        // Also local only; nothing is sent to the server and no result broadcast follows.
        NotificationHelper.setEnabled(context, notificationsEnabled);
    }

    /**
     * 新增标签
     *
     * @param tag 标签名称
     **/
    public void addTag(final String tag) {
        if (!checkReady("addTag")) {
            return;
        }
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                // The tag reaches the worker through params[0]; the final parameter is captured
                // again so the broadcast can echo it in the TAG extra.
                return PushApi.setTagName(apiKey, deviceId, params[0]);
            }

            @Override
            protected void onPostExecute(Integer statusCode) {
                super.onPostExecute(statusCode);
                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction("com.qualatra.android.pushservice.action.RECEIVE");
                intent.putExtra("METHOD", "addTag");
                intent.putExtra("ERROR_CODE", statusCode.intValue());
                // Lets a receiver match this result to the tag it asked to add.
                intent.putExtra("TAG", tag);
                context.sendBroadcast(intent);
            }
        }.execute(tag);
    }

    /**
     * 删除标签
     *
     * @param tag 待删除的标签
     **/
    public void deleteTag(final String tag) {
        if (!checkReady("deleteTag")) {
            return;
        }
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                return PushApi.unsetTagName(apiKey, deviceId, params[0]);
            }

            @Override
            protected void onPostExecute(Integer statusCode) {
                super.onPostExecute(statusCode);
                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction("com.qualatra.android.pushservice.action.RECEIVE");
                intent.putExtra("METHOD", "deleteTag");
                intent.putExtra("ERROR_CODE", statusCode.intValue());
                // Same echo as addTag, so receivers can tell which delete finished.
                intent.putExtra("TAG", tag);
                context.sendBroadcast(intent);
            }
        }.execute(tag);
    }

    /**
     * 获取所有标签
     **/
    public void listTags() {
        if (!checkReady("listTags")) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The list is looked up by apiKey alone, and the broadcast is sent from the
                    // worker thread rather than onPostExecute.
                    String[] tags = PushApi.getTagList(apiKey);
                    Intent intent = new Intent();
                    intent.setPackage(context.getPackageName());
                    intent.setAction("com.qualatra.android.pushservice.action.RECEIVE");
                    intent.putExtra("METHOD", "listTags");
                    intent.putExtra("ERROR_CODE", PushConstants.ERROR_CODE_SUCCESS);
                    intent.putExtra("TAG_LIST", tags);
                    context.sendBroadcast(intent);
                } catch (ApiException e) {
                    Intent intent = new Intent();
                    intent.setPackage(context.getPackageName());
                    intent.setAction("com.qualatra.android.pushservice.action.RECEIVE");
                    intent.putExtra("METHOD", "listTags");
                    // On failure the exception's code becomes ERROR_CODE and no TAG_LIST extra is
                    // attached.
                    intent.putExtra("ERROR_CODE", e.getCode());
                    context.sendBroadcast(intent);
                }
                return null;
            }
        }.execute();
    }

    /**
     * 注册
     *
     * @param channel 主题
     * @param qos     Qos
     **/
    public void subscribe(String channel, int qos) {
        // Only a null apiKey stops this call: there is no permission or network check, no
        // broadcast, and the updateStatus result is dropped.
        if (apiKey == null) {
            return;
        }
        // The account is the GUID from PushApis, not deviceId; qos is passed as a string because
        // all four task parameters are Strings.
        final String account = PushApis.getDeviceGUID(context);
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                PushApi.updateStatus(params[0], params[1], params[2], params[3]);
                return null;
            }
        }.execute(apiKey, account, channel, String.valueOf(qos));
    }

    /**
     * Runs on worker threads, so the net type reflects the network at the moment the task
     * executes; the SDK version string and client type are fixed.
     */
    private DeviceInfo buildRequest(String apiKey, String deviceId) {
        DeviceInfo pushRequest = new DeviceInfo();
        pushRequest.setApiKey(apiKey);
        pushRequest.setClientId(deviceId);
        pushRequest.setSdkVersion("hu_1.5_pro");
        pushRequest.setClientType("Android");
        pushRequest.setDeviceName(Build.MODEL);
        pushRequest.setOsName(Build.VERSION.RELEASE);
        pushRequest.setNetType(NetworkUtil.getNetType(context));
        pushRequest.setGuidSdkVersion(DeviceIdUtil.getGuidSdkVersion());
        pushRequest.setUniqueId(DeviceIdUtil.getUniqueId());
        return pushRequest;
    }

    /**
     * Fills deviceId before the network check, so the id is resolved even when the call then fails
     * with ERROR_NET_UNAVAILABLE.
     */
    private boolean checkReady(String methodName) {
        if (!hasPermissions()) {
            sendErrorBroadcast(methodName, PushConstants.ERROR_NO_PERMISSION);
            return false;
        }
        if (deviceId == null) {
            deviceId = DeviceIdUtil.getDeviceId(context);
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            sendErrorBroadcast(methodName, PushConstants.ERROR_NET_UNAVAILABLE);
            return false;
        }
        return true;
    }

    private boolean hasPermissions() {
        // Before Android M, permissions are granted at install and need no runtime check; from M
        // on, all three must be granted or every public server call is refused.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Same intent shape as the success broadcasts, so a receiver handles errors and results alike
     * by METHOD and ERROR_CODE.
     */
    private void sendErrorBroadcast(String methodName, int errorCode) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.qualatra.android.pushservice.action.RECEIVE");
        intent.putExtra("METHOD", methodName);
        intent.putExtra("ERROR_CODE", errorCode);
        context.sendBroadcast(intent);
    }

    /**
     * A connection builds the relay and registers for state updates at once; a disconnect drops
     * the relay, so publish returns false until the service reconnects.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info("push service connected");
            relay = new PushStateRelay(context, IPushManager.IPushManagerStub.asInterface(service));
            subscribeConnectionState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info("push service disconnected");
            relay = null;
        }
    };

    private void bindPushService() {
        // If an app signed like this one already runs PushService, bind to that package's instance
        // so apps share it; otherwise start this app's own and pass it the API key.
        String servicePackage = ServiceUtil.getRunningServicePackage(context, "com.qualatra.android.push.service.PushService");
        // Another package's running service is reused only when its signature matches this app's;
        // otherwise the code falls back to starting its own.
        if (servicePackage != null && context.getPackageManager().checkSignatures(context.getPackageName(), servicePackage)
                != PackageManager.SIGNATURE_MATCH) {
            servicePackage = null;
        }
        if (servicePackage == null) {
            servicePackage = context.getPackageName();
            Logger.info("Start push service package name is %s", servicePackage);
            Intent intent = new Intent(context, PushService.class);
            intent.putExtra("API_KEY", apiKey);
            // startService keeps the service running beyond the binding, and the API_KEY extra is
            // passed only in this branch, where this app starts its own service.
            context.startService(intent);
        } else {
            Logger.info("Push service started package name %s", servicePackage);
        }
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName(servicePackage, "com.qualatra.android.push.service.PushService"));
        Logger.info("Bind to push service");
        // BIND_AUTO_CREATE creates the service if it is not running yet; the result arrives in
        // serviceConnection.
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void subscribeConnectionState() {
        // Registers under apiKey; the relay delivers each change through its Handler on the thread
        // that created the callback.
        relay.requestStateUpdates(apiKey, new PushStateListener() {
            @Override
            public void onConnectionStateChanged(boolean isConnected) {
                Logger.info("Received emq connection state change to %s", isConnected ? "connected" : "disconnected");
                // Subscribes on every connected report, so the topics are requested again after
                // each reconnect; a disconnect triggers nothing.
                if (isConnected) {
                    subscribeTopics();
                }
            }
        });
    }

    private void subscribeTopics() {
        // Subscribes one app-wide and one per-device topic at QoS 2; with apiKey "k" and deviceId
        // "d" these are "/MGT/Obox/k/pub" and "/MGT/Obox/k/pub/d".
        relay.subscribe("/MGT/Obox/" + apiKey + "/pub", 2);
        relay.subscribe("/MGT/Obox/" + apiKey + "/pub/" + deviceId, 2);
    }

}

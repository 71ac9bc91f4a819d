/*
 * Robolectric tests that drive the push API through PushApis against a local HTTP API and MQTT
 * broker started by PushStandIn. setUp starts that server, grants permissions, resets the static
 * push client and initialises PushApis. The app's results arrive as local broadcasts with
 * LOCAL_ACTION and are collected in local. Most tests host PushService, call startPush and then
 * poll through await, checking the server's records or the collected broadcasts. tearDown
 * unregisters the receiver, destroys any hosted service and stops the server.
 */
package com.qualatra.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.qualatra.android.push.service.PushService;
import com.qualatra.stubs.PushStandIn;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push jobs as the app calls them (PushApis), against the push stand-in (HTTP API + broker). Robolectric
 * plays Android: the test creates PushService and hands its binder on, and grants the permissions.
 * The app's own receiver (Receivers.PushMessageReceiver, in the manifest) turns results into local broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushApisTest {
    /**
     * The key appears in every topic and in the server's device lookup, so tests build topics such
     * as /MGT/Obox/key/pub from it.
     */
    private static final String API_KEY = "YOUR_PUSH_API_KEY"; // BaseApplication's
    /**
     * Each broadcast with this action carries a TYPE extra and an ID or CONTENT extra, read by
     * awaitLocal and awaitContent.
     */
    private static final String LOCAL_ACTION = "com.qualatra.android.pushdemo.RECEIVE_MSG";

    private Application app;
    private PushStandIn standIn;
    private ServiceController<PushService> service;
    /**
     * Copy-on-write, so a probe iterates a fixed snapshot and cannot fail with
     * ConcurrentModificationException while broadcasts are added.
     */
    private final List<Intent> local = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            local.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Started before PushApis is initialised; tearDown stops it after each test.
        standIn = PushStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Robolectric's application reports permissions as denied until they are granted here.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // a new process: the client kept by the last test belongs to its application
        ReflectionHelpers.setStaticField(PushApis.class, "pushClient", null);
        // as BaseApplication.onCreate does
        PushApis.init(app, API_KEY);
        PushApis.enableDebug(true);
        // Registered before any test step, so no local broadcast is missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(localReceiver, new IntentFilter(LOCAL_ACTION));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(localReceiver);
        // service stays null in tests that never call hostPushService.
        if (service != null) {
            service.destroy();
        }
        standIn.stop();
    }

    @Test
    public void startPushRegistersTheDeviceConnectsSubscribesAndTellsTheApp() throws Exception {
        // no push service connected yet: nothing is sent
        assertFalse(PushApis.publish("/MGT/Obox/" + API_KEY + "/up", "hello"));
        // hostPushService must come before startPush so that the bind startPush makes receives
        // PushService's binder.
        hostPushService();
        PushApis.startPush();

        // The onBind broadcast carries the result code 200 in ID.
        assertEquals("200", awaitLocal("onBind").getStringExtra("ID"));
        assertTrue(PushApis.isPushEnabled());
        String deviceId = PushApis.getDeviceGUID(app);
        // The server's stored device record for this key and GUID; all values are strings.
        Map<String, String> device = standIn.device(API_KEY, deviceId);
        // false here, while stopPushPausesTheDevice expects true after stopPush.
        assertEquals("false", device.get("pStatus"));
        assertEquals("Android", device.get("clientType"));
        assertEquals("v1.4.7", device.get("guidSdkVersion"));
        // the MQTT client id is the same GUID
        awaitSubscribed(deviceId);
    }

    @Test
    public void aMessageOnTheDeviceTopicReachesTheAppWithItsParams() throws Exception {
        // Waits until both topics are subscribed, so the message published next is not missed.
        String deviceId = bindAndSubscribe();
        // A type 2 message on the device's own topic; its params object is what the app is
        // expected to receive.
        publish("/MGT/Obox/" + API_KEY + "/pub/" + deviceId, "{\"type\":2,\"messageId\":\"m-1\",\"title\":\"t\","
                + "\"message\":\"install\",\"params\":{\"pacageName\":\"com.qualatra.appstore\",\"appId\":\"42\","
                + "\"appVersionId\":\"7\",\"status\":0,\"seat\":\"1\",\"operator\":\"2\"}}");

        // The CONTENT extra of the message broadcast holds the params object as JSON.
        JSONObject params = new JSONObject(awaitLocal("message").getStringExtra("CONTENT"));
        assertEquals("42", params.getString("appId"));
        assertEquals("7", params.getString("appVersionId"));
        assertEquals(0, params.getInt("status"));
        assertEquals("1", params.getString("seat"));
        // arrival is reported
        await("status 0 of m-1", () -> standIn.statuses("m-1").contains("0"));
    }

    @Test
    public void aNotificationIsPostedAndItsClickIsReported() throws Exception {
        String deviceId = bindAndSubscribe();
        // A type 3 message with a title and text, expected to show up as a posted notification.
        publish("/MGT/Obox/" + API_KEY + "/pub/" + deviceId, "{\"type\":3,\"messageId\":\"n-1\",\"title\":\"Update\","
                + "\"message\":\"A new version\",\"params\":{\"pacageName\":\"com.qualatra.appstore\"}}");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The probe returns null until the shadow NotificationManager holds a notification, and
        // await treats null as not yet.
        Notification notification = await("a notification",
                () -> shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0));
        assertEquals("Update", shadowOf(notification).getContentTitle().toString());
        assertEquals("A new version", shadowOf(notification).getContentText().toString());
        // Status 0 marks arrival and is reported before any click.
        await("status 0 of n-1", () -> standIn.statuses("n-1").contains("0"));

        // Sending the content intent acts as the user's tap, after which status 1 is expected for
        // the same messageId.
        notification.contentIntent.send();
        await("status 1 of n-1", () -> standIn.statuses("n-1").contains("1"));
    }

    @Test
    public void tagsAreAddedDeletedAndListed() throws Exception {
        // This test hosts no PushService. Each result arrives as a CONTENT string and is awaited
        // before the next call.
        PushApis.addTag("seat1");
        awaitContent("Received onAddTag(seat1) callback with code 200");
        PushApis.addTag("beta");
        awaitContent("Received onAddTag(beta) callback with code 200");
        PushApis.deleteTag("seat1");
        awaitContent("Received onDeleteTag(seat1) callback with code 200");
        PushApis.listTags();
        // After seat1 is deleted only beta remains, so the listed tags are exactly [beta].
        awaitContent("Received onListTags callback with code 200 and tagList [beta]");
    }

    @Test
    public void noDisturbModeReachesTheServer() throws Exception {
        // Arguments are start hour, start minute, end hour and end minute. The server stores them
        // as HH:mm:ss, so 22, 30 becomes 22:30:00 and 7, 0 becomes 07:00:00.
        PushApis.setNoDisturbMode(22, 30, 7, 0);
        awaitContent("Received onSetNoDisturbMode callback with code 200");

        Map<String, String> device = standIn.device(API_KEY, PushApis.getDeviceGUID(app));
        assertEquals("22:30:00", device.get("fazeStartTime"));
        assertEquals("07:00:00", device.get("fazeEndTime"));
        // fazeStatus true shows the quiet period was switched on.
        assertEquals("true", device.get("fazeStatus"));
    }

    @Test
    public void stopPushPausesTheDevice() throws Exception {
        hostPushService();
        PushApis.startPush();
        awaitLocal("onBind");

        // The result arrives as an onUnbind CONTENT broadcast.
        PushApis.stopPush();
        awaitContent("Received onUnbind callback with code 200");
        assertFalse(PushApis.isPushEnabled());
        // On the server, the device's pStatus changes from false to true.
        assertEquals("true", standIn.device(API_KEY, PushApis.getDeviceGUID(app)).get("pStatus"));
    }

    @Test
    public void bootCompletedStartsPush() throws Exception {
        hostPushService();
        // The boot broadcast alone, without startPush, is expected to register the device and
        // subscribe.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals("200", awaitLocal("onBind").getStringExtra("ID"));
        // A device record exists, so registration reached the server.
        assertNotNull(standIn.device(API_KEY, PushApis.getDeviceGUID(app)));
        awaitSubscribed(PushApis.getDeviceGUID(app));
    }

    @Test
    public void startPushDoesNotBindAPushServiceThatAnAppSignedOtherwiseRuns() throws Exception {
        // Another package, with a different signature, is installed and reported as running
        // PushService. startPush must still start and bind this app's own PushService.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        other.signatures = new Signature[] {new Signature("0102")};
        shadowOf(app.getPackageManager()).installPackage(other);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName("com.other.app", PushService.class.getName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        hostPushService();
        PushApis.startPush();

        awaitLocal("onBind");
        // The service started is this app's own component, not the one in com.other.app.
        assertEquals(new ComponentName(app, PushService.class), shadowOf(app).getNextStartedService().getComponent());
        awaitSubscribed(PushApis.getDeviceGUID(app));
    }

    @Test
    public void aPushServiceWhoseBrokerSettingIsUnusableStopsWithoutACrash() {
        // The broker URI is read from the push.broker system property; finally restores it so
        // later tests keep a working broker.
        String broker = System.getProperty("push.broker");
        // written without its tcp:// scheme
        System.setProperty("push.broker", broker.substring("tcp://".length()));
        try {
            // Creating and destroying the service with a URI that has no scheme must not throw;
            // there is no other assertion.
            Robolectric.buildService(PushService.class).create().destroy();
        } finally {
            System.setProperty("push.broker", broker);
        }
    }

    @Test
    public void aNetworkThatComesBackWhileTheFirstConnectIsPendingStillLeadsToAReconnect() throws Exception {
        String broker = System.getProperty("push.broker");
        // a broker that takes the connection and never answers it
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // Points the client at a loopback socket with backlog 5 that accepts TCP connections
            // but never answers MQTT, so each connect attempt hangs until the test closes it.
            System.setProperty("push.broker", "tcp://127.0.0.1:" + silent.getLocalPort());
            // Each accept waits at most 10 s, so a connection that never comes fails the test
            // instead of hanging it.
            silent.setSoTimeout(10_000);
            hostPushService();
            PushApis.startPush();
            awaitLocal("onBind");
            // The TCP connection from the client's first connect attempt.
            Socket first = silent.accept();
            // The network is reported available while that first connect is still pending, which
            // is the case this test covers.
            networkAvailable();
            // the first connect fails, and so does the client's own second try with MQTT 3.1; the network comes back
            first.close();
            silent.accept().close();
            // The short timeout turns the waits below into a loop that signals network
            // availability again about every 200 ms.
            silent.setSoTimeout(200);
            // Allows up to 10 s for a third connection, the reconnect caused by the returning
            // network.
            long end = System.currentTimeMillis() + 10_000;
            while (true) {
                networkAvailable();
                try {
                    silent.accept().close();
                    break;
                } catch (SocketTimeoutException e) {
                    // A timeout before the deadline just loops again; once past it, the assertion
                    // fails.
                    assertTrue("no reconnect", System.currentTimeMillis() < end);
                }
            }
        } finally {
            System.setProperty("push.broker", broker);
        }
    }

    private void networkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Calls onAvailable on every callback registered with the shadow ConnectivityManager, as
        // happens when a network comes up.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
    }

    /** What Android does when the client binds: PushService is created and its binder handed on. */
    private void hostPushService() {
        service = Robolectric.buildService(PushService.class).create();
        // Registers the binder from the service's own onBind, so a later bindService for this
        // component receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class),
                service.get().onBind(new Intent(app, PushService.class)));
    }

    private String bindAndSubscribe() throws Exception {
        hostPushService();
        PushApis.startPush();
        awaitLocal("onBind");
        String deviceId = PushApis.getDeviceGUID(app);
        awaitSubscribed(deviceId);
        return deviceId;
    }

    private void awaitSubscribed(String deviceId) throws Exception {
        // Both topics are looked up in the server's subscription list for the client id, which is
        // the device GUID.
        await("both topics subscribed", () -> standIn.subscriptions(deviceId).contains("/MGT/Obox/" + API_KEY + "/pub")
                && standIn.subscriptions(deviceId).contains("/MGT/Obox/" + API_KEY + "/pub/" + deviceId));
    }

    /** Publishes as the backend does: Paho, to the broker the settings name. */
    private static void publish(String topic, String payload) throws Exception {
        // Reads push.broker at call time and connects a new client with the fixed id
        // push-test-backend, closed again after one publish.
        MqttClient backend = new MqttClient(System.getProperty("push.broker"), "push-test-backend", new MemoryPersistence());
        backend.connect();
        try {
            // QoS 2 and not retained, so only clients subscribed at this moment get the message;
            // that is why tests wait for subscriptions first.
            backend.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 2, false);
        } finally {
            backend.disconnect();
            backend.close();
        }
    }

    private Intent awaitLocal(String type) throws Exception {
        return await("local broadcast " + type, () -> {
            for (Intent intent : local) {
                // Returns the first collected broadcast whose TYPE matches. Nothing is removed, so
                // repeated waits for one type return the same intent.
                if (type.equals(intent.getStringExtra("TYPE"))) {
                    return intent;
                }
            }
            return null;
        });
    }

    private void awaitContent(String content) throws Exception {
        await("local broadcast " + content, () -> {
            for (Intent intent : local) {
                // CONTENT must match the expected string exactly.
                if (content.equals(intent.getStringExtra("CONTENT"))) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Runs the paused main looper until the probe gives a value (not null or false), for at most 20 s. */
    private static <T> T await(String what, Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Each round runs 50 ms of queued main-looper work, so broadcasts and callbacks posted
            // there are delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = probe.call();
            // A Boolean probe ends the wait only on true; any other non-null value is returned as
            // the result.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop ends here once 20 s have passed since the start.
                fail("timed out waiting for " + what);
            }
            // A short sleep between polls gives other threads, such as the network and MQTT ones,
            // time to run.
            Thread.sleep(20);
        }
    }
}

package com.qualatra.android.push.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qualatra.stubs.PushStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushApiTest {

    /** bind updates a device the server knows and registers one it does not know; an error counts as unknown. */
    @Test
    public void checkExistIsTrueOnlyForADeviceTheServerHolds() throws Exception {
        PushStandIn standIn = PushStandIn.start();
        try {
            assertFalse(PushApi.checkExist("KEY_1", "DEVICE-1"));

            DeviceInfo device = new DeviceInfo();
            device.setApiKey("KEY_1");
            device.setClientId("DEVICE-1");
            assertEquals(200, PushApi.pushDevice(device));
            assertTrue(PushApi.checkExist("KEY_1", "DEVICE-1"));
            // The same client id under another key counts as a different device, so the lookup
            // depends on both values.
            assertFalse(PushApi.checkExist("KEY_2", "DEVICE-1"));
        } finally {
            standIn.stop();
        }

        // no server: a port nothing listens on
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Port 0 gets a free port, and closing the socket leaves nothing listening there, so
            // push.server names an address that refuses connections.
            System.setProperty("push.server", "127.0.0.1:" + closed.getLocalPort() + "/push");
        }
        try {
            // A refused connection must come out as false, not as an exception.
            assertFalse(PushApi.checkExist("KEY_1", "DEVICE-1"));
        } finally {
            // Cleared so later tests do not go to the dead port.
            System.clearProperty("push.server");
        }
    }

    @Test
    public void coordinatesReachTheServerWithAPointAndAllTheirDigits() throws Exception {
        PushStandIn standIn = PushStandIn.start();
        Locale locale = Locale.getDefault();
        // German formatting would write 39,904211, so this shows that the coordinates are not
        // formatted with the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            DeviceInfo device = new DeviceInfo();
            device.setApiKey("KEY_1");
            device.setClientId("DEVICE-1");
            device.setLatitude(39.904211);
            device.setLongitude(116.407395);
            assertEquals(200, PushApi.pushDevice(device));
            assertEquals("39.904211", standIn.device("KEY_1", "DEVICE-1").get("curLat"));
            assertEquals("116.407395", standIn.device("KEY_1", "DEVICE-1").get("curLon"));
        } finally {
            // Restored before stopping, so other tests keep the JVM's own locale.
            Locale.setDefault(locale);
            standIn.stop();
        }
    }
}

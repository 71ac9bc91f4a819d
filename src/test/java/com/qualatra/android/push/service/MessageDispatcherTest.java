/*
 * Feeds JSON MQTT payloads of type 2 straight into MessageDispatcher.dispatch on a device topic.
 * Robolectric's record of sent broadcasts then shows what the app sent. A message whose params
 * lack a package name produces nothing, while one with a package name and TTI produces a TTI
 * update broadcast.
 */
package com.qualatra.android.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDispatcherTest {

    @Test
    public void aMessageWhoseParamsNameNoPackageIsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessageDispatcher dispatcher = new MessageDispatcher(app);
        String topic = "/MGT/Obox/KEY_1/pub/DEVICE-1";

        dispatcher.dispatch(topic, message("{\"type\":2,\"messageId\":\"m-1\",\"title\":\"t\",\"message\":\"x\","
                + "\"params\":{\"appId\":\"42\"}}"));
        // With only appId in params, not a single broadcast is sent, so the whole message is
        // dropped.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void aTtiInTheParamsIsBroadcastAsARefreshTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The key pacageName is given exactly as here, and with it the message is not dropped as
        // in the test above.
        new MessageDispatcher(app).dispatch("/MGT/Obox/KEY_1/pub/DEVICE-1", message("{\"type\":2,\"messageId\":\"m-2\","
                + "\"title\":\"t\",\"message\":\"x\",\"params\":{\"pacageName\":\"com.qualatra.appstore\",\"TTI\":30}}"));

        // Index 1: another broadcast comes first for this message, and the TTI one is the second.
        Intent tti = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("com.qualatra.mqttpush.tti.update", tti.getAction());
        // The default of 0 makes a missing extra fail the assertion.
        assertEquals(30, tti.getIntExtra("TTI", 0));
    }

    /**
     * Wraps the JSON as a UTF-8 MQTT payload, the form dispatch receives.
     */
    private static MqttMessage message(String json) {
        return new MqttMessage(json.getBytes(StandardCharsets.UTF_8));
    }
}

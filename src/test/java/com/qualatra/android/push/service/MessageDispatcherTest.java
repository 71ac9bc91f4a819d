package com.qualatra.android.push.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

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
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    private static MqttMessage message(String json) {
        return new MqttMessage(json.getBytes(StandardCharsets.UTF_8));
    }
}

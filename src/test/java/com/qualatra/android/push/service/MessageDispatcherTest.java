package com.qualatra.android.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDispatcherTest {

    @Test
    public void aMessageGoesToThePackageItsParamsNameAndIsDroppedWithoutOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessageDispatcher dispatcher = new MessageDispatcher(app);
        String topic = "/MGT/Obox/KEY_1/pub/DEVICE-1";

        dispatcher.dispatch(topic, message("{\"type\":2,\"messageId\":\"m-1\",\"title\":\"t\",\"message\":\"x\","
                + "\"params\":{\"appId\":\"42\"}}"));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        dispatcher.dispatch(topic, message("{\"type\":2,\"messageId\":\"m-2\",\"title\":\"t\",\"message\":\"x\","
                + "\"params\":{\"pacageName\":\"com.qualatra.appstore\",\"appId\":\"42\"}}"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent intent = sent.get(0);
        assertEquals("com.qualatra.android.pushservice.action.MESSAGE", intent.getAction());
        assertEquals("com.qualatra.appstore", intent.getPackage());
        assertEquals("KEY_1", intent.getStringExtra("SID"));
        assertEquals("m-2", intent.getStringExtra("MESSAGE_ID"));
        assertEquals("42", new JSONObject(intent.getStringExtra("MESSAGE_PARAMS")).getString("appId"));
    }

    private static MqttMessage message(String json) {
        return new MqttMessage(json.getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Turns MQTT messages into broadcasts to the app named inside the payload. dispatch takes the sid
 * from the topic and parses the UTF-8 JSON payload into a PushMessage. It stops with a log entry
 * at the first missing piece: no sid, bad encoding or JSON, a required key absent, or no package
 * name. A message whose type is not TYPE_NONE goes out as one broadcast to that package, followed
 * by a second broadcast carrying TTI when params has that key.
 */
package com.qualatra.android.push.service;

import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

import com.qualatra.android.push.diagnostic.log.Logger;

public class MessageDispatcher {
    private Context context;

    public MessageDispatcher(Context context){
        this.context = context;
    }


    public void dispatch(String topic,MqttMessage message){
        Logger.debug("Try to dispatch arrived message which topic is %s",topic);
        // the sid is the path segment after /MGT/Obox/
        String sid = topic.replaceAll("^/MGT/Obox/(\\w+)/.+$", "$1");
        if(sid == null || "".equals(sid.trim())){
            Logger.warn("Failed to dispatch this message as can't obtain sid from topic");
            return;
        }
        PushMessage pushMessage = null;
        try {
            pushMessage = parsePayload(message.getPayload());
        } catch (UnsupportedEncodingException e) {
            Logger.error(e,"Invalid payload as can't convert to string");
            return;
        } catch (JSONException e) {
            Logger.error(e,"Payload string could not parsed to json object");
            return;
        }

        if(pushMessage == null){
            Logger.debug("Faile to create received message object as lack some properties");
            return;
        }

        // A package name exists only when params was present, so once this check passes
        // getParams() is non-null.
        String packageName = pushMessage.getPackageName();
        if(packageName == null || "".equals(packageName.trim())){
            Logger.warn("Package name is null or empty");
            return;
        }
        Logger.debug("It will send broadcast to app package name is %s",packageName);

        // Type 2 becomes a MESSAGE broadcast; any other nonzero type, such as 3 or 1, becomes a
        // notification-arrived broadcast, and type 0 sends nothing.
        if(pushMessage.getType() != PushMessage.TYPE_NONE){
            Logger.debug("Send a %s broadcast",
                    PushMessage.TYPE_MESSAGE == pushMessage.getType() ?
                            "message" : "notification");
            Intent intent = new Intent();
            intent.setAction(PushMessage.TYPE_MESSAGE == pushMessage.getType() ?
                    "com.qualatra.android.pushservice.action.MESSAGE"
                    : "com.qualatra.android.pushservice.action.notification.ARRIVED");
            // setPackage limits delivery to receivers in that one app.
            intent.setPackage(packageName);
            intent.putExtra("SID",sid);
            intent.putExtra("MESSAGE_ID",pushMessage.getMessageId());
            intent.putExtra("MESSAGE_TITLE",pushMessage.getTitle());
            intent.putExtra("MESSAGE_CONTENT",pushMessage.getMessage());
            intent.putExtra("MESSAGE_PARAMS",pushMessage.getParams().toString());
            context.sendBroadcast(intent);

            // getInt throws when TTI cannot be read as an int; the catch then skips only the TTI
            // broadcast, because the main broadcast has already gone out.
            if(pushMessage.getParams().has("TTI")){
                try {
                    int refreshTime = pushMessage.getParams().getInt("TTI");
                    Intent refreshTimeIntent = new Intent();
                    refreshTimeIntent.setAction("com.qualatra.mqttpush.tti.update");
                    refreshTimeIntent.putExtra("TTI",refreshTime);
                    refreshTimeIntent.setPackage(packageName);
                    context.sendBroadcast(refreshTimeIntent);
                } catch (JSONException e) {
                }
            }
        }

    }

    /**
     * Returns null when any of type, messageId, message or title is missing, and throws on bad
     * JSON. optInt yields 0 for a non-numeric type, which dispatch treats as TYPE_NONE.
     */
    private PushMessage parsePayload(byte[] payload) throws UnsupportedEncodingException, JSONException {
        String payloadString = new String(payload,"UTF-8");
        JSONObject json = new JSONObject(payloadString);
        if(!json.has("type")
                || !json.has("messageId")
                || !json.has("message")
                || !json.has("title")){
            return null;
        }
        PushMessage pushMessage = new PushMessage();
        pushMessage.setType(json.optInt("type"));
        pushMessage.setMessageId(json.optString("messageId"));
        pushMessage.setMessage(json.optString("message"));
        pushMessage.setTitle(json.optString("title"));
        if(json.has("params")){
            JSONObject params = json.getJSONObject("params");
            // The package name is read from the "pacageName" key inside params; without params,
            // both the package name and params stay null.
            pushMessage.setPackageName(params.optString("pacageName"));
            pushMessage.setParams(params);
        }
        return pushMessage;
    }
}

/*
 * Runs the push service's MQTT connection and serves the IPushManager binder calls on top of it.
 * The constructor starts an asynchronous connect and then watches the network. The MQTT callback
 * keeps the connected and connecting flags current, sends each state change to the registered
 * client listeners, and passes incoming messages to MessageDispatcher. When a network appears
 * while neither flag is set, onNetworkAvailable reconnects the existing client or builds a new
 * one. disconnect ends the session and releases the listeners and the network monitor.
 */
package com.qualatra.android.push.service;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import com.qualatra.android.push.diagnostic.log.Logger;
import com.qualatra.android.push.util.DeviceIdUtil;
import com.qualatra.android.push.receiver.ConnectionListener;
import com.qualatra.android.push.receiver.ConnectionMonitor;

public class PushManager extends  IPushManager.IPushManagerStub implements ConnectionListener{
    public static final String SERVICE_NAME = "navinfo_pusbroker.exampleh_service";
    private MqttAsyncClient mqttClient;
    /**
     * Keyed by apiKey, so registering twice with one key replaces the earlier listener. The map is
     * synchronized because both binder threads and MQTT callback threads use it.
     */
    private Map<String,IPushStateListener> listeners;
    private Context context;

    private static final String BROKER_URL = "tcp://broker.example";

    private MessageDispatcher dispatcher;

    /**
     * connected follows the last connect or lost callback; connecting is true from the start of an
     * attempt until a callback or failure clears it. Together they stop onNetworkAvailable from
     * starting a second attempt.
     */
    private AtomicBoolean connected;

    private AtomicBoolean connecting;

    private MqttCallback callback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {

            Logger.debug("Received %s complete callback",reconnect? "reconnect":"connect");
            connected.set(true);
            connecting.set(false);
            notifyStateChanged(true);
        }

        @Override
        public void connectionLost(Throwable cause) {

            Logger.debug(cause,"Received connection lost callback");
            connected.set(false);
            connecting.set(false);
            notifyStateChanged(false);
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            Logger.debug("Received arrived message of topic %s :\n%s",topic,message.toString());
            dispatcher.dispatch(topic,message);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {

            Logger.debug("Received delivery complete callback");
        }
    };

    private ConnectionMonitor connectionMonitor;

    public PushManager(Context context){
        this.context = context;
        listeners = Collections.synchronizedMap(new HashMap<String, IPushStateListener>());
        dispatcher = new MessageDispatcher(this.context);
        connected = new AtomicBoolean();
        connecting = new AtomicBoolean(false);
        // connect runs before the monitor exists, so the first attempt does not wait for a network
        // event; availability events reach onNetworkAvailable only after setListener below.
        connect();
        connectionMonitor = new ConnectionMonitor(context);
        connectionMonitor.setListener(this);
    }

    @Override
    public void registerStateListener(String apiKey, IPushStateListener listener) throws RemoteException {

        // The new listener is told the current state right away; if that call throws, the put
        // below is skipped and the listener is not kept.
        boolean state = connected.get();
        connecting.set(false);
        Logger.debug("Add push state updates request and notify default %s state to push client",
                state? "connected" : "disconnected");
        listener.onPushStateChanged(state);
        listeners.put(apiKey,listener);
    }

    @Override
    public void unregisterStateListener(String apiKey) throws RemoteException {

        Logger.debug("Remove push state updates request");
        listeners.remove(apiKey);
    }

    @Override
    public boolean subscribe(String topic,int qos)throws RemoteException {

        Logger.debug("Send subscribe %s to emq",topic);
        try {
            // The async client only queues the request, so true means the client accepted it, not
            // that the broker confirmed it. An MqttException is rethrown as a RemoteException
            // carrying its message.
            mqttClient.subscribe(topic,qos);
            return true;
        } catch (MqttException e) {
            Logger.error(e,"Failed to send subscribe %s to emq",topic);
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public boolean unsubscribe (String topic)throws RemoteException {

        Logger.debug("Send unsubscribe %s to emq",topic);
        try {
            mqttClient.unsubscribe(topic);
            return true;
        } catch (MqttException e) {
            Logger.error(e,"Failed to send unsubscribe %s to emq",topic);
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public boolean publish(String topic,String message,int qos,boolean retained) throws RemoteException {

        Logger.debug("Send publish topic=%s,message=%s to emq",topic,message);
        try {
            // The message text is sent as UTF-8 bytes; as with subscribe, true only means the
            // publish was handed to the client.
            mqttClient.publish(topic,message.getBytes(Charset.forName("UTF-8")),qos,retained);
            return true;
        } catch (MqttException e) {
            Logger.error(e,"Failed to send topic=%s,message=%s to emq",topic,message);
            throw new RemoteException(e.getMessage());
        }
    }


    public void disconnect(){
        Logger.debug("Try to disconnect mqtt async client");
        // Listeners are cleared first, so no later state change reaches any client.
        listeners.clear();
        if(mqttClient != null){
            try {
                mqttClient.disconnect();
            } catch (MqttException e) {
                Logger.error(e,"Filed to disconnect mqtt async client");
            }
        }
        if(connectionMonitor != null){
            connectionMonitor.unregister();
        }
    }


    /**
     * Synchronized so two callers cannot build clients at the same time; each call replaces
     * mqttClient with a new client that uses the device id as its client id.
     */
    private synchronized void connect(){
        try {
            connecting.set(true);
            String deviceId = DeviceIdUtil.getDeviceId(context);
            // the push.broker setting (tcp://host:port) points the client at another broker
            String brokerUrl = System.getProperty("push.broker", BROKER_URL);
            Logger.debug("Try to establish mqtt connection between emq %s and device which's id is %s",
                    brokerUrl,deviceId);
            mqttClient = new MqttAsyncClient(brokerUrl,deviceId,null);
            mqttClient.setCallback(callback);
            MqttConnectOptions option = new MqttConnectOptions();
            // With clean session off, the broker keeps this client id's subscriptions and queued
            // messages across disconnects, so topics need not be subscribed again after a
            // reconnect.
            option.setCleanSession(false);
            option.setAutomaticReconnect(true);
            // connect returns before the connection is up; connectComplete sets the flags when it
            // succeeds.
            mqttClient.connect(option);
        } catch (MqttException e) {
            connecting.set(false);
            Logger.error(e,"Failed to establish mqtt connection between emq and device which's id is %s","non-clientId");
        }
    }

    private void notifyStateChanged(boolean state){
        Logger.debug("Notify %s state to push client and listener size is %d",
                state? "connected" : "disconnected",listeners.size());
        // Iterating a synchronizedMap requires holding its lock; otherwise a concurrent put or
        // remove could throw ConcurrentModificationException.
        synchronized (listeners) {
            for(String apiKey : listeners.keySet()){
                try {
                    listeners.get(apiKey).onPushStateChanged(state);
                } catch (RemoteException e) {
                    // A DeadObjectException means the client process is gone; it is logged at
                    // debug level and the entry stays in the map.
                    if (e instanceof DeadObjectException) {
                        Logger.debug("Failed to notify state to client app. May be client object was dead."+
                                "apiKey: " + apiKey + " connected status:"+ state);
                    }else{
                        Logger.error(e,"Failed to notify new % state to client app which apiKey is %",
                                state? "connected" : "disconnected",apiKey);
                    }
                }
            }
        }
    }

    @Override
    public void onNetworkAvailable() {
        Logger.debug("network available....");
        Logger.debug("mMqttConnected ->:" + connected.get() + " mMqttConnecting ->:" + connecting.get());
        if (connected.get()) {
            Logger.debug("mqtt has connected...return op.");
            return;
        }

        if (!connecting.get()) {
            // An existing, disconnected client is reconnected in place and keeps its callback and
            // options. A missing client, or one that reports connected while the flag is false,
            // gets a full connect().
            if (mqttClient != null && !mqttClient.isConnected()) {
                try {
                    Logger.debug("retry connect emq....");
                    connecting.set(true);
                    mqttClient.reconnect();
                } catch (MqttException e) {
                    connecting.set(false);
                    e.printStackTrace();
                }

            } else {
                Logger.debug("try connect emq....");
                connect();
            }
        } else {
            Logger.debug("mqtt is connecting...");
        }
    }

}

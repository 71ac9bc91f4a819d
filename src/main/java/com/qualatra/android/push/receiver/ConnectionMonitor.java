/*
 * Watches connectivity and calls the listener's onNetworkAvailable when a network becomes usable,
 * choosing the mechanism by API level. Android N and later use a default-network callback,
 * Lollipop to M use a cellular-or-Wi-Fi network request, and older releases use the connectivity
 * broadcast. The constructor registers at once, so the null checks drop any event that arrives
 * before setListener is called. Call unregister to undo the registration; network loss is never
 * reported to the listener.
 */
package com.qualatra.android.push.receiver;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

public class ConnectionMonitor {
    private static final String TAG = "ConnectionMonitor";
    private Context context;
    private ConnectionListener listener;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private BroadcastReceiver connectivityReceiver;


    /**
     * The context is kept because the pre-Lollipop path registers its receiver on it and later
     * unregisters it there.
     */
    public ConnectionMonitor(Context context){
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        registerMonitor();
    }

    public void setListener(ConnectionListener listener){
        this.listener = listener;
    }


    private void registerMonitor(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            networkCallback = createNetworkCallback();
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            registerNetworkCallback();
        }else{
            // Pre-Lollipop path: each CONNECTIVITY_ACTION broadcast re-reads the active network,
            // so the listener may be called several times for the same connection.
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    // Only a connected mobile or Wi-Fi network counts; an active Ethernet network
                    // or a disconnected state sends nothing.
                    if((info != null) && info.isConnected()
                            && (info.getType() == ConnectivityManager.TYPE_MOBILE
                            || info.getType() == ConnectivityManager.TYPE_WIFI)){
                        if(listener != null ){
                            listener.onNetworkAvailable();
                        }
                    }
                }
            };
            this.context.registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void registerNetworkCallback(){
        // Reuses an existing callback object, so unregister releases the same object that was
        // registered.
        if(networkCallback == null){
            networkCallback = createNetworkCallback();
        }
        // Several transport types in one request match a network that has any of them, so either
        // cellular or Wi-Fi triggers the callback.
        NetworkRequest.Builder builder = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        connectivityManager.registerNetworkCallback(builder.build(),networkCallback);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ConnectivityManager.NetworkCallback createNetworkCallback(){
        return new ConnectivityManager.NetworkCallback(){
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                if(listener != null ){
                    listener.onNetworkAvailable();
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
            }
        };
    }




    /**
     * Mirrors the version split in registerMonitor: Lollipop and later release the network
     * callback, older releases release the receiver; each null check skips a path that never
     * registered.
     */
    public void unregister(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(networkCallback != null){
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        }else{
            if(connectivityReceiver != null){
                context.unregisterReceiver(connectivityReceiver);
            }
        }

    }

}

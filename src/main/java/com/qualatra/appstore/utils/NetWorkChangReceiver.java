/*
 * A broadcast receiver that asks NetworkUtil on each broadcast whether a network is available and,
 * when none is, posts the plain string showNetWork on the default EventBus.
 */
package com.qualatra.appstore.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualatra.android.push.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络变化监听：网络断开时通过 EventBus 发送 "showNetWork"，订阅的界面显示无网页面
 */
public class NetWorkChangReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is posted when the network is available.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            EventBus.getDefault().post("showNetWork");
        }
    }
}

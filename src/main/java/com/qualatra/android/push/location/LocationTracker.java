/*
 * Subscribes this listener to the GPS and network providers and forwards each location to the
 * current reporter. register subscribes only while no manager is held, and keeps the manager only
 * if at least one provider accepted; later calls just swap the reporter. unregister removes the
 * subscription and clears the manager, so a following register subscribes again.
 */
package com.qualatra.android.push.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.qualatra.android.push.diagnostic.log.Logger;

/**
 * 位置跟踪：从GPS和网络定位接收位置，交给LocationReporter上报。
 * 每次上报都是一次网络请求，所以间隔和距离取适中值。
 */
public class LocationTracker implements LocationListener {
    /**
     * Five minutes, 5 * 60 * 1000 = 300000 ms, passed as the minimum time between updates.
     */
    private static final long MIN_TIME_MS = 5 * 60 * 1000;
    private static final float MIN_DISTANCE_M = 500;

    /**
     * Non-null only while at least one provider is subscribed; it serves as the registered flag.
     */
    private LocationManager locationManager;

    private LocationReporter reporter;

    /**
     * 在主线程调用；每次绑定都会调用，已注册时只更新reporter。
     */
    public void register(Context context, LocationReporter reporter) {
        // The reporter is replaced before the early return, so a repeat call still switches where
        // locations go.
        this.reporter = reporter;
        if (locationManager != null) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean registered = false;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // Each provider is tried on its own, so a failure for GPS does not keep the
                // network provider from being subscribed.
                manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                registered = true;
            } catch (Exception e) {
                // no permission, or the device lacks this provider
                Logger.warn("Can not request location updates from %s: %s", provider, e.getMessage());
            }
        }
        // If neither provider accepted, the manager stays null and the next register call tries
        // both again.
        if (registered) {
            locationManager = manager;
        }
    }

    public void unregister(Context context) {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            // Clearing the field lets a later register subscribe anew.
            locationManager = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Locations arriving before a reporter is set are dropped.
        if (reporter != null) {
            reporter.reportLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

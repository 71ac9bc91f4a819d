/*
 * Callback to which LocationTracker hands each received location.
 */
package com.qualatra.android.push.location;

import android.location.Location;

/**
 * 位置上报
 */
public interface LocationReporter {
    void reportLocation(Location location);
}

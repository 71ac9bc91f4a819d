/*
 * Holds a retry count and the time of the last retry as plain get/set pairs, with no logic of its
 * own.
 */
package com.qualatra.android.push.service;

public class RetryState {
    private int retryCount;
    private long lastRetryTime;

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getLastRetryTime() {
        return lastRetryTime;
    }

    public void setLastRetryTime(long lastRetryTime) {
        this.lastRetryTime = lastRetryTime;
    }
}

package com.qualatra.appstore.managers;

import android.app.Activity;

import java.util.Stack;

/**
 * 已打开的 Activity 管理
 */
public class AppActivityManager {

    private static AppActivityManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    public static synchronized AppActivityManager getInstance() {
        if (instance == null) {
            instance = new AppActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }
}

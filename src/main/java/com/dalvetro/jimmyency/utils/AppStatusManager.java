package com.dalvetro.jimmyency.utils;

/**
 * Holds the process-wide app status: STATUS_RECYCLE (-1) until the welcome screen sets it, and
 * again after the process was killed and restarted.
 */
public class AppStatusManager {
    private static AppStatusManager instance = new AppStatusManager();
    private int appStatus = AppStatus.STATUS_RECYCLE;

    public static AppStatusManager getInstance() {
        return instance;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}

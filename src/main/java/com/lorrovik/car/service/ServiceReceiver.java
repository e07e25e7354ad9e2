/*
 * Starts MyService through ServiceUtil in two cases: on the boot-completed broadcast, and on the
 * RESTART_SERVICE action that MyService.onDestroy sends. ServiceUtil skips the start when the
 * service already runs. Other actions are only logged.
 */
package com.lorrovik.car.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 监听开机启动广播
 *
 */
public class ServiceReceiver extends BroadcastReceiver {
    private static String TAG = "ServiceReceiver";
    /**
     * This must match the action string that MyService.onDestroy broadcasts.
     */
    private static String RESTART_SERVICE = "android.intent.action.RESTART_SERVICE";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "MyService:onReceive," + intent.getAction());
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
            ServiceUtil.startService(context);
        }else if (intent.getAction().equals(RESTART_SERVICE)) {
            ServiceUtil.startService(context);
        }
    }
}

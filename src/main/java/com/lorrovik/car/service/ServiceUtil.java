/*
 * Starts MyService only when ActivityManager's list of running services has no entry whose class
 * name equals MyService's fully qualified name.
 */
package com.lorrovik.car.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

public class ServiceUtil {
    public static void startService(Context context){
        boolean isRunning=false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The loop does not stop at the first match. A match anywhere in the list sets isRunning,
        // and an empty list leaves it false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MyService.class.getName().equals(service.service.getClassName())) {
                isRunning=true;
            }
        }
        if(!isRunning){
            Intent intentService = new Intent(context, MyService.class);
            intentService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(intentService);
        }
    }
}

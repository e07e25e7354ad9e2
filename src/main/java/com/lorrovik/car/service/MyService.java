/*
 * Background service that builds a LocationProvider with an empty location callback and starts
 * location updates through a message posted to its own handler. On destruction it stops the
 * listener and broadcasts the RESTART_SERVICE action. ServiceReceiver answers that broadcast by
 * starting the service again through ServiceUtil.
 */
package com.lorrovik.car.service;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.lorrovik.car.main.model.LocationProvider;

public class MyService extends Service {
    private final String TAG = "MyService";
    private Context context;
    private LocationProvider location;
    private TelephonyManager telephonyManager;
    private Application application;
    @Override
    public IBinder onBind(Intent intent) {
        return null;    
    }
    
    @Override    
    public void onCreate() {    
        Log.d(TAG, "----MyService onCreate----"); 
        application = this.getApplication();
        this.context = this.getApplicationContext();
        telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
        // This must be assigned before the handler message is handled, because handleMessage
        // dereferences location without a null check.
        location = new LocationProvider(this);
        location.setMyListener(new LocationProvider.MyListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
            }
        });
        // The handler field is set during instance initialisation, before onCreate runs, so it is
        // never null here. The message is handled on the main looper after onCreate returns, so
        // startLocation runs asynchronously.
        handler.sendEmptyMessage(0);
       
        super.onCreate();
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, which
     * is the main thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            // What value 0 is the only message this service sends, and it starts location once per
            // onCreate.
            if(msg.what == 0){
                location.startLocation();
            }
            super.handleMessage(msg);
        };
    };

    @Override    
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "----MyService onStart----");
        
        // Restart behaviour comes from the base implementation's return value. That is
        // START_STICKY unless the app runs in compatibility mode.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "----MyService onDestroy----");
       // Any exception from stopForeground or stopListener is only printed, so the restart
       // broadcast below is still sent.
       try {
           stopForeground(true);
           location.stopListener();
       } catch (Exception e) {
           e.printStackTrace();
       }
        // 通知ServiceReceiver重新启动服务
        Intent restartIntent = new Intent("android.intent.action.RESTART_SERVICE");  
        // The action string must equal ServiceReceiver.RESTART_SERVICE for the service to be
        // started again.
        sendBroadcast(restartIntent);    
        super.onDestroy();    
    }
}

/*
 * Wraps a Baidu LocationClient and forwards usable fixes to one caller-supplied MyListener.
 * startLocation builds the client options, registers the private MyBDListener and starts the
 * client. Each fix then passes through that listener, which asks again when the fix has no city
 * and otherwise hands it on. requestLocation and stopListener act only while a started client
 * exists. Set the listener with setMyListener before starting, because fixes that arrive with no
 * listener set are dropped.
 */
package com.lorrovik.car.main.model;

import android.content.Context;

import com.andbase.library.util.AbLogUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationProvider {
    private LocationClient mLocationClient = null;
    private MyBDListener listener=new MyBDListener();
    private Context context;
    public LocationProvider(Context context) {
        this.context=context;
    }

    public void startLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度,默认值gcj02
        option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息

        mLocationClient = new LocationClient(context);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(listener);

        mLocationClient.start();
    }

    public void stopListener(){
        // Clearing the reference after stop turns later requestLocation calls into no-ops until
        // startLocation builds a new client.
        if(mLocationClient !=null && mLocationClient.isStarted()){
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    public void requestLocation(){

        if(mLocationClient!=null&&mLocationClient.isStarted()){
            mLocationClient.requestLocation();
        }
    }

    public interface MyListener {
        public void onReceiveLocation(BDLocation location);
    }

    public interface MyCityListener{
        public void onReceiveCity(City city);
    }

    private MyListener myListener;

    public MyListener getMyListener() {
        return myListener;
    }

    public void setMyListener(MyListener myListener) {
        this.myListener = myListener;
    }

    private class MyBDListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A fix with no city triggers another request instead of being delivered, so this
            // listener only hands on fixes that carry a city.
            if(location.getCity()==null){
                requestLocation();
            }else{
                if(myListener!=null) {
                    AbLogUtil.e(context,"定位成功Client："+location.getLongitude()+","+location.getLatitude());
                    myListener.onReceiveLocation(location);
                }
            }
        }
        public void onConnectHotSpotMessage(String s, int i){}

    }




}

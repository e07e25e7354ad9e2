package com.lorrovik.car.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetStateUtil {

  /**
   * Every call registers another listener that only logs. No reference to it is kept.
   */
  public static void getNetState(Context context) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // 更新网络状态
        mTelephonyMgr.listen(new PhoneStateListener() {
            @Override
            public void onDataConnectionStateChanged(int state) {
                switch (state) {
                    case TelephonyManager.DATA_DISCONNECTED:
                        Log.e("chen", "网络断开");
                        break;
                    case TelephonyManager.DATA_CONNECTED:
                        Log.e("chen", "网络连接上");
                        break;
                    case TelephonyManager.DATA_CONNECTING:
                        Log.e("chen", "网络正在连接");
                        break;
                }
            }
        }, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

  /**
   * 判断当前网络是否可用
   * 
   * @param context
   * @return 有可用的活动网络时为true
   */
  public static boolean isOpenNetwork(Context context) {
      ConnectivityManager connManager = (ConnectivityManager) context
              .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo mWifi = connManager.getActiveNetworkInfo();
      if (mWifi != null) {
          // No case changes the result. Any active network type reaches the isAvailable check.
          switch (mWifi.getType()) {
              case ConnectivityManager.TYPE_WIFI:
                  break;
              case ConnectivityManager.TYPE_MOBILE:
                  
                  break;
              default:
                  break;
          }
          return connManager.getActiveNetworkInfo().isAvailable();
      }
      return false; 
  }

  /**
   * 获取网络类型
   * 
   * @param context
   * @return 0:无网络 1:wifi 2:2G 3:3G 4:4G
   */
  public static int getAPNType(Context context) {
        // Stays 0 when there is no active network, or when the type is neither wifi nor mobile,
        // for example ethernet.
        int netType = 0;
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        }
        else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = networkInfo.getSubtype();
            TelephonyManager mTelephony = (TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // LTE counts as 4 only when not roaming. LTE while roaming falls through to the final
            // else and gives 2.
            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE
                    && !mTelephony.isNetworkRoaming()) {
                netType = 4;
            }
            else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    && !mTelephony.isNetworkRoaming()) {
                // Because && binds tighter than ||, only EVDO_0 must be non-roaming here. UMTS or
                // HSDPA give 3 even when roaming.
                netType = 3;
            }
            else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                    || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                    && !mTelephony.isNetworkRoaming()) {
                // GPRS and EDGE give 2 in every case. CDMA gives 2 only when not roaming, but the
                // else below gives 2 anyway.
                netType = 2;
            }
            else {
                // Every other mobile subtype gives 2, including roaming LTE and roaming EVDO_0.
                netType = 2;
            }
        }
        return netType;

    }
}

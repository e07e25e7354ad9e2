/*
 * Network helpers built on ConnectivityManager and TelephonyManager. getAPNType maps the active
 * network to the 0 to 4 code that NetBroadcastReceiver filters on. isOpenNetwork reports whether
 * an active network exists and is available. getNetState only logs changes in the mobile data
 * state. The methods share no state.
 */
package com.lorrovik.car.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetStateUtil {

  /**
   * Each call registers a new anonymous listener. Only the disconnected, connected and connecting
   * states are logged, and any other state passes through the switch silently.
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
      NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
      // Having no active network gives false. Otherwise the result depends only on isAvailable,
      // whatever the network type.
      if (networkInfo != null) {
          switch (networkInfo.getType()) {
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
        // The code starts at 0 and is returned unchanged when no network is active.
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
            // The subtype is read only for mobile networks. Wifi never reaches this branch.
            int nSubType = networkInfo.getSubtype();
            // The type follows the subtype alone; roaming does not change it.
            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE) {
                // LTE is the only mobile subtype that yields 4, and so the only mobile case that
                // passes NetBroadcastReceiver's filter.
                netType = 4;
            }
            else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSPAP
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || nSubType == TelephonyManager.NETWORK_TYPE_EHRPD) {
                // For example, HSPAP or EVDO_A gives 3, and the receiver then ignores it.
                netType = 3;
            }
            else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                    || nSubType == TelephonyManager.NETWORK_TYPE_CDMA) {
                // This gives the same result as the else branch. A 1xRTT or unknown subtype
                // therefore also gives 2.
                netType = 2;
            }
            else {
                // Every other mobile subtype gives 2.
                netType = 2;
            }
        }
        // Network types other than wifi and mobile, such as ethernet, keep 0 and are reported the
        // same as having no network.
        return netType;

    }
}

/*
 * Listens for connectivity-change broadcasts, reads the current network code from
 * NetStateUtil.getAPNType, and passes it to each screen that has put a NetEvevt listener in its
 * static evevt field. Only codes 1 and 4 are passed on; under getAPNType's mapping these are wifi
 * and LTE mobile. Codes 0, 2 and 3 reach no screen. The screens control registration by setting or
 * clearing their own statics. The instance fields are refilled from those statics on every
 * broadcast.
 */
package com.lorrovik.car.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.lorrovik.car.main.activity.CarDetailActivity;
import com.lorrovik.car.main.activity.MessageActivity;
import com.lorrovik.car.main.activity.OrderListActivity;
import com.lorrovik.car.main.activity.QualityListActivity;
import com.lorrovik.car.main.activity.RequireListActivity;
import com.lorrovik.car.main.activity.ShopDetailActivity;
import com.lorrovik.car.main.activity.WebActivity;
import com.lorrovik.car.main.fragment.CarListFragment;
import com.lorrovik.car.main.fragment.FavCarListFragment;
import com.lorrovik.car.main.fragment.FavShopListFragment;
import com.lorrovik.car.main.fragment.IndexFragment2;
import com.lorrovik.car.main.fragment.NewsListFragment;
import com.lorrovik.car.main.fragment.ShopListFragment;
import com.lorrovik.car.util.NetStateUtil;

public class NetBroadcastReceiver extends BroadcastReceiver {
	/**
	 * These thirteen fields only cache the listener read during the last qualifying broadcast.
	 * Writing to them from outside has no effect, because onReceive overwrites each one before
	 * using it.
	 */
	public NetEvevt IndexEvevt = null;
    public NetEvevt CarEvevt = null;
    public NetEvevt ShopEvevt = null;
    public NetEvevt FavShopEvent = null;
    public NetEvevt FavCarEvent = null;
    public NetEvevt CarDetailEvent = null;
    public NetEvevt ShopDetailEvent = null;
    public NetEvevt NewsEvent = null;
    public NetEvevt IndustryEvent = null;
    public NetEvevt OrderEvent = null;
    public NetEvevt RequireEvent = null;
    public NetEvevt QualityEvent = null;
    public NetEvevt MessageEvent = null;

	@Override
	public void onReceive(Context context, Intent intent) {
	    // 如果相等的话就说明网络状态发生了变化
	    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
	        // This log line runs for every connectivity change, including reconnects, not only
	        // when the network is lost.
	        Log.e("chen", "收到断网的广播");
	        // Returns 0 for no network, 1 for wifi, 4 for LTE, 3 for 3G-class subtypes and 2 for
	        // any other mobile subtype. For example, an HSPA connection gives 3, so nothing is
	        // dispatched.
	        int netWorkState = NetStateUtil.getAPNType(context);
	        // 接口回调传过去状态的类型
	        if(netWorkState == 1 || netWorkState == 4){
                // The static is read fresh on each broadcast, so a screen that clears its evevt
                // stops receiving calls from the next broadcast on. The null check then skips it.
                IndexEvevt = IndexFragment2.evevt;
                if (IndexEvevt != null) {
                    IndexEvevt.onNetChange(netWorkState);
                }
                ShopEvevt = ShopListFragment.evevt;
                if (ShopEvevt != null) {
                    ShopEvevt.onNetChange(netWorkState);
                }
                CarEvevt = CarListFragment.evevt;
                if (CarEvevt != null) {
                    CarEvevt.onNetChange(netWorkState);
                }
                FavShopEvent = FavShopListFragment.evevt;
                if (FavShopEvent != null) {
                    FavShopEvent.onNetChange(netWorkState);
                }
                FavCarEvent = FavCarListFragment.evevt;
                if (FavCarEvent != null) {
                    FavCarEvent.onNetChange(netWorkState);
                }
                CarDetailEvent = CarDetailActivity.evevt;
                if (CarDetailEvent != null) {
                    CarDetailEvent.onNetChange(netWorkState);
                }
                ShopDetailEvent = ShopDetailActivity.evevt;
                if (ShopDetailEvent != null) {
                    ShopDetailEvent.onNetChange(netWorkState);
                }
                NewsEvent = NewsListFragment.evevt;
                if (NewsEvent != null) {
                    NewsEvent.onNetChange(netWorkState);
                }
                IndustryEvent = WebActivity.evevt;
                if (IndustryEvent != null) {
                    IndustryEvent.onNetChange(netWorkState);
                }
                OrderEvent = OrderListActivity.evevt;
                if (OrderEvent != null) {
                    OrderEvent.onNetChange(netWorkState);
                }
                RequireEvent = RequireListActivity.evevt;
                if (RequireEvent != null) {
                    RequireEvent.onNetChange(netWorkState);
                }
                QualityEvent = QualityListActivity.evevt;
                if (QualityEvent != null) {
                    QualityEvent.onNetChange(netWorkState);
                }
                MessageEvent = MessageActivity.evevt;
                if (MessageEvent != null) {
                    MessageEvent.onNetChange(netWorkState);
                }
	        }
	    }
	}

    /**
     * The only callback the screens implement. netMobile receives the getAPNType code, which here
     * is always 1 or 4.
     */
    public interface NetEvevt {
        void onNetChange(int netMobile);
    }
}

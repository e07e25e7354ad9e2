/*
 * Keeps process-wide app state for the rest of the program: login state loaded from and saved to
 * the default SharedPreferences, the theme id, and the current city and coordinates. onCreate sets
 * things up in a fixed order: preferences first, because initLoginParams and initTheme read them,
 * then the HTTP utility, the map SDK, the default city, and finally the location request. When a
 * location fix arrives, the city name is sent to the server and resolved to an id. The shared City
 * object is then updated in place, and any listener is notified. Login, logout and theme changes
 * write to the same preference keys that Constant names.
 */
package com.lorrovik.car.global;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbJsonUtil;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.lorrovik.car.R;
import com.lorrovik.car.main.model.City;
import com.lorrovik.car.main.model.CityResult;
import com.lorrovik.car.main.model.LocationProvider;
import com.lorrovik.car.main.model.User;
import com.lorrovik.car.util.Sha256;

import java.net.URLEncoder;

/**
 * All state lives in public mutable fields that the methods below write. Code elsewhere that holds
 * the city reference sees the location updates, because that object is changed in place and never
 * replaced.
 */
public class MyApplication extends Application {
    /**
     * 用户SharedPreferences
     */
    public SharedPreferences sharedPreferences = null;

    /**
     * session_id
     */
    public String sessionId;

    /**
     * token
     */
    public String token;

    /**
     * 登录用户名称
     */
    public String userName;

    /**
     * 登录用户密码
     */
    public String password;

    /**
     * 用户密码记录
     */
    public boolean userPasswordRemember;

    /**
     * 自动登录
     */
    public boolean autoLogin;

    /**
     * 用户实例
     */
    public User user = null;

    /**
     * 是否已登录
     */
    public boolean isLogin;

    /**
     * app 是否第一次启动
     */
    public boolean isFirstStart;

    /**
     * http工具类
     */
    private AbHttpUtil httpUtil;

    /**
     * 定位获取的当前城市
     */
    public City city;

    /**
     * 用户选择的城市
     */
    public City selectCity;

    /**
     * 当前经度
     */
    public double longitude;

    /**
     * 当前纬度
     */
    public double latitude;

    /**
     * 主题Id
     */
    public int themeId = -1;

    /**
     * 生命周期：应用初始化的时候执行，只执行一次
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化SharedPreferences
        this.sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(this);
        // 初始化http请求工具
        this.httpUtil = AbHttpUtil.getInstance(this);
        // 初始化登录参数
        this.initLoginParams();
        //初始化主题
        this.initTheme();

        //在使用百度地图API相关功能之前，初始化百度sdk
        SDKInitializer.initialize(this);

        //初始化当前城市
        city = new City();
        // The default city is set before the location request starts, so city is never null and
        // stays valid if the lookup fails or never runs.
        city.setCityid(Long.parseLong(Constant.DEFAULTCITYID));
        // A successful lookup in initLocation later overwrites both of these fields on this same
        // object.
        city.setCityname(Constant.DEFAULTCITYNAME);

        //初始化百度定位功能
        initLocation(null);

    }

    /**
     * 存储服务器Url
     */
    public void CachePreUrl(String url) {
        // The literal key is the same string as Constant.PRE_SERVICE_URL.
        Editor editor = sharedPreferences.edit();
        // 后台请求ip
        editor.putString("preServiceUrl", url);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    /**
     * 获取Cache中服务器Url
     */
    public String getPreUrl() {
        // Returns an empty string, not null, when nothing has been cached. clearLoginParams also
        // wipes this key.
        return sharedPreferences.getString("preServiceUrl", "");
    }

    /**
     * 第一次启动app时候初始化登录参数
     */
    private void initLoginParams() {
        // The keys match Constant.USERNAME_COOKIE and PASSWORD_COOKIE. Both fields are null on a
        // fresh install. Any stored password is the hash written by updateLoginParams.
        this.userName = this.sharedPreferences.getString("cookieName", null);
        this.password = this.sharedPreferences.getString("cookiePassword",
                null);
        // Remembering the password and auto-login both default to true when no value has been
        // saved.
        this.userPasswordRemember = this.sharedPreferences.getBoolean(
                "cookieRemember", true);
        this.autoLogin = this.sharedPreferences.getBoolean(
                "autoLogin", true);
        // Stays true until updateLoginParams, ChangeIsFist or clearLoginParams writes false.
        this.isFirstStart = this.sharedPreferences.getBoolean(
                "isfirstStart", true);
    }

    /**
     * 登录请求成功之后的保存登录用户的信息
     */
    public void updateLoginParams(User user) {
        // The in-memory login state is set whatever the remember setting is; only what gets
        // persisted depends on it.
        this.user = user;
        this.isLogin = true;
        // The branch uses the userPasswordRemember field loaded at startup, not anything carried
        // on the User object.
        if (this.userPasswordRemember) {
            Editor editor = this.sharedPreferences.edit();
            editor.putString("cookieName", this.user.getUserName());
            // Stores Sha256.sha256Encrypt of the user name and password joined together, for
            // example "bob" and "pw" hash the string "bobpw". The in-memory userName and password
            // fields are left unchanged.
            editor.putString("cookiePassword", Sha256.sha256Encrypt(this.user.getUserName() + this.user.getPassword()));
            editor.putBoolean("isfirstStart", false);
            editor.putBoolean("cookieRemember", true);
            editor.commit();
        } else {
            Editor editor = this.sharedPreferences.edit();
            editor.putBoolean("isfirstStart", false);
            editor.putBoolean("cookieRemember", false);
            editor.commit();
        }

        // Brings the field in line with the false value just persisted in both branches.
        this.isFirstStart = false;

    }

    /**
     * 是否第一次启动
     */
    public void ChangeIsFist(boolean isFirst) {
        // Only the stored flag changes; the isFirstStart field keeps its old value until
        // initLoginParams runs again.
        Editor editor = this.sharedPreferences.edit();
        editor.putBoolean("isfirstStart", isFirst);
        editor.commit();
    }

    /**
     * 用户退出时候将信息缓存清空，保留主题并标记非首次启动
     */
    public void clearLoginParams() {
        Editor editor = this.sharedPreferences.edit();
        // Editor.clear is applied before the puts in the same commit, so every key is removed
        // (login data, cached server URL) and then only the theme and first-start flag are written
        // back.
        editor.clear();
        editor.putInt("themeId", this.themeId);
        editor.putBoolean("isfirstStart", false);
        editor.commit();
        this.user = null;
        this.isLogin = false;
        // These become empty strings, not the null that initLoginParams yields for missing keys.
        this.userName = "";
        this.password = "";

    }

    /**
     * 初始化主题
     */
    public void initTheme() {
        // -1 is the "never stored" default, and it matches the field's initial value.
        this.themeId = AbSharedUtil.getInt(this, "themeId", -1);
        if (this.themeId == -1) {
            // On first run AppTheme1 is chosen and saved, so later launches skip this branch.
            this.themeId = R.style.AppTheme1;
            // setTheme is only called when no theme was stored.
            setTheme(this.themeId);
            Editor editor = this.sharedPreferences.edit();
            editor.putInt("themeId", this.themeId);
            editor.commit();
        }
    }

    /**
     * 修改主题
     */
    public void updateTheme(int themeId) {
        // Saves the new id but does not call setTheme; the change applies wherever themeId is read
        // later.
        this.themeId = themeId;
        Editor editor = this.sharedPreferences.edit();
        editor.remove("themeId");
        editor.putInt("themeId", this.themeId);
        editor.commit();
    }

    /**
     * 用户是否已经登录
     */
    public boolean isLogin() {
        // Returns the same value as the public isLogin field.
        return this.isLogin;
    }

    /**
     * 生命周期：应用终止时执行
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * 实现定位功能
     */
    public void initLocation(final LocationProvider.MyCityListener listener) {
        // A new provider is made on each call; onCreate passes a null listener, so that first
        // lookup only updates city.
        LocationProvider loaction = new LocationProvider(this);
        loaction.setMyListener(new LocationProvider.MyListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                // The coordinates are updated on every fix, even when no city name comes with it.
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                // With an empty city name no request is sent, and city keeps its previous values.
                if (!AbStrUtil.isEmpty(location.getCity())) {

                    AbRequestParams params = new AbRequestParams();

                    String cityname = location.getCity();

                    if (location.getCity().indexOf("市") != -1) {
                        // Keeps the text before the first "市", so "南京市" becomes "南京".
                        cityname = location.getCity().split("市")[0];

                    }

                    try {
                        // If encoding throws, the stack trace is printed and the request is still
                        // sent, just without a cityname parameter.
                        params.put("cityname", URLEncoder.encode(cityname, "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // CITY_ID_URL is relative, so it is resolved against SERVER_ADDRESS first.
                    httpUtil.get(Constant.urlFillFEC(Constant.CITY_ID_URL), params, new AbStringHttpResponseListener() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinish() {

                        }

                        // On failure nothing happens: city stays as it was and the listener is
                        // never called.
                        @Override
                        public void onFailure(int statusCode, String content, Throwable error) {

                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            AbResult result = new AbResult(content);
                            // Only a positive result code from AbResult goes on to JSON parsing.
                            if (result.getResultCode() > 0) {
                                CityResult mCityResult = AbJsonUtil.fromJson(content, CityResult.class);

                                if (mCityResult != null) {
                                    City cityNew = mCityResult.getCity();

                                    if (cityNew != null) {
                                        // The existing city object is updated rather than
                                        // replaced, so other holders of the reference see the new
                                        // id and name. selectCity is never touched here.
                                        city.setCityid(cityNew.getCityid());
                                        city.setCityname(cityNew.getCityname());

                                        // The listener is called only after a successful
                                        // resolution, with the shared city object.
                                        if (listener != null) {
                                            listener.onReceiveCity(city);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }

        });
        // Location starts only after the listener has been attached to the provider.
        loaction.startLocation();
    }
}

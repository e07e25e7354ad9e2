/*
 * Holds the app's global constants: the server base address, relative endpoint paths, storage
 * paths, SharedPreferences key names, default city values, cached JSON file names and search
 * filter keys. Endpoint paths are kept relative and are only turned into full URLs by urlFillFEC,
 * which prefixes SERVER_ADDRESS. The cookie-style key names are the same strings MyApplication
 * uses as literals when it reads and writes preferences, so a rename here must be matched there.
 */
package com.lorrovik.car.global;

import android.os.Environment;

import java.io.File;

/**
 * The URL fields are public static and not final, so any code may reassign them at runtime;
 * urlFillFEC reads SERVER_ADDRESS on every call, so a new base address takes effect for all later
 * resolutions.
 */
public class Constant {
    /**
     * 服务器地址
     */
    public static String SERVER_ADDRESS = "https://www.usedcar.example/";

    /**
     * 电话
     */
    public final static String TEL = "0250000000";
    /**
     * 视频目录
     */
    public static final String videoPath = File.separator + "video"
            + File.separator;
    /**
     * 音频目录
     */
    public static final String audioPath = File.separator + "audio"
            + File.separator;

    /**
     * 缓存服务器地址的键
     */
    public final static String PRE_SERVICE_URL = "preServiceUrl";

    /**
     * 左弹出按钮广告
     */
    public static String SELL_CAR_AD_URL = "mobile/static/sellcar.htm";
    /**
     * These three ad pages share the comment above; like every endpoint here they are relative
     * paths, some with the "wyc_app/" prefix and some without, and urlFillFEC resolves all of them
     * against SERVER_ADDRESS the same way.
     */
    public static String QUALITY_AD_URL = "mobile/static/check.htm";
    public static String REPAIR_AD_URL = "wyc_app/mobile/static/service.htm";
    public static String EVAL_PRICE_AD_URL = "mobile/static/logo.htm";

    /**
     * 登录URL
     */
    public static String LOGIN_URL = "wyc_app/mobile/mlogin.html";
    /**
     * 注册URL
     */
    public static String REGISTER_URL = "wyc_app/mobile/mregisterV_1.html";
    /**
     * 获取验证码URL
     */
    public static String VERIFY_CODE_URL = "mobile/genSMSCode.html";

    /**
     * 修改密码URL
     */
    public static String MODIFY_PASSWORD_URL = "wyc_app/mobile/changePsw.html";

    /**
     * 找回密码URL
     */
    public static String FIND_PASSWORD_URL = "wyc_app/mobile/resetPsw.html";
    /**
     * 今日车讯URL
     */
    public static String INDEX_CAR_URL = "mobile/mhome.html";
    /**
     * 首页烧饼图城市列表
     */
    public static String INDEX_CITY_LIST_URL = "wyc_app/mobile/mhotcity.html";

    /**
     * 首页城市选择列表
     */
    public static String ALL_CITY_LIST_URL = "wyc_app/mobile/mcity.html";

    /**
     * 市Id获取URL
     */
    public static String CITY_ID_URL = "wyc_app/mobile/mcityid.html";

    /**
     * 车型品牌URL
     */
    public static String BRAND_URL = "mobile/getBrand.html";

    /**
     * 车源搜索URL
     */
    public static String CAR_SEARCH_URL = "mobile/msearch.html";

    /**
     * 车商搜索URL
     */
    public static String SHOP_SEARCH_URL = "mobile/mstoreSearch.html";

    /**
     * 车源详情URL
     */
    public static String CAR_INFO_URL = "mobile/car_detailsUser.html";

    /**
     * 车商详情URL
     */
    public static String SHOP_INFO_URL = "mobile/storeHomePage.html";

    /**
     * 添加收藏URL
     */
    public static String FAV_URL = "wyc_app/mobile/collect.html";

    /**
     * 取消收藏URL
     */
    public static String CANCEL_FAV_URL = "wyc_app/mobile/delcollect.html";

    /**
     * 是否收藏URL
     */
    public static String IS_FAV_URL = "wyc_app/mobile/collected.html";

    /**
     * 收藏列表URL
     */
    public static String FAV_LIST_URL = "wyc_app/mobile/getCollections.html";

    /**
     * 获取积分URL
     */
    public static String CREDIT_URL = "mobile/getCredit.html";

    /**
     * 发布需求URL
     */
    public static String ADD_REQUIRE_URL = "wyc_app/mobile/releaseDemand.html";

    /**
     * 需求列表URL
     */
    public static String REQUIRE_LIST_URL = "wyc_app/mobile/carDemand.html";

    /**
     * 帮卖专区列表URL
     */
    public static String QUALITY_LIST_URL = "wyc_app/mobile/qualitylist.html";

    /**
     * 我要帮卖URL
     */
    public static String SELL_CAR_URL = "wyc_app/mobile/msellcar.html";

    /**
     * 我要质检URL
     */
    public static String CAR_QUALITY_URL = "wyc_app/mobile/mapplyQuality.html";

    /**
     * 我要养修URL
     */
    public static String CAR_REPAIR_URL = "wyc_app/mobile/applyInsurance.html";

    /**
     * 评估价格URL
     */
    public static String EVAL_PRICE_URL = "wyc_app/mobile/access.html";

    /**
     * 加载型号URL
     */
    public static String CAR_MODEL_URL = "wyc_app/mobile/getmodel.html";

    /**
     * 新闻列表URL
     */
    public static String NEWS_LIST_URL = "wyc_app/mobile/newslist.html";

    /**
     * 新闻详情URL
     */
    public static String NEWS_DETAIL_URL = "wyc_app/mobile/news.html";

    /**
     * 在线看车URL
     */
    public static String VIEW_CAR_URL = "wyc_app/mobile/viewCar.html";

    /**
     * 版本检查URL
     */
    public static String CHECK_VER_URL = "wyc_app/mobile/checkVer.html";

    /**
     * 修改个人资料
     */
    public static String UPDATE_USER_URL = "wyc_app/mobile/mupdateUser.html";

    /**
     * 积分管理
     */
    public static String CREDIT_MANAGER_URL = "wyc_app/mobile/personal_jifen.html";

    /**
     * Relative path like the others; it needs urlFillFEC before it can be requested.
     */
    public static String MESSAGE_MANAGER_URL = "wyc_app/mobile/my_messagePrompt.html";
    /**
     * 在线下单URL
     */
    public static String ORDER_CAR_URL = "wyc_app/mobile/Payonlie.html";

    /**
     * 查询在线下单URL
     */
    public static String FIND_ORDER_CAR_URL = "wyc_app/mobile/personal/PersonalsoldCar.html";
    /**
     * 获取在线下单参数URL
     */
    public static String ORDER_PARAMS_URL = "wyc_app/mobile/OnlineOrderPay.html";

    /**
     * 车源详情URL
     */
    public static String CAR_DETAIL_URL = "mobile/search_car_detail_info.html";

    /**
     * 校验用户名URL
     */
    public static String CHECK_USER_NAME_URL = "wyc_app/mobile/checkUserName.html";

    /**
     * 去店铺URL
     */
    public static String GOTO_SHOP = "wyc_app/mobile/searchStoreIdByCarId.html";

    /**
     * 存放数据根目录
     */
    public static final String ROOT_PATH = Environment
            .getExternalStorageDirectory() + File.separator + "AndroidImage";

    /**
     * cookie用户ID
     */
    public static final String USERID_COOKIE = "cookieId";

    /**
     * cookie用户名
     */
    public static final String USERNAME_COOKIE = "cookieName";

    /**
     * cookie密码
     */
    public static final String PASSWORD_COOKIE = "cookiePassword";

    /**
     * 是否记录密码
     */
    public static final String PASSWORDREMEMBER_COOKIE = "cookieRemember";

    /**
     * 自动登录
     */
    public static final String AUTOLOGIN_COOKIE = "autoLogin";

    /**
     * 是否第一次启动程序
     */
    public final static String ISFIRSTSTART_COOKIE = "isfirstStart";

    /**
     * Kept as a string, but MyApplication.onCreate passes it to Long.parseLong, so it must stay a
     * plain decimal integer or startup throws NumberFormatException.
     */
    public final static String DEFAULTCITYID = "1165";

    /**
     * Paired with DEFAULTCITYID as the city used until a location lookup succeeds; the two must
     * describe the same city.
     */
    public final static String DEFAULTCITYNAME = "南京";

    /**
     * 车型数据JSON文件名称
     */
    public static final String FILE_NAME_CAR_DATA = "JSON_CARINFO.json";

    /**
     * 品牌数据JSON文件名称
     */
    public static final String FILE_NAME_BRAND = "JSON_BRAND.json";

    /**
     * 全部城市信息文件名称
     */
    public static final String FILE_ALL_CITY = "JSON_ALL_CITYINFO.json";

    /**
     * 首页城市文件名称
     */
    public static final String FILE_INDEX_CITY = "JSON_INDEX_CITYINFO.json";

    /**
     * 品牌
     */
    public static final String FILTER_BRAND = "brand";

    /**
     * 品牌和车系ID
     */
    public static final String FILTER_BRAND_SERIES = "brand_series";

    /**
     * 车型
     */
    public static final String FILTER_CARTYPE = "type";

    /**
     * 车龄
     */
    public static final String FILTER_AGE = "age";

    /**
     * 变速箱
     */
    public static final String FILTER_SPEED = "speed";

    /**
     * 价格
     */
    public static final String FILTER_PRICE = "price";

    /**
     * 里程
     */
    public static final String FILTER_DISTANCE = "distance";

    /**
     * 搜索关键词
     */
    public static final String FILTER_KEYWORD = "keyword";

    /**
     * 由相对路径得到完整URL，已是完整地址或以www.开头的原样返回
     */
    public static String urlFillFEC(String url) {
        // Null input gives null rather than a prefixed base address.
        if (url == null) {
            return null;
        }
        if (url.toLowerCase().indexOf("http://") == -1
                && url.toLowerCase().indexOf("https://") == -1) {

            if (!url.toLowerCase().startsWith("www.")) {

                if (!url.toLowerCase().startsWith("/")) {
                    // SERVER_ADDRESS ends with '/', so a path such as "mobile/mhome.html" is
                    // appended directly, giving SERVER_ADDRESS + "mobile/mhome.html".
                    url = Constant.SERVER_ADDRESS + url;
                } else {
                    // The leading slash is dropped to avoid a double slash after the base address;
                    // "/mobile/x.html" becomes SERVER_ADDRESS + "mobile/x.html".
                    url = SERVER_ADDRESS + url.substring(1);
                }

                // Only relative paths reach this step; it runs after prefixing, so "mobile\x.html"
                // ends up as SERVER_ADDRESS + "mobile/x.html".
                url = url.replace("\\", "/");
            }
        }
        return url;
    }

}

// The replacement server's endpoints (JSON and HTML), written from the app's calls.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers one request from the store. Paths come without the "/wyc_app" prefix, so every endpoint answers
 * under both "/mobile/..." and "/wyc_app/mobile/...". Callers hold the store's lock.
 */
class Api {

    /** Page size of every paged list. */
    static final int PAGE = 10;

    /** One request: path, merged query/form/multipart params, uploaded files, JSESSIONID cookie. */
    static class Req {
        String path;
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String cookie;
    }

    /** One answer. */
    static class Resp {
        int status;
        String type;
        byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final Store st;
    private final Data d;
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").disableHtmlEscaping().create();

    Api(Store st) {
        this.st = st;
        this.d = st.data;
    }

    Resp handle(Req q) {
        switch (q.path) {
            case "/mobile/mlogin.html": return login(q);
            case "/mobile/mregisterV_1.html": return register(q);
            case "/mobile/genSMSCode.html": return genCode(q);
            case "/mobile/checkUserName.html":
                return st.userByPhone(q.p.get("username")) != null ? json(ok("该手机号已注册")) : json(fail(0, "该手机号未注册"));
            case "/mobile/resetPsw.html": return resetPsw(q);
            case "/mobile/changePsw.html": return changePsw(q);
            case "/mobile/mupdateUser.html": return updateUser(q);
            case "/mobile/mcityid.html": return cityId(q);
            case "/mobile/mhotcity.html": return cities(true);
            case "/mobile/mcity.html": return cities(false);
            case "/mobile/getBrand.html": return brands();
            case "/mobile/getmodel.html": return models(q);
            case "/mobile/mhome.html": return home(q);
            case "/mobile/msearch.html": return searchCars(q);
            case "/mobile/mstoreSearch.html": return searchShops(q);
            case "/mobile/search_car_detail_info.html": return carDetail(q);
            case "/mobile/searchStoreIdByCarId.html": return storeOfCar(q);
            case "/mobile/collect.html":
            case "/mobile/delcollect.html":
            case "/mobile/collected.html": return fav(q);
            case "/mobile/getCollections.html": return favList(q);
            case "/mobile/viewCar.html": return viewCar(q);
            case "/mobile/Payonlie.html": return order(q);
            case "/mobile/personal/PersonalsoldCar.html": return userList(q, "order", "result");
            case "/mobile/OnlineOrderPay.html": return orderInfo(q);
            case "/mobile/releaseDemand.html": return addDemand(q);
            case "/mobile/carDemand.html": return userList(q, "demand", "carlist");
            case "/mobile/mapplyQuality.html": return apply(q, "quality", "质检申请");
            case "/mobile/qualitylist.html": return userList(q, "quality", "qlist");
            case "/mobile/applyInsurance.html": return apply(q, "repair", "维保预约");
            case "/mobile/msellcar.html": return apply(q, "sell", "卖车申请");
            case "/mobile/access.html": return evalPrice(q);
            case "/mobile/newslist.html": return newsList(q);
            case "/mobile/checkVer.html": return checkVer(q);
            case "/mobile/logoutTest.html":
                st.sessions.remove(q.cookie);
                return json(ok("已退出"));
            case "/mobile/car_detailsUser.html": return carPage(q);
            case "/mobile/storeHomePage.html": return shopPage(q);
            case "/mobile/news.html": return newsPage(q);
            case "/mobile/my_messagePrompt.html": return messagePage(q);
            default:
                if (q.path.startsWith("/upload/")) {
                    return file(q.path.substring(1));
                }
                return new Resp(404, "text/html; charset=utf-8", "<html><body>页面不存在</body></html>".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- users

    private Resp login(Req q) {
        Map<String, Object> u = st.userByPhone(q.p.get("userId"));
        if (u == null) {
            return json(fail(0, "该手机号未注册"));
        }
        if (!u.get("password").equals(q.p.get("password"))) {
            return json(fail(0, "密码错误"));
        }
        return json(session(ok("登录成功"), u));
    }

    private Resp register(Req q) {
        String phone = q.p.get("username");
        String password = q.p.get("password");
        if (isEmpty(phone) || isEmpty(password)) {
            return json(fail(0, "请输入手机号和密码"));
        }
        if (st.userByPhone(phone) != null) {
            return json(fail(0, "该手机号已注册"));
        }
        if (!st.codeOk(phone, q.p.get("verifycode"))) {
            return json(fail(0, "验证码错误或已过期"));
        }
        Map<String, Object> u = st.add("user", null);
        u.put("userName", phone);
        u.put("password", password);
        u.put("nickname", "");
        u.put("gender", false);
        u.put("userImgPath", "");
        st.message((Long) u.get("id"), "注册成功，欢迎使用！");
        return json(session(ok("注册成功"), u));
    }

    /** Adds item, sessionId and token (the same new value) to a login/register answer. */
    private Map<String, Object> session(Map<String, Object> m, Map<String, Object> u) {
        String token = st.newSession((Long) u.get("id"));
        m.put("item", userJson(u));
        m.put("sessionId", token);
        m.put("token", token);
        return m;
    }

    private Map<String, Object> userJson(Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>(u);
        m.put("password", "");
        return m;
    }

    private Resp genCode(Req q) {
        String phone = q.p.get("userId");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return json(fail(0, "手机号码格式不正确"));
        }
        st.newCode(phone);
        return json(ok("验证码已发送，请注意查收"));
    }

    private Resp resetPsw(Req q) {
        String phone = q.p.get("userId");
        Map<String, Object> u = st.userByPhone(phone);
        if (u == null) {
            return json(fail(0, "该手机号未注册"));
        }
        if (!st.codeOk(phone, q.p.get("verifycode"))) {
            return json(fail(0, "验证码错误或已过期"));
        }
        if (isEmpty(q.p.get("newpswd"))) {
            return json(fail(0, "请输入新密码"));
        }
        u.put("password", q.p.get("newpswd"));
        return json(ok("密码重置成功，请使用新密码登录"));
    }

    private Resp changePsw(Req q) {
        Map<String, Object> u = user(q, true);
        if (u == null) {
            return notLoggedIn();
        }
        if (!u.get("password").equals(q.p.get("orgpswd"))) {
            return json(fail(0, "原密码错误"));
        }
        if (isEmpty(q.p.get("newpswd"))) {
            return json(fail(0, "请输入新密码"));
        }
        u.put("password", q.p.get("newpswd"));
        return json(ok("请牢记新密码"));
    }

    private Resp updateUser(Req q) {
        Map<String, Object> u = user(q, false);
        if (u == null) {
            return notLoggedIn();
        }
        if (q.p.containsKey("nickName")) {
            u.put("nickname", decode(q.p.get("nickName")));
        }
        if (q.p.containsKey("gender")) {
            u.put("gender", Boolean.parseBoolean(q.p.get("gender")));
        }
        byte[] img = q.files.get("headIcon");
        if (img != null) {
            String path = "upload/avatar/" + u.get("id") + "_" + (st.uploads.size() + 1) + ".png";
            st.uploads.put(path, img);
            u.put("userImgPath", path);
        }
        Map<String, Object> m = ok("修改成功");
        m.put("item", userJson(u));
        return json(m);
    }

    /**
     * The caller: by token param, else sessionId param, else JSESSIONID cookie, else (where the app sends
     * it) the userId/userid param. Null if none identifies a user.
     */
    private Map<String, Object> user(Req q, boolean byUserIdParam) {
        for (String t : new String[]{q.p.get("token"), q.p.get("sessionId"), q.cookie}) {
            if (t != null && st.sessions.containsKey(t)) {
                return st.user(st.sessions.get(t));
            }
        }
        if (byUserIdParam) {
            Long id = toLong(q.p.containsKey("userId") ? q.p.get("userId") : q.p.get("userid"));
            return id == null ? null : st.user(id);
        }
        return null;
    }

    private Resp notLoggedIn() {
        return json(fail(-2, "请先登录"));
    }

    // ---------------------------------------------------------------- cities, brands, models

    private Resp cityId(Req q) {
        String name = decode(q.p.get("cityname"));
        if (name != null && name.endsWith("市")) {
            name = name.substring(0, name.length() - 1);
        }
        for (Data.City c : d.cities) {
            if (c.cityname.equals(name)) {
                Map<String, Object> m = ok("获取城市成功");
                m.put("city", cityJson(c));
                return json(m);
            }
        }
        return json(fail(0, "未找到该城市"));
    }

    private Resp cities(boolean hotOnly) {
        List<Object> all = new ArrayList<>();
        List<Object> hot = new ArrayList<>();
        for (Data.City c : d.cities) {
            if (c.hot) {
                hot.add(cityJson(c));
            }
            all.add(cityJson(c));
        }
        Map<String, Object> m = ok("获取城市列表成功");
        m.put("cityList", hotOnly ? hot : all);
        m.put("hotcityList", hot);
        return json(m);
    }

    private Map<String, Object> cityJson(Data.City c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cityid", c.cityid);
        m.put("cityname", c.cityname);
        m.put("initial", c.initial);
        return m;
    }

    private Resp brands() {
        List<Object> brandList = new ArrayList<>();
        Map<String, Object> seriesMap = new LinkedHashMap<>();
        for (Data.Brand b : d.brands) {
            Map<String, Object> bm = new LinkedHashMap<>();
            bm.put("id", b.id);
            bm.put("brandName", b.brandName);
            bm.put("initail", b.initail);
            brandList.add(bm);
            List<Object> series = new ArrayList<>();
            for (Data.Series s : b.series) {
                Map<String, Object> sm = new LinkedHashMap<>();
                sm.put("id", s.id);
                sm.put("seriesName", s.seriesName);
                series.add(sm);
            }
            seriesMap.put(String.valueOf(b.id), series);
        }
        Map<String, Object> m = ok("获取品牌成功");
        m.put("brandList", brandList);
        m.put("seriesMap", seriesMap);
        return json(m);
    }

    private Resp models(Req q) {
        Long id = toLong(q.p.get("series_id"));
        Data.Series s = id == null ? null : d.series(id);
        List<Object> list = new ArrayList<>();
        if (s != null) {
            for (Data.Model md : s.models) {
                Map<String, Object> mm = new LinkedHashMap<>();
                mm.put("vehicle_model_id", md.id);
                mm.put("vehicle_name", md.name);
                mm.put("series_id", s.id);
                list.add(mm);
            }
        }
        Map<String, Object> m = ok(list.isEmpty() ? "暂无该车款" : "获取车款成功");
        m.put("modelList", list);
        return json(m);
    }

    // ---------------------------------------------------------------- cars and shops

    private Map<String, Object> carJson(Data.Car c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("carName", c.carName);
        m.put("carImg", c.img);
        m.put("onboardTime", c.onboard.toString());
        m.put("distance", c.distance);
        m.put("orgPrice", String.format("%.2f", c.model.newPrice));
        m.put("nowPrice", c.nowPrice);
        m.put("is_onsale", c.onsale);
        m.put("car_state", c.onsale ? "0" : "2");
        m.put("sid", c.sid);
        m.put("is_boutiqueCar", c.boutique);
        m.put("is_valueCar", c.value);
        return m;
    }

    private Map<String, Object> shopJson(Data.Shop s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("sid", s.sid);
        m.put("storeName", s.storeName);
        m.put("address", s.address);
        m.put("tel", s.tel);
        m.put("storeImg", s.storeImg);
        m.put("certified", s.certified);
        m.put("sales", s.sales);
        m.put("score", s.score);
        return m;
    }

    private List<Object> carList(List<Data.Car> cars) {
        List<Object> out = new ArrayList<>();
        for (Data.Car c : cars) {
            out.add(carJson(c));
        }
        return out;
    }

    /** On-sale cars, of the city if cityId is given. */
    private List<Data.Car> onSale(Req q) {
        Long city = toLong(q.p.get("cityId"));
        List<Data.Car> out = new ArrayList<>();
        for (Data.Car c : d.cars) {
            if (c.onsale && (city == null || c.shop.cityId == city)) {
                out.add(c);
            }
        }
        return out;
    }

    private Resp home(Req q) {
        List<Data.Car> value = new ArrayList<>();
        List<Data.Car> boutique = new ArrayList<>();
        for (Data.Car c : onSale(q)) {
            if (c.value) {
                value.add(c);
            }
            if (c.boutique) {
                boutique.add(c);
            }
        }
        value.sort(Comparator.comparingDouble(c -> Double.parseDouble(c.nowPrice)));
        boutique.sort(Comparator.comparing((Data.Car c) -> c.listed).reversed());
        Map<String, Object> m = ok("获取首页车源成功");
        m.put("overvalueList", carList(value.subList(0, Math.min(6, value.size()))));
        m.put("qualityList", carList(boutique.subList(0, Math.min(6, boutique.size()))));
        return json(m);
    }

    private Resp searchCars(Req q) {
        String kw = decode(q.p.get("keyWord"));
        kw = isEmpty(kw) ? null : kw.replace(" ", "").toLowerCase();
        Long brand = toLong(q.p.get("car_brand"));
        Long series = toLong(q.p.get("car_series"));
        Long type = toLong(q.p.get("car_type"));
        Long gearbox = toLong(q.p.get("gearbox"));
        List<Data.Car> cars = new ArrayList<>();
        for (Data.Car c : onSale(q)) {
            double price = Double.parseDouble(c.nowPrice);
            double age = ChronoUnit.MONTHS.between(c.onboard, YearMonth.now()) / 12.0;
            double dist = Double.parseDouble(c.distance);
            if ((kw == null || (c.brand.brandName + c.series.seriesName + c.carName).replace(" ", "").toLowerCase().contains(kw))
                    && (brand == null || c.brand.id == brand)
                    && (series == null || c.series.id == series)
                    && (type == null || c.carType == type)
                    && (gearbox == null || c.gearbox == gearbox)
                    && inRange(price, q.p.get("lowPrice"), q.p.get("highPrice"))
                    && inRange(age, q.p.get("lowAge"), q.p.get("highAge"))
                    && inRange(dist, q.p.get("shortDistance"), q.p.get("longDistance"))) {
                cars.add(c);
            }
        }
        Comparator<Data.Car> order = Comparator.comparingLong(c -> c.id);
        if ("2".equals(q.p.get("order"))) {
            order = Comparator.comparingDouble(c -> Double.parseDouble(c.nowPrice));
        } else if ("4".equals(q.p.get("order"))) {
            order = Comparator.comparing(c -> c.listed);
        }
        if ("5".equals(q.p.get("orderFlag"))) {
            order = order.reversed();
        }
        cars.sort(order);
        List<Data.Car> page = page(cars, q);
        Map<String, Object> m = ok(page.isEmpty() ? "没有更多数据" : "共找到" + cars.size() + "辆车");
        m.put("carList", carList(page));
        return json(m);
    }

    private Resp searchShops(Req q) {
        Long city = toLong(q.p.get("cityId"));
        String kw = decode(q.p.get("keyWord"));
        List<Data.Shop> shops = new ArrayList<>();
        for (Data.Shop s : d.shops) {
            if ((city == null || s.cityId == city) && (isEmpty(kw) || s.storeName.contains(kw.trim()))) {
                shops.add(s);
            }
        }
        String type = q.p.get("type");
        Comparator<Data.Shop> order;
        if ("1".equals(type)) {
            order = Comparator.comparing(s -> s.certified);
        } else if ("2".equals(type)) {
            order = Comparator.comparingInt(s -> s.sales);
        } else if ("3".equals(type)) {
            order = Comparator.comparingDouble(s -> s.score);
        } else {
            // 智能排序: sales weighted by score
            order = Comparator.comparingDouble(s -> s.sales * s.score);
        }
        if (!"0".equals(q.p.get("status"))) {
            order = order.reversed();
        }
        if (type == null && q.p.get("status") == null) {
            order = Comparator.comparingLong(s -> s.id);
        }
        shops.sort(order.thenComparingLong(s -> s.id));
        List<Object> list = new ArrayList<>();
        for (Data.Shop s : page(shops, q)) {
            list.add(shopJson(s));
        }
        Map<String, Object> m = ok(list.isEmpty() ? "没有更多数据" : "共找到" + shops.size() + "家商户");
        m.put("storeList", list);
        return json(m);
    }

    private Resp carDetail(Req q) {
        Data.Car c = car(q.p.get("car_id"));
        if (c == null) {
            return json(fail(0, "车辆不存在"));
        }
        Map<String, Object> m = ok("获取车辆信息成功");
        m.put("mobileCarListInfo", carJson(c));
        return json(m);
    }

    private Resp storeOfCar(Req q) {
        Data.Car c = car(q.p.get("car_id"));
        if (c == null) {
            return json(fail(0, "车辆不存在"));
        }
        Map<String, Object> m = ok("获取店铺成功");
        m.put("storeInfo", shopJson(c.shop));
        return json(m);
    }

    // ---------------------------------------------------------------- favourites

    private Resp fav(Req q) {
        Map<String, Object> u = user(q, true);
        if (u == null) {
            return notLoggedIn();
        }
        Long type = toLong(q.p.get("type"));
        Long typeId = toLong(q.p.get("type_id"));
        Map<String, Object> found = null;
        for (Map<String, Object> f : st.of("fav", (Long) u.get("id"))) {
            if (f.get("type").equals(type) && f.get("type_id").equals(typeId)) {
                found = f;
            }
        }
        if (q.path.endsWith("/collected.html")) {
            Map<String, Object> m = ok(found != null ? "已收藏" : "未收藏");
            m.put("bool", found != null);
            return json(m);
        }
        if (q.path.endsWith("/delcollect.html")) {
            st.list("fav").remove(found);
            return json(ok("取消收藏成功"));
        }
        boolean exists = type != null && typeId != null
                && (type == 3 && d.car(typeId) != null || type == 2 && d.shop(typeId) != null);
        if (!exists) {
            return json(fail(0, "收藏对象不存在"));
        }
        if (found == null) {
            Map<String, Object> f = st.add("fav", (Long) u.get("id"));
            f.put("type", type);
            f.put("type_id", typeId);
            f.put("time", Store.now("yyyy-MM-dd HH:mm:ss"));
        }
        return json(ok("收藏成功"));
    }

    private Resp favList(Req q) {
        Map<String, Object> u = user(q, true);
        if (u == null) {
            return notLoggedIn();
        }
        Long type = toLong(q.p.get("type"));
        List<Map<String, Object>> favs = new ArrayList<>();
        for (Map<String, Object> f : st.of("fav", (Long) u.get("id"))) {
            if (f.get("type").equals(type)) {
                favs.add(f);
            }
        }
        List<Object> cars = new ArrayList<>();
        List<Object> shops = new ArrayList<>();
        for (Map<String, Object> f : page(favs, q)) {
            if (type == 3) {
                cars.add(carJson(d.car((Long) f.get("type_id"))));
            } else {
                shops.add(shopJson(d.shop((Long) f.get("type_id"))));
            }
        }
        Map<String, Object> m = ok(cars.isEmpty() && shops.isEmpty() ? "没有更多数据" : "获取收藏成功");
        m.put("carList", cars);
        m.put("storeList", shops);
        return json(m);
    }

    // ---------------------------------------------------------------- viewings and orders

    private Resp viewCar(Req q) {
        Map<String, Object> u = user(q, false);
        if (u == null) {
            return notLoggedIn();
        }
        Data.Car c = car(q.p.get("car_id"));
        if (c == null) {
            return json(fail(0, "车辆不存在"));
        }
        String phone = q.p.get("phonenumber");
        if (isEmpty(phone)) {
            return json(fail(0, "请输入手机号码"));
        }
        Long uid = (Long) u.get("id");
        Map<String, Object> r = st.add("viewing", uid);
        r.put("car_id", c.id);
        r.put("phonenumber", phone);
        r.put("time", Store.now("yyyy-MM-dd HH:mm"));
        st.message(uid, "您已预约看车：" + c.carName + "，联系电话 " + phone + "，商户将尽快与您联系。");
        return json(ok("预约看车成功，商户将尽快与您联系"));
    }

    private Resp order(Req q) {
        Map<String, Object> u = user(q, false);
        if (u == null) {
            return notLoggedIn();
        }
        Data.Car c = car(q.p.get("car_id"));
        if (c == null || !c.onsale) {
            return json(fail(0, "该车已下架"));
        }
        BigDecimal offer;
        try {
            offer = new BigDecimal(q.p.get("XinLiJia").trim());
        } catch (Exception e) {
            return json(fail(0, "请输入正确的价格"));
        }
        Long uid = (Long) u.get("id");
        Map<String, Object> o = st.add("order", uid);
        o.put("order_id", o.get("id"));
        o.put("car_id", c.id);
        o.put("sid", c.sid);
        o.put("uid", uid);
        o.put("psychological", offer);
        o.put("allprice", new BigDecimal(c.nowPrice));
        o.put("price", new BigDecimal("500"));
        o.put("order_state", 1);
        o.put("s_name", c.carName);
        o.put("Snickname", c.shop.storeName);
        o.put("path", c.img);
        o.put("on_time", Date.from(c.onboard.atDay(1).atStartOfDay(ZoneId.systemDefault()).toInstant()));
        o.put("distance", new BigDecimal(c.distance));
        o.put("ordertime", new Date());
        o.put("s_ordertime", Store.now("yyyy-MM-dd HH:mm:ss"));
        o.put("is_onsale", true);
        o.put("telphone", q.p.get("telphone"));
        st.message(uid, "您已对" + c.carName + "出价" + offer.toPlainString() + "万元，订单号" + o.get("order_id") + "，等待商户确认。");
        return json(ok("出价成功，请等待商户确认"));
    }

    private Resp orderInfo(Req q) {
        Map<String, Object> u = user(q, false);
        if (u == null) {
            return notLoggedIn();
        }
        Long carId = toLong(q.p.get("car_id"));
        for (Map<String, Object> o : st.of("order", (Long) u.get("id"))) {
            if (o.get("car_id").equals(carId)) {
                Map<String, Object> m = ok("获取支付信息成功");
                m.put("orderInfo", "out_trade_no=\"" + o.get("order_id") + "\"&subject=\"" + q.p.get("subject")
                        + "\"&total_fee=\"" + o.get("price") + "\"");
                return json(m);
            }
        }
        return json(fail(0, "订单不存在"));
    }

    // ---------------------------------------------------------------- demands and applications

    private Resp addDemand(Req q) {
        Map<String, Object> u = user(q, false);
        if (u == null) {
            return notLoggedIn();
        }
        Long brandId = toLong(q.p.get("car_brand"));
        Long seriesId = toLong(q.p.get("car_series"));
        Long modelId = toLong(q.p.get("car_model"));
        Long cityId = toLong(q.p.get("location"));
        Data.Brand b = brandId == null ? null : d.brand(brandId);
        Data.Series s = seriesId == null ? null : d.series(seriesId);
        Data.Model md = modelId == null ? null : d.model(modelId);
        Data.City city = cityId == null ? null : d.city(cityId);
        if (b == null || s == null) {
            return json(fail(0, "请选择品牌车系"));
        }
        if (city == null) {
            return json(fail(0, "请选择所在城市"));
        }
        if (toDouble(q.p.get("preprice1")) == null || toDouble(q.p.get("preprice2")) == null) {
            return json(fail(0, "请输入价格区间"));
        }
        Long uid = (Long) u.get("id");
        Map<String, Object> r = st.add("demand", uid);
        r.put("carName", b.brandName + " " + s.seriesName + (md == null ? "" : " " + md.name));
        Long age = toLong(q.p.get("car_age"));
        r.put("ages", age == null ? 0 : age.intValue());
        r.put("priceRange", q.p.get("preprice1").trim() + "-" + q.p.get("preprice2").trim());
        r.put("location", city.cityname);
        r.put("planTime", q.p.get("buyTime") == null ? "" : q.p.get("buyTime"));
        r.put("car_brand", brandId);
        r.put("car_series", seriesId);
        r.put("car_model", modelId);
        r.put("colorid", toLong(q.p.get("colorid")));
        r.put("remarks", q.p.get("remarks"));
        r.put("time", Store.now("yyyy-MM-dd HH:mm"));
        st.message(uid, "您的购车需求（" + r.get("carName") + "）已发布，有合适车源时商户会与您联系。");
        return json(ok("需求发布成功"));
    }

    /** Quality (质检), repair (维保) and sell (卖车) applications: brand, city_id, on_time, tel[, distance]. */
    private Resp apply(Req q, String kind, String what) {
        Map<String, Object> u = user(q, false);
        if (u == null) {
            return notLoggedIn();
        }
        Long cityId = toLong(q.p.get("city_id"));
        Data.City city = cityId == null ? null : d.city(cityId);
        if (isEmpty(q.p.get("brand")) || city == null || isEmpty(q.p.get("on_time")) || isEmpty(q.p.get("tel"))) {
            return json(fail(0, "请填写完整信息"));
        }
        Long uid = (Long) u.get("id");
        Map<String, Object> r = st.add(kind, uid);
        r.put("brand", q.p.get("brand"));
        r.put("city", city.cityname);
        r.put("city_id", cityId);
        r.put("on_time", q.p.get("on_time"));
        r.put("tel", q.p.get("tel"));
        if (q.p.containsKey("distance")) {
            r.put("distance", q.p.get("distance"));
        }
        r.put("time", Store.now("yyyy-MM-dd HH:mm"));
        st.message(uid, "您的" + what + "（" + r.get("brand") + "，" + city.cityname + "）已提交，工作人员将尽快与您联系。");
        return json(ok(what + "已提交，工作人员将尽快与您联系"));
    }

    /** The caller's records of a kind, newest first, paged, under the given key. */
    private Resp userList(Req q, String kind, String key) {
        Map<String, Object> u = user(q, false);
        if (u == null) {
            return notLoggedIn();
        }
        List<Map<String, Object>> page = page(st.of(kind, (Long) u.get("id")), q);
        Map<String, Object> m = ok(page.isEmpty() ? "没有更多数据" : "获取成功");
        m.put(key, page);
        return json(m);
    }

    // ---------------------------------------------------------------- price, news, version

    /**
     * price = newPrice × 0.85^(months/12) × max(0.5, 1 − 0.01 × distance), rounded to 2 decimals (万元),
     * months counted from year/month to this month.
     */
    private Resp evalPrice(Req q) {
        Long modelId = toLong(q.p.get("model_id"));
        Data.Model md = modelId == null ? null : d.model(modelId);
        Long year = toLong(digits(q.p.get("year")));
        Long month = toLong(digits(q.p.get("month")));
        Double dist = toDouble(q.p.get("diatance"));
        if (md == null || year == null || month == null || month < 1 || month > 12 || dist == null || dist < 0) {
            return json(fail(0, "抱歉未找到该款型的参考价"));
        }
        long months = ChronoUnit.MONTHS.between(YearMonth.of(year.intValue(), month.intValue()), YearMonth.now());
        if (months < 0) {
            return json(fail(0, "上牌时间不能晚于当前时间"));
        }
        double price = md.newPrice * Math.pow(0.85, months / 12.0) * Math.max(0.5, 1 - 0.01 * dist);
        Map<String, Object> m = ok("估价成功");
        m.put("price", String.format("%.2f", price));
        return json(m);
    }

    private Resp newsList(Req q) {
        List<Object> list = new ArrayList<>();
        for (Data.News n : page(d.news, q)) {
            Map<String, Object> nm = new LinkedHashMap<>();
            nm.put("id", n.id);
            nm.put("title", n.title);
            nm.put("summary", n.summary);
            nm.put("image", n.image);
            nm.put("time", n.time);
            list.add(nm);
        }
        Map<String, Object> m = ok(list.isEmpty() ? "暂时没有更多数据" : "获取资讯成功");
        m.put("newsList", list);
        return json(m);
    }

    private Resp checkVer(Req q) {
        String[] v = st.latestVersion;
        if (q.p.get("version") == null || compareVersions(v[0], q.p.get("version")) <= 0) {
            return json(ok("已是最新版本"));
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("versionNum", v[0]);
        info.put("description", v[1]);
        info.put("url", v[2]);
        Map<String, Object> m = ok("发现新版本");
        m.put("versionInfo", info);
        return json(m);
    }

    /** Compares dotted versions numerically ("1" == "1.0" &lt; "1.0.1" &lt; "1.2"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            Long p = i < x.length ? toLong(digits(x[i])) : null;
            Long r = i < y.length ? toLong(digits(y[i])) : null;
            int c = Long.compare(p == null ? 0 : p, r == null ? 0 : r);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- HTML pages and files

    private Resp carPage(Req q) {
        Data.Car c = car(q.p.get("vehicle_id"));
        if (c == null) {
            return html(404, "车辆不存在", "<p>车辆不存在</p>");
        }
        Data.Shop s = c.shop;
        String gear = new String[]{"自动", "手动", "手自一体"}[c.gearbox];
        String[] types = {"", "微型车", "小型车", "紧凑型车", "中型车", "中大型车", "大型车", "SUV", "MPV", "跑车", "皮卡", "微面"};
        String appp = "appp:@" + enc(s.storeName) + "@" + enc(s.address) + "@" + s.lat + "@" + s.lon;
        String body = "<script>function goback(){document.getElementById('more').style.display='none';"
                + "document.getElementById('main').style.display='block';}</script>\n"
                + "<div id=\"main\">\n<img src=\"/" + esc(c.img) + "\" width=\"320\">\n<h1>" + esc(c.carName) + "</h1>\n"
                + "<p>售价：" + esc(c.nowPrice) + "万元（新车价 " + String.format("%.2f", c.model.newPrice) + "万元）</p>\n"
                + "<p>" + (c.onsale ? "在售" : "已售出") + "</p>\n<table>\n"
                + "<tr><td>上牌时间</td><td>" + c.onboard + "</td></tr>\n"
                + "<tr><td>表显里程</td><td>" + esc(c.distance) + "万公里</td></tr>\n"
                + "<tr><td>变速箱</td><td>" + gear + "</td></tr>\n"
                + "<tr><td>车型</td><td>" + types[c.carType] + "</td></tr>\n"
                + "<tr><td>所在城市</td><td>" + esc(d.city(s.cityId).cityname) + "</td></tr>\n</table>\n"
                + "<p>商户：" + esc(s.storeName) + "，电话 <a href=\"tel:" + esc(s.tel) + "\">" + esc(s.tel) + "</a></p>\n"
                + "<p>" + esc(s.address) + " <a href=\"" + esc(appp) + "\">门店地址</a></p>\n"
                + "<p><a href=\"app:@more@" + c.id + "\" onclick=\"document.getElementById('main').style.display='none';"
                + "document.getElementById('more').style.display='block';\">车况明细</a></p>\n</div>\n"
                + "<div id=\"more\" style=\"display:none\"><h2>车况明细</h2><p>" + esc(c.carName) + "：车况良好，无重大事故，"
                + "按时保养。</p></div>";
        return html(200, c.carName, body);
    }

    private Resp shopPage(Req q) {
        Long id = toLong(q.p.get("storeId"));
        Long sid = toLong(q.p.get("sid"));
        Data.Shop s = id != null ? d.shop(id) : sid != null ? d.shopBySid(sid) : null;
        if (s == null) {
            return html(404, "店铺不存在", "<p>店铺不存在</p>");
        }
        StringBuilder b = new StringBuilder();
        b.append("<img src=\"/").append(esc(s.storeImg)).append("\" width=\"320\">\n<h1>").append(esc(s.storeName)).append("</h1>\n")
                .append("<p>").append(s.certified ? "认证车商" : "普通车商").append("，已售 ").append(s.sales)
                .append(" 辆，评分 ").append(s.score).append("</p>\n")
                .append("<p>地址：").append(esc(s.address)).append("</p>\n<p>电话：").append(esc(s.tel)).append("</p>\n")
                .append("<h2>在售车辆</h2>\n<ul>\n");
        for (Data.Car c : d.cars) {
            if (c.sid == s.sid && c.onsale) {
                b.append("<li><a href=\"app:@carDetail@").append(c.id).append("\">").append(esc(c.carName))
                        .append(" ").append(esc(c.nowPrice)).append("万元</a></li>\n");
            }
        }
        b.append("</ul>");
        return html(200, s.storeName, b.toString());
    }

    private Resp newsPage(Req q) {
        Long id = toLong(q.p.get("id"));
        Data.News n = id == null ? null : d.news(id);
        if (n == null) {
            return html(404, "资讯不存在", "<p>资讯不存在</p>");
        }
        return html(200, n.title, "<h1>" + esc(n.title) + "</h1>\n<p>" + esc(n.time) + "</p>\n<img src=\"/" + esc(n.image)
                + "\" width=\"320\">\n<p>" + esc(n.content) + "</p>");
    }

    private Resp messagePage(Req q) {
        Map<String, Object> u = user(q, false);
        if (u == null) {
            return html(200, "消息提醒", "<p>请先登录</p>");
        }
        List<Map<String, Object>> msgs = st.of("message", (Long) u.get("id"));
        StringBuilder b = new StringBuilder("<h1>消息提醒</h1>\n");
        if (msgs.isEmpty()) {
            b.append("<p>暂无消息</p>");
        }
        b.append("<ul>\n");
        for (Map<String, Object> m : msgs) {
            b.append("<li><span>").append(m.get("time")).append("</span> ").append(esc((String) m.get("text"))).append("</li>\n");
        }
        b.append("</ul>");
        return html(200, "消息提醒", b.toString());
    }

    /** A served image: an uploaded avatar, else a file under stubserver/img/ on the class path. */
    private Resp file(String path) {
        byte[] b = st.uploads.get(path);
        if (b == null) {
            try (java.io.InputStream in = Api.class.getResourceAsStream("/stubserver/img/" + path)) {
                b = in == null ? null : in.readAllBytes();
            } catch (java.io.IOException e) {
                b = null;
            }
        }
        return b == null ? new Resp(404, "text/plain", new byte[0]) : new Resp(200, "image/png", b);
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> ok(String message) {
        return fail(1, message);
    }

    private Map<String, Object> fail(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultCode", code);
        m.put("resultMessage", message);
        return m;
    }

    private Resp json(Map<String, Object> m) {
        return new Resp(200, "application/json; charset=utf-8", gson.toJson(m).getBytes(StandardCharsets.UTF_8));
    }

    private Resp html(int status, String title, String body) {
        String page = "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>" + esc(title) + "</title>\n</head>\n<body>\n"
                + body + "\n</body>\n</html>\n";
        return new Resp(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Page pageNum (1-based, default 1) of PAGE items; empty past the end. */
    private <T> List<T> page(List<T> all, Req q) {
        Long n = toLong(q.p.get("pageNum"));
        int from = (int) Math.max(0, ((n == null ? 1 : n) - 1) * PAGE);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    private Data.Car car(String id) {
        Long l = toLong(id);
        return l == null ? null : d.car(l);
    }

    private static boolean inRange(double v, String low, String high) {
        Double lo = toDouble(low);
        Double hi = toDouble(high);
        return (lo == null || v >= lo) && (hi == null || v <= hi);
    }

    /** The second URL decoding of keyWord, nickName and cityname (the app encodes them itself). */
    private static String decode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String digits(String s) {
        return s == null ? null : s.replaceAll("\\D", "");
    }

    private static Long toLong(String s) {
        try {
            return s == null ? null : Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Double toDouble(String s) {
        try {
            return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

/*
 * Tests CarDetailActivity against StubServer. It is opened the way the lists open it, with the Car
 * and its id, or by carId alone. The favourite, viewing, order and shop buttons each send requests
 * whose effects are read back through server.records or the toasts and dialogs shown. Buttons that
 * need an account are checked logged out first, then after logIn. The WebView's page is fetched
 * from the server, and its links are replayed through the WebViewClient. Network state is changed
 * with the ConnectivityManager shadow and a broadcast.
 */
package com.lorrovik.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.andbase.library.util.AbJsonUtil;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.main.activity.CarDetailActivity;
import com.lorrovik.car.main.activity.LoginActivity;
import com.lorrovik.car.main.activity.MainActivity;
import com.lorrovik.car.main.activity.OrderListActivity;
import com.lorrovik.car.main.activity.ShopDetailActivity;
import com.lorrovik.car.main.activity.StoreAddressActivity;
import com.lorrovik.car.main.model.Car;
import com.lorrovik.car.main.model.CarResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The car detail screen and what its buttons and page do. */
public class CarDetailTest extends AppTest {

    /** A row of the buy tab's car list opens the car's detail, whose WebView shows that car's page. */
    @Test
    public void buyTabRowOpensTheCarsPage() {
        // Built directly here, not through the buy tab; the car list still loads its first page on
        // its own.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.buyCarFragment.carListFragment.getView().findViewById(R.id.car_list_view);
        waitFor(() -> list.getAdapter().getCount() > 0);
        Car car = (Car) list.getAdapter().getItem(0);
        // A null view is passed; the list's click listener needs only the position.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), intent.getComponent().getClassName());

        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();
        WebView web = detail.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL carries the car's id as vehicle_id.
        assertEquals(server.baseUrl() + Constant.CAR_INFO_URL + "?vehicle_id=" + car.getId(), url);
        // The page is fetched from the server to check that it is the one for this car.
        assertTrue(page(url).contains("<title>" + car.getCarName() + "</title>"));
    }

    /**
     * Opened with only carId (a page's carDetail link), the car's data comes from CAR_DETAIL_URL:
     * the order dialog shows its name and price.
     */
    @Test
    public void carOpenedByIdFetchesItsData() {
        // The order button opens login when logged out, so the account is needed before the dialog
        // can be reached.
        logIn();
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class,
                new Intent().putExtra("carId", 2L)).setup().get();
        // The expected name and price come straight from the server, independent of the screen.
        Car car = car(2);
        // the button shows the order dialog once the car's data has come
        View order = detail.findViewById(R.id.order_button);
        waitFor(() -> {
            // Clicked again on each pass: a click before the car's data has come does not show the
            // dialog with a price field.
            order.performClick();
            return latestDialog() != null && latestDialog().findViewById(R.id.price_input) != null;
        });
        Dialog dialog = latestDialog();
        assertEquals(car.getCarName(), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // The price field starts filled with the car's current price.
        assertEquals(car.getNowPrice(), ((EditText) dialog.findViewById(R.id.price_input)).getText().toString());
    }

    /** Favourite, un-favourite, the stored state on reopening; logged out, the button opens login. */
    @Test
    public void favouriteIsStoredAndShownAgain() {
        CarDetailActivity loggedOut = open(1);
        // Logged out, the button starts LoginActivity and sends no request.
        loggedOut.findViewById(R.id.fav_button).performClick();
        assertStarted(loggedOut, LoginActivity.class);

        logIn();
        CarDetailActivity detail = open(1);
        Button fav = detail.findViewById(R.id.fav_button);
        fav.performClick();
        waitFor(() -> "取消收藏".contentEquals(fav.getText()));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> favs = server.records("fav");
        assertEquals(1, favs.size());
        // The stored favourite has type 3 and, as type_id, the car's id.
        assertEquals(3L, favs.get(0).get("type"));
        assertEquals(1L, favs.get(0).get("type_id"));

        Button again = open(1).findViewById(R.id.fav_button);
        // A reopened screen learns the favourite state from the server, so the label is polled.
        waitFor(() -> "取消收藏".contentEquals(again.getText()));
        again.performClick();
        waitFor(() -> "收藏".contentEquals(again.getText()));
        // Un-favouriting deletes the server record instead of flagging it.
        assertTrue(server.records("fav").isEmpty());
        Button third = open(1).findViewById(R.id.fav_button);
        // Waiting for "收藏" would pass before any late answer arrived, so the screen is given time
        // to load and is then checked once.
        settle();
        assertEquals("收藏", third.getText().toString());
    }

    /**
     * Booking a viewing: a malformed number is refused, an empty one falls back to the account's;
     * logged out, the button opens login.
     */
    @Test
    public void viewingIsBookedWithAPhoneNumber() {
        CarDetailActivity loggedOut = open(1);
        loggedOut.findViewById(R.id.tel_button).performClick();
        assertStarted(loggedOut, LoginActivity.class);

        logIn();
        CarDetailActivity detail = open(1);
        detail.findViewById(R.id.tel_button).performClick();
        Dialog dialog = latestDialog();
        EditText phone = dialog.findViewById(R.id.phone_input);
        // The hint shows the account's phone number, which is used when the field is left empty.
        assertEquals(PHONE, phone.getHint().toString());
        phone.setText("1380000");
        dialog.findViewById(R.id.dialog_button2).performClick();
        // Seven digits fail the format check; the dialog stays open so the number can be
        // corrected.
        assertEquals("手机号码格式错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        phone.setText("13900000002");
        dialog.findViewById(R.id.dialog_button2).performClick();
        waitFor(() -> !server.records("viewing").isEmpty());
        // The confirmation is a new dialog, so the test waits until the latest dialog has a
        // message view.
        waitFor(() -> latestDialog().findViewById(R.id.dialog_message) != null);
        Map<String, Object> viewing = server.records("viewing").get(0);
        assertEquals(1L, viewing.get("car_id"));
        assertEquals("13900000002", viewing.get("phonenumber"));
        Dialog confirmation = latestDialog();
        assertTrue(confirmation.isShowing());
        assertEquals("预约看车成功，商户将尽快与您联系",
                ((TextView) confirmation.findViewById(R.id.dialog_message)).getText().toString());

        detail.findViewById(R.id.tel_button).performClick();
        Dialog second = latestDialog();
        // The field is left empty this time, so the account's number is stored, as the next lines
        // check.
        second.findViewById(R.id.dialog_button2).performClick();
        waitFor(() -> server.records("viewing").size() == 2);
        assertEquals(PHONE, server.records("viewing").get(1).get("phonenumber"));
    }

    /**
     * Ordering online: an empty price is refused, an offer is stored and shows in the user's orders;
     * logged out, the button opens login.
     */
    @Test
    public void orderIsStoredAndShowsInTheUsersOrders() {
        CarDetailActivity loggedOut = open(1);
        loggedOut.findViewById(R.id.order_button).performClick();
        assertStarted(loggedOut, LoginActivity.class);

        logIn();
        CarDetailActivity detail = open(1);
        detail.findViewById(R.id.order_button).performClick();
        Dialog dialog = latestDialog();
        EditText price = dialog.findViewById(R.id.price_input);
        price.setText("");
        dialog.findViewById(R.id.dialog_button).performClick();
        assertEquals("出价不能为空!", ShadowToast.getTextOfLatestToast());
        // The empty offer was refused before any request, so nothing is stored.
        assertTrue(server.records("order").isEmpty());

        price.setText("6.5");
        dialog.findViewById(R.id.dialog_button).performClick();
        waitFor(() -> "出价成功，请等待商户确认".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> order = server.records("order").get(0);
        assertEquals(1L, order.get("car_id"));
        // Compared as text because the stored value may be a number.
        assertEquals("6.5", order.get("psychological").toString());

        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.order_list_view);
        // The order list loads the logged-in user's orders from the server: the one just made.
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    /** 进店 asks the server for the car's shop and opens it; with the server down it says so. */
    @Test
    public void gotoShopOpensTheCarsShop() {
        CarDetailActivity detail = open(2);
        detail.findViewById(R.id.btn_goto).performClick();
        // The shop is looked up on a background request, so the test waits for the started
        // activity.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), intent.getComponent().getClassName());
        ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        String url = shadowOf((WebView) shop.findViewById(R.id.webView)).getLastLoadedUrl();
        // Checked by prefix, since the URL may carry more after the shop's ids.
        assertTrue(url, url.startsWith(server.baseUrl() + Constant.SHOP_INFO_URL + "?storeId=2&sid=202"));

        server.setDown(true);
        detail.findViewById(R.id.btn_goto).performClick();
        waitFor(() -> "网络异常，进入店铺失败".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is started when the look-up fails.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // opened by carId alone, its car's look-up failed: the button still opens the shop
        CarDetailActivity byId = Robolectric.buildActivity(CarDetailActivity.class,
                new Intent().putExtra("carId", 2L)).setup().get();
        // Lets that failed request finish before the server comes back.
        settle();
        server.setDown(false);
        byId.findViewById(R.id.btn_goto).performClick();
        waitFor(() -> shadowOf(byId).peekNextStartedActivity() != null);
        // The shop's sid still arrives as the shopSId extra.
        assertEquals(202L, shadowOf(byId).getNextStartedActivity().getLongExtra("shopSId", -1));
    }

    /** Wifi coming back while the page loads loads it again under one loading view. */
    @Test
    public void returningWifiReloadsUnderOneLoadingView() {
        CarDetailActivity detail = open(1);
        ConnectivityManager connectivity = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes wifi the active network so the broadcast below reads as wifi being connected.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The activity's connectivity receiver gets this broadcast and reloads the page.
        detail.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        ViewGroup layout = detail.findViewById(R.id.main_layout);
        int loading = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Counts the direct children of main_layout that contain a loading image; a second one
            // would mean the reload added another loading view.
            loading += layout.getChildAt(i).findViewById(R.id.loading_image) != null ? 1 : 0;
        }
        assertEquals(1, loading);
    }

    /** The page's tel link calls the shop; its 门店地址 link calls storeAddress, which opens the shop's name, address and position. */
    @Test
    public void pageLinksCallTheShopAndOpenItsAddress() {
        CarDetailActivity detail = open(1);
        WebView web = detail.findViewById(R.id.webView);
        String page = page(shadowOf(web).getLastLoadedUrl());
        Matcher tel = Pattern.compile("href=\"(tel:[^\"]*)\"").matcher(page);
        assertTrue(tel.find());
        // The link is passed to the WebViewClient directly, as a tap on it would be.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tel.group(1));
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        // The tel link becomes an ACTION_VIEW intent for the same tel: URI.
        assertEquals("tel:02584000001", call.getData().toString());

        Matcher link = Pattern.compile("href=\"(appp:[^\"]*)\"").matcher(page);
        assertTrue(link.find());
        // The page's appp: link is handled by the app itself, which opens StoreAddressActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(StoreAddressActivity.class.getName(), intent.getComponent().getClassName());

        StoreAddressActivity address = Robolectric.buildActivity(StoreAddressActivity.class, intent).setup().get();
        assertEquals("南京金陵二手车", text(address, R.id.store_name));
        assertEquals("南京市秦淮区中山南路100号", text(address, R.id.store_address));
        // The position line shows latitude, then longitude.
        assertEquals("纬度 32.03, 经度 118.79", text(address, R.id.store_position));
    }

    /** The car as the lists have it, from the server's CAR_DETAIL_URL. */
    private Car car(long id) {
        // Parsed with AbJsonUtil into a CarResult; the car is its getMobileCarListInfo.
        return AbJsonUtil.fromJson(post(Constant.CAR_DETAIL_URL, "car_id=" + id), CarResult.class).getMobileCarListInfo();
    }

    /** Opens the car's detail with the intent the lists build. */
    private CarDetailActivity open(long id) {
        Car car = car(id);
        // Both the Car and its id are put in, as the lists do, so the screen has the car without
        // fetching it.
        Intent intent = new Intent().putExtra("car", car).putExtra("carId", car.getId());
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();
        // Lets the screen's start-up requests finish before the caller acts.
        settle();
        return detail;
    }

    private static void assertStarted(CarDetailActivity from, Class<?> screen) {
        // getNextStartedActivity consumes the entry, so each check looks at a new start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

}

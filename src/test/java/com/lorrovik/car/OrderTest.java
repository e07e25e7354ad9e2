/*
 * Checks the user's order list, an order's detail and the pay button, against orders placed
 * through the server's API. `order` posts an order for car 3 as the logged-in user; being the
 * first order, it gets number 1, which `setOrderState(1L, …)` and the detail's order number rely
 * on. Paying goes through `PayTask`, whose result status is set statically per test. `unpaid`
 * clears it after each test so that a success status cannot carry over into the next test.
 */
package com.lorrovik.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.CarDetailActivity;
import com.lorrovik.car.main.activity.MainActivity;
import com.lorrovik.car.main.activity.OrderDetailActivity;
import com.lorrovik.car.main.activity.OrderListActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The user's orders, an order's detail, and paying through the billing stand-in. */
public class OrderTest extends AppTest {

    @After
    public void unpaid() {
        // With no status set, a payment attempt ends in the failure toast.
        PayTask.setResultStatusForTest(null);
    }

    /** 历史订单 lists the user's orders; a row opens the order's detail, whose photo opens the car. */
    @Test
    public void ordersListAndOpenTheirDetailAndCar() {
        MyApplication application = logIn();
        order(application, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.user_order_row).performClick();
        Intent toList = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), toList.getComponent().getClassName());

        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, toList).setup().get();
        ListView list = orders.findViewById(R.id.order_list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        String carName = (String) server.records("order").get(0).get("s_name");
        // A fresh order shows the merchant-confirmation status, and the pay button is hidden.
        assertEquals("等待商户确认", text(row, R.id.order_status));
        assertEquals(carName, text(row, R.id.car_name));
        assertEquals("总价：17.80万元", text(row, R.id.order_car_price));
        assertEquals(View.GONE, row.findViewById(R.id.okBtn).getVisibility());
        ImageView photo = row.findViewById(R.id.order_image);
        // the car's photo from the server, resized by the adapter (the placeholder is 64 x 40);
        // Picasso hands its result on after a delay, so the clock moves on while waiting
        waitFor(() -> {
            // Each poll moves the main looper's clock on by 250 ms, so delayed image delivery can
            // run before the height is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return photo.getDrawable().getIntrinsicHeight() == 266;
        });

        list.performItemClick(row, 0, 0);
        Intent toDetail = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, toDetail).setup().get();
        assertEquals("1", text(detail, R.id.order_number));
        assertEquals("等待商户确认", text(detail, R.id.order_status));
        assertEquals(carName, text(detail, R.id.car_name));
        detail.findViewById(R.id.order_image).performClick();
        Intent toCar = shadowOf(detail).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), toCar.getComponent().getClassName());
        // The car id matches the 3 passed to `order`.
        assertEquals(3L, toCar.getLongExtra("carId", -1));
    }

    /** An order in state 6 shows 去付款; paying asks the server for the order string and hands it to PayTask. */
    @Test
    public void payIsUnpaidUnlessTheTestSaysPaid() {
        MyApplication application = logIn();
        order(application, 3);
        // State 6 is the status this test needs for "等待付款" and a visible pay button.
        server.setOrderState(1L, 6);

        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.order_list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("等待付款", text(row, R.id.order_status));
        View pay = row.findViewById(R.id.okBtn);
        assertEquals(View.VISIBLE, pay.getVisibility());
        pay.performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // `payInfo` holds the order string fetched from the server. It must start with the order
        // number 1, and the message shows the whole string if it does not.
        assertTrue(orders.payInfo, orders.payInfo.startsWith("out_trade_no=\"1\""));

        PayTask.setResultStatusForTest("9000");
        pay.performClick();
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));

        list.performItemClick(row, 0, 0);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        // The detail is loaded after the list's successful payment and still shows "等待付款". Only
        // the detail's own success below switches it to "订单完成" and hides the button.
        assertEquals("等待付款", text(detail, R.id.order_status));
        PayTask.setResultStatusForTest(null);
        detail.findViewById(R.id.okBtn).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("等待付款", text(detail, R.id.order_status));
        PayTask.setResultStatusForTest("9000");
        detail.findViewById(R.id.okBtn).performClick();
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("订单完成", text(detail, R.id.order_status));
        assertEquals(View.GONE, detail.findViewById(R.id.okBtn).getVisibility());
    }

    /** Orders the car through the server's API as the logged-in user. */
    private void order(MyApplication application, long carId) {
        // The response must contain `resultCode` 1 before the test goes on, so a refused order
        // fails here rather than later.
        assertTrue(post("wyc_app/mobile/Payonlie.html", "car_id=" + carId + "&XinLiJia=17&telphone=" + PHONE
                + "&token=" + application.token).contains("\"resultCode\":1"));
    }
}

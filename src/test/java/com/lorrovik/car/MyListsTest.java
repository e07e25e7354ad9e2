/*
 * Drives the me tab's own list screens by clicking real views, then checks both what the screens
 * show and what the `server` field recorded. Each test logs in, seeds data through `post` where
 * needed, and opens screens with `Robolectric` or with intents caught by `next`. Every step that
 * reaches the server is followed by `waitFor`, because answers arrive later than the click. The
 * helpers at the bottom find list rows by their visible text, so a row's position never has to be
 * known in advance. They also carry a for-result chooser screen's answer back to the form that
 * started it.
 */
package com.lorrovik.car;

import static com.lorrovik.car.AccountTest.fragment;
import static com.lorrovik.car.AccountTest.messageUrl;
import static com.lorrovik.car.AccountTest.next;
import static com.lorrovik.car.AccountTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.andbase.library.view.wheel.AbWheelView;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.AboutActivity;
import com.lorrovik.car.main.activity.AddRequireActivity;
import com.lorrovik.car.main.activity.Bank2Activity;
import com.lorrovik.car.main.activity.BankActivity;
import com.lorrovik.car.main.activity.CarDetailActivity;
import com.lorrovik.car.main.activity.CarTypeListActivity;
import com.lorrovik.car.main.activity.CityListActivity;
import com.lorrovik.car.main.activity.FavListActivity;
import com.lorrovik.car.main.activity.MainActivity;
import com.lorrovik.car.main.activity.MessageActivity;
import com.lorrovik.car.main.activity.RequireListActivity;
import com.lorrovik.car.main.activity.ShopDetailActivity;
import com.lorrovik.car.main.fragment.FavCarListFragment;
import com.lorrovik.car.main.fragment.FavShopListFragment;
import com.lorrovik.car.main.fragment.UserFragment;
import com.lorrovik.car.main.model.Car;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.Consumer;

/** Favourites, car demands, credits, finance, messages and about. */
public class MyListsTest extends AppTest {

    @Test
    public void favouritesShowMarkedCarsAndShopsAndARemovedCarLeavesTheList() {
        MyApplication app = logIn();
        // Two cars are favourited through the API before any screen opens, so adding the shop
        // below brings the `fav` records to three.
        post("wyc_app/mobile/collect.html", "token=" + app.token + "&type=3&type_id=12");
        post("wyc_app/mobile/collect.html", "token=" + app.token + "&type=3&type_id=1");
        Activity shop = Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent().putExtra("shopId", 1L).putExtra("shopSId", 201L)).setup().get();
        TextView shopFav = shop.findViewById(R.id.fav_button);
        // The button must first read "收藏" before it is clicked; that text means the detail has
        // loaded its not-yet-favourite state.
        waitFor(() -> "收藏".contentEquals(shopFav.getText()));
        shopFav.performClick();
        // Three `fav` records means the two posted cars plus this shop.
        waitFor(() -> server.records("fav").size() == 3);

        FavListActivity list = open(FavListActivity.class, row(R.id.fav_button));
        ListView cars = fragment(list, FavCarListFragment.class).findViewById(R.id.car_list_view);
        // The list holds only two rows although there are three favourites, because the shop goes
        // to the shop fragment, not the car list.
        waitFor(() -> cars.getAdapter().getCount() == 2);
        assertEquals("大众 朗逸 2015款 1.6L 自动舒适版", text(row(cars, 0), R.id.car_name));
        ListView shops = fragment(list, FavShopListFragment.class).findViewById(R.id.car_list_view);
        waitFor(() -> shops.getAdapter().getCount() == 1);
        assertEquals("南京金陵二手车", text(row(shops, 0), R.id.shop_name));

        // Row 1 is car 12, which the server reports as taken off sale. Clicking it only raises the
        // toast, and the car still stays in the list.
        cars.performItemClick(row(cars, 1), 1, 1);
        assertEquals("该车辆已经下架了", ShadowToast.getTextOfLatestToast());
        // the car opens its detail, whose button removes it; pulling the list down reloads it
        cars.performItemClick(row(cars, 0), 0, 0);
        Intent detail = next(list);
        assertEquals(1L, detail.getLongExtra("carId", -1));
        TextView carFav = open(CarDetailActivity.class, detail).findViewById(R.id.fav_button);
        // "取消收藏" shows the car is already a favourite, so the click removes it and the `fav`
        // records drop from three to two.
        waitFor(() -> "取消收藏".contentEquals(carFav.getText()));
        carFav.performClick();
        waitFor(() -> server.records("fav").size() == 2);
        // A positive distance pulls the list down. `requireListLoadsPageByPage` uses a negative
        // one to pull it up for the next page.
        drag((View) cars.getParent(), 300);
        waitFor(() -> cars.getAdapter().getCount() == 1);
        // Only car 12 is left: the off-sale car stays a favourite, while car 1, removed from its
        // detail, is gone.
        assertEquals(12L, ((Car) cars.getAdapter().getItem(0)).getId().longValue());
    }

    @Test
    public void addRequireTakesEveryFieldAndPostsIt() {
        logIn();
        // The controller is kept so that `pause().resume()` at the end can make the list reload on
        // resume.
        ActivityController<RequireListActivity> lc =
                Robolectric.buildActivity(RequireListActivity.class, row(R.id.require_button)).setup();
        lc.get().findViewById(R.id.add_btn).performClick();
        Activity a = open(AddRequireActivity.class, next(lc.get()));
        // With nothing chosen, both the commit and the model row ask for the brand first, since
        // the model list depends on the chosen series.
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择品牌！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.car_model_row).performClick();
        assertEquals("请选择品牌！", ShadowToast.getTextOfLatestToast());

        chooseSeries(a, "A4L");
        // The label joins brand and series with a hyphen, whereas the posted `carName` joins its
        // parts with spaces.
        assertEquals("奥迪-A4L", text(a, R.id.car_type_text));
        a.findViewById(R.id.car_model_row).performClick();
        // The model dialog fills its list from the server, so the test waits for both the dialog
        // and its `ListView` before picking.
        waitFor(() -> latestDialog() != null && dialogList() != null);
        pick(dialogList(), "2017款 40TFSI 进取型");
        assertEquals("2017款 40TFSI 进取型", text(a, R.id.car_model));
        a.findViewById(R.id.car_address_row).performClick();
        chooseFor(a, CityListActivity.class, c -> pick(StartTest.first(c.findViewById(R.id.letter_list_view), ListView.class), "上海"));
        assertEquals("上海", text(a, R.id.car_address));
        a.findViewById(R.id.car_age_layout).performClick();
        // The age choice "3年内" is what reaches the server as `ages` 3.
        pick(dialogList(), "3年内");

        a.findViewById(R.id.btn_commit).performClick();
        // The commit checks run in this order: budget missing, then a maximum not above the
        // minimum, then the buy time.
        assertEquals("请输入预算区间！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.price_start, "20");
        type(a, R.id.price_end, "10");
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("预算的最大价格不能小于等于最小价格！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.price_start, "10");
        type(a, R.id.price_end, "20");
        // the time wheels start at today, which is refused; a year on is taken
        a.findViewById(R.id.car_buy_time_row).performClick();
        // Pressing OK straight away accepts the wheels' starting values, so the commit below
        // refuses the time.
        latestDialog().findViewById(R.id.okBtn).performClick();
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("计划购买时间应晚于当前时间", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.car_buy_time_row).performClick();
        AbWheelView year = latestDialog().findViewById(R.id.wheelView1);
        // One step forward on the year wheel gives a later year, which passes the time check.
        year.setCurrentItem(year.getCurrentItem() + 1);
        latestDialog().findViewById(R.id.okBtn).performClick();

        a.findViewById(R.id.btn_commit).performClick();
        // The form finishes only after a successful post, so by then `records("demand").get(0)`
        // holds this demand.
        waitFor(a::isFinishing);
        Map<String, Object> d = server.records("demand").get(0);
        assertEquals("奥迪 A4L 2017款 40TFSI 进取型", d.get("carName"));
        assertEquals(3, d.get("ages"));
        assertEquals("10-20", d.get("priceRange"));
        assertEquals("上海", d.get("location"));
        // `planTime` is compared with whatever the form shows, so the test does not depend on
        // today's date.
        assertEquals(text(a, R.id.car_buy_time), d.get("planTime"));

        lc.pause().resume();
        ListView list = lc.get().findViewById(R.id.car_list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The row's name ends with a trailing space, unlike the posted `carName`.
        assertEquals("奥迪 A4L 2017款 40TFSI 进取型 ", text(row(list, 0), R.id.require_name));
    }

    /** A model picked for one series is not posted with another; a start price of "." is refused. */
    @Test
    public void addRequireDropsTheModelOfAnEarlierSeries() {
        logIn();
        // The form is opened directly, without going through the list screen.
        Activity a = Robolectric.buildActivity(AddRequireActivity.class).setup().get();
        chooseSeries(a, "Q5");
        a.findViewById(R.id.car_model_row).performClick();
        waitFor(() -> latestDialog() != null && dialogList() != null);
        pick(dialogList(), "2018款 40TFSI 技术型");
        chooseSeries(a, "A4L");
        type(a, R.id.price_start, ".");
        type(a, R.id.price_end, "20");
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("预算只能填0-1000万之间！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.price_start, "10");
        a.findViewById(R.id.btn_commit).performClick();
        waitFor(a::isFinishing);
        assertEquals("奥迪 A4L", server.records("demand").get(0).get("carName"));
    }

    @Test
    public void requireListLoadsPageByPage() {
        MyApplication app = logIn();
        for (int i = 0; i < 12; i++) {
            post("wyc_app/mobile/releaseDemand.html", "token=" + app.token
                    + "&car_brand=1&car_series=101&location=1165&preprice1=" + i + "&preprice2=" + (i + 5));
        }
        // onCreate and onResume both ask for page 1; both answers must be in before the pull, or
        // a late one would replace page 2.
        ListView[] holder = new ListView[1];
        int[] changes = {0};
        // `whileAnswersWait` holds the server's answers while the activity is built, so the
        // observer is in place before either page-1 answer arrives. Otherwise a change could be
        // missed and the count would never reach 2. The one-element arrays exist because the
        // lambdas can only capture effectively final variables.
        server.whileAnswersWait(() -> {
            holder[0] = Robolectric.buildActivity(RequireListActivity.class).setup().get().findViewById(R.id.car_list_view);
            holder[0].getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    changes[0]++;
                }
            });
        });
        ListView list = holder[0];
        // Two changes means both page-1 answers are in: one from `onCreate` and one from
        // `onResume`.
        waitFor(() -> changes[0] == 2);
        assertEquals(10, list.getAdapter().getCount());
        // Scrolling to the last row first makes the upward drag count as a request for more rows.
        list.setSelection(9);
        waitFor(() -> list.getLastVisiblePosition() >= 9);
        drag((View) list.getParent(), -300);
        // Twelve is page 1's ten rows plus the two rows of page 2.
        waitFor(() -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void creditsFinanceMessagesAndAboutOpenFromTheirRows() {
        // Every `next(c.get())` below reads the next intent started by this one `MainActivity`,
        // whose me fragment is reused after logging in.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        View me = fragment(c.get(), UserFragment.class);
        // finance and about open logged out too
        me.findViewById(R.id.user_bank_row).performClick();
        assertEquals("金融管理", text(open(BankActivity.class, next(c.get())), R.id.title_text));
        me.findViewById(R.id.user_about_row).performClick();
        Activity about = open(AboutActivity.class, next(c.get()));
        assertEquals("版本：V1.0", text(about, R.id.about_version));
        assertEquals("客服电话：0250000000", text(about, R.id.about_tel));

        // `logIn` comes after the screen is built, and the same fragment then opens the credit and
        // message rows.
        MyApplication app = logIn();
        me.findViewById(R.id.user_credit_row).performClick();
        Activity credits = open(Bank2Activity.class, next(c.get()));
        assertEquals("积分管理", text(credits, R.id.title_text));
        // `shows` searches the whole window for the text, so the empty-list message is found
        // wherever it sits.
        assertTrue(shows(credits.getWindow().getDecorView(), "暂无内容"));
        me.findViewById(R.id.user_message_row).performClick();
        open(MessageActivity.class, next(c.get()));
        String url = messageUrl();
        // The message URL must end with the user's token query, and the page fetched from it must
        // contain the registration welcome message.
        assertTrue(url.endsWith("?token=" + app.token));
        assertTrue(page(url).contains("注册成功，欢迎使用！"));
    }

    // ---------------------------------------------------------------- helpers

    /** Clicks the me tab's row and returns the intent it starts. */
    private static Intent row(int id) {
        // A fresh `MainActivity` is built on each call, so the returned intent comes only from
        // this click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment(main, UserFragment.class).findViewById(id).performClick();
        return next(main);
    }

    /** Touches the form's brand row and picks that series of 奥迪. */
    private static void chooseSeries(Activity a, String series) {
        a.findViewById(R.id.car_type_row).performClick();
        // `list_view` holds two lists: brands as child 0 and series as child 1. The series list
        // fills only after the brand is picked, which `pick` waits for.
        chooseFor(a, CarTypeListActivity.class, t -> {
            ViewGroup two = t.findViewById(R.id.list_view);
            pick((ListView) two.getChildAt(0), "奥迪");
            pick((ListView) two.getChildAt(1), series);
        });
    }

    /** Opens the screen the activity started for a result, lets the user choose in it, and hands its result back. */
    private static <T extends Activity> void chooseFor(Activity a, Class<T> type, Consumer<Activity> choose) {
        // The peek leaves the started intent in place, and the chooser is built from it.
        T chooser = open(type, shadowOf(a).peekNextStartedActivityForResult().intent);
        choose.accept(chooser);
        returnResult(a, chooser);
    }

    private static ListView dialogList() {
        return latestDialog().isShowing()
                ? StartTest.first(latestDialog().getWindow().getDecorView(), ListView.class) : null;
    }

    /** Waits for a row showing that text and clicks it. */
    private static void pick(ListView list, String text) {
        // The wait is needed because rows often come from the server after the click that opened
        // the list.
        waitFor(() -> position(list, text) >= 0);
        int p = position(list, text);
        // The item id is taken from the adapter, so a listener that reads the id sees the row's
        // real one.
        list.performItemClick(row(list, p), p, list.getAdapter().getItemId(p));
    }

    private static int position(ListView list, String text) {
        // The loop starts after the header views, so a header can never match. The returned
        // position counts headers, which suits `performItemClick`.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (shows(row(list, i), text)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView) {
            // The text must be equal, not just contained. `contentEquals` also compares text that
            // is styled rather than a plain `String`.
            return text.contentEquals(((TextView) v).getText());
        }
        // The `instanceof` check in the loop condition makes a view that is neither a `TextView`
        // nor a group fall through to false.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static View row(ListView list, int position) {
        // A fresh view is built each time with no view to reuse, so a row can be read even when it
        // is off screen or not yet laid out.
        return list.getAdapter().getView(position, null, list);
    }
}

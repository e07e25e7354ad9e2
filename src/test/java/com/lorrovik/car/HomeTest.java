/*
 * Exercises the main screen's home tab against the test server: its two car lists, its menu and
 * its shortcuts into the buy tab. It also covers choosing a city through CityListActivity, a
 * located city, and the cached home data shown when the server is down. startMain waits until both
 * the home lists and the buy tab's first page have loaded, so tests start from a settled screen.
 * names reads row texts from any list or grid, and openCityList checks and builds the picker the
 * main screen just requested.
 */
package com.lorrovik.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.andbase.library.view.letterlist.AbLetterFilterListView;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.BankActivity;
import com.lorrovik.car.main.activity.CarDetailActivity;
import com.lorrovik.car.main.activity.CityListActivity;
import com.lorrovik.car.main.activity.MainActivity;
import com.lorrovik.car.main.activity.NewsListActivity;
import com.lorrovik.car.main.activity.RepairActivity;
import com.lorrovik.car.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Home tab: today's cars, its menu and shortcuts into the buy tab; the city choice; the cache when the server is down. */
public class HomeTest extends AppTest {

    // 南京's on-sale value cars by price, and its boutique cars newest first (data.json)
    private static final String CHEAP_FIRST = "福特 福克斯 2015款 1.6L 手动舒适型";
    /**
     * These first rows of the two home lists in the default city are reused by the cache test to
     * show that cached lists match the live ones.
     */
    private static final String GOOD_FIRST = "大众 帕萨特 2018款 330TSI 精英版";

    @Test
    public void homeShowsTodaysCarsItsMenuAndShortcutsOpenTheBuyTabFiltered() {
        MainActivity main = startMain();
        View home = main.indexFragment.getView();
        // The label keeps its placeholder while the lists already load the default city's cars.
        assertEquals("城市", ((TextView) home.findViewById(R.id.city_text)).getText().toString());
        AdapterView<?> cheap = home.findViewById(R.id.car_list);
        AdapterView<?> good = home.findViewById(R.id.car_list_2);
        // Child counts are laid-out rows, so these assert the lists are fully shown with 5 and 6
        // cars.
        assertEquals(5, cheap.getChildCount());
        assertEquals(6, good.getChildCount());
        assertEquals(CHEAP_FIRST, names(cheap, R.id.car_name).get(0));
        assertEquals(GOOD_FIRST, names(good, R.id.car_name).get(0));

        // each menu item opens what it names
        ViewGroup menu = home.findViewById(R.id.index_menu);
        assertEquals(List.of("金融服务", "评估帮卖", "售后维保", "行业信息"), names(menu, R.id.menu_text));
        ShadowActivity shadow = shadowOf(main);
        // The item that switches tabs is pressed last; the other three start activities, each read
        // off the queue in turn.
        menu.getChildAt(0).findViewById(R.id.menu_icon).performClick();
        assertEquals(BankActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        menu.getChildAt(2).findViewById(R.id.menu_icon).performClick();
        assertEquals(RepairActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        menu.getChildAt(3).findViewById(R.id.menu_icon).performClick();
        assertEquals(NewsListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        menu.getChildAt(1).findViewById(R.id.menu_icon).performClick();
        assertEquals(2, pager(main).getCurrentItem());

        // touching a car opens its detail
        good.performItemClick(good.getChildAt(0), 0, 0);
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the touched car's id as a long extra; -1 marks a missing
        // extra.
        assertEquals(3L, detail.getLongExtra("carId", -1));

        // the shortcut 宝马 opens the buy tab with that brand filtered: 南京 has two BMWs
        home.findViewById(R.id.class_10).performClick();
        assertEquals(1, pager(main).getCurrentItem());
        View buy = main.buyCarFragment.carListFragment.getView();
        AdapterView<?> cars = buy.findViewById(R.id.car_list_view);
        waitFor(() -> cars.getAdapter().getCount() == 2);
        assertTrue(names(cars, R.id.car_name).stream().allMatch(n -> n.startsWith("宝马")));
        assertEquals(List.of("宝马"), names(buy.findViewById(R.id.filter_list), R.id.text));

        // 全部 clears the brand again
        pager(main).setCurrentItem(0);
        home.findViewById(R.id.class_12).performClick();
        // Without a brand the buy tab loads a full page of 10 again, and the filter bar is hidden.
        waitFor(() -> cars.getAdapter().getCount() == 10);
        assertEquals(View.GONE, buy.findViewById(R.id.filter_layout).getVisibility());

        // 更多 of 超值好车 opens the buy tab too
        pager(main).setCurrentItem(0);
        ArrayList<View> more = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches on contained text; the first match is 超值好车's link.
        home.findViewsWithText(more, "更多 >", View.FIND_VIEWS_WITH_TEXT);
        more.get(0).performClick();
        assertEquals(1, pager(main).getCurrentItem());
    }

    @Test
    public void choosingACityByItsPinyinOrAmongTheHotOnesReloadsHomeAndBuyLists() {
        MainActivity main = startMain();
        View home = main.indexFragment.getView();
        home.findViewById(R.id.city_text).performClick();
        CityListActivity cities = openCityList(main);
        AdapterView<?> list = ((AbLetterFilterListView) cities.findViewById(R.id.letter_list_view)).getListView();
        waitFor(() -> list.getAdapter().getCount() > 1);
        ((EditText) cities.findViewById(R.id.letter_text)).setText("shanghai");
        waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        assertEquals(List.of("上海"), names(list, R.id.city_name));
        list.performItemClick(list.getChildAt(1), 1, 1);
        returnResult(main, cities);

        assertEquals("上海", ((TextView) home.findViewById(R.id.city_text)).getText().toString());
        AdapterView<?> cheap = home.findViewById(R.id.car_list);
        // Choosing a city reloads the home cheap list with two cars and the buy tab with three.
        waitFor(() -> cheap.getChildCount() == 2);
        assertEquals("别克 英朗 2018款 15N 自动精英型", names(cheap, R.id.car_name).get(0));
        AdapterView<?> cars = main.buyCarFragment.carListFragment.getView().findViewById(R.id.car_list_view);
        waitFor(() -> cars.getAdapter().getCount() == 3);

        // from the buy tab's city button, a hot city
        main.buyCarFragment.getView().findViewById(R.id.city_btn).performClick();
        cities = openCityList(main);
        ViewGroup hot = cities.findViewById(R.id.hot_city_list);
        waitFor(() -> hot.getChildCount() > 0);
        // Id 0 makes names read each hot-city child as the TextView itself.
        assertEquals(List.of("北京", "上海", "南京", "杭州", "广州", "深圳"), names(hot, 0));
        // Child 2 is 南京; both tabs reload and the home label follows, so the city is shared
        // between tabs.
        hot.getChildAt(2).performClick();
        returnResult(main, cities);
        waitFor(() -> cars.getAdapter().getCount() == 10);
        waitFor(() -> ((ViewGroup) home.findViewById(R.id.car_list)).getChildCount() == 5);
        assertEquals("南京", ((TextView) home.findViewById(R.id.city_text)).getText().toString());
    }

    /** The app's own location names 苏州 first; the label, the home lists and the buy tab are 苏州's, which has no cars. */
    @Test
    public void locatedCityShowsOnTheLabelAndItsListsLoad() {
        locateInSuzhou();
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        // Starts locating before the main screen exists, then waits until the application's city
        // has that id and name.
        application.initLocation(null);
        waitFor(() -> application.city.getCityid() == 1101 && "苏州".equals(application.city.getCityname()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.indexFragment.getView();
        waitFor(() -> "苏州".equals(((TextView) home.findViewById(R.id.city_text)).getText().toString()));
        // Lets the home's 1 s delayed load run, then settles pending work, so the empty lists are
        // final rather than not yet loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.car_list)).getChildCount());
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.car_list_2)).getChildCount());
        AdapterView<?> cars = main.buyCarFragment.carListFragment.getView().findViewById(R.id.car_list_view);
        assertEquals(0, cars.getAdapter().getCount());
    }

    @Test
    public void pullingDownReloadsAndTheCacheShowsWhenTheServerIsDown() {
        // With the server down and no cache yet, the home list stays empty even after 3 s.
        server.setDown(true);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View home = first.indexFragment.getView();
        AdapterView<?> cheap = home.findViewById(R.id.car_list);
        assertEquals(0, cheap.getChildCount());

        server.setDown(false);
        // Pulling down 400 px reloads the home, which also writes its lists to its own cache file.
        drag(home.findViewById(R.id.index_refresh_view), 400);
        waitFor(() -> cheap.getChildCount() == 5);
        String cached = FileUtils.getInstance(first).getCacheData("JSON_CARINFO.json");
        assertTrue(cached.contains("overvalueList") && cached.contains(CHEAP_FIRST));
        // Finishing the first screen lets the second start without its state.
        first.finish();

        // the system may clear the app's HTTP cache; the home's own cache stays
        deleteTree(RuntimeEnvironment.getApplication().getCacheDir());
        server.setDown(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home = main.indexFragment.getView();
        // The second start, with the server down and the HTTP cache deleted, still shows the same
        // first rows, read from the home's own file.
        assertEquals(CHEAP_FIRST, names(home.findViewById(R.id.car_list), R.id.car_name).get(0));
        assertEquals(GOOD_FIRST, names(home.findViewById(R.id.car_list_2), R.id.car_name).get(0));
    }

    /** Starts the main screen; waits for the home's delayed load (1 s) and the buy tab's first page of 南京. */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home load is delayed by 1 s, so the looper is advanced past it before waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View home = main.indexFragment.getView();
        AdapterView<?> cars = main.buyCarFragment.carListFragment.getView().findViewById(R.id.car_list_view);
        // Ready only when the home list has rows and the buy tab holds its first page of 10.
        waitFor(() -> ((AdapterView<?>) home.findViewById(R.id.car_list)).getChildCount() > 0
                && cars.getAdapter().getCount() == 10);
        return main;
    }

    private CityListActivity openCityList(MainActivity main) {
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(CityListActivity.class.getName(), intent.getComponent().getClassName());
        // The default true makes a missing ALL extra fail; the main screen must ask for the picker
        // without it.
        assertFalse(intent.getBooleanExtra("ALL", true));
        return Robolectric.buildActivity(CityListActivity.class, intent).setup().get();
    }

    private static ViewPager pager(MainActivity main) {
        return main.findViewById(R.id.view_paper);
    }

    /** The texts of a list's or grid's rows, from the view with that id in each (0: the row itself). */
    static List<String> names(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows lacking the view are skipped, so headers or other rows drop out of the result.
            TextView text = id == 0 ? (TextView) row : row.findViewById(id);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    private static void deleteTree(File f) {
        // Children are deleted before their directory, since File.delete fails on a non-empty one;
        // listFiles returns null for a plain file.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}

/*
 * Drives the buy tab of MainActivity against StubServer. Each test calls startBuy, which sets main
 * and shows the tab. It then works the expand-tab popups, filter chips, pull-to-refresh list and
 * search screens, and checks list counts, chip texts and the QueryText history table. Searches
 * open in their own activity; returnResult hands the finished screen's result back to main, which
 * then reloads the list. Loads run on background threads, so every check of the list waits through
 * waitFor instead of asserting at once.
 */
package com.lorrovik.car;

import static com.lorrovik.car.HomeTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.lorrovik.car.global.Constant;
import com.lorrovik.car.main.activity.CarDetailActivity;
import com.lorrovik.car.main.activity.CarTypeListActivity;
import com.lorrovik.car.main.activity.CityListActivity;
import com.lorrovik.car.main.activity.MainActivity;
import com.lorrovik.car.main.activity.SearchActivity;
import com.lorrovik.car.main.activity.SearchShopActivity;
import com.lorrovik.car.main.activity.ShopDetailActivity;
import com.lorrovik.car.main.dao.inside.DBInsideHelper;
import com.lorrovik.car.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Buy tab: the car search with its filters, the keyword search with its history, the shops and a shop's page. */
public class BuyTest extends AppTest {

    /**
     * Set by startBuy; openSearch and the assertions on started activities read it, so startBuy
     * must run first in each test.
     */
    private MainActivity main;

    @Test
    public void filteredCarSearchWithAChipRemoved() {
        View list = startBuy();
        AdapterView<?> cars = list.findViewById(R.id.car_list_view);
        ViewGroup chips = list.findViewById(R.id.filter_list);

        // 紧凑型 with 自动: cars 1, 8, 9 and 13 of 南京
        View choose = openTab(list, 3);
        tap(choose, "紧凑型");
        tap(choose, "自动");
        choose.findViewById(R.id.btn_ok).performClick();
        // The count is polled because the filtered page arrives from the server on a background
        // thread.
        waitFor(() -> cars.getAdapter().getCount() == 4);
        waitFor(() -> names(chips, R.id.text).equals(List.of("紧凑型", "自动")));

        // removing 自动 widens to all seven 紧凑型
        chips.getChildAt(1).performClick();
        waitFor(() -> cars.getAdapter().getCount() == 7);
        waitFor(() -> names(chips, R.id.text).equals(List.of("紧凑型")));

        // a later filter keeps 自动 removed: 紧凑型 of 1-3 years is the 速腾 alone
        choose = openTab(list, 3);
        tap(choose, "1-3年");
        choose.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> cars.getAdapter().getCount() == 1);
        waitFor(() -> names(chips, R.id.text).equals(List.of("紧凑型", "1-3年")));

        // Passes the first visible row view with position 0; the list's click listener starts the
        // detail screen.
        cars.performItemClick(cars.getChildAt(0), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra carries the tapped car's id; -1 would mean it is missing.
        assertEquals(2L, detail.getLongExtra("carId", -1));
    }

    @Test
    public void brandSeriesPriceAndSortFiltersShareTheirSlots() {
        View list = startBuy();
        AdapterView<?> cars = list.findViewById(R.id.car_list_view);
        ViewGroup chips = list.findViewById(R.id.filter_list);

        // a series, then 不限车系 widens it to its brand: the 3系, then the 3系 and the X1
        View brands = openTab(list, 1);
        tap(brands, "宝马");
        // Choosing a series reloads at once, without btn_ok.
        tap(brands, "3系");
        waitFor(() -> cars.getAdapter().getCount() == 1);
        // The brand popup is opened again to reach all_series, which clears the series and keeps
        // the brand.
        openTab(list, 1).findViewById(R.id.all_series).performClick();
        waitFor(() -> cars.getAdapter().getCount() == 2);
        waitFor(() -> names(chips, R.id.text).equals(List.of("宝马")));

        // a price preset (the X1), then a typed range in its place (the 3系); wrong ranges are refused
        tap(openTab(list, 2), "20-30万");
        waitFor(() -> cars.getAdapter().getCount() == 1);
        View price = openTab(list, 2);
        // Both price fields are still empty here, so the minimum is reported missing first.
        price.findViewById(R.id.btn_ok).performClick();
        assertEquals("请填写最小筛选价格!", ShadowToast.getTextOfLatestToast());
        ((EditText) price.findViewById(R.id.price_start)).setText("20");
        ((EditText) price.findViewById(R.id.price_end)).setText("15");
        price.findViewById(R.id.btn_ok).performClick();
        assertEquals("最低价格不得高于最高价格!", ShadowToast.getTextOfLatestToast());
        ((EditText) price.findViewById(R.id.price_start)).setText(".");
        price.findViewById(R.id.btn_ok).performClick();
        assertEquals("请填写最小筛选价格!", ShadowToast.getTextOfLatestToast());
        ((EditText) price.findViewById(R.id.price_start)).setText("15");
        ((EditText) price.findViewById(R.id.price_end)).setText("20");
        price.findViewById(R.id.btn_ok).performClick();
        // The typed range takes the preset's place among the chips, shown without the unit.
        waitFor(() -> names(chips, R.id.text).equals(List.of("宝马", "15-20")));
        // The count was already 1 under the preset, so only the first row's name can show that the
        // new page has arrived.
        waitFor(() -> names(cars, R.id.car_name).get(0).startsWith("宝马 3系"));
        assertEquals(1, cars.getAdapter().getCount());

        // 不限品牌 drops the brand: 15-20万 in 南京 are the 帕萨特 (17.80) and the 3系 (19.80)
        openTab(list, 1).findViewById(R.id.all_type).performClick();
        waitFor(() -> cars.getAdapter().getCount() == 2);
        waitFor(() -> names(chips, R.id.text).equals(List.of("15-20")));

        // by id the 帕萨特 leads; highest price first, the 3系
        assertTrue(names(cars, R.id.car_name).get(0).startsWith("大众 帕萨特"));
        // Tab 0 holds the sort choices; picking one reloads with the current filters kept.
        tap(openTab(list, 0), "价格最高");
        waitFor(() -> names(cars, R.id.car_name).get(0).startsWith("宝马 3系"));
    }

    @Test
    public void pullingUpLoadsTheNextPageUntilThereIsNoMore() {
        View list = startBuy();
        AdapterView<?> cars = list.findViewById(R.id.car_list_view);
        View pull = list.findViewById(R.id.pull_list_view);

        // a failed page is asked for again: the page counter moves only on success
        server.setDown(true);
        pullUp(cars, pull);
        waitFor(() -> "失败：无法连接服务器".equals(ShadowToast.getTextOfLatestToast()));
        server.setDown(false);
        pullUp(cars, pull);
        // Page 1 holds 10 cars (see the 10 in the rotation test), so 13 means page 2 brought 3.
        waitFor(() -> cars.getAdapter().getCount() == 13);

        // a failed refresh keeps the pages shown, and the next page is still page 3
        cars.setSelection(0);
        // A downward drag counts as a refresh only when the list is at its top, so the test waits
        // until row 0 is visible.
        waitFor(() -> cars.getFirstVisiblePosition() == 0);
        server.setDown(true);
        drag(pull, 400);
        // The pull view's first child is the refresh header: visible while the refresh runs, gone
        // once the failed request ends.
        View header = ((ViewGroup) pull).getChildAt(0);
        assertEquals(View.VISIBLE, header.getVisibility());
        waitFor(() -> header.getVisibility() == View.GONE);
        server.setDown(false);
        pullUp(cars, pull);
        // Page 3 has nothing, so the list keeps its 13 rows and the app says there is no more
        // data.
        waitFor(() -> "没有更多数据！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, cars.getAdapter().getCount());
    }

    @Test
    public void keywordSearchReplacesTheFiltersAndKeepsItsHistory() {
        View list = startBuy();
        AdapterView<?> cars = list.findViewById(R.id.car_list_view);
        ViewGroup chips = list.findViewById(R.id.filter_list);
        // A price filter is set first so the keyword search can be seen replacing it: 2 rows, then
        // the single keyword match.
        tap(openTab(list, 2), "10-15万");
        waitFor(() -> cars.getAdapter().getCount() == 2);

        SearchActivity search = openSearch(SearchActivity.class);
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入品牌或者车系关键字!", ShadowToast.getTextOfLatestToast());
        // An empty search only shows a toast; the screen stays open and returns nothing.
        assertFalse(search.isFinishing());
        ((EditText) search.findViewById(R.id.edit_search)).setText(" 速腾 ");
        search.findViewById(R.id.search_btn).performClick();
        returnResult(main, search);
        waitFor(() -> cars.getAdapter().getCount() == 1);
        waitFor(() -> names(chips, R.id.text).equals(List.of("速腾")));
        // A car search stores one row of type car.
        assertEquals(List.of("速腾 car"), history());

        search = openSearch(SearchActivity.class);
        ((EditText) search.findViewById(R.id.edit_search)).setText("宝马");
        search.findViewById(R.id.search_btn).performClick();
        returnResult(main, search);
        waitFor(() -> cars.getAdapter().getCount() == 2);

        // a history item searches again
        search = openSearch(SearchActivity.class);
        AdapterView<?> past = search.findViewById(R.id.history_list);
        // Earlier searches are listed in the order they were made.
        assertEquals(List.of("速腾", "宝马"), names(past, 0));
        // Tapping a history row finishes the screen with that word, with nothing typed.
        past.performItemClick(past.getChildAt(0), 0, 0);
        returnResult(main, search);
        waitFor(() -> cars.getAdapter().getCount() == 1);

        // clearing it leaves the shop search's history
        SearchShopActivity shopSearch = Robolectric.buildActivity(SearchShopActivity.class).setup().get();
        ((EditText) shopSearch.findViewById(R.id.edit_search)).setText("诚信");
        // A shop search stores a row of type shop in the same QueryText table.
        shopSearch.findViewById(R.id.search_btn).performClick();
        search = openSearch(SearchActivity.class);
        // Clearing from the car search screen deletes only the car rows, as the assertion below
        // shows.
        search.findViewById(R.id.clear_histroy_btn).performClick();
        ViewGroup cleared = search.findViewById(R.id.history_list);
        // Polled, because the list's rows may be removed after the click returns.
        waitFor(() -> cleared.getChildCount() == 0);
        assertEquals(List.of("诚信 shop"), history());
    }

    /** A brand the server lists with no series yet is shown among the others. */
    @Test
    public void brandWithoutSeriesIsListed() {
        // the server's brand list with 奥迪's series taken out, as the screen has it cached
        String reply = post(Constant.BRAND_URL, "").replaceFirst("\"1\":\\[[^]]*],", "");
        // Written before the activity is built, so the cached list is there when the screen
        // starts.
        FileUtils.getInstance(RuntimeEnvironment.getApplication()).cacheData(reply, "JSON_BRAND.json");
        CarTypeListActivity types = Robolectric.buildActivity(CarTypeListActivity.class).setup().get();
        // The first child of list_view is itself the brand list.
        AdapterView<?> brands = (AdapterView<?>) ((ViewGroup) types.findViewById(R.id.list_view)).getChildAt(0);
        assertEquals(12, brands.getAdapter().getCount());
    }

    @Test
    public void shopsSortAndSearchWithTheirOwnHistoryAndOpenAShopsPage() {
        View list = startBuy();
        // shop_search_btn switches the buy tab from the car list to the shop list.
        main.buyCarFragment.getView().findViewById(R.id.shop_search_btn).performClick();
        View shopsView = main.buyCarFragment.shopListFragment.getView();
        AdapterView<?> shops = shopsView.findViewById(R.id.shop_list_view);
        // Counts row views on screen: three shops.
        waitFor(() -> shops.getChildCount() == 3);
        assertTrue(shopsView.isShown() && !list.isShown());

        // Tab 2 of the shop list holds its sort choices.
        tap(openTab(shopsView, 2), "销量由高到低");
        waitFor(() -> names(shops, R.id.shop_name).equals(List.of("南京金陵二手车", "南京河西名车汇", "南京诚信车行")));

        // a car search's history stays out of the shop search's
        SearchActivity carSearch = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) carSearch.findViewById(R.id.edit_search)).setText("宝马");
        carSearch.findViewById(R.id.search_btn).performClick();
        SearchShopActivity search = openSearch(SearchShopActivity.class);
        ((EditText) search.findViewById(R.id.edit_search)).setText("诚信");
        search.findViewById(R.id.search_btn).performClick();
        returnResult(main, search);
        waitFor(() -> names(shops, R.id.shop_name).equals(List.of("南京诚信车行")));
        search = openSearch(SearchShopActivity.class);
        // The shop screen lists only its own history row.
        assertEquals(List.of("诚信"), names(search.findViewById(R.id.history_list), 0));
        search.findViewById(R.id.clear_histroy_btn).performClick();
        // Clearing from the shop screen leaves the car row in place.
        assertEquals(List.of("宝马 car"), history());
        // Closed without a result, so main's list keeps the keyword filter.
        search.finish();

        // removing the chip shows every shop again
        ViewGroup chips = shopsView.findViewById(R.id.filter_list);
        // The only chip is the keyword.
        waitFor(() -> chips.getChildCount() == 1);
        chips.getChildAt(0).performClick();
        waitFor(() -> shops.getChildCount() == 3);

        // The third row is picked by both view and position; its shop's storeId and sid end up in
        // the page URL checked below.
        shops.performItemClick(shops.getChildAt(2), 2, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), intent.getComponent().getClassName());
        ShopDetailActivity page = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        assertEquals(server.baseUrl() + "mobile/storeHomePage.html?storeId=2&sid=202",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theListsAreAddedOnceAndWorkWhenTheirViewsAreMadeAgain() {
        // the activity made again, as on rotation: one car list and one shop list in the container
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate() destroys the activity and builds it again with saved state. Restored
        // fragments plus freshly added ones would make more than 2 children.
        rotated.recreate();
        assertEquals(2, ((ViewGroup) rotated.get().findViewById(R.id.fragment_container)).getChildCount());
        // and its buy tab's city button opens the city list
        MainActivity again = rotated.get();
        again.findViewById(R.id.city_btn).performClick();
        assertEquals(CityListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // the buy tab detached and attached again, as a pager does with a page out of its reach
        startBuy();
        FragmentManager fm = main.getSupportFragmentManager();
        fm.beginTransaction().detach(main.buyCarFragment).commitNow();
        // commitNow runs each transaction at once, so the fragment's view has been rebuilt before
        // it is read on the next line.
        fm.beginTransaction().attach(main.buyCarFragment).commitNow();
        View list = main.buyCarFragment.carListFragment.getView();
        AdapterView<?> cars = list.findViewById(R.id.car_list_view);
        // The rebuilt list loads page 1 again: 10 cars.
        waitFor(() -> cars.getAdapter().getCount() == 10);
        tap(openTab(list, 2), "10-15万");
        waitFor(() -> cars.getAdapter().getCount() == 2);

        // the shop list's tabs are its new ones, and each load's debug line holds no earlier one
        main.buyCarFragment.getView().findViewById(R.id.shop_search_btn).performClick();
        View shopsView = main.buyCarFragment.shopListFragment.getView();
        AdapterView<?> shops = shopsView.findViewById(R.id.shop_list_view);
        tap(openTab(shopsView, 2), "销量由高到低");
        waitFor(() -> names(shops, R.id.shop_name).equals(List.of("南京金陵二手车", "南京河西名车汇", "南京诚信车行")));
        // "chen" is read from the shop list's own request parameters after the sorted load.
        assertFalse(main.buyCarFragment.shopListFragment.params.getUrlParams().get("chen").contains("chen="));
    }

    /** Builds the main screen and opens the buy tab; returns the car list's view with page 1 of 南京 shown. */
    private View startBuy() {
        // setCurrentItem(1) shows the pager's second page, the buy tab.
        main = HomeTest.startMain();
        ((ViewPager) main.findViewById(R.id.view_paper)).setCurrentItem(1);
        return main.buyCarFragment.carListFragment.getView();
    }

    /** Touches tab i of the list's expand tabs and returns the content of the popup it opens. */
    private static View openTab(View list, int i) {
        ((ViewGroup) list.findViewById(R.id.expandtab_view)).getChildAt(i).performClick();
        // Robolectric's latest popup is the one the tab click just showed, so this relies on the
        // click showing it synchronously.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Touches the buy tab's search button and opens the search screen it starts. */
    private <T extends Activity> T openSearch(Class<T> type) {
        main.buyCarFragment.getView().findViewById(R.id.search_btn).performClick();
        // peek leaves the entry queued, so returnResult can later take the same request with
        // getNext.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the very intent main sent, so the screen sees the extras main put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The stored search history: "text type" rows. */
    private static List<String> history() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = DBInsideHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // Ordered by id, so rows come back in a fixed order the assertions can compare.
        try (Cursor c = db.rawQuery("select text, type from QueryText order by id", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getString(1));
            }
        }
        return rows;
    }

    /** Scrolls the list to its end and drags up on the pull view. */
    private static void pullUp(AdapterView<?> list, View pull) {
        list.setSelection(list.getAdapter().getCount() - 1);
        // setSelection only asks for the scroll; the wait lets the layout bring the last row into
        // view.
        waitFor(() -> list.getLastVisiblePosition() >= list.getAdapter().getCount() - 1);
        ((AbsListView) list).scrollListBy(10000);
        drag(pull, -400);
    }

    /**
     * Waits for a view showing that text under root and touches it: its own click, else its list's or
     * grid's item click.
     */
    private static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            // Matches any view whose text contains the string, ignoring case, so the first match
            // may be a longer label.
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        View row = found.get(0);
        // performClick returns false when the view has no click listener; the row is then clicked
        // through its adapter view.
        if (!row.performClick()) {
            while (!(row.getParent() instanceof AdapterView)) {
                // Climbs from the text view to the row that is a direct child of the list or grid.
                row = (View) row.getParent();
            }
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            // The position comes from the list itself, so it is correct even when rows are
            // recycled.
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, position);
        }
    }
}

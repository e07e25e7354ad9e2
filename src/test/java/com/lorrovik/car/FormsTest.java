/*
 * Drives the app's form screens under Robolectric against the test server that AppTest provides,
 * as a user would. Each test fills a form through helpers that answer the picker activity or
 * dialog the form just opened. It then submits and checks what the server stored, the toast for
 * each missing field and the confirmation dialog. pickSeries and pickCity read the host's next
 * started-for-result intent, and pickYear reads the latest dialog. So each must be called right
 * after the click that opened its picker, before anything else is started or shown.
 */
package com.lorrovik.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.andbase.library.view.wheel.AbWheelView;
import com.lorrovik.car.main.activity.CarTypeListActivity;
import com.lorrovik.car.main.activity.CityListActivity;
import com.lorrovik.car.main.activity.EvalPriceActivity;
import com.lorrovik.car.main.activity.LoginActivity;
import com.lorrovik.car.main.activity.MainActivity;
import com.lorrovik.car.main.activity.QualityListActivity;
import com.lorrovik.car.main.activity.RepairActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The forms: sell (卖车 tab), price evaluation, quality check (质检 tab) and repair (售后维保).
 */
public class FormsTest extends AppTest {

    @Test
    public void sellTabPostsTheFormAndLeadsHomeAndToEvaluation() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The form is the sell fragment's own view, so every findViewById below searches only
        // inside that fragment.
        View form = main.sellCarFragment.getView();

        // getNextStartedActivity removes this intent from the shadow's queue, so the series
        // request started next is the one pickSeries peeks at.
        form.findViewById(R.id.eval_row).performClick();
        assertEquals(EvalPriceActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        form.findViewById(R.id.car_type_row).performClick();
        // The first series of the first brand; the label then shows brand and series joined by a
        // hyphen.
        pickSeries(main, 0, 0);
        assertEquals("奥迪-A4L", text(form, R.id.car_type_text));
        pickYear(form, "2016");
        type(form, R.id.phone_text, "13900000002");
        type(form, R.id.diatance_text, "3.5");
        form.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> server.records("sell").size() == 1);
        Map<String, Object> sell = server.records("sell").get(0);
        assertEquals("奥迪-A4L", sell.get("brand"));
        // No city is picked on this form, so the record carries the default city, the same default
        // HomeTest's lists load.
        assertEquals("南京", sell.get("city"));
        // The stored date is exactly the label's text; only its year is chosen, so only the prefix
        // is checked on the next line.
        assertEquals(text(form, R.id.first_rand_text), sell.get("on_time"));
        assertTrue(((String) sell.get("on_time")).startsWith("2016-"));
        assertEquals("13900000002", sell.get("tel"));
        assertEquals("3.5", sell.get("distance"));
        assertEquals("卖车申请已提交，工作人员将尽快与您联系", ((TextView) dialogView(R.id.dialog_message)).getText());
        // Confirming empties the form rather than closing it. The wait covers a reset that may
        // land after the click returns.
        dialogView(R.id.dialog_button).performClick();
        waitFor(() -> text(form, R.id.car_type_text).equals("请选择品牌车系"));
        assertEquals("", text(form, R.id.phone_text));

        ViewPager pager = main.findViewById(R.id.view_paper);
        // Page 2 is the sell tab; its back button must return the pager to the home page 0.
        main.selectPager(2);
        form.findViewById(R.id.back_btn).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void evaluationShowsTheServersPriceAndRefusesMissingFields() {
        // a recreated screen keeps one form
        EvalPriceActivity eval = Robolectric.buildActivity(EvalPriceActivity.class).setup().recreate().get();
        // After recreate the container still holds a single child, so the restored form fragment
        // is not added a second time.
        assertEquals(1, ((ViewGroup) eval.findViewById(R.id.fragment_container)).getChildCount());
        View form = eval.findViewById(R.id.fragment_container);
        form.findViewById(R.id.btn_commit).performClick();
        // With nothing chosen, the series is checked first, and the model row also refuses to open
        // until a series exists.
        assertEquals("请选择品牌车系！", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.car_model_layout).performClick();
        assertEquals("请选择车型！", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.car_type_row).performClick();
        pickSeries(eval, 0, 0);
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择车款！", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.car_model_layout).performClick();
        // The model row loads the series' models before showing its list dialog, so the test waits
        // until that dialog is showing.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        ListView models = StartTest.first(latestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(2, models.getAdapter().getCount());
        // Position 1 chooses the second of the two models; the label shows that model's name.
        models.performItemClick(models.getChildAt(1), 1, 1);
        assertEquals("2018款 30TFSI 时尚型", text(form, R.id.car_model));

        form.findViewById(R.id.btn_commit).performClick();
        // Each press reports only the first field still wrong, in the order model, date, distance,
        // then whether distance is a number.
        assertEquals("请选择首次上牌时间！", ShadowToast.getTextOfLatestToast());
        pickYear(form, "2016");
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入公里数！", ShadowToast.getTextOfLatestToast());
        // A lone "." is not empty, so it passes the presence check and fails only the numeric one.
        type(form, R.id.diatance_text, ".");
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("公里数只能是数字！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.diatance_text, "5");
        form.findViewById(R.id.btn_commit).performClick();
        // Month taken from the shown date, chars 5 to 7: for 2016-03 this gives 03. The wheel only
        // set the year, so the month is whatever it defaulted to.
        String month = text(form, R.id.first_rand_text).substring(5, 7);
        // Asks the server the same question directly; the regex keeps just the digits and dots of
        // the price field, which the dialog must show followed by 万元.
        String expected = post("wyc_app/mobile/access.html", "model_id=1012&year=2016&month=" + month + "&diatance=5")
                .replaceAll(".*\"price\":\"([0-9.]+)\".*", "$1");
        assertEquals(expected + "万元", ((TextView) dialogView(R.id.tv_evaluation_price)).getText());
    }

    @Test
    public void qualityTabPostsTheFormAndListsIt() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View form = main.qualityFragment.getView();
        form.findViewById(R.id.car_type_row).performClick();
        // The second series of the first brand, so this record differs from the sell test's.
        pickSeries(main, 0, 1);
        form.findViewById(R.id.city_row).performClick();
        pickCity(main, "上海");
        assertEquals("上海", text(form, R.id.city_text));
        pickYear(form, "2016");
        type(form, R.id.phone_text, "13900000002");
        form.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> server.records("quality").size() == 1);
        Map<String, Object> quality = server.records("quality").get(0);
        assertEquals("奥迪-Q5", quality.get("brand"));
        assertEquals("上海", quality.get("city"));
        assertEquals(text(form, R.id.first_rand_text), quality.get("on_time"));
        assertEquals("13900000002", quality.get("tel"));
        assertEquals("质检申请已提交，工作人员将尽快与您联系", ((TextView) dialogView(R.id.dialog_message)).getText());

        // The quality list is opened from the main screen, not from the form, and is built from
        // the intent it started.
        main.findViewById(R.id.quality_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(QualityListActivity.class.getName(), intent.getComponent().getClassName());
        QualityListActivity list = Robolectric.buildActivity(QualityListActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.car_list_view);
        // The list loads from the server after setup, so it is polled until the one stored request
        // appears.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(allText(row).contains("奥迪-Q5"));

        // 确定 empties the form: series and date are asked for again, and the shown city is sent
        dialogView(R.id.dialog_button).performClick();
        waitFor(() -> text(form, R.id.car_type_text).equals("请选择品牌车系"));
        // After the reset the series is asked for again, even though the phone will be retyped
        // before the date check.
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择品牌车系！", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.car_type_row).performClick();
        pickSeries(main, 0, 1);
        type(form, R.id.phone_text, "13900000002");
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择首次上牌时间！", ShadowToast.getTextOfLatestToast());
        pickYear(form, "2016");
        form.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> server.records("quality").size() == 2);
        // Only equality with the label is checked, so this holds whatever city the reset leaves
        // shown.
        assertEquals(text(form, R.id.city_text), server.records("quality").get(1).get("city"));
    }

    @Test
    public void qualityTabRefusesMissingFieldsAndSendsTheLoggedOutToLogin() {
        // No logIn here, so all local checks pass but the submission is turned away.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View form = main.qualityFragment.getView();
        form.findViewById(R.id.btn_commit).performClick();
        // Validation order is series, empty phone, phone format, then date. Seven digits fail the
        // format check and eleven pass.
        assertEquals("请选择品牌车系！", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.car_type_row).performClick();
        pickSeries(main, 0, 1);
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.phone_text, "1390000");
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("手机号码格式错误！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.phone_text, "13900000002");
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择首次上牌时间！", ShadowToast.getTextOfLatestToast());

        pickYear(form, "2016");
        form.findViewById(R.id.btn_commit).performClick();
        // The refusal arrives as a toast after the press, hence the wait. The login screen is
        // started and nothing reaches the server.
        waitFor(() -> "请先登录!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, server.records("quality").size());
    }

    @Test
    public void repairFromTheHomeMenuIsStored() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home menu item starts the repair screen itself rather than switching tabs.
        Intent intent = fromHomeMenu(main, "售后维保");
        assertEquals(RepairActivity.class.getName(), intent.getComponent().getClassName());
        // turned, the screen keeps its one form
        RepairActivity repair = Robolectric.buildActivity(RepairActivity.class, intent).setup().recreate().get();
        // Recreating must not stack a second form fragment in the manager.
        assertEquals(1, repair.getSupportFragmentManager().getFragments().size());
        View form = repair.findViewById(R.id.fragment_container);
        form.findViewById(R.id.car_type_row).performClick();
        pickSeries(repair, 0, 0);
        form.findViewById(R.id.city_row).performClick();
        pickCity(repair, "上海");
        pickYear(form, "2016");
        type(form, R.id.phone_text, "13900000002");
        // "8km" is refused as non-numeric, so digits with a unit suffix are not accepted.
        type(form, R.id.diatance_text, "8km");
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("公里数只能是数字！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.diatance_text, "8");
        form.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> server.records("repair").size() == 1);
        Map<String, Object> record = server.records("repair").get(0);
        assertEquals("奥迪-A4L", record.get("brand"));
        assertEquals("上海", record.get("city"));
        assertEquals(text(form, R.id.first_rand_text), record.get("on_time"));
        assertEquals("8", record.get("distance"));
        // Unlike the tab forms, which reset, confirming here finishes the repair screen.
        dialogView(R.id.dialog_button).performClick();
        assertTrue(repair.isFinishing());
    }

    /** Touches the home menu's item of that name and returns the intent it started. */
    static Intent fromHomeMenu(MainActivity main, String name) {
        // getView with a null convertView builds a fresh row per position; its icon still carries
        // the adapter's click listener.
        GridView menu = main.findViewById(R.id.index_menu);
        // The loop does not stop at a match, so every item with that name is clicked. With no
        // match, the returned intent is whatever was started last, or null.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if (text(item, R.id.menu_text).equals(name)) {
                item.findViewById(R.id.menu_icon).performClick();
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /** Answers the CarTypeListActivity the host just opened by touching a brand, then one of its series. */
    static void pickSeries(Activity host, int brand, int series) {
        // peek leaves the intent queued, unlike getNextStartedActivity, so the request stays
        // visible to later checks on the host.
        Intent request = shadowOf(host).peekNextStartedActivityForResult().intent;
        assertEquals(CarTypeListActivity.class.getName(), request.getComponent().getClassName());
        CarTypeListActivity types = Robolectric.buildActivity(CarTypeListActivity.class, request).setup().get();
        // The picker's container holds two lists: brands first, and the selected brand's series
        // second.
        ViewGroup lists = types.findViewById(R.id.list_view);
        ListView groups = (ListView) lists.getChildAt(0);
        ListView children = (ListView) lists.getChildAt(1);
        // Brands load asynchronously, so the index must exist before it is clicked; a null view is
        // enough for performItemClick.
        waitFor(() -> groups.getAdapter().getCount() > brand);
        groups.performItemClick(null, brand, brand);
        children.performItemClick(null, series, series);
        // Delivers the picker's result back to the host, which fills its label from it.
        returnResult(host, types);
    }

    /** Answers the CityListActivity the host just opened by searching for the city and touching it. */
    static void pickCity(Activity host, String name) {
        Intent request = shadowOf(host).peekNextStartedActivityForResult().intent;
        assertEquals(CityListActivity.class.getName(), request.getComponent().getClassName());
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, request).setup().get();
        ListView list = StartTest.first(cities.findViewById(R.id.letter_list_view), ListView.class);
        // Waits for the full city list to load before filtering, so the filter's result is not
        // confused with an empty first load.
        waitFor(() -> list.getAdapter().getCount() > 2);
        ((EditText) cities.findViewById(R.id.letter_text)).setText(name);
        // Filtering leaves two rows, with the city at position 1. The child count is checked too
        // so getChildAt(1) is laid out and not null.
        waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(1), 1, 1);
        returnResult(host, cities);
    }

    /** Opens the date row's wheel dialog, turns the year wheel to year and presses 确定. */
    static void pickYear(View form, String year) {
        // The date row opens a wheel dialog; only the year wheel is turned, so the month stays at
        // its default.
        form.findViewById(R.id.first_rand_row).performClick();
        Dialog dialog = latestDialog();
        AbWheelView years = dialog.findViewById(R.id.wheelView1);
        // If no item equals year, the wheel keeps its current item and the date is still
        // confirmed.
        for (int i = 0; i < years.getAdapter().getItemsCount(); i++) {
            if (years.getAdapter().getItem(i).equals(year)) {
                years.setCurrentItem(i);
            }
        }
        dialog.findViewById(R.id.okBtn).performClick();
    }

    /** Waits for a shown dialog holding a view with that id, and returns the view. */
    static View dialogView(int id) {
        // Polls because the dialog may appear only after a server reply. Matching on the id picks
        // the right dialog when several have been shown.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(id) != null);
        return latestDialog().findViewById(id);
    }

    /** All the text shown in the tree under root, joined. */
    static String allText(View root) {
        // A TextView, EditText and Button included, ends the walk at that node. The trailing space
        // keeps adjacent texts from running together.
        if (root instanceof TextView) {
            return ((TextView) root).getText() + " ";
        }
        StringBuilder b = new StringBuilder();
        // Views that are neither text nor groups add nothing.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                b.append(allText(((ViewGroup) root).getChildAt(i)));
            }
        }
        return b.toString();
    }
}

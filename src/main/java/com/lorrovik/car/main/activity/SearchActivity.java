/*
 * Lets the user pick a car search criterion and hands it back to the calling screen. A typed
 * keyword, a past keyword from the history grid, or a preset price or brand filter each end the
 * same way: an AbSampleItem is put under the extra "ITEM" on the launching intent, the result is
 * set to RESULT_OK, and the screen finishes. Typed keywords are also saved to the QueryText table
 * with type car. That table is read at creation to fill the history grid, and the clear button
 * empties it for that type. A single dao is shared by these handlers and is opened and closed
 * around each use.
 */
package com.lorrovik.car.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.app.model.AbSampleItem;
import com.andbase.library.db.orm.dao.AbDBDao;
import com.andbase.library.db.orm.dao.AbDBDaoImpl;
import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.util.AbDateUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.andbase.library.view.sample.AbSampleGridView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.adapter.QueryTextAdapter;
import com.lorrovik.car.main.adapter.SampleTextAdapter;
import com.lorrovik.car.main.dao.inside.DBInsideHelper;
import com.lorrovik.car.main.model.QueryText;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AbBaseActivity {

    /**
     * Preset filter choices; the filter grid's click position indexes straight into this list, so
     * the order here is the order on screen.
     */
    private List<AbSampleItem> paramList = null;
    /**
     * Car-type history rows loaded once in onCreate; it backs the history adapter, and clicks look
     * items up here by grid position.
     */
    private List<QueryText> queryList = null;
    private EditText edit_search;

    private Toolbar toolbar;

    private MyApplication application;
    private AbHttpUtil httpUtil;

    /**
     * Null until onCreate builds it, which happens after the search listener is registered; clicks
     * only arrive after onCreate returns, so the handlers see it set.
     */
    private AbDBDao dao = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);

        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        imageBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                hideKeyBoard(view);
                finish();
            }
        });

        application = (MyApplication) this.getApplication();
        httpUtil = AbHttpUtil.getInstance(this);

        edit_search = (EditText) findViewById(R.id.edit_search);

        Button search_btn = (Button) findViewById(R.id.search_btn);
        search_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Trimmed, so input made only of spaces counts as empty and triggers the
                        // prompt instead of a search.
                        String search = edit_search.getText().toString().trim();
                        if (AbStrUtil.isEmpty(search)) {
                            AbToastUtil.showToast(SearchActivity.this, "请输入品牌或者车系关键字!");
                            edit_search.requestFocus();
                        } else {
                            // The typed text fills both string slots of the item, the same shape
                            // the history grid builds, so the caller cannot tell which way a
                            // keyword was chosen.
                            AbSampleItem item = new AbSampleItem("keyword", search, null, search);

                            dao.startWritableDatabase();

                            // The timestamp is only stored when the keyword is new, so an existing
                            // entry keeps its first search time.
                            QueryText qt = new QueryText(item.getText(), AbDateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"), QueryText.car);

                            // Counting matches on both text and type keeps each keyword once per
                            // type, while the same word may still exist as a shop entry.
                            int num = dao.queryCount("text=? and type=?", new String[]{qt.getText(), QueryText.car});
                            if (num == 0) {
                                // A failed insert does not stop the search; the keyword is
                                // returned either way.
                                if (dao.insert(qt) > 0) {
                                }
                            }

                            dao.closeDatabase();

                            // The launching intent itself is reused as the result data, so any
                            // extras the caller put on it come back alongside ITEM.
                            Intent intent = getIntent();
                            intent.putExtra("ITEM", item);

                            setResult(Activity.RESULT_OK, intent);

                            hideKeyBoard(view);

                            finish();
                        }
                    }
                }
        );

        queryList = new ArrayList<QueryText>();

        dao = new AbDBDaoImpl<QueryText>(DBInsideHelper.getInstance(this), QueryText.class);
        // The readable handle is closed right after loading, so each later handler reopens the
        // database itself.
        dao.startReadableDatabase();

        // A null result is treated as no history, leaving the grid empty.
        List<QueryText> list = dao.queryList("type=?", new String[]{QueryText.car});
        if (list != null) {
            queryList.addAll(list);
        }
        dao.closeDatabase();


        AbSampleGridView historyGirdView = (AbSampleGridView) findViewById(R.id.history_list);
        historyGirdView.setPadding(10, 10);
        historyGirdView.setColumn(4);
        final QueryTextAdapter queryTextAdapter = new QueryTextAdapter(this, queryList);
        historyGirdView.setAdapter(queryTextAdapter);
        historyGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position maps directly into queryList because the adapter was built on that
                // list.
                QueryText qt = queryList.get(position);
                // Rebuilt as a keyword item, so a history pick reaches the caller in the same form
                // as a freshly typed search.
                AbSampleItem item = new AbSampleItem("keyword", qt.getText(), null, qt.getText());

                Intent intent = getIntent();
                intent.putExtra("ITEM", item);

                setResult(Activity.RESULT_OK, intent);
                hideKeyBoard(view);
                finish();
            }
        });


        Button clear_btn = (Button) findViewById(R.id.clear_histroy_btn);
        clear_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The on-screen grid is emptied first, then the stored rows of the car
                        // type are deleted.
                        queryTextAdapter.removeAll();
                        queryTextAdapter.notifyDataSetChanged();

                        dao.startReadableDatabase();
                        // Only car history; shop searches share the table.
                        dao.delete("type=?", new String[]{QueryText.car});
                        dao.closeDatabase();
                    }
                }
        );


        paramList = new ArrayList<AbSampleItem>();

        // Each price value holds two comma-separated numbers matching the range in its label.
        paramList.add(new AbSampleItem("price", "3万以下", null, "0,3"));
        paramList.add(new AbSampleItem("price", "3-5万", null, "3,5"));
        paramList.add(new AbSampleItem("price", "5-10万", null, "5,10"));
        paramList.add(new AbSampleItem("price", "10-15万", null, "10,15"));
        paramList.add(new AbSampleItem("price", "15-20万", null, "15,20"));
        paramList.add(new AbSampleItem("price", "20-30万", null, "20,30"));
        paramList.add(new AbSampleItem("price", "30-60万", null, "30,60"));
        paramList.add(new AbSampleItem("price", "60万以上", null, "60,999"));

        // Brand items carry a numeric string as their value, passed back to the caller unchanged.
        paramList.add(new AbSampleItem("brand", "大众", null, "35"));
        paramList.add(new AbSampleItem("brand", "宝马", null, "14"));
        paramList.add(new AbSampleItem("brand", "奥迪", null, "1"));
        paramList.add(new AbSampleItem("brand", "丰田", null, "39"));
        paramList.add(new AbSampleItem("brand", "奔驰", null, "13"));
        paramList.add(new AbSampleItem("brand", "本田", null, "19"));
        paramList.add(new AbSampleItem("brand", "别克", null, "6"));
        paramList.add(new AbSampleItem("brand", "福特", null, "42"));
        paramList.add(new AbSampleItem("brand", "日产", null, "118"));
        paramList.add(new AbSampleItem("brand", "马自达", null, "104"));
        paramList.add(new AbSampleItem("brand", "雪佛兰", null, "147"));
        paramList.add(new AbSampleItem("brand", "现代", null, "145"));

        AbSampleGridView carTypeGirdView = (AbSampleGridView) findViewById(R.id.filter_list);
        carTypeGirdView.setPadding(10, 10);
        carTypeGirdView.setColumn(4);
        SampleTextAdapter sampleTextAdapter = new SampleTextAdapter(this, paramList);
        carTypeGirdView.setAdapter(sampleTextAdapter);
        carTypeGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Preset items are returned as they are, unlike history picks, which are rebuilt
                // as keyword items.
                AbSampleItem item = paramList.get(position);

                Intent intent = getIntent();
                intent.putExtra("ITEM", item);

                setResult(Activity.RESULT_OK, intent);
                hideKeyBoard(view);
                finish();
            }
        });

    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyBoard(View v) {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the view's window token is used, so any view in this window can be passed.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}

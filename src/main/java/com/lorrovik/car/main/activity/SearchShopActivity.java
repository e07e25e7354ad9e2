/*
 * Lets the user pick a shop-name keyword and hands it back to the calling screen, in the same way
 * as the car search screen but with no preset filter grid. A typed keyword or a tapped history
 * entry is wrapped as an AbSampleItem under the extra "ITEM" on the launching intent and returned
 * with RESULT_OK, and then the screen finishes. Typed keywords are saved to the shared QueryText
 * table with type shop only if they are not already present. History is loaded for that type at
 * creation, and the clear button deletes only those rows.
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
import com.lorrovik.car.main.dao.inside.DBInsideHelper;
import com.lorrovik.car.main.model.QueryText;

import java.util.ArrayList;
import java.util.List;

public class SearchShopActivity extends AbBaseActivity {

    /**
     * Shop-type history rows; the history adapter is built on this list, so grid positions index
     * into it.
     */
    private List<QueryText> queryList = null;
    private EditText edit_search;

    private Toolbar toolbar;

    private MyApplication application;
    private AbHttpUtil httpUtil;

    /**
     * Assigned later in onCreate than the search listener that uses it; clicks arrive only after
     * onCreate returns.
     */
    private AbDBDao dao = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_shop_search);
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
                        // Trimming makes blank input take the prompt branch rather than the search
                        // branch.
                        String search = edit_search.getText().toString().trim();
                        if (AbStrUtil.isEmpty(search)) {
                            AbToastUtil.showToast(SearchShopActivity.this, "请输入商户名称关键字!");
                            edit_search.requestFocus();
                        } else {
                            AbSampleItem item = new AbSampleItem("keyword", search, null, search);


                            dao.startWritableDatabase();

                            // The timestamp is only saved for a new keyword; repeating a search
                            // leaves the old row untouched.
                            QueryText qt = new QueryText(item.getText(), AbDateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"), QueryText.shop);

                            // Matching on text and type means a word already saved as car history
                            // is still added here as a shop entry.
                            int num = dao.queryCount("text=? and type=?", new String[]{qt.getText(), QueryText.shop});
                            if (num == 0) {
                                if (dao.insert(qt) > 0) {
                                }
                            }

                            dao.closeDatabase();

                            // The caller's own intent is handed back as result data, carrying ITEM
                            // plus whatever extras it started with.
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
        dao.startReadableDatabase();

        // A null result from the query is treated as no history.
        List<QueryText> list = dao.queryList("type=?", new String[]{QueryText.shop});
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

                // Position comes from the adapter built over queryList, so it indexes this list
                // directly.
                QueryText qt = queryList.get(position);
                // History picks are rebuilt as keyword items, matching what a typed search
                // returns.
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
                        // Grid contents are cleared before the shop rows are deleted from storage.
                        queryTextAdapter.removeAll();
                        queryTextAdapter.notifyDataSetChanged();

                        dao.startReadableDatabase();
                        // Only shop history; car searches share the table.
                        dao.delete("type=?", new String[]{QueryText.shop});
                        dao.closeDatabase();
                    }
                }
        );


    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyBoard(View v) {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the window token of the given view matters here.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}

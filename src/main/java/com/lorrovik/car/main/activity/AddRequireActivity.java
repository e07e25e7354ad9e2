/*
 * Collects a buyer's car request and posts it to the server. The request covers brand and series,
 * model, planned purchase date, plate city, car age, color, budget range and remarks. onCreate
 * wires each form row: brand and city open other activities whose results come back through
 * onActivityResult under request codes 0 and 1, while date, age and color are picked in dialogs.
 * The model row needs a series first and fills its list through loadModel. The submit button
 * validates the form in a fixed order and only then calls commitData, which reads the shared
 * fields and finishes the activity when the server returns a positive result code.
 */
package com.lorrovik.car.main.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbDateUtil;
import com.andbase.library.util.AbDialogUtil;
import com.andbase.library.util.AbJsonUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.view.listener.AbOnItemClickListener;
import com.andbase.library.view.sample.AbOneListView;
import com.andbase.library.view.wheel.AbWheelUtil;
import com.andbase.library.view.wheel.AbWheelView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.adapter.CarModelListAdapter;
import com.lorrovik.car.main.model.CarModel;
import com.lorrovik.car.main.model.CarModelListResult;
import com.lorrovik.car.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 添加需求
 */
public class AddRequireActivity extends AbBaseActivity {
    LinearLayout carModelView;
    Button commitBtn; // 提交按钮

    private MyApplication application;
    /**
     * Set from GROUP_ID when the brand screen returns; submit refuses to send while it is empty.
     */
    private String carBrandId;
    private String carBrandName; // 车品牌名
    /**
     * Set from CHILD_ID together with the brand; the model row will not open while it is empty,
     * and loadModel sends it as series_id.
     */
    private String carSeriesId;
    /**
     * Preset from the application's city in onCreate and replaced by CITY_ID when the city screen
     * returns.
     */
    private String cityId;
    /**
     * Null until a model is tapped, and reset to null whenever the brand and series change, so it
     * can be sent as null.
     */
    private String modelId;
    /**
     * Stays null until a date is confirmed; submit parses it with the pattern yyyy-MM-dd, and
     * commitData sends it as buyTime.
     */
    private String carBuyTime;
    private EditText priceStart;
    private EditText priceEnd;
    private EditText carMark;
    private ToastUtil toastUtil; // 消息提示
    private TextView cityText;
    private TextView car_model_text;
    private TextView carTypeText;
    /**
     * The position picked here is stored in carColor and sent as position + 1, so these 15 entries
     * map to colorid 1 to 15.
     */
    private String[] colors = {"红色", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色", "黑色", "白色", "银灰色", "深灰色", "咖啡色", "香槟色", "多彩色", "其它色"};
    /**
     * Entry i reads "within i+1 years", and commitData sends i + 1, so the values run from 1 to
     * 10.
     */
    private String[] ages = {"1年内", "2年内", "3年内", "4年内", "5年内", "6年内", "7年内", "8年内", "9年内", "10年内"};
    private TextView carColorText;
    private TextView carAgeText;
    /**
     * Defaults to 0, so when no color is picked commitData sends colorid 1, the same value as the
     * first entry.
     */
    private int carColor;
    /**
     * -1 marks "no age picked"; commitData turns it into 0.
     */
    private int carAge = -1;
    /**
     * The model dialog's list, built anew on each click of the model row and shown by loadModel
     * only after models arrive.
     */
    private AbOneListView listView;
    /**
     * Shared with carModelListAdapter, so loadModel refills this same object in place rather than
     * replacing it.
     */
    private List<CarModel> modelList;
    private CarModelListAdapter carModelListAdapter;
    private AlertDialog myDialog;
    /**
     * Lets loadModel show the model dialog once per request; it is set after showing and cleared
     * in onFinish.
     */
    private boolean isShowDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With pan mode the window is not resized for the keyboard, so the layout listener below
        // lifts the commit button by itself.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_add_require);
        toastUtil = ToastUtil.getInstance(this);
        /*--------标题栏开始--------*/
        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText("发布需求");
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*--------标题栏结束----------*/
        application = (MyApplication) getApplication();
        LinearLayout car_type_row = (LinearLayout) findViewById(R.id.car_type_row);
        LinearLayout car_model_layout = (LinearLayout) findViewById(R.id.car_model_row);
        LinearLayout car_buy_time_row = (LinearLayout) findViewById(R.id.car_buy_time_row);
        LinearLayout car_address_row = (LinearLayout) findViewById(R.id.car_address_row);
        LinearLayout car_age_layout = (LinearLayout) findViewById(R.id.car_age_layout);
        LinearLayout car_color_layout = (LinearLayout) findViewById(R.id.car_color_row);

        car_type_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddRequireActivity.this, CarTypeListActivity.class);
                // Request code 0 routes the result to the brand-and-series branch of
                // onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
        final TextView car_buy_time = (TextView) findViewById(R.id.car_buy_time);
        car_model_text = (TextView) findViewById(R.id.car_model);
        carTypeText = (TextView) findViewById(R.id.car_type_text);
        carColorText = (TextView) findViewById(R.id.car_color);
        carAgeText = (TextView) findViewById(R.id.car_age);
        carMark = (EditText) findViewById(R.id.car_mark);
        priceStart = (EditText) findViewById(R.id.price_start);
        priceEnd = (EditText) findViewById(R.id.price_end);
        commitBtn = (Button) findViewById(R.id.btn_commit);
        ImageView topImage = (ImageView) findViewById(R.id.iv_top);
        carMark.setMovementMethod(ScrollingMovementMethod.getInstance());
        //根据软键盘的弹出收回动态调整尺寸
        commitBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view
                // that area still visible.
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                final int screenHeight =
                        getWindow().getDecorView().getRootView().getHeight();
                // Example: with a root height of 1920 and a visible frame ending at 1100 while the
                // keyboard is up, the difference is 820. That becomes the bottom margin and puts
                // the button just above the keyboard.
                final int heightDifference = screenHeight - r.bottom;

                // Fresh MATCH_PARENT params replace whatever the button had, so only the bottom
                // margin carries over from this calculation.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                if (heightDifference > 0) {
                    layoutParams.bottomMargin = heightDifference;
                } else {
                    layoutParams.bottomMargin = 0;
                }
                // Set only when the margin changes: setting params lays out again, which calls
                // this listener again, so an unconditional set never lets the layout settle.
                if (((LinearLayout.LayoutParams) commitBtn.getLayoutParams()).bottomMargin != layoutParams.bottomMargin) {
                    commitBtn.setLayoutParams(layoutParams);
                }
            }
        });
        // 初始化当前日期
        Calendar calendar = Calendar.getInstance();
        // Only year feeds the picker below, where it centres the selectable range.
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        car_buy_time.setText("");
        // 计划购买时间
        car_buy_time_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出三个滚轮的为年月日
                View mDateView = View.inflate(AddRequireActivity.this,R.layout.choose_three,null);
                //得到第一个滚轮
                final AbWheelView mWheelViewY = (AbWheelView)mDateView.findViewById(R.id.wheelView1);
                final AbWheelView mWheelViewM = (AbWheelView)mDateView.findViewById(R.id.wheelView2);
                final AbWheelView mWheelViewD = (AbWheelView)mDateView.findViewById(R.id.wheelView3);

                Button okBtn= (Button)mDateView.findViewById(R.id.okBtn);
                Button cancelBtn= (Button)mDateView.findViewById(R.id.cancelBtn);
                // The wheels span from fifty years before to fifty years after the current year.
                AbWheelUtil.initWheelPickerYMD(mWheelViewY, mWheelViewM, mWheelViewD,0, 0, 0, year - 50,year + 50);
                AbDialogUtil.showDialog(mDateView, Gravity.BOTTOM);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is removed first; the wheel views stay referenced, so their
                        // current items can still be read afterwards.
                        AbDialogUtil.removeDialog(AddRequireActivity.this);
                        int indexYear = mWheelViewY.getCurrentItem();
                        String year = mWheelViewY.getAdapter().getItem(indexYear);
                        int indexMonth = mWheelViewM.getCurrentItem();
                        String month = mWheelViewM.getAdapter().getItem(indexMonth);
                        int indexDay = mWheelViewD.getCurrentItem();
                        String day = mWheelViewD.getAdapter().getItem(indexDay);
                        // The same formatted string is shown and stored, and submit later parses
                        // the stored copy.
                        car_buy_time.setText(AbStrUtil.dateTimeFormat(year + "-" + month + "-" + day));
                        carBuyTime = AbStrUtil.dateTimeFormat(year + "-" + month + "-" + day);
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AbDialogUtil.removeDialog(AddRequireActivity.this);
                    }
                });

            }
        });
        /*-----弹出选车型对话框-----*/
        car_model_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A model list exists per series, so the picker needs carSeriesId from the brand
                // screen before it can load anything.
                if (AbStrUtil.isEmpty(carSeriesId)) {
                    toastUtil.showToast("请选择品牌！");
                } else {
                    // A new list, adapter and empty modelList are made for each click; the dialog
                    // appears only once loadModel returns at least one model.
                    listView = new AbOneListView(AddRequireActivity.this);
                    listView.getListView().setLayoutParams(
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 600));
                    modelList = new ArrayList<CarModel>();
                    carModelListAdapter = new CarModelListAdapter(AddRequireActivity.this, modelList);
                    listView.setAdapter(carModelListAdapter);
                    listView.setOnItemClickListener(new AbOnItemClickListener() {
                        public void onItemClick(View view, int position) {
                            // Guards against a tap on a position that a refill of modelList has
                            // since removed.
                            if (modelList != null && modelList.size() > position) { // 选择车型
                                CarModel item = modelList.get(position);
                                modelId = String.valueOf(item.getVehicle_model_id());
                                car_model_text.setText(item.getVehicle_name()); // 车款名
                            }
                            // Closes the dialog whether or not a model was taken.
                            AbDialogUtil.removeDialog(listView);
                        }
                    });
                    loadModel(carSeriesId);
                }
            }
        });
        cityText = (TextView) findViewById(R.id.car_address);
        car_address_row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddRequireActivity.this, CityListActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        // If the application already knows a city, it becomes the default plate location, so the
        // city check can pass without opening the city screen.
        if (application.city != null) {
            cityText.setText(application.city.getCityname());
            cityId = String.valueOf(application.city.getCityid());
        }

        car_age_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //对话框列表
                AbOneListView listView = new AbOneListView(AddRequireActivity.this);
                listView.getListView().setLayoutParams(
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 600));
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddRequireActivity.this, R.layout.item_array_adapter_text,
                        ages);
                listView.setAdapter(adapter);
                AbDialogUtil.showAlertDialog(listView);
                listView.setOnItemClickListener(new AbOnItemClickListener() {
                    public void onItemClick(View view, int position) {
                        String item = ages[position];
                        carAgeText.setText(item);
                        // Stores the index from 0 to 9; commitData adds one before sending.
                        carAge = position;
                        AbDialogUtil.removeDialog(AddRequireActivity.this);
                    }
                });
            }
        });
        car_color_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //对话框列表
                AbOneListView listView = new AbOneListView(AddRequireActivity.this);
                listView.getListView().setLayoutParams(
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 600));
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddRequireActivity.this, R.layout.item_array_adapter_text,
                        colors);
                listView.setAdapter(adapter);
                AbDialogUtil.showAlertDialog(listView);
                listView.setOnItemClickListener(new AbOnItemClickListener() {
                    public void onItemClick(View view, int position) {
                        String item = colors[position];
                        carColorText.setText(item);
                        // Stores the index from 0 to 14; commitData adds one before sending.
                        carColor = position;
                        AbDialogUtil.removeDialog(AddRequireActivity.this);
                    }
                });
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: brand, city, both prices present, start numeric and
                // 0 to 1000, end numeric and at most 1000, end above start, buy time not past. The
                // first failure shows a toast and sends nothing.
                if (AbStrUtil.isEmpty(carBrandId)) {
                    toastUtil.showToast("请选择品牌！");
                } else if (AbStrUtil.isEmpty(cityId)) {
                    toastUtil.showToast("请选择期望上牌地！");
                } else {
                    String priceStartNum  = priceStart.getText().toString().trim();
                    String priceEndNum  = priceEnd.getText().toString().trim();
                    if (AbStrUtil.isEmpty(priceStartNum)) {
                        toastUtil.showToast("请输入预算区间！");
                        priceStart.requestFocus();
                    } else if (AbStrUtil.isEmpty(priceEndNum)) {
                        toastUtil.showToast("请输入预算区间！");
                        priceEnd.requestFocus();
                    } else if (!isNum(priceStartNum) || !(Double.parseDouble(priceStartNum) >= 0 && Double.parseDouble(priceStartNum) <= 1000)) {
                        toastUtil.showToast("预算只能填0-1000万之间！");
                        priceStart.requestFocus();
                    } else if (!isNum(priceEndNum) || Double.parseDouble(priceEndNum) > 1000) {
                        toastUtil.showToast("预算只能填0-1000万之间！");
                        priceEnd.requestFocus();
                    } else if(Double.parseDouble(priceEndNum) <= Double.parseDouble(priceStartNum)){
                        toastUtil.showToast("预算的最大价格不能小于等于最小价格！");
                        priceEnd.requestFocus();
                    } else {
                        // The purchase date is optional; an empty value skips this check and is
                        // sent as it is.
                        if (!AbStrUtil.isEmpty(carBuyTime)) {
                            long currentTime = new Date().getTime();
                            // The current instant must not be later than the instant the chosen
                            // date parses to, or the form is not sent.
                            if (currentTime > AbDateUtil.getDateByFormat(carBuyTime, "yyyy-MM-dd").getTime()) {
                                toastUtil.showToast("计划购买时间应晚于当前时间");
                                return;
                            }
                        }
                        commitData();
                    }
                }
            }
        });
    }

    /*判断是否为数*/
    public static boolean isNum(String num) {
        // Accepts an optional sign followed by digits with an optional fraction, or by a bare
        // fraction: "12", "-3.5" and ".5" match, while "1e3" and "12." do not.
        return num.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
    }

    /*-----加载车型----*/
    public void loadModel(String carSeriesId) {
        // Posts the series id, and on a positive result code refills modelList from the parsed
        // JSON. An empty list closes any dialog and shows a toast; a non-empty one shows the list
        // dialog once. A failure shows the response content in a toast.
        AbRequestParams params = new AbRequestParams();
        params.put("series_id", carSeriesId);
        httpUtil.post(Constant.urlFillFEC(Constant.CAR_MODEL_URL), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // Clears the flag so that the next request can show the dialog again.
                isShowDialog = false;
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                toastUtil.showToast("失败：" + content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                AbResult result = new AbResult(content);
                // Only a result code above zero is handled; any other code leaves the list and the
                // dialog unchanged.
                if (result.getResultCode() > 0) {
                    CarModelListResult carModelListResult = AbJsonUtil.fromJson(content, CarModelListResult.class);
                    if (carModelListResult != null) {
                        // Clearing and adding in place keeps the adapter bound to the same list,
                        // and notifyDataSetChanged then redraws it.
                        modelList.clear();
                        modelList.addAll(carModelListResult.getModelList());
                        carModelListAdapter.notifyDataSetChanged();
                        if(modelList.size() <= 0) {
                            AbDialogUtil.removeDialog(AddRequireActivity.this);
                            toastUtil.showToast("抱歉,暂无该车款!");
                        } else {
                            if (!isShowDialog) {
                                // Removing first keeps a dialog already showing this list from
                                // being stacked under a second one.
                                AbDialogUtil.removeDialog(listView);
                                AbDialogUtil.showAlertDialog(listView);
                                isShowDialog = true;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 根据上面发送过去的请求码来区别
        switch (resultCode) // resultCode为回传的标记
        {
            case RESULT_OK:
                if (requestCode == 0) {
                    carBrandId = data.getStringExtra("GROUP_ID");
                    carBrandName = data.getStringExtra("GROUP_NAME");
                    carSeriesId = data.getStringExtra("CHILD_ID");
                    String childName = data.getStringExtra("CHILD_NAME");
                    // Example: group "A" and child "B" are shown as "A-B" in the brand row.
                    carBrandName = carBrandName + "-" + childName;
                    carTypeText.setText(carBrandName);
                    // The model belongs to the series, so it is unpicked and its text goes back to
                    // the prompt.
                    modelId = null;
                    car_model_text.setText("请选择车款");
                } else if (requestCode == 1) {
                    cityId = data.getStringExtra("CITY_ID");
                    String cityName = data.getStringExtra("CITY_NAME");
                    cityText.setText(cityName);
                }
                // 在此根据返回数据设置相应的值
                break;
            default:
                break;
        }
    }

    //提交数据
    public void commitData() {
        // Every value is read at send time from the fields and views that the pickers and
        // onActivityResult filled.
        String carMarkStr = carMark.getText().toString().trim();
        AbRequestParams params = new AbRequestParams();
        params.put("car_brand", carBrandId);
        params.put("car_series", carSeriesId);
        params.put("car_model", modelId);
        // Example: the picked index 2 ("3年内") is sent as 3, while no pick (-1) is sent as 0.
        params.put("car_age", carAge == -1 ? 0 : carAge + 1);
        // Example: index 9 (银灰色) is sent as colorid 10.
        params.put("colorid", carColor + 1);
        params.put("location", cityId);
        params.put("buyTime", carBuyTime);
        params.put("remarks", carMarkStr);
        String priceStartStr = priceStart.getText().toString().trim();
        String priceEndStr = priceEnd.getText().toString().trim();
        // The prices are sent as the trimmed text that submit validated, not as parsed numbers.
        params.put("preprice1", priceStartStr);
        params.put("preprice2", priceEndStr);
        //使用者token（必须传）
        params.put("token", application.token);
        httpUtil.post(Constant.urlFillFEC(Constant.ADD_REQUIRE_URL), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                toastUtil.showToast("失败：" + content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                AbResult result = new AbResult(content);
                // On success the activity closes; otherwise the server's message is shown and the
                // form stays open for another try.
                if (result.getResultCode() > 0) {
                    toastUtil.showToast("需求提交成功!");
                    finish();
                } else {
                    toastUtil.showToast("提示：" + result.getResultMessage());
                }
            }
        });
    }
}

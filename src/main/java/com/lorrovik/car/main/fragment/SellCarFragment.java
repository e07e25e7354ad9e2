/*
 * Runs the sell-a-car form. The user picks a brand and series and a city through child activities,
 * picks a first registration date on a wheel dialog, and types a phone number and a mileage.
 * Picked values come back through onActivityResult and the dialog callback and are kept in fields.
 * The commit button checks them in a fixed order and only then calls commitData, which posts them
 * together with the login token. The server's result code then chooses between a confirmation
 * dialog that clears the form, a jump to login, and a toast.
 */
package com.lorrovik.car.main.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseFragment;
import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbDialogUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.andbase.library.util.AbViewUtil;
import com.andbase.library.view.wheel.AbWheelUtil;
import com.andbase.library.view.wheel.AbWheelView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.CarTypeListActivity;
import com.lorrovik.car.main.activity.CityListActivity;
import com.lorrovik.car.main.activity.LoginActivity;
import com.lorrovik.car.main.activity.MainActivity;

import java.util.Calendar;

/**
 * 我要卖车（MainActivity 第 3 页）：填写品牌车系、城市、首次上牌时间、手机号和公里数，
 * 提交到 SELL_CAR_URL；结构同 QualityFragment。“免费估价”打开极速估价。
 */
public class SellCarFragment extends AbBaseFragment {

    /**
     * Supplies the token sent with each submission and the current city that refreshData reads.
     */
    MyApplication application;

    //品牌车系
    private String carBrandName;
    /**
     * Used only to check that a series was picked and to reset the form. The brand field posted to
     * the server is carBrandName.
     */
    private String carSeriesId;
    private TextView carTypeText;

    //城市
    private TextView cityText;
    /**
     * Posted as city_id. refreshData sets it from application.city or the default, and the city
     * picker overwrites it.
     */
    private String cityId;

    //联系手机号
    private EditText phoneText;
    /**
     * phone and distance are copied from the EditTexts only when commit is tapped, so they hold
     * the trimmed text that was checked.
     */
    private String phone;

    //公里数（万公里）
    private EditText distanceText;
    private String distance;

    //首次上牌时间
    private TextView first_rand_text;
    /**
     * Null until a date is confirmed on the wheel dialog, and set back to null by clearForm.
     */
    private String brandTime;

    /**
     * Borrowed from MainActivity rather than created here.
     */
    private AbHttpUtil httpUtil;

    MainActivity activity = null;

    /** 主布局 */
    View view = null;

    InputMethodManager imm;

    /**
     * Keeps one result dialog at a time: onSuccess builds a new one only when this is null or not
     * showing.
     */
    AlertDialog dialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast means only MainActivity can host this fragment. back, toEvalActivity and
        // httpUtil all depend on it.
        activity = (MainActivity) getActivity();
        imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        view = inflater.inflate(R.layout.fragment_sell, container, false);
        application = (MyApplication) activity.getApplication();
        httpUtil = activity.httpUtil;

        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setText("我要卖车");
        ImageView back_btn = (ImageView) view.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 切换页面前收起软键盘
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                back();
            }
        });

        // 免费估价：打开极速估价界面
        view.findViewById(R.id.eval_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.toEvalActivity();
            }
        });

        LinearLayout car_type_row = (LinearLayout) view.findViewById(R.id.car_type_row);
        car_type_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CarTypeListActivity.class);
                // Request code 0 marks the brand and series pick in onActivityResult. The result
                // is read for GROUP_NAME, CHILD_ID and CHILD_NAME.
                startActivityForResult(intent, 0);
            }
        });
        LinearLayout city_row = (LinearLayout) view.findViewById(R.id.city_row);
        cityText = (TextView) view.findViewById(R.id.city_text);
        city_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CityListActivity.class);
                // Request code 1 marks the city pick. The result is read for CITY_ID and
                // CITY_NAME.
                startActivityForResult(intent, 1);
            }
        });
        // Runs before first_rand_text and carTypeText are looked up. It needs only cityText, which
        // is already bound.
        refreshData();

        first_rand_text = (TextView) view.findViewById(R.id.first_rand_text);
        carTypeText = (TextView) view.findViewById(R.id.car_type_text);

        Calendar calendar = Calendar.getInstance();
        // Read once when the view is created and used as the centre of the picker's year range.
        final int year = calendar.get(Calendar.YEAR);

        LinearLayout first_rand_row = (LinearLayout) view.findViewById(R.id.first_rand_row);
        first_rand_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date view is inflated again on every tap, so the wheel positions are not
                // kept between openings.
                View mDateView = View.inflate(activity, R.layout.choose_three, null);
                final AbWheelView mWheelViewY = (AbWheelView) mDateView.findViewById(R.id.wheelView1);
                final AbWheelView mWheelViewM = (AbWheelView) mDateView.findViewById(R.id.wheelView2);
                final AbWheelView mWheelViewD = (AbWheelView) mDateView.findViewById(R.id.wheelView3);
                final Button okBtn = (Button) mDateView.findViewById(R.id.okBtn);
                final Button cancelBtn = (Button) mDateView.findViewById(R.id.cancelBtn);

                // 年份可选今年之前 50 年到今年之后 50 年，同 QualityFragment
                AbWheelUtil.initWheelPickerYMD(mWheelViewY, mWheelViewM, mWheelViewD, 0, 0, 0, year - 50, year + 50);

                AbDialogUtil.showDialog(mDateView, Gravity.BOTTOM);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AbDialogUtil.removeDialog(activity);
                        // This local year hides the outer one. It holds the chosen wheel text, not
                        // the current year.
                        String year = mWheelViewY.getAdapter().getItem(mWheelViewY.getCurrentItem());
                        String month = mWheelViewM.getAdapter().getItem(mWheelViewM.getCurrentItem());
                        String day = mWheelViewD.getAdapter().getItem(mWheelViewD.getCurrentItem());
                        // 显示和提交（on_time）的是同一个 yyyy-MM-dd 字符串
                        brandTime = AbStrUtil.dateTimeFormat(year + "-" + month + "-" + day);
                        first_rand_text.setText(brandTime);
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AbDialogUtil.removeDialog(activity);
                    }
                });
            }
        });

        phoneText = (EditText) view.findViewById(R.id.phone_text);
        distanceText = (EditText) view.findViewById(R.id.diatance_text);

        Button btnCommit = (Button) view.findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are read and trimmed at tap time, so whatever the user last typed is
                // what gets checked and posted.
                phone = phoneText.getText().toString().trim();
                distance = distanceText.getText().toString().trim();

                // 依次检查，第一个不通过的提示并停止，全部通过才提交
                if (AbStrUtil.isEmpty(carSeriesId)) {
                    AbToastUtil.showToast(activity, "请选择品牌车系！");
                } else if (AbStrUtil.isEmpty(cityId)) {
                    AbToastUtil.showToast(activity, "请选择城市！");
                } else if (AbStrUtil.isEmpty(brandTime)) {
                    AbToastUtil.showToast(activity, "请选择首次上牌时间！");
                } else if (AbStrUtil.isEmpty(phone)) {
                    AbToastUtil.showToast(activity, "请输入手机号码！");
                    // Only the typed fields get focus back. The picked fields only show a toast.
                    phoneText.requestFocus();
                } else if (!AbStrUtil.isMobileNo(phone)) {
                    AbToastUtil.showToast(activity, "手机号码格式错误！");
                    phoneText.requestFocus();
                } else if (AbStrUtil.isEmpty(distance)) {
                    AbToastUtil.showToast(activity, "请输入公里数！");
                    distanceText.requestFocus();
                } else if (!isDistance(distance)) {
                    AbToastUtil.showToast(activity, "请输入正确的公里数！");
                    distanceText.requestFocus();
                } else {
                    // Reached only when every check has passed, so commitData can rely on all five
                    // form values being set.
                    commitData();
                }
            }
        });

        return view;
    }

    /**
     * 公里数须是 0 到 999（万公里）之间的数字。
     */
    private boolean isDistance(String text) {
        try {
            // "12.5" passes, "1000" parses but fails the range, "abc" lands in the catch, and
            // "NaN" parses but fails both comparisons.
            float d = Float.parseFloat(text);
            return d >= 0 && d <= 999;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 回到主界面第一页。
     */
    public void back() {
        ((MainActivity) getActivity()).selectPager(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 只处理 RESULT_OK：0 来自品牌车系行，1 来自城市行
        if (resultCode == Activity.RESULT_OK) {
            // A cancelled picker returns a code other than RESULT_OK, so the previous choice stays
            // in place.
            if (requestCode == 0) {
                carBrandName = intent.getStringExtra("GROUP_NAME");
                carSeriesId = intent.getStringExtra("CHILD_ID");
                // 提交的 brand 是“品牌-车系”
                carBrandName = carBrandName + "-" + intent.getStringExtra("CHILD_NAME");
                carTypeText.setText(carBrandName);
            } else if (requestCode == 1) {
                // The pick overrides the application city only for this form. clearForm calls
                // refreshData, which restores the application's city.
                cityId = intent.getStringExtra("CITY_ID");
                cityText.setText(intent.getStringExtra("CITY_NAME"));
            }
        }
    }

    /**
     * 提交数据
     */
    public void commitData() {
        // on_time and distance are posted exactly as shown or typed, with no conversion.
        AbRequestParams params = new AbRequestParams();
        params.put("brand", carBrandName);
        params.put("city_id", cityId);
        params.put("on_time", brandTime);
        params.put("tel", phone);
        params.put("distance", distance);
        // Read at send time, so a login made after the form opened is picked up.
        params.put("token", application.token);

        // onStart and onFinish do nothing, so no progress indicator is shown while the request
        // runs.
        httpUtil.post(Constant.urlFillFEC(Constant.SELL_CAR_URL), params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // content is appended as it is, so a null body shows the text null after the
                // prefix.
                AbToastUtil.showToast(activity, "失败：" + content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                AbResult result = new AbResult(content);
                // 成功弹框显示服务器消息，-2 去登录，其余提示消息
                if (result.getResultCode() > 0) {
                    View view = View.inflate(activity, R.layout.view_alert_dialog, null);
                    // A new AlertDialog is built only when none is showing, which keeps a single
                    // result dialog on screen.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new AlertDialog.Builder(activity).create();
                        dialog.setView(view);
                        dialog.show();
                    }
                    AbViewUtil.setText(view, R.id.dialog_title, "提示");
                    AbViewUtil.setText(view, R.id.dialog_message, result.getResultMessage());

                    Button button = (Button) AbViewUtil.findViewById(view, R.id.dialog_button);
                    View layout_1 = AbViewUtil.findViewById(view, R.id.btn_layout_1);
                    View layout_2 = AbViewUtil.findViewById(view, R.id.btn_layout_2);
                    // Only the single-button layout is shown; the two-button layout in
                    // view_alert_dialog stays hidden.
                    layout_1.setVisibility(View.VISIBLE);
                    layout_2.setVisibility(View.GONE);
                    button.setText("确定");
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.cancel();
                                // Setting the field to null lets the next success build a fresh
                                // dialog.
                                dialog = null;
                            }
                            // The form is cleared only when the user confirms, not as soon as the
                            // submission succeeds.
                            clearForm();
                        }
                    });
                } else if (result.getResultCode() == -2) {
                    Intent intent = new Intent();
                    // FLAG_ACTIVITY_CLEAR_TOP reuses a LoginActivity already in the task and
                    // finishes the activities above it, instead of stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(activity, LoginActivity.class);
                    startActivity(intent);
                    AbToastUtil.showToast(activity, "请先登录!");
                } else {
                    AbToastUtil.showToast(activity, "提示：" + result.getResultMessage());
                }
            }
        });
    }

    /**
     * 提交成功后清空表单。
     */
    private void clearForm() {
        carBrandName = null;
        carSeriesId = null;
        brandTime = null;
        // Puts the placeholder back. phone and distance keep their old values until the next
        // commit reads the now-empty fields.
        carTypeText.setText("请选择品牌车系");
        first_rand_text.setText("");
        phoneText.setText("");
        distanceText.setText("");
        // cityId is not set to null here. refreshData resets it, together with the city label, to
        // the application's city or the default.
        refreshData();
    }

    /**
     * 重新读取 application.city（没有时用默认城市南京），视图创建后才可调用。
     */
    public void refreshData() {
        if (application.city != null) {
            cityText.setText(application.city.getCityname());
            // Stored as a string, the same type as DEFAULTCITYID, because it is posted as text.
            cityId = String.valueOf(application.city.getCityid());
        } else {
            cityText.setText(Constant.DEFAULTCITYNAME);
            cityId = Constant.DEFAULTCITYID;
        }
    }
}

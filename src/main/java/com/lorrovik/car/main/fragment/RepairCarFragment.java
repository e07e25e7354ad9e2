/*
 * Builds a form for requesting car repair service. The user picks a brand and series and a city
 * through other activities, picks a first-registration date from a wheel dialog, and types a phone
 * number and a mileage. List picks come back through onActivityResult, the date through the
 * dialog's OK button, and the typed values are read only when the commit button is pressed. The
 * commit handler sends users who are not logged in to the login screen; otherwise it checks the
 * fields in a fixed order and stops at the first failure with a toast. Only a complete form
 * reaches commitData, which posts the values and finishes the host activity on success.
 */
package com.lorrovik.car.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.lorrovik.car.main.activity.RepairActivity;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

/**
 * 车服务
 */
public class RepairCarFragment extends AbBaseFragment {

	/**
	 * Form values that the callbacks below fill in and that the commit check and commitData read;
	 * each stays null until its source sets it.
	 */
	private String carBrandName;
	private String carSeriesId;
	private String carBrandId;
	private String cityId;
	private String brandTime;
	private String phone;
	private String distance;
	/**
	 * Host activity, cast in onCreateView, so the fragment must only be attached to a
	 * RepairActivity; the HTTP helper is taken from it rather than created here.
	 */
	RepairActivity activity = null;
	// 来自于本地装载的视图
	View view = null;
	MyApplication application;
	private AbHttpUtil httpUtil;
	private TextView cityText;
	private TextView carTypeText;
	private ScrollView scrollView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (RepairActivity) getActivity();
		view = inflater.inflate(R.layout.fragment_repair, container, false);
		application = (MyApplication) activity.getApplication();
		httpUtil = activity.httpUtil;
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		
		iv_one = (ImageView) view.findViewById(R.id.iv_one);
		iv_two = (ImageView) view.findViewById(R.id.iv_two);
		iv_three = (ImageView) view.findViewById(R.id.iv_three);
		iv_four = (ImageView) view.findViewById(R.id.iv_four);
		iv_five = (ImageView) view.findViewById(R.id.iv_five);
		// Each banner image is decoded at 400 by 400 pixels rather than at the drawable's full
		// size; onDestroyView clears them again.
		Picasso.with(activity).load(R.drawable.after_sell_img1)
				.resize(400, 400)
				.into(iv_one);
		Picasso.with(activity).load(R.drawable.after_sell_2)
				.resize(400, 400)
				.into(iv_two);
		Picasso.with(activity).load(R.drawable.after_sell_3)
				.resize(400, 400)
				.into(iv_three);
		Picasso.with(activity).load(R.drawable.after_sell_4)
				.resize(400, 400)
				.into(iv_four);
		Picasso.with(activity).load(R.drawable.after_sell_5)
				.resize(400, 400)
				.into(iv_five);
		
		
		LinearLayout first_rand_row = (LinearLayout) view
				.findViewById(R.id.first_rand_row);
		LinearLayout car_type_row = (LinearLayout) view
				.findViewById(R.id.car_type_row);
		// Request code 0 marks a car type pick; onActivityResult reads the brand and series from
		// that result.
		car_type_row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CarTypeListActivity.class);
				startActivityForResult(intent, 0);
			}

		});

		LinearLayout city_row = (LinearLayout) view.findViewById(R.id.city_row);
		cityText = (TextView) view.findViewById(R.id.city_text);
		// Request code 1 marks a city pick.
		city_row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CityListActivity.class);
				startActivityForResult(intent, 1);
			}

		});
		// Preselect the city the application already holds, so cityId can pass the commit check
		// without opening the city list.
		if(application.city!=null){
			cityText.setText(application.city.getCityname());
			cityId = String.valueOf(application.city.getCityid());
		}

		final TextView first_rand_text = (TextView) view
				.findViewById(R.id.first_rand_text);
		carTypeText = (TextView) view.findViewById(R.id.car_type_text);

		// Only the year is used below, to bound the date wheels; it is final so the click handler
		// can read it.
		Calendar calendar = Calendar.getInstance();
		final int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH) + 1;
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		first_rand_text.setText("");
		first_rand_row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				View mDateView = View.inflate(activity,
						R.layout.choose_three, null);

				/** 年 */
				final AbWheelView mWheelViewY = (AbWheelView) mDateView
						.findViewById(R.id.wheelView1);

				/** 月 */
				final AbWheelView mWheelViewM = (AbWheelView) mDateView
						.findViewById(R.id.wheelView2);

				/** 日 */
				final AbWheelView mWheelViewD = (AbWheelView) mDateView
						.findViewById(R.id.wheelView3);

				Button okBtn = (Button) mDateView.findViewById(R.id.okBtn);

				Button cancelBtn = (Button) mDateView
						.findViewById(R.id.cancelBtn);

				// The year wheel covers fifty years either side of the current year.
				AbWheelUtil.initWheelPickerYMD(mWheelViewY, mWheelViewM,
						mWheelViewD, 0, 0, 0, year - 50, year + 50);

				AbDialogUtil.showDialog(mDateView, Gravity.BOTTOM);

				// Reads the selected label from each wheel, joins them as year-month-day and
				// formats that string; the same formatted value is shown and stored in brandTime,
				// and this is the only place brandTime is set.
				okBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AbDialogUtil.removeDialog(activity);
						int indexYear = mWheelViewY.getCurrentItem();
						String year = mWheelViewY.getAdapter().getItem(indexYear);
						int indexMonth = mWheelViewM.getCurrentItem();
						String month = mWheelViewM.getAdapter().getItem(indexMonth);
						int indexDay = mWheelViewD.getCurrentItem();
						String day = mWheelViewD.getAdapter().getItem(indexDay);
						first_rand_text.setText(AbStrUtil.dateTimeFormat(year + "-"
								+ month + "-" + day));
						brandTime = AbStrUtil.dateTimeFormat(year + "-"
								+ month + "-" + day);
					}
				});

				cancelBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AbDialogUtil.removeDialog(activity);
					}
				});
			}

		});
		
		final EditText phoneText = (EditText) view.findViewById(R.id.phone_text);
		final EditText diatance_text = (EditText) view.findViewById(R.id.diatance_text);
		
		// Runs on every layout pass of the tree, including when the soft keyboard opens or closes.
		diatance_text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	            Rect r = new Rect();
	            //获取当前界面可视部分
	            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
	            //获取屏幕的高度
	            int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
	            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
	            int heightDifference = screenHeight - r.bottom;
	            
	            // While the keyboard covers part of the window, the visible frame ends above the
	            // root view's bottom. A positive difference scrolls the form to offset 250 to
	            // bring the lower fields into view; otherwise it scrolls back toward the top.
	            if(heightDifference > 0){
	            	scrollView.smoothScrollTo(0, 250);
	            }else{
	            	scrollView.smoothScrollTo(0, -250);
	            }
	            
	        }
	    });

		Button btnCommit = (Button) view.findViewById(R.id.btn_commit);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not logged in: open the login screen and leave the form as it is; nothing is
				// validated or sent.
				if (!application.isLogin) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(activity,
							LoginActivity.class);
					startActivity(intent);
				} else {
					
					// Phone and mileage are read at press time, trimmed, and kept in fields for
					// commitData.
					phone = phoneText.getText().toString().trim();
					distance = diatance_text.getText().toString().trim();
					
					// The checks run in this order and only the first failing one shows its toast;
					// the text-field checks also move focus to the field to correct.
					if (AbStrUtil.isEmpty(carSeriesId)) {
						AbToastUtil.showToast(activity,"请选择品牌车系！");
					}else if (AbStrUtil.isEmpty(cityId)) {
						AbToastUtil.showToast(activity,"请选择城市！");
					}else if (AbStrUtil.isEmpty(phone)) {
						AbToastUtil.showToast(activity,"请输入手机号码！");
						phoneText.requestFocus();
					}else if (!AbStrUtil.isMobileNo(phone)) {
						AbToastUtil.showToast(activity,"手机号码格式错误！");
						phoneText.requestFocus();
					}else if (AbStrUtil.isEmpty(brandTime)) {
						AbToastUtil.showToast(activity,"请选择首次上牌时间！");
					}else if (AbStrUtil.isEmpty(distance)) {
						AbToastUtil.showToast(activity,"请输入公里数！");
						diatance_text.requestFocus();
					}else if (!distance.matches("\\d+\\.?\\d*|\\.\\d+")) {
						AbToastUtil.showToast(activity,"公里数只能是数字！");
						diatance_text.requestFocus();
					}else if (Float.parseFloat(distance)<0 || Float.parseFloat(distance)>999) {
						AbToastUtil.showToast(activity, "请输入正确的公里数！");
						diatance_text.requestFocus();
					}else {
						commitData();
						return;
					}
					
				}
			}
		});

		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Only RESULT_OK is handled; a cancelled pick leaves the earlier brand, series or city in
		// place.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == 0) {
				carBrandId = intent.getStringExtra("GROUP_ID");
				carBrandName = intent.getStringExtra("GROUP_NAME");
				carSeriesId = intent.getStringExtra("CHILD_ID");
				String childName = intent.getStringExtra("CHILD_NAME");
				// The stored brand name becomes brand and series joined by a hyphen, so group name
				// A and child name B give A-B; this combined text is what commitData sends as
				// brand.
				carBrandName = carBrandName + "-" + childName;
				carTypeText.setText(carBrandName);
				
			}else if (requestCode == 1) {
				// The city list result overwrites any city taken from the application in
				// onCreateView.
				cityId = intent.getStringExtra("CITY_ID");
				String cityName = intent.getStringExtra("CITY_NAME");
				cityText.setText(cityName);
				
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the values gathered by the form along with the application's token; it is called only
	 * after the commit checks pass, so the fields it reads are set.
	 */
	public void commitData() {
		AbRequestParams params = new AbRequestParams();
		params.put("brand", carBrandName);
		params.put("city_id", cityId);  
		params.put("on_time", brandTime);
		params.put("tel", phone);
		params.put("distance", distance);
		params.put("token", application.token);
		
		httpUtil.post(Constant.urlFillFEC(Constant.CAR_REPAIR_URL), params,
				new AbStringHttpResponseListener() {

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						AbResult result = new AbResult(content);
						// A positive result code counts as success: the server's message is shown
						// in a one-button alert, whose button closes the dialog and finishes the
						// host activity.
						if (result.getResultCode()>0) {
							View view = View.inflate(activity, R.layout.view_alert_dialog, null);
		
							AbDialogUtil.showAlertDialog(view);
							AbViewUtil.setText(view, R.id.dialog_title, "提示");
							AbViewUtil.setText(view, R.id.dialog_message, result.getResultMessage());
		
							Button button = (Button) AbViewUtil.findViewById(view, R.id.dialog_button);
							
							View linearLayout1  = AbViewUtil.findViewById(view, R.id.btn_layout_1);
							View linearLayout2  = AbViewUtil.findViewById(view, R.id.btn_layout_2);
							// Show the single-button layout and hide the other one.
							linearLayout1.setVisibility(View.VISIBLE);
							linearLayout2.setVisibility(View.GONE);
							button.setText("确定");
		
							button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(activity);
									activity.finish();
								}
							});
						}else {
							// A zero or negative code keeps the user on the form and shows the
							// server's message in a toast.
							AbToastUtil.showToast(activity,"提示："+result.getResultMessage());
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {

					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// On a network or HTTP failure the response content is shown as it came
						// back, and the form stays open.
						AbToastUtil.showToast(activity,"失败："+content);

					}
				});
	}
	
	
	/**
	 * Banner images, bound in onCreateView and cleared in onDestroyView.
	 */
	private ImageView iv_one;
	private ImageView iv_two;
	private ImageView iv_three;
	private ImageView iv_four;
	private ImageView iv_five;

	@Override
	public void onDestroyView() {
		// Drop the images before the view hierarchy is torn down, so these views no longer hold
		// the decoded bitmaps.
		iv_one.setImageBitmap(null);
		iv_two.setImageBitmap(null);
		iv_three.setImageBitmap(null);
		iv_four.setImageBitmap(null);
		iv_five.setImageBitmap(null);
		super.onDestroyView();
	}
	
	
	
}

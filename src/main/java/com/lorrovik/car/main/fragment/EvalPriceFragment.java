/*
 * Collects a car's brand and series, model, first-registration date and mileage, checks them, and
 * posts them to a price-evaluation service whose answer is shown in a dialog. Tapping the car type
 * row opens a list activity, and onActivityResult stores the returned brand and series IDs and
 * clears any earlier model choice. Tapping the model row builds a fresh list and calls loadModel;
 * a successful response is posted to handler as message 1001, which fills modelList and shows the
 * list dialog. The commit button validates the shared selection fields before commitData posts
 * them, and a successful reply becomes message 1000, which shows the price.
 */
package com.lorrovik.car.main.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseFragment;
import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbDialogUtil;
import com.andbase.library.util.AbJsonUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.view.wheel.AbWheelUtil;
import com.andbase.library.view.wheel.AbWheelView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.CarTypeListActivity;
import com.lorrovik.car.main.activity.EvalPriceActivity;
import com.lorrovik.car.main.adapter.CarModelListAdapter;
import com.lorrovik.car.main.model.AccessResult;
import com.lorrovik.car.main.model.CarModel;
import com.lorrovik.car.main.model.CarModelListResult;
import com.lorrovik.car.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 评估二手车价值
 */
public class EvalPriceFragment extends AbBaseFragment {
	/**
	 * Supplies the token that commitData sends with the evaluation request.
	 */
	MyApplication application;
	/**
	 * 车型ID
	 */
	private String carSeriesId;
	/**
	 * 品牌ID、品牌名称
	 */
	private String carBrandId, carBrandName;
	/**
	 * 车型名称
	 */
	private TextView carTypeText;
	/**
	 * 汽车款型and布局
	 */
	private List<CarModel> modelList;
	/**
	 * 显示汽车款型列表相关
	 */
	private ListView carModelListView;
	/**
	 * Recreated on every tap of the model row and bound to the new modelList; message 1001
	 * refreshes the list through it.
	 */
	private CarModelListAdapter carModelListAdapter;
	/**
	 * Wraps the model list and is the handle used both to show and to remove the list dialog.
	 */
	LinearLayout carModelView;
	/**
	 * Shows the chosen model name and is reset to a placeholder whenever a new series is picked.
	 */
	private TextView car_model_text = null;
	private ImageView iv_eval_price;
	/**
	 * 里程数、品牌年、品牌月、品牌日、款型ID
	 */
	private String distance, brandYear, brandMonth, brandDay, modelId;

	/**
	 * Cast in onCreateView, so hosting this fragment in any other activity throws
	 * ClassCastException; it also provides httpUtil and hideKeyBoard.
	 */
	EvalPriceActivity activity = null;
	View view = null;
	AlertDialog dialog = null;

	ToastUtil toastUtil = null;
	private AbHttpUtil httpUtil;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (EvalPriceActivity) getActivity();

		view = inflater.inflate(R.layout.fragment_price, container, false);
		application = (MyApplication) activity.getApplication();
		// Both loadModel and commitData send their requests through this instance, which belongs
		// to the activity.
		httpUtil = activity.httpUtil;
		toastUtil = ToastUtil.getInstance(activity);
		dialog = new AlertDialog.Builder(activity).create();

		init(view);

		return view;
	}


	/**
	 * 初始化页面
	 * @param view
	 */
	private void init(View view) {
		iv_eval_price = (ImageView) view.findViewById(R.id.iv_eval_price);
		Picasso.with(activity).load(R.drawable.about_bg_2).into(iv_eval_price);
		/**
		 * 首次上牌时间布局
		 */
		LinearLayout first_rand_row = (LinearLayout) view
				.findViewById(R.id.first_rand_row);
		/**
		 * 车型布局
		 */
		LinearLayout car_type_row = (LinearLayout) view
				.findViewById(R.id.car_type_row);
		/**
		 * 车款布局
		 */
		LinearLayout car_model_layout = (LinearLayout) view
				.findViewById(R.id.car_model_layout);

		car_type_row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CarTypeListActivity.class);
				// Request code 0 is the one onActivityResult checks before reading the brand and
				// series extras.
				startActivityForResult(intent, 0);
			}
		});

		car_type_row.requestFocus();

		final TextView first_rand_text = (TextView) view
				.findViewById(R.id.first_rand_text);
		carTypeText = (TextView) view.findViewById(R.id.car_type_text);

		// Read once when the view is built, so the date wheels span year - 50 to year + 50, which
		// is 101 years.
		final int year = Calendar.getInstance().get(Calendar.YEAR);

		first_rand_text.setText("");

		first_rand_row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View mDateView = View.inflate(activity, R.layout.choose_three,
						null);

				final AbWheelView mWheelViewY = (AbWheelView) mDateView
						.findViewById(R.id.wheelView1);
				final AbWheelView mWheelViewM = (AbWheelView) mDateView
						.findViewById(R.id.wheelView2);
				final AbWheelView mWheelViewD = (AbWheelView) mDateView
						.findViewById(R.id.wheelView3);
				Button okBtn = (Button) mDateView.findViewById(R.id.okBtn);
				Button cancelBtn = (Button) mDateView
						.findViewById(R.id.cancelBtn);

				AbWheelUtil.initWheelPickerYMD(mWheelViewY, mWheelViewM,
						mWheelViewD, 0, 0, 0, year - 50, year + 50);

				AbDialogUtil.showDialog(mDateView, Gravity.BOTTOM);

				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker is dismissed first, but the wheel views stay referenced here,
						// so their current items can still be read.
						AbDialogUtil.removeDialog(activity);
						// The selected strings are stored as they are, and the commit check later
						// runs Integer.parseInt on them, so it relies on them being plain digits.
						int indexYear = mWheelViewY.getCurrentItem();
						String year = mWheelViewY.getAdapter().getItem(
								indexYear);
						int indexMonth = mWheelViewM.getCurrentItem();
						String month = mWheelViewM.getAdapter().getItem(
								indexMonth);
						int indexDay = mWheelViewD.getCurrentItem();
						String day = mWheelViewD.getAdapter().getItem(
								indexDay);
						first_rand_text.setText(AbStrUtil
								.dateTimeFormat(year + "-" + month + "-" + day));

						// The three date parts are only ever set together here, which is why the
						// commit check tests only brandYear for emptiness.
						brandYear = year;
						brandMonth = month;
						brandDay = day;
					}
				});

				cancelBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AbDialogUtil.removeDialog(activity);
					}
				});
			}
		});

		final EditText distance_text = (EditText) view
				.findViewById(R.id.diatance_text);

		final ScrollView scrollView = (ScrollView) view
				.findViewById(R.id.scrollView);

		// Runs on every layout pass. When the window's root is taller than the visible frame (for
		// example 1920 against a bottom of 1100, a difference of 820), the keyboard is taken to be
		// up and the form scrolls to y = 200. Otherwise it scrolls to -200, which the scroll view
		// clamps to the top.
		distance_text.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// 获取窗口可见区域
						Rect r = new Rect();
						activity.getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(r);
						int screenHeight = activity.getWindow()
								.getDecorView().getRootView().getHeight();
						// 计算键盘高度
						int heightDifference = screenHeight - r.bottom;

						if (heightDifference > 0) {
							scrollView.smoothScrollTo(0, 200);
						} else {
							scrollView.smoothScrollTo(0, -200);
						}
					}
				});

		car_model_text = (TextView) view.findViewById(R.id.car_model);
		car_model_text.requestFocus();

		Button btnCommit = (Button) view.findViewById(R.id.btn_commit);

		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				distance = distance_text.getText().toString().trim();
				// Checks run in a fixed order: series, model, date, then mileage. The first
				// failure shows a toast and returns, so commitData runs only when every check
				// passes.
				if (AbStrUtil.isEmpty(carBrandId)) {
					toastUtil.showToast("请选择品牌车系！");
					return;
				}
				if (AbStrUtil.isEmpty(modelId)) {
					toastUtil.showToast("请选择车款！");
					return;
				}
				if (AbStrUtil.isEmpty(brandYear)) {
					toastUtil.showToast("请选择首次上牌时间！");
					return;
				}

				// Splits today's "yyyy-MM-dd" into parts and rejects a date after today: a later
				// year, the same year with a later month, or the same year and month with a later
				// day. If today is day 10 of month 5, day 11 of month 5 is rejected and day 30 of
				// month 4 passes.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String[] array = sdf.format(new Date()).split("-");
				if (Integer.parseInt(brandYear) == Integer.parseInt(array[0])) {
					if (Integer.parseInt(brandMonth) == Integer.parseInt(array[1])) {
						if (Integer.parseInt(brandDay) > Integer
								.parseInt(array[2])) {
							toastUtil.showToast("首次上牌时间不能早于当前时间！");
							return;
						}
					} else if (Integer.parseInt(brandMonth) > Integer
							.parseInt(array[1])) {
						toastUtil.showToast("首次上牌时间不能早于当前时间！");
						return;
					}
				} else if (Integer.parseInt(brandYear) > Integer
						.parseInt(array[0])) {
					toastUtil.showToast("首次上牌时间不能早于当前时间！");
					return;
				}

				if (AbStrUtil.isEmpty(distance)) {
					toastUtil.showToast("请输入公里数！");
					distance_text.requestFocus();
					return;
				}
				// Accepts digits with an optional point and fraction, or a fraction with a leading
				// point. "12", "12.", "12.5" and ".5" pass, while "-3", "1e2" and "1,5" fail.
				if (!distance.matches("\\d+\\.?\\d*|\\.\\d+")) {
					toastUtil.showToast("公里数只能是数字！");
					distance_text.requestFocus();
					return;
				}
				// The bound is inclusive: "999" passes and "999.5" is rejected.
				if (Float.parseFloat(distance) < 0
						|| Float.parseFloat(distance) > 999) {
					toastUtil.showToast("请输入正确的里程数！");
					distance_text.requestFocus();
					return;
				}
				commitData();
			}
		});

		car_model_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// carSeriesId is set only by onActivityResult, so the car type has to be picked
				// before the model list can load.
				if (AbStrUtil.isEmpty(carSeriesId)) {
					toastUtil.showToast("请选择车型！");
					return;
				}
				// Each tap builds a new view tree and an empty list, and the earlier ones are
				// dropped.
				carModelView = new LinearLayout(activity);
				carModelView.setOrientation(LinearLayout.VERTICAL);
				carModelListView = new ListView(activity);
				carModelListView.setCacheColorHint(Color.parseColor("#00000000"));
				carModelListView.setDivider(new ColorDrawable(Color
						.parseColor("#D3D3D3")));
				carModelListView.setDividerHeight(1);
				carModelListView.setHorizontalScrollBarEnabled(false);
				carModelListView.setVerticalScrollBarEnabled(false);
				carModelListView.setBackgroundResource(android.R.color.white);

				modelList = new ArrayList<CarModel>();
				carModelListAdapter = new CarModelListAdapter(activity,
						modelList);
				carModelListView.setAdapter(carModelListAdapter);

				// The list height is a fixed 600 pixels, because LayoutParams sizes are given in
				// pixels.
				carModelView.addView(carModelListView,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, 600));

				carModelListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Guards against a position that is no longer in modelList; the
								// dialog is removed below whether or not an item matched.
								if (modelList != null
										&& modelList.size() > position) {
									CarModel item = modelList.get(position);
									modelId = String.valueOf(item
											.getVehicle_model_id());
									car_model_text.setText(item.getVehicle_name());
								}
								AbDialogUtil.removeDialog(carModelView);
							}
						});
				// 加载列表
				loadModel(carSeriesId);
			}
		});
	}

	/**
	 * Set to true when message 1001 shows the list dialog and reset in loadModel's onFinish, so a
	 * single load shows the dialog at most once.
	 */
	private boolean isShowDialog = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK is handled, so backing out of the list keeps the previous selection.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == 0) {
				// 返回品牌ID、名称、车系ID、名称
				carBrandId = intent.getStringExtra("GROUP_ID");
				carBrandName = intent.getStringExtra("GROUP_NAME");
				carSeriesId = intent.getStringExtra("CHILD_ID");
				String childName = intent.getStringExtra("CHILD_NAME");

				// carBrandName is overwritten with the combined display text, for example
				// "BrandA-Series1".
				carBrandName = carBrandName + "-" + childName;
				carTypeText.setText(carBrandName);
				car_model_text.setText("请选择车款");
				// A model from the old series no longer applies, so clearing modelId forces a new
				// pick before the commit check can pass.
				modelId = "";
			}
			break;
		}
	}


	/**
	 * Dispatches by message code: 1001 carries the raw model list JSON and 1000 carries the raw
	 * evaluation JSON, both sent from the HTTP success callbacks.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 车款
			case 1001:
				String content2 = msg.obj.toString();
				CarModelListResult carModelListResult = AbJsonUtil
						.fromJson(content2, CarModelListResult.class);
				// If parsing yields null, nothing changes and no toast is shown.
				if (carModelListResult != null) {
					modelList.clear();
					modelList.addAll(carModelListResult.getModelList());
					carModelListAdapter.notifyDataSetChanged();
					if (modelList.size() <= 0) {
						toastUtil.showToast("抱歉,暂无该车款!");
					} else {
						// The earlier dialog for the same view is removed before showing, and the
						// flag stops a repeat show until loadModel's onFinish clears it.
						if (!isShowDialog) {
							AbDialogUtil.removeDialog(carModelView);
							AbDialogUtil.showAlertDialog(carModelView);
							isShowDialog = true;
						}
					}
				}
				break;

			// 查询参考价
			case 1000:
				String content = (String) msg.obj;
				AccessResult result = AbJsonUtil.fromJson(
						content, AccessResult.class);

				View v = View.inflate(activity, R.layout.dialog_evaluation, null);

				TextView price = (TextView) v
						.findViewById(R.id.tv_evaluation_price);
				Button btn_sell = (Button) v.findViewById(R.id.btn_sell);

				// The unit is ten thousand yuan, so a price of 8.5 is shown as "8.5万元".
				price.setText(result.getPrice() + "万元");
				btn_sell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.hideKeyBoard(v);
						// The sell button only hides the keyboard and closes the hosting activity.
						activity.finish();
					}
				});
				if (activity != null) {
					new AlertDialog.Builder(activity).setView(v).show();
				}
				break;
			}
		};
	};

	/**
	 * 查询参考价
	 */
	public void commitData() {
		// Sends year and month but not the day, although the day was checked against today during
		// validation.
		AbRequestParams params = new AbRequestParams();
		params.put("model_id", modelId); // 款型ID
		params.put("year", brandYear);// 年
		params.put("month", brandMonth);// 月
		params.put("diatance", distance); // 公里数
		params.put("token", application.token);
		httpUtil.post(Constant.urlFillFEC(Constant.EVAL_PRICE_URL),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						toastUtil.showToast("失败：" + content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// 构造返回结果实体并解析
						AbResult result = new AbResult(content);
						// A positive result code counts as success; the raw content is handed to
						// the handler and parsed again there as AccessResult.
						int receive = result.getResultCode();
						if (receive > 0) {
							Message msg = handler.obtainMessage();
							msg.what = 1000;
							msg.obj = content;
							handler.sendMessage(msg);
						} else {
							toastUtil
									.showToast("提示：抱歉未找到该款型的参考价！");
						}
					}
 
				});
	}

	/**
	 * 根据品牌车系加载对应车款
	 */
	public void loadModel(String carSeriesId) {
		AbRequestParams params = new AbRequestParams();
		params.put("series_id", carSeriesId); // 车系ID
		httpUtil.post(Constant.urlFillFEC(Constant.CAR_MODEL_URL),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						// Runs after every attempt, successful or not, so the next tap on the
						// model row can show the dialog again.
						isShowDialog = false;
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						toastUtil.showToast("失败：" + content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// 构造返回结果实体并解析
						AbResult result = new AbResult(content);
						int receive = result.getResultCode();
						// A result code of zero or below produces no message and no toast, so the
						// list dialog simply does not appear.
						if (receive > 0) {
							Message msg = handler.obtainMessage();
							msg.what = 1001;
							msg.obj = content;
							handler.sendMessage(msg);
						}
						
					}

				});
	}
}

/*
 * Shows one car's detail page in a WebView loaded from CAR_INFO_URL with vehicle_id set to carId,
 * with native buttons to favourite the car, ask to view it, place a bid and open its shop.
 * CheckNet picks between the page and the no-network panel, and LoadWeb wires the WebView clients
 * and the buttons. The WebViewClient turns app: and appp: links into native actions. Page progress
 * and a timeout message decide whether the page or the panel stays visible. mHandler is the shared
 * channel for the timers and the shop lookup. The backAble flag holds the back action until
 * loading has got far enough.
 */
package com.lorrovik.car.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbDialogUtil;
import com.andbase.library.util.AbJsonUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbViewUtil;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.model.Car;
import com.lorrovik.car.main.model.CarResult;
import com.lorrovik.car.main.model.FavResult;
import com.lorrovik.car.main.receiver.NetBroadcastReceiver;
import com.lorrovik.car.util.NetStateUtil;
import com.lorrovik.car.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

/**车辆详细界面，里面包含车况说明页
 * 使用WebView
 */
@SuppressLint("SetJavaScriptEnabled")
public class CarDetailActivity extends AbBaseActivity implements NetBroadcastReceiver.NetEvevt {


	private Button btn_goto;
	/**
	 * what codes for mHandler: the GOTO_* codes come from MyGoShopListener, MSG_PAGE_TIMEOUT from
	 * onPageStarted and BACK_ABLE from onCreate.
	 */
	private static final int GOTO_SUCCESS = 1000;
	private static final int GOTO_FAILURE = 1001;
	private static final int MSG_PAGE_TIMEOUT = 1002;
	/**
	 * Static reference to the live activity, set in onCreate and cleared in onDestroy.
	 */
	public static NetBroadcastReceiver.NetEvevt evevt;
	private static final int BACK_ABLE = 1003;

	/**
	 * Posts the car id to GOTO_SHOP and reads storeInfo.id and storeInfo.sid from the JSON reply.
	 * It passes them to mHandler as arg1 and arg2 instead of starting the shop screen itself.
	 */
	class MyGoShopListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			AbRequestParams params = new AbRequestParams();
			// carId, as the intent gives it: car is still null while findCar runs or after it failed.
			params.put("car_id",""+carId);



			httpUtil.post(Constant.urlFillFEC(Constant.GOTO_SHOP),params,new AbStringHttpResponseListener() {

				@Override
				public void onStart() {


				}

				@Override
				public void onSuccess(int i, String content) {

					// AbResult is used only for the result code; the same content is parsed again
					// as raw JSON below to reach storeInfo.
					AbResult result = new AbResult(content);
					Message msg = mHandler.obtainMessage();
					if (result.getResultCode() > 0) {

						int shopId = -1;
						try{
							JSONObject jsonObject = new JSONObject(content);

							JSONObject jsonResult = jsonObject.getJSONObject("storeInfo");

							shopId = Integer.parseInt(jsonResult.getString("id"));
							// the shop's sid, which is the car's; it must parse as an int to fit in arg2.
							msg.arg2 = Integer.parseInt(jsonResult.getString("sid"));

						}catch(Exception e){
							// An exception after id was parsed still leaves shopId set. For
							// example, id "12" with an unparsable sid still sends GOTO_SUCCESS,
							// with arg2 left at its default 0.
							e.printStackTrace();
						}
						// GOTO_SUCCESS is sent only when storeInfo.id was parsed; a shopId of -1
						// means the JSON had no usable id.
						if(shopId!=-1){
							msg.what = GOTO_SUCCESS;
							msg.arg1 = shopId;
						}


					}else{

						msg.what = GOTO_FAILURE;
					}

					// If the code was positive but no id parsed, what stays 0. No case in mHandler
					// handles 0, so the tap then has no visible effect.
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(int i, String s, Throwable throwable) {

					Message msg = mHandler.obtainMessage();
					msg.what = GOTO_FAILURE;
					mHandler.sendMessage(msg);

				}

				@Override
				public void onFinish() {





				}
			});

		}
	}

	/**浏览器类*/
	private WebView webView = null;
	/**Toast工具*/
	private ToastUtil toastUtil;
	/**车辆收藏按钮*/
	private Button favButton = null;
	/**车辆ID*/
	private long carId;
	/**车辆实体*/
	private Car car;
	/**顶部主控*/
	private Toolbar toolbar;
	/**全局上下文*/
	private MyApplication application;
	/**页面顶部标题*/
	private TextView textView;
	/**是否已收藏*/
	private boolean currentFav = false;
	/**
	 * No-network panel, shown in place of webView; its refresh button reruns CheckNet.
	 */
	private RelativeLayout rl_not_net;
	/** 主要布局 */
	private RelativeLayout mainLayout = null;
	/** 加载进度视图 */
	private View loadingView = null;
	/** 加载进度图片 */
	private ImageView loadImage = null;
	/**
	 * Set once progress reaches 90 and cleared by an offline CheckNet; while it is false,
	 * onNetChange reloads the page.
	 */
	private boolean IsLoadOk = false;
	/**page load time out*/
	private long TIME_OUT = 6000;
	/** set while page progress is below 50 */
	private boolean isConnectOut  = false;
	/**
	 * back() does nothing until this is true. It is set by the 2000 ms BACK_ABLE message, page
	 * finish, progress 90, the timeout message or an offline CheckNet.
	 */
	private boolean backAble = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_detail);


		toastUtil = ToastUtil.getInstance(this);
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Publishes this activity in the static evevt field so the network callback can reach it.
		evevt = this;
		toolbar.setTitle("");
		toolbar.setNavigationIcon(null);




		// A caller that passes only car leaves carId at -1, and every request below sends carId
		// rather than a field of car.
		car = (Car)getIntent().getSerializableExtra("car");
		carId = getIntent().getLongExtra("carId",-1);

		ImageView imageBack = (ImageView)findViewById(R.id.back_btn);
		textView = (TextView)findViewById(R.id.title_text);
		textView.setText("车辆详情");

		btn_goto = (Button)findViewById(R.id.btn_goto);
		btn_goto.setOnClickListener(new MyGoShopListener());


		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});



		application = (MyApplication)getApplication();
		webView = (WebView)findViewById(R.id.webView);
		rl_not_net = (RelativeLayout)this.findViewById(R.id.rl_not_net);
		findViewById(R.id.ib_refrensh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				CheckNet();
				

			}
		});


		Message msg = mHandler.obtainMessage();
		msg.what = BACK_ABLE;
		// Fallback so that back() works after 2000 ms even if the page never reports progress or
		// finishes.
		mHandler.sendMessageDelayed(msg, 2000);

		CheckNet();

	}

	/**
	 * Created with no looper argument while the activity is built, so it runs on the main thread.
	 * The switch handles every what code in this class and ignores any other value.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {



				// Sent 6000 ms (TIME_OUT) after the latest page start and never cancelled on finish.
				// The progress test decides whether the no-network panel replaces the page: a page
				// still below 50% is treated as a failed connection.
				case MSG_PAGE_TIMEOUT:{
					backAble  = true;
					// Example: if at 6000 ms the progress is 30, isConnectOut is true, so the
					// panel replaces the page and the spinner stops. At 70 the page is kept
					// visible.
					if (webView != null && webView.getProgress() < 50 && isConnectOut) {
						rl_not_net.setVisibility(View.VISIBLE);
						webView.setVisibility(View.GONE);
						toastUtil.showToast("当前网络不可用");
						mainLayout.removeView(loadingView);
						AnimationDrawable animationDrawable = (AnimationDrawable) loadImage
								.getDrawable();
						animationDrawable.stop();
					}else{
						if(rl_not_net!=null){
							rl_not_net.setVisibility(View.GONE);
						}
						if(webView!=null){
							webView.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
				case BACK_ABLE:{
					backAble = true;
				}
				break;
				case GOTO_SUCCESS:{
					Intent intent = new Intent(CarDetailActivity.this,ShopDetailActivity.class);
					// The int ids are boxed as Long, so these extras are long-typed.
					intent.putExtra("shopId",Long.valueOf(msg.arg1));
					intent.putExtra("shopSId",Long.valueOf(msg.arg2));
					startActivity(intent);

				}
				break;
				case GOTO_FAILURE:{
					toastUtil.showToast("网络异常，进入店铺失败");
					

				}
				break;
			}
		}

		;

	};
	
	
	/**
	 * Offline, it shows the panel and sets backAble so the user can still leave. Online, it hides
	 * the panel and runs LoadWeb.
	 */
	public void CheckNet(){
		if(!NetStateUtil.isOpenNetwork(CarDetailActivity.this)){
			rl_not_net.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			toastUtil.showToast("当前网络不可用");
			IsLoadOk = false;
			backAble = true;
		}else{
			rl_not_net.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			
			LoadWeb();
		}
	}
	


	/**
	 * Runs from CheckNet and again from onNetChange. Each run reapplies the settings, registers
	 * new clients and puts a fresh loading view in place of the last one, and the fields then
	 * point at the newest one.
	 */
	public void LoadWeb(){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		//Enable Java Script in the web view
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		//Enable JS window object and create Java bridge code
		webView.addJavascriptInterface(this, "android");
		webSettings.setAllowFileAccess(false);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDefaultFontSize(20);


		// With no carId extra this sends vehicle_id=-1.
		String url = Constant.urlFillFEC(Constant.CAR_INFO_URL)+"?vehicle_id="+carId;

		webView.loadUrl(url);


		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		// Removes the previous run's spinner before a new one is inflated, so only one is ever
		// attached.
		if (loadingView != null) {
			mainLayout.removeView(loadingView);
		}
		loadingView = LayoutInflater.from(this).inflate(R.layout.view_loading,
				null);
		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		lay.addRule(RelativeLayout.CENTER_IN_PARENT);
		lay.addRule(RelativeLayout.ALIGN_BOTTOM, 30);
		mainLayout.addView(loadingView, lay);

		// loadImage is the spinner inside the newest loadingView; every later start or stop of the
		// animation uses it.
		loadImage = (ImageView) loadingView.findViewById(R.id.loading_image);

		//Check web open result
		
		
		
		webView.setWebViewClient(new WebViewClient() {
			/**
			 * This method intercepts the short calls from the Web page.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Matches app: anywhere in the URL, not only as the scheme. Segments are split on
				// @, e.g. app:@carDetail@42 gives method carDetail and param 42.
				if (url.indexOf("app:") != -1) {
					//application protocol action
					String str[] = url.split("@");
					String method = str[1];
					String param1 = str[2];

					if(method.equals("carDetail")){
						// The new instance receives only carId, so it fetches its car through
						// findCar.
						Intent intent = new Intent(CarDetailActivity.this,CarDetailActivity.class);
						intent.putExtra("carId",Long.parseLong(param1));
						startActivity(intent);

					}

					if(method.equals("more")){
						// The header text 车况明细 is what back() checks to return inside the page
						// through goback() instead of closing.
						textView.setText("车况明细");
						btn_goto.setVisibility(View.GONE);
					}



				}else if (url.indexOf("appp:") != -1) {

					// appp: links carry name@address@lat@lon. Name and address are URL-decoded as
					// UTF-8, and the coordinates pass through raw, e.g. A%20B decodes to "A B".
					String[] str = url.split("@");
					String param1 = null;
					String param2 = null;
					try{
						param1 =  URLDecoder.decode(str[1],"UTF-8");
						param2 =  URLDecoder.decode(str[2],"UTF-8");
					}catch (UnsupportedEncodingException e){
						e.printStackTrace();
					}

					String param3 = str[3];
					String param4  = str[4];
					storeAddress(param1, param2, param3, param4);
				} else if (isAppHost(url)) {
					//to load url
					view.loadUrl(url);

				} else {
					//open other sites outside the app page
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Returning true for every URL stops the WebView from navigating by itself;
				// same-host pages are loaded explicitly above.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				AnimationDrawable animationDrawable = (AnimationDrawable) loadImage
						.getDrawable();
				animationDrawable.start();

				Message msg = new Message();
				// The timeout is armed on every page start, including same-host links loaded
				// through shouldOverrideUrlLoading.
				msg.what = MSG_PAGE_TIMEOUT;

				// an earlier page's timeout would judge this page before its own time is up
				mHandler.removeMessages(MSG_PAGE_TIMEOUT);
				mHandler.sendMessageDelayed(msg, TIME_OUT);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				//Request interface success rending foreground View
				mainLayout.removeView(loadingView);
				AnimationDrawable animationDrawable = (AnimationDrawable) loadImage
						.getDrawable();
				animationDrawable.stop();
				backAble = true;

				super.onPageFinished(view, url);
			}
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			@Override
			public void onReceivedError(
					WebView view,
					int errorCode,
					String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Shows the panel on a load error but leaves IsLoadOk as it was.
				rl_not_net.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				toastUtil.showToast("当前网络不可用");
			}
		});
		
		
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
			                         JsResult result) {

				return super.onJsAlert(view, url, message, result);
			}
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
			                           JsResult result) {

				return super.onJsConfirm(view, url, message, result);
			}
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
			                          String defaultValue, JsPromptResult result) {

				return super.onJsPrompt(view, url, message,
						defaultValue, result);
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// From 90 on, the page counts as loaded: backAble is set, the spinner is removed
				// and IsLoadOk stops onNetChange from reloading.
				if (newProgress>=90) {
					backAble = true;
					if (loadingView!=null) {
						mainLayout.removeView(loadingView);
						AnimationDrawable animationDrawable = (AnimationDrawable)
								loadImage.getDrawable();
						animationDrawable.stop();

					}
					IsLoadOk = true;
				}
				
				
				// This flag is read only by the MSG_PAGE_TIMEOUT case, so it holds the progress as
				// it stands when the timeout fires.
				if(newProgress < 50){

					isConnectOut = true;
				}else{
					isConnectOut = false;
				}






				super.onProgressChanged(view, newProgress);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {


				// The page title replaces the header, and back() branches on that same text.
				textView.setText(title);


				super.onReceivedTitle(view, title);
			}
		});

		// Button listeners are replaced on each LoadWeb run, so each button keeps exactly one
		// listener.
		favButton = (Button)findViewById(R.id.fav_button);
		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkLogin(!currentFav);
			}
		});


		Button telButton = (Button)findViewById(R.id.tel_button);
		telButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lookCar();
			}
		});

		Button orderBtn = (Button)findViewById(R.id.order_button);
		orderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderCar();
			}
		});


		textView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				//清理缓存
				if (webView != null) {
					// Passing true also removes the WebView's cached files on disk, not only the
					// in-memory cache.
					webView.clearCache(true);
				}

				toastUtil.showToast("清理缓存成功！");



				return true;
			}
		});



		// A car fetched here is what orderCar and commitOrder need; until it arrives, bidding
		// stays unavailable.
		if(car==null){
			findCar(carId);
		}
	}

	/**
	 * The host is compared case-insensitively with the host of CAR_INFO_URL. A URL with no host,
	 * such as tel:, yields null, compares false and is handed to ACTION_VIEW.
	 */
	private boolean isAppHost(String url) {
		String host = Uri.parse(Constant.urlFillFEC(Constant.CAR_INFO_URL)).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is always consumed, so while backAble is false it does nothing at all.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			back();

			return true;

		} else {

			return super.onKeyDown(keyCode, event);
		}

	}

	private void back(){
		if(backAble){

			// 车辆详情 closes the screen and 车况明细 returns the page from the condition view. Any other
			// text, such as a page title set by onReceivedTitle, also closes it.
			switch (textView.getText().toString()){
				case "车辆详情":{

					finish();
					btn_goto.setVisibility(View.VISIBLE);

				}
				break;
				case "车况明细":{
					btn_goto.setVisibility(View.VISIBLE);
					textView.setText("车辆详情");
					webView.loadUrl("javascript:goback()");
				}
				break;

				default:
					finish();
					break;
			}
		}

	}

	/**
	 * Returns false and opens LoginActivity when not logged in. Otherwise isChecked picks add (fav
	 * 1) or remove (fav 0); the fav button passes !currentFav, so each tap toggles.
	 */
	public boolean checkLogin(boolean isChecked){
		boolean result = true;
		if(application.isLogin){
			if(isChecked){
				fav(1);
			}else{
				fav(0);
			}
		}else{
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this,LoginActivity.class);
			startActivity(intent);
			result = false;
		}
		return result;
	}



	/**
	 * Only the URL differs between adding and removing: both send the user id, session, type 3,
	 * carId and token.
	 */
	private void fav(final int fav){
		String url  = Constant.urlFillFEC(Constant.FAV_URL);
		AbRequestParams params = new AbRequestParams();
		if(fav==1){
			url  = Constant.urlFillFEC(Constant.FAV_URL);
			params.put("userId", String.valueOf(application.user.getId()));
			params.put("sessionId",application.sessionId);
		}else{
			url  = Constant.urlFillFEC(Constant.CANCEL_FAV_URL);
			params.put("userId", String.valueOf(application.user.getId()));
			params.put("sessionId", application.sessionId);
		}

		params.put("type","3");
		params.put("type_id",String.valueOf(this.carId));
		params.put("token",application.token);


		httpUtil.post(url, params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				AbResult result = new AbResult(content);
				// currentFav and the button's text and icon change only on a positive result code,
				// so a failed request leaves the shown state unchanged.
				if(result.getResultCode()>0){
					if(fav==1){
						//收藏成功
						currentFav = true;
						toastUtil.showToast("收藏成功");
						favButton.setText("取消收藏");


						favButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.ic_fav_checked),null,null);


					}else{
						currentFav = false;
						toastUtil.showToast("取消收藏成功");
						favButton.setText("收藏");

						favButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.ic_fav),null,null);



					}
				}else{
					toastUtil.showToast(result.getResultMessage());
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(CarDetailActivity.this);
			}

			@Override
			public void onFailure(int statusCode, String content,
			                       Throwable error) {
				toastUtil.showToast(error.getMessage());
			};
		});
	}

	/**进入界面时查询收藏状态
	 *
	 */
	@Override
	protected void onResume() {
		// Runs on every resume, so returning from LoginActivity refreshes the favourite button.
		if(application.isLogin){
			isFav();
		}
		super.onResume();
	}

	/**是否已收藏
	 *
	 */
	private void isFav(){

		AbRequestParams params = new AbRequestParams();
		// userId is left out when no user is loaded, while the session and token are still sent.
		if(application.user!=null){
			params.put("userId", String.valueOf(application.user.getId()));
		}
		params.put("sessionId",application.sessionId);
		params.put("type","3");
		params.put("type_id",String.valueOf(this.carId));
		params.put("token",application.token);

		httpUtil.post(Constant.urlFillFEC(Constant.IS_FAV_URL), params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				AbResult result = new AbResult(content);
				if(result.getResultCode()>0){
					FavResult favResult = AbJsonUtil.fromJson(content, FavResult.class);
					// Sets the button and currentFav from the server answer, so the next tap
					// toggles from that state.
					if(favResult.getBool()){
						//已收藏

						favButton.setText("取消收藏");
						currentFav = true;
						favButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.ic_fav_checked),null,null);


					}else{

						currentFav = false;
						favButton.setText("收藏");
						favButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.ic_fav),null,null);


					}
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content,
			                       Throwable error) {
				toastUtil.showToast(error.getMessage());
			};
		});
	}

	/**看车
	 *
	 */
	public void lookCar(){

		// Asks for a phone number, with the login name as the hint. Empty input falls back to the
		// login name, and the number must pass isMobileNo before commitUserInfo is called.
		if(application.isLogin){
			View view = View.inflate(this, R.layout.view_look_car, null);
			AbDialogUtil.showAlertDialog(view);
			AbViewUtil.setText(view, R.id.dialog_title, "提示");
			final EditText phoneText = (EditText)AbViewUtil.findViewById(view,R.id.phone_input);
			String phone = application.user.getUserName();
			phoneText.setHint(application.user.getUserName());
			Button button1 = (Button) AbViewUtil.findViewById(view,
					R.id.dialog_button1);
			Button button2 = (Button) AbViewUtil.findViewById(view,
					R.id.dialog_button2);

			View linearLayout1 = AbViewUtil.findViewById(view, R.id.btn_layout_1);
			View linearLayout2 = AbViewUtil.findViewById(view, R.id.btn_layout_2);
			linearLayout1.setVisibility(View.GONE);
			linearLayout2.setVisibility(View.VISIBLE);
			button1.setText("取消");
			button2.setText("确定");

			button2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phone = phoneText.getText().toString().trim();
					if(AbStrUtil.isEmpty(phone)){
						phone = application.user.getUserName();
					}

					if(!AbStrUtil.isMobileNo(phone)){
						toastUtil.showToast("手机号码格式错误！");
						phoneText.requestFocus();
					}else{
						commitUserInfo(phone);
						AbDialogUtil.removeDialog(CarDetailActivity.this);
					}

				}
			});

			button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AbDialogUtil.removeDialog(CarDetailActivity.this);
				}
			});
		}else{
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this,LoginActivity.class);
			startActivity(intent);
		}




	}

	/**出价操作
	 *
	 */
	public void orderCar(){
		if(application.isLogin){
			// When logged in but car is still null, the tap shows nothing.
			if(car!=null){
				View view = View.inflate(this, R.layout.view_order_car, null);
				AbDialogUtil.showDialog(view, Gravity.BOTTOM);
				AbViewUtil.setText(view, R.id.dialog_title, "出价确认");
				AbViewUtil.setText(view, R.id.dialog_message,car.getCarName());
				final EditText priceText = (EditText)AbViewUtil.findViewById(view,R.id.price_input);
				// The price field starts at the car's current price, and only an empty trimmed
				// value is rejected.
				priceText.setText(car.getNowPrice());
				Button button1 = (Button) AbViewUtil.findViewById(view,
						R.id.dialog_button);
				button1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String price = priceText.getText().toString().trim();
						if(AbStrUtil.isEmpty(price)){
							toastUtil.showToast("出价不能为空!");
						}else{
							commitOrder(price);
							AbDialogUtil.removeDialog(CarDetailActivity.this);
						}
					}
				});
			}
		}else{
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this,LoginActivity.class);
			startActivity(intent);
		}





	}

	/**提交看车信息
	 *
	 * @param phone
	 */
	public void commitUserInfo(String phone){
		// Sends carId, the phone and the token. On a positive code it shows the server message in
		// a dialog, otherwise in a toast.
		AbRequestParams params = new AbRequestParams();
		params.put("car_id",String.valueOf(this.carId));
		params.put("phonenumber",phone);
		params.put("token",application.token);



		httpUtil.post(Constant.urlFillFEC(Constant.VIEW_CAR_URL), params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				// An empty reply is ignored; the progress dialog from onStart is still removed in
				// onFinish.
				if (!AbStrUtil.isEmpty(content)) {
					AbResult result = new AbResult(content);
					if(result.getResultCode()>0){

						View view = View.inflate(CarDetailActivity.this, R.layout.view_alert_dialog, null);
						AbDialogUtil.showAlertDialog(view);
						AbViewUtil.setText(view, R.id.dialog_title, "提示");
						AbViewUtil.setText(view, R.id.dialog_message, result.getResultMessage());
						Button button = (Button) AbViewUtil.findViewById(view,
								R.id.dialog_button);
						View linearLayout1 = AbViewUtil.findViewById(view, R.id.btn_layout_1);
						View linearLayout2 = AbViewUtil.findViewById(view, R.id.btn_layout_2);
						linearLayout1.setVisibility(View.VISIBLE);
						linearLayout2.setVisibility(View.GONE);
						button.setText("确定");
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {


								AbDialogUtil.removeDialog(CarDetailActivity.this);
							}
						});


					}else{

						toastUtil.showToast(result.getResultMessage());

					}
				}
			}

			@Override
			public void onStart() {
				AbDialogUtil.showProgressDialog(CarDetailActivity.this, 0,
						"正在提交...");


			}

			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(CarDetailActivity.this);

			}

			@Override
			public void onFailure(int statusCode, String content,
			                       Throwable error) {

				toastUtil.showToast(content);

			};
		});
	}


	/**出价操作
	 *
	 * @param price
	 */
	public void commitOrder(String price){
		// Checks car again because the bid needs car's sid.
		if(car==null){
			toastUtil.showToast("车辆信息查询错误了");
		}else{
			AbRequestParams params = new AbRequestParams();
			params.put("car_id",String.valueOf(this.carId));
			params.put("sid",String.valueOf(car.getSid()));
			params.put("XinLiJia",price);
			// The bid carries the login name as the phone number, not the number typed in lookCar.
			params.put("telphone",application.user.getUserName());
			params.put("token",application.token);



			httpUtil.post(Constant.urlFillFEC(Constant.ORDER_CAR_URL), params, new AbStringHttpResponseListener() {
				// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					if (!AbStrUtil.isEmpty(content)) {
						AbResult result = new AbResult(content);
						if(result.getResultCode()>0){
							toastUtil.showToast(result.getResultMessage());

						}else{
							toastUtil.showToast(result.getResultMessage());
						}
					}
				}

				@Override
				public void onStart() {
					AbDialogUtil.showProgressDialog(CarDetailActivity.this, 0,
							"正在提交...");



				}

				@Override
				public void onFinish() {
					AbDialogUtil.removeDialog(CarDetailActivity.this);

				}

				@Override
				public void onFailure(int statusCode, String content,
				                       Throwable error) {

					toastUtil.showToast(content);

				};
			});
		}


	}

	/**根据车ID查询车信息
	 *
	 * @param carId
	 */
	public void findCar(long carId){
		AbRequestParams params = new AbRequestParams();
		params.put("car_id",String.valueOf(carId));


		// Fills car from mobileCarListInfo on a positive code. A failure is silent and car stays
		// null.
		httpUtil.post(Constant.urlFillFEC(Constant.CAR_DETAIL_URL), params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				if (!AbStrUtil.isEmpty(content)) {
					AbResult result = new AbResult(content);
					if(result.getResultCode()>0){
						CarResult carResult = AbJsonUtil.fromJson(content, CarResult.class);
						car = carResult.getMobileCarListInfo();

					}else{
						toastUtil.showToast(result.getResultMessage());
					}
				}
			}

			@Override
			public void onStart() {
				toastUtil.showToast("正在查询车辆信息...");
			}

			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(CarDetailActivity.this);
			}

			@Override
			public void onFailure(int statusCode, String content,
			                       Throwable error) {
			};
		});
	}

	@Override
	public void finish() {

		super.finish();

	}

	/**地图位置
	 * @param name		门店名称
	 * @param addr		地址
	 * @param lat		纬度
	 * @param lon		经度
	 */
	@JavascriptInterface
	public void storeAddress(String name, String addr, String lat, String lon) {
		//跳转到使用手机应用地图界面
		Intent i = new Intent(this, StoreAddressActivity.class);
		// Reached both from page JavaScript through the android bridge and from appp: links; lat
		// and lon stay strings.
		i.putExtra("name", name);
		i.putExtra("address", addr);
		i.putExtra("lat", lat);
		i.putExtra("lon", lon);
		this.startActivity(i);
	}

	@Override
	public void onNetChange(int netMobile) {

		// Only on network codes 1 or 4, and only before the page has reached 90 progress, it
		// reloads the page and re-queries the favourite state.
		if(netMobile==1||netMobile==4){

			if(IsLoadOk==false){

				rl_not_net.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);

				LoadWeb();
				isFav();
			}

		}

	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

	}

	/**销毁本页，释放内存
	 *
	 */
	@Override
	protected void onDestroy() {
		// Drops pending timeout and BACK_ABLE messages first, so none runs after the fields below
		// are set to null.
		mHandler.removeCallbacksAndMessages(null);
		if (webView!=null) {
			// The WebView is taken out of its parent before stopLoading and destroy are called.
			ViewParent parent = webView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(webView);
			}

			webView.stopLoading();
			webView.clearHistory();
			webView.removeAllViews();
			try {
				webView.destroy();
			} catch (Throwable ex) {

			}
		}
		toolbar = null;
		application = null;
		webView = null;
		car = null;
		mainLayout = null;
		loadingView = null;
		loadImage = null;
		rl_not_net = null;
		evevt = null;
		toastUtil = null;
		setContentView(new View(this));
		// Stops the current httpUtil request so its callbacks do not reach this closed screen.
		httpUtil.cancelCurrentTask();
		super.onDestroy();
		System.gc();
	}
}

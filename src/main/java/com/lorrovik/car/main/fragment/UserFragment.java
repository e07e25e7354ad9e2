/*
 * Shows the user tab of MainActivity: it inflates the profile layout, wires each row and icon to a
 * destination, and sends most of them through checkLogin, which opens a screen by numeric code
 * when application.isLogin is true and otherwise opens LoginActivity. onResume repaints the name
 * and photo from application.user each time the fragment comes back to the foreground, so changes
 * made in other screens show up here. versionCheck queries the server through the activity's
 * shared httpUtil and, when a newer version is reported, shows a two-button dialog whose confirm
 * button hands the package URL to updateApp. updateApp queues that URL with the system
 * DownloadManager obtained in onCreateView.
 */
package com.lorrovik.car.main.fragment;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseFragment;
import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.image.AbImageLoader;
import com.andbase.library.util.AbDialogUtil;
import com.andbase.library.util.AbFileUtil;
import com.andbase.library.util.AbImageUtil;
import com.andbase.library.util.AbJsonUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.andbase.library.util.AbViewUtil;
import com.andbase.library.view.listener.AbOnClickListener;
import com.andbase.library.view.sample.AbFilterImageView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.AboutActivity;
import com.lorrovik.car.main.activity.Bank2Activity;
import com.lorrovik.car.main.activity.BankActivity;
import com.lorrovik.car.main.activity.FavListActivity;
import com.lorrovik.car.main.activity.LoginActivity;
import com.lorrovik.car.main.activity.MainActivity;
import com.lorrovik.car.main.activity.MessageActivity;
import com.lorrovik.car.main.activity.NewsListActivity;
import com.lorrovik.car.main.activity.OrderListActivity;
import com.lorrovik.car.main.activity.QualityListActivity;
import com.lorrovik.car.main.activity.RequireListActivity;
import com.lorrovik.car.main.activity.UserInfoActivity;
import com.lorrovik.car.main.model.CreditResult;
import com.lorrovik.car.main.model.VersionInfo;
import com.lorrovik.car.main.model.VersionResult;
import com.lorrovik.car.view.XCRoundImageView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class UserFragment extends AbBaseFragment {

    /**
     * Host activity, cast from getActivity() in onCreateView; every Intent and toast in this class
     * uses it as its Context.
     */
    private MainActivity activity       = null;
    private View         view           = null;

    private TextView userName       = null;
    private TextView userCredit     = null;

    private AbImageLoader        imageLoader  = null;
    private XCRoundImageView    userPhoto         = null;
    private AbHttpUtil httpUtil;
    /**
     * Holds the login flag and current user that checkLogin and onResume read; it changes outside
     * this class, so it is read fresh on each call rather than cached.
     */
    private MyApplication application;
    /**
     * Set at the end of onCreateView; updateApp depends on it, so a download can only be queued
     * after the view has been created.
     */
    private DownloadManager downloadManager;
    private int versionCode;
    private String versionName;
    /**
     * Stays -1 until updateApp queues a download, then holds the id returned by enqueue,
     * overwritten by each later update.
     */
    private long downloadId = -1;
    /**
     * Version row label; versionCheck turns it red and shows the new version number when an update
     * is found.
     */
    private TextView user_version_text = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The casts require the host to be MainActivity and the application to be MyApplication,
        // otherwise a ClassCastException is thrown here.
        activity = (MainActivity)this.getActivity();
        application = (MyApplication)activity.getApplication();

        imageLoader = AbImageLoader.getInstance(activity);
        view = inflater.inflate(R.layout.fragment_user, container, false);

        //获取控件
        userPhoto = (XCRoundImageView)view.findViewById(R.id.user_photo);
        // The photo and the info row below both pass code 0, so either one opens UserInfoActivity
        // once logged in.
        userPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkLogin(0);
            }
        });

        userName = (TextView)view.findViewById(R.id.user_name);
        userCredit = (TextView)view.findViewById(R.id.user_credit);

        //点击事件
        LinearLayout user_info_row = (LinearLayout)view.findViewById(R.id.user_info_row);
        user_info_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogin(0);
            }
        });

        // Favourites, requirement list and quality list use codes 1, 2 and 3 of checkLogin, so
        // each needs a login first.
        AbFilterImageView favButton = (AbFilterImageView)view.findViewById(R.id.fav_button);
        favButton.setOnClickListener(new AbOnClickListener() {

            @Override
            public void onClick(View v) {
                checkLogin(1);
            }
        });

        AbFilterImageView require_button = (AbFilterImageView)view.findViewById(R.id.require_button);
        require_button.setOnClickListener(new AbOnClickListener() {

            @Override
            public void onClick(View v) {
                checkLogin(2);
            }
        });

        AbFilterImageView quality_btn = (AbFilterImageView)view.findViewById(R.id.quality_btn);
        quality_btn.setOnClickListener(new AbOnClickListener() {

            @Override
            public void onClick(View v) {
                checkLogin(3);
            }
        });

        // News list is opened directly, bypassing checkLogin, so it works while logged out.
        AbFilterImageView info_btn = (AbFilterImageView)view.findViewById(R.id.info_btn);
        info_btn.setOnClickListener(new AbOnClickListener() {

            @Override
            public void onClick(View v) {

                //资讯列表，无需登录
                Intent intent = new Intent();
                intent.setClass(activity, NewsListActivity.class);
                startActivity(intent);

            }
        });


        // The bank row opens BankActivity directly without a login check, while checkLogin code 4
        // leads to the same activity only after one.
        LinearLayout user_bank_row = (LinearLayout)view.findViewById(R.id.user_bank_row);
        user_bank_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, BankActivity.class);
                startActivity(intent);


            }
        });

        // Code 5 in checkLogin opens Bank2Activity, not a credit screen.
        LinearLayout user_credit_row = (LinearLayout)view.findViewById(R.id.user_credit_row);
        user_credit_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogin(5);
            }
        });

        LinearLayout user_message_row = (LinearLayout)view.findViewById(R.id.user_message_row);
        user_message_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogin(6);
            }
        });

        LinearLayout user_about_row = (LinearLayout)view.findViewById(R.id.user_about_row);
        user_about_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, AboutActivity.class);
                startActivity(intent);

            }
        });

        // Passes true so the user sees a progress dialog while checking and a toast when no newer
        // version exists.
        LinearLayout user_version_row = (LinearLayout)view.findViewById(R.id.user_version_row);
        user_version_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionCheck(true);
            }
        });

        LinearLayout user_order_row = (LinearLayout)view.findViewById(R.id.user_order_row);
        user_order_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogin(7);
            }
        });

        // Kept as a field because versionCheck writes to it from its HTTP callback.
        user_version_text = (TextView)view.findViewById(R.id.user_version_text);

		// HTTP请求.
		httpUtil = activity.httpUtil;
		// httpUtil, assigned just above, is borrowed from MainActivity, so requests from this
		// fragment use the activity's client; the download service is taken from the same
		// activity.
		downloadManager = (DownloadManager) activity.getSystemService(android.content.Context.DOWNLOAD_SERVICE);


        return view;

    }


    /**
     * Routes by code: 0 user info, 1 favourites, 2 requirements, 3 quality list, 4 BankActivity, 5
     * Bank2Activity, 6 messages, 7 order history. For example, checkLogin(5) while logged in opens
     * Bank2Activity, checkLogin(8) shows the "coming soon" toast, and any code while logged out
     * opens LoginActivity.
     */
    public void checkLogin(int to){
        if(application.isLogin){
            if(to == 0){    //我的信息
                Intent intent = new Intent();
                intent.setClass(activity, UserInfoActivity.class);
                startActivity(intent);
            }
            else if(to == 1){   //我的收藏
                Intent intent = new Intent();
                intent.setClass(activity, FavListActivity.class);
                startActivity(intent);
            }
            else if(to == 2){
                Intent intent = new Intent();
                intent.setClass(activity, RequireListActivity.class);
                startActivity(intent);
            }
            else if(to == 3){
                Intent intent = new Intent();
                intent.setClass(activity, QualityListActivity.class);
                startActivity(intent);
            }
            else if(to == 4){   //我的银行卡
                Intent intent = new Intent();
                intent.setClass(activity, BankActivity.class);
                startActivity(intent);
            }
            else if(to == 5){   //我的积分
                Intent intent = new Intent();
                intent.setClass(activity, Bank2Activity.class);
                startActivity(intent);
            }
            else if(to == 6){   //我的消息
                Intent intent = new Intent();
                intent.setClass(activity, MessageActivity.class);
                startActivity(intent);
            }
            else if(to == 7){   //历史订单

                Intent intent = new Intent();
                intent.setClass(activity, OrderListActivity.class);
                startActivity(intent);

            }
            else{
                // Reached only for codes outside 0 to 7 while logged in.
                AbToastUtil.showToast(activity, "敬请期待!");
            }
        }
        else{
            Intent intent = new Intent();
            // With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the task, the
            // activities above it are finished and it is brought to the front rather than a second
            // copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(activity, LoginActivity.class);
            startActivity(intent);
        }
    }

    //刷新
    @Override
    public void onResume() {
        // Runs on every resume, so returning from LoginActivity or UserInfoActivity refreshes the
        // header without any callback between screens.
        if(application.isLogin){

            String nickName = application.user.getNickname();
            // An empty or null nickname shows a prompt to set one instead of a blank label.
            if(AbStrUtil.isEmpty(nickName))
                userName.setText("设置昵称");
            else
                userName.setText(nickName);

            // The default image is set first, so it stays visible when the path is empty and while
            // Picasso is still loading.
            userPhoto.setImageResource(R.drawable.photo_default);

            if(!AbStrUtil.isEmpty(application.user.getUserImgPath())){
                //获取头像
                if (application.user.getUserImgPath().indexOf("download/com.lorrovik.car/image") != -1) {
                    userPhoto.setImageBitmap(AbImageUtil.toRoundBitmap(AbFileUtil.getBitmapFromSD(new File(application.user.getUserImgPath()))));
                }
                else{
                    Picasso.with(activity).load(Constant.urlFillFEC(application.user.getUserImgPath())).resize(300, 300).into(userPhoto);
                }
            }


        }
        else{
            // Logged out: the credit label is hidden, and the name and photo return to their
            // defaults so no data from the previous user remains on screen.
            userCredit.setVisibility(View.GONE);
            //用户信息
            userName.setText(R.string.user_name_default);
            userPhoto.setImageResource(R.drawable.photo_default);
        }
        super.onResume();
    }

	//积分
	private void credit(){
		// Posts with empty parameters, so the server must identify the user from the request
		// alone.
		String Urls = Constant.urlFillFEC(Constant.CREDIT_URL);
		AbRequestParams params = new AbRequestParams();

        httpUtil.post(Urls, params, new AbStringHttpResponseListener() {

            // 获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {

                AbResult abResult = new AbResult(content);
                // A result code above zero counts as success; only then is the body parsed as
                // CreditResult and the label made visible.
                if(abResult.getResultCode()>0){
                    userCredit.setVisibility(View.VISIBLE);
                    CreditResult creditResult = AbJsonUtil.fromJson(content, CreditResult.class);
                    userCredit.setText("我的积分:"+creditResult.getValue());
                }
                else{
                    // The server's message is shown with a failure suffix, and the label keeps its
                    // current visibility.
                    AbToastUtil.showToast(activity,abResult.getResultMessage()+"积分获取失败");
                }
            }

            // 开始执行前
            @Override
            public void onStart() {
            }

            // 失败，调用
            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                // Network or HTTP failure; only the throwable's message is shown.
                AbToastUtil.showToast(activity,error.getMessage()+"积分获取");
            }

            // 完成后调用，失败，成功
            @Override
            public void onFinish() {
            }
        });

	}

	//版本检测
	private void versionCheck(final boolean progress){
		// progress is true when the user tapped the version row; when false, the progress dialog
		// and the "already latest" toasts are skipped, while failures and the update dialog still
		// appear.
		String Urls = Constant.urlFillFEC(Constant.CHECK_VER_URL);
		AbRequestParams params = new AbRequestParams();
        // The request always sends type android and the fixed version "1", so the server decides
        // on newer versions without the installed version code.
        params.put("type", "android");
        params.put("version", "1");

        httpUtil.get(Urls, params, new AbStringHttpResponseListener() {

            // 获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {

                AbResult abResult = new AbResult(content);
                if(abResult.getResultCode()>0){

                    VersionResult appInfoResult = AbJsonUtil.fromJson(content, VersionResult.class);
                    final VersionInfo appInfo = appInfoResult.getVersionInfo();
                    // A non-null VersionInfo means an update is offered; a null one and a result
                    // code of zero or below are both treated as "already the latest version".
                    if(appInfo != null){
                        user_version_text.setText("有新版本:"+appInfo.getVersionNum());
                        user_version_text.setTextColor(Color.RED);

                        View view = View.inflate(activity, R.layout.view_alert_dialog,
                        null);

                        AbViewUtil.setText(view, R.id.dialog_title, "更新提示:"+appInfo.getVersionNum());
                        AbViewUtil.setText(view, R.id.dialog_message, appInfo.getDescription());
                        Button button1 = (Button)AbViewUtil.findViewById(view,R.id.dialog_button1);
                        Button button2 = (Button)AbViewUtil.findViewById(view,R.id.dialog_button2);

                        View linearLayout1 = AbViewUtil.findViewById(view,R.id.btn_layout_1);
                        View linearLayout2 = AbViewUtil.findViewById(view,R.id.btn_layout_2);
                        // Hides the one-button layout of the shared alert view and shows the
                        // two-button one used for the later and update choices.
                        linearLayout1.setVisibility(View.GONE);
                        linearLayout2.setVisibility(View.VISIBLE);
                        button1.setText("先不更新");
                        button2.setText("立刻更新");

                        button1.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Dismisses the dialog and leaves the red version label in place,
                                // so the user can still see that an update exists.
                                AbDialogUtil.removeDialog(activity);
                            }
                        });
                        button2.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The dialog is dismissed before the download is queued, and the
                                // version data comes from the appInfo captured by this listener.
                                AbDialogUtil.removeDialog(activity);

                                updateApp(appInfo.getUrl(),appInfo.getVersionNum(),appInfo.getDescription());
                            }
                        });

                        try{
                            // Any exception from showing the dialog is caught and ignored, leaving
                            // the red label as the only sign of the update.
                            AbDialogUtil.showAlertDialog(view);
                        }
                        catch (Exception e){
                        }

                    }
                    else {
                        if (progress)
                            AbToastUtil.showToast(activity, "已经是最新版本");
                    }
                }
                else{
                    if (progress)
                        AbToastUtil.showToast(activity,"已经是最新版本");
                }
            }

            // 开始执行前
            @Override
            public void onStart() {

                if (progress)
                    AbDialogUtil.showProgressDialog(activity, 0, "正在检测新版本...");
            }

            // 失败，调用
            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                // Shown whether or not progress is true.
                AbToastUtil.showToast(activity, error.getMessage());
            }

            // 完成后调用，失败，成功
            @Override
            public void onFinish() {

                // Runs after both success and failure, so the progress dialog opened in onStart is
                // closed either way.
                if (progress)
                    AbDialogUtil.removeDialog(activity);
            }
        });

	}


    /**
     * Builds a DownloadManager request from the server's URL, titled with the version name and
     * described with the release notes.
     */
    private void updateApp(String url,String versionName,String content){
        //创建下载任务,url就是下载链接
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("正在更新,师兄二手车"+" V"+versionName);//设置通知栏标题

        request.setDescription(content);

        // VISIBILITY_VISIBLE shows a notification while the file downloads.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);//设置通知栏的可见性，下载完毕后自动清除通知栏

        // 加入下载队列
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * Only calls the superclass; no refresh happens here, as onResume handles it.
     */
    @Override
    public void onStart() {
        super.onStart();
    }
}

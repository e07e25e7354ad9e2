/*
 * Registers an account by phone number in two server steps: first a verification code is requested
 * for the number, then the code and the chosen password are posted. When the code request
 * succeeds, the reply is turned into a handler message so the countdown starts on the main thread.
 * A Timer task then ticks once a second on its own thread, lowering the shared static time, and
 * posts each tick back to mHandler, which disables and relabels the code button until time reaches
 * zero. A successful registration stores the returned user, session id and token in the
 * application object and opens MainActivity.
 */
package com.lorrovik.car.main.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbDialogUtil;
import com.andbase.library.util.AbJsonUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.model.LoginResult;
import com.lorrovik.car.main.model.User;
import com.lorrovik.car.util.Sha256;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends AbBaseActivity {
    /**
     * Message codes read by mHandler: SEND_SUCCESS starts the countdown, UPDATE_TIME shows one
     * tick, UPDATE_TIME_END restores the button.
     */
    private static final int SEND_SUCCESS = 1001;
    private static final int UPDATE_TIME = 1002;
    private static final int UPDATE_TIME_END = 1003;
    private Button verifyBtn;
    private EditText phoneEdit, verifyCodeEdit, passwordEdit, passwordConfirmEdit;
    private Context context;
    private MyApplication application;
    private int from;

    private NotificationManager notificationManager;
    /**
     * Static, so every instance of this screen shares it. The timer thread decrements it, and it
     * goes back to 120 in UPDATE_TIME_END and when the screen is destroyed.
     */
    private static int time = 120;
    
    /**
     * Splits seconds into minutes and seconds and pads the seconds to two digits, so 65 gives "1 :
     * 05" and 120 gives "2 : 00".
     */
    public String CountDown(int time) {  
        int i = time / 60;  
        int j = time % 60;  
        if (j < 10) {  
            return i + " : 0" + j;  
        } else {  
            return i + " : " + j;  
        }  
    }  
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        TextView textView = (TextView) findViewById(R.id.title_text);

        textView.setText(R.string.title_register);

        // 返回处理
        imageBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        context = this;
        verifyBtn = (Button) findViewById(R.id.verify_btn);
        Button btnRegister = (Button) findViewById(R.id.btn_register);

        phoneEdit = (EditText) findViewById(R.id.phone_input);
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code_input);
        passwordEdit = (EditText) findViewById(R.id.password_input);
        passwordConfirmEdit = (EditText) findViewById(R.id.password_input_confirm);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        application = (MyApplication) getApplication();

        from = getIntent().getIntExtra("from", -1);

        verifyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                verifyCode();

            }
        });

        // 注册的事件
        btnRegister.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                next();
            }
        });

    }

    private void verifyCode() {
        // The number is checked first for emptiness and then for mobile format, and only a number
        // that passes both is sent.
        String phone = phoneEdit.getText().toString();

        if (AbStrUtil.isEmpty(phone)) {
            AbToastUtil.showToast(context, "手机号码不能为空");
        } else if (!AbStrUtil.isMobileNo(phone)) {
            AbToastUtil.showToast(context, "请输入正确的手机号码");
        } else {
            AbRequestParams params = new AbRequestParams();
            // The phone number itself is sent as the userId for the code request.
            params.put("userId", phone);
            httpUtil.post(Constant.urlFillFEC(Constant.VERIFY_CODE_URL), params, new AbStringHttpResponseListener() {
                @Override
                public void onStart() {
                    AbDialogUtil.showProgressDialog(context, 0, "正在获取...");
                }

                @Override
                public void onFinish() {
                    AbDialogUtil.removeDialog(context);

                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    // Shows only the exception's message, so the server's response text does not
                    // reach the user here.
                    AbToastUtil.showToast(context, error.getMessage());
                }

                @Override
                public void onSuccess(int statusCode, String content) {

                    AbResult result = new AbResult(content);
                    // A positive result code counts as sent; the countdown starts only in that
                    // case, so a rejected request leaves the button usable.
                    if (result.getResultCode() > 0) {
                        AbToastUtil.showToast(context, result.getResultMessage());
                        Message msg = mHandler.obtainMessage();
                        msg.what = SEND_SUCCESS;
                        mHandler.sendMessage(msg);

                    } else {
                        AbToastUtil.showToast(context, result.getResultMessage());
                    }
                }
            });

        }
    }

    /**
     * Building task here does not touch mHandler, which is initialized further down; mHandler is
     * read only when run executes, after the task is scheduled.
     */
    Timer timer = new Timer();
    TimerTask task = createTask();

    // 倒计时任务，每次重新计时都需要新的实例
    private TimerTask createTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // run executes on the Timer's own thread, so it only changes the counter and
                // leaves every view update to mHandler on the main thread.
                Message msg = mHandler.obtainMessage();
                time--;
                // Starting from 120 the first tick, one second after scheduling, gives 119; the
                // 120th tick reaches 0 and sends the end message, so the button stays locked for
                // about two minutes.
                if (time == 0) {
                    msg.what = UPDATE_TIME_END;
                } else {
                    msg.what = UPDATE_TIME;
                }
                mHandler.sendMessage(msg);

            }
        };
    }

    /**
     * Created during construction on the main thread, this Handler is bound to the main looper, so
     * handleMessage may change the button.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SEND_SUCCESS:

                    // The current task can be scheduled only once, and the button stays clickable
                    // until the first tick, so a second code sent by then gets a fresh task.
                    task.cancel();
                    task = createTask();
                    timer.schedule(task, 1000, 1000);// 等待时间一秒，停顿时间一秒

                    break;
                case UPDATE_TIME:
                    // Clickability is switched off on the first tick, not on SEND_SUCCESS, and is
                    // set again on every tick.
                    verifyBtn.setClickable(false);
                    verifyBtn.setText(time + "");
                    break;
                /**
                 * 时间完成
                 */
                case UPDATE_TIME_END:
                    // A cancelled Timer cannot schedule again, so a new Timer and a fresh task are
                    // made ready for the next code request.
                    timer.cancel();
                    timer = new Timer();
                    task = createTask();
                    verifyBtn.setText("获取验证码");
                    verifyBtn.setTextColor(0xffffffff);
                    verifyBtn.setClickable(true);
                    // The counter is reset only after the button is restored, because the timer
                    // that lowered it has already been cancelled.
                    time = 120;
                    break;

            }
        }
    };

    // 下一步
    public void next() {
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String confirm_password = passwordConfirmEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();

        // Checks run in order (code, password, confirmation, match) and only the first failure is
        // reported; the phone field is not checked again here.
        if (AbStrUtil.isEmpty(verifyCode)) {
            AbToastUtil.showToast(context, "验证码不能为空!");
        }else if (AbStrUtil.isEmpty(password)) {
            AbToastUtil.showToast(context, "请输入密码!");
            passwordEdit.requestFocus();
            return;
        } else if (password.length() < 6 || password.length() > 18) {
            AbToastUtil.showToast(context, "密码长度只能6-18位!");
            passwordEdit.requestFocus();
            return;
        } else if (AbStrUtil.isEmpty(confirm_password)) {
            AbToastUtil.showToast(context, "请再次输入密码!");
            passwordConfirmEdit.requestFocus();
            return;
        } else if (confirm_password.length() < 6 || confirm_password.length() > 18) {
            AbToastUtil.showToast(context, "确认密码长度只能6-18位!");
            passwordConfirmEdit.requestFocus();
            return;
        } else if (!confirm_password.equals(password)) {
            AbToastUtil.showToast(context, "两次输入的密码不一致!");
            passwordConfirmEdit.requestFocus();
            return;
        }else{
            toRegister(phone,verifyCode,password);
        }

    }

    public void toRegister(final String phone, String verifyCode,final String password) {
        AbRequestParams params = new AbRequestParams();
        params.put("username", phone);
        // The server receives Sha256.sha256Encrypt of phone followed by password rather than the
        // typed password; the plain password is kept only in the local User object below.
        params.put("password", Sha256.sha256Encrypt(phone + password));
        params.put("verifycode", verifyCode);
        httpUtil.post(Constant.urlFillFEC(Constant.REGISTER_URL), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                AbDialogUtil.showProgressDialog(context, 0, "正在注册...");
            }

            @Override
            public void onFinish() {
                AbDialogUtil.removeDialog(context);

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(context, error.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, String content) {

                AbResult result = new AbResult(content);
                if (result.getResultCode() > 0) {
                    // The whole response is parsed a second time as a LoginResult to get the user,
                    // session id and token.
                    LoginResult userResult = AbJsonUtil.fromJson(content, LoginResult.class);
                    User u = userResult.getItem();
                    u.setPassword(password);
                    application.updateLoginParams(u);
                    application.sessionId = userResult.getSessionId();
                    // Setting the session id on httpUtil makes the requests after registration go
                    // out with the new session.
                    httpUtil.setSessionId(application.sessionId);
                    application.token = userResult.getToken();
                    AbToastUtil.showToast(RegisterActivity.this, result.getResultMessage());
                    // 页面跳转
                    Intent intent = new Intent();
                    intent.setClass(RegisterActivity.this, MainActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity
                    // in the task, and finish removes this screen as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    AbToastUtil.showToast(RegisterActivity.this, result.getResultMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A running countdown would otherwise hold this screen and count the shared time down
        // alongside the next screen's countdown, which starts from the full time.
        task.cancel();
        time = 120;
        super.onDestroy();
    }
}

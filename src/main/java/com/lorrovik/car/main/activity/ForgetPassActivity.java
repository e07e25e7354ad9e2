/*
 * Lets a user reset a password by phone number. A first request with the number must return a
 * positive result code before a second request asks for a verification code. A successful send
 * starts a countdown that disables the code button. The code request runs in checkUserName's
 * nested callbacks, which post SEND_SUCCESS to mHandler. mHandler schedules a TimerTask on timer;
 * each tick decrements the static time on the timer thread and posts UPDATE_TIME or
 * UPDATE_TIME_END back to update verifyBtn. Submitting checks the form in next and posts the code
 * with a SHA-256 hash of phone plus new password in toFindPassword.
 */
package com.lorrovik.car.main.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbDialogUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.util.Sha256;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPassActivity extends AbBaseActivity {

    private ImageView imageBack;
    private MyApplication application;
    private AbHttpUtil abHttpUtil;
    private EditText passwordEdit;
    private EditText passwordConfirmEdit;
    private Context context;
    private NotificationManager notificationManager;
    private EditText verifyCodeEdit, phoneEdit;
    private Button verifyBtn;

    /**
     * Message codes for mHandler: SEND_SUCCESS starts the countdown, UPDATE_TIME shows one tick,
     * and UPDATE_TIME_END restores the button.
     */
    private static final int SEND_SUCCESS = 1001;

    private static final int UPDATE_TIME = 1002;
    private static final int UPDATE_TIME_END = 1003;
    /**
     * Countdown in seconds between verification-code requests, starting at 120. It is static, so
     * it is shared by every instance of this activity, and it is reset when the countdown
     * reaches zero and when the screen is destroyed.
     */
    private static int time = 2 * 60;
    /**
     * Created with the activity, so its background thread exists before any code is requested; the
     * countdown task runs on that thread, not on the UI thread.
     */
    Timer timer = new Timer();
    /**
     * Holds the intent extra "from", or -1 when the caller passed none.
     */
    private int from;

    /**
     * Formats seconds as minutes and zero-padded seconds: 75 gives "1 : 15", 65 gives "1 : 05", 9
     * gives "0 : 09". The parameter shadows the static time, so the reassignment while padding
     * changes only the local copy.
     */
    public String CountDown(int time) {
        String min = "" + time / 60 + " : ";
        String s = ((time = time % 60) < 10) ? "0" + time : "" + time;
        min += s;
        return min;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);
        imageBack = (ImageView) findViewById(R.id.back_btn);
        final TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText(R.string.title_find_password);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        context = this;
        verifyBtn = (Button) findViewById(R.id.verify_btn);
        Button btnCommit = (Button) findViewById(R.id.btn_commit);
        phoneEdit = (EditText) findViewById(R.id.phone_input);

        verifyCodeEdit = (EditText) findViewById(R.id.verify_code_input);
        passwordEdit = (EditText) findViewById(R.id.password_input);
        passwordConfirmEdit = (EditText) findViewById(R.id.password_input_confirm);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        application = (MyApplication) getApplication();

        from = getIntent().getIntExtra("from", -1);
        abHttpUtil = AbHttpUtil.getInstance(context);

        // Tapping the code button runs validation and then the two-request chain; the countdown
        // later makes this button unclickable.
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    /**
     * An empty number and a badly formed number each show their own toast and stop. Only a valid
     * number reaches checkUserName, which reads the field again itself.
     */
    private void verifyCode() {
        String mobileNo = phoneEdit.getText().toString();
        if (AbStrUtil.isEmpty(mobileNo)) {
            AbToastUtil.showToast(context, "手机号码不能为空");
        } else if (!AbStrUtil.isMobileNo(mobileNo)) {
            AbToastUtil.showToast(context, "请输入正确的手机号码");
        } else {

            checkUserName();

        }


    }

    /**
     * 检查帐号是否存在
     */
    private void checkUserName() {
        // Repeats the same two checks, so this method also stands on its own if called without
        // verifyCode.
        final String mobileNo = phoneEdit.getText().toString();
        if (AbStrUtil.isEmpty(mobileNo)) {
            AbToastUtil.showToast(context, "手机号码不能为空");
        } else if (!AbStrUtil.isMobileNo(mobileNo)) {
            AbToastUtil.showToast(context, "请输入正确的手机号码");
        } else {
            final AbRequestParams params = new AbRequestParams();

            params.put("username", mobileNo);
            // Sends the number as username. The code request is sent only from inside this success
            // callback, so the two requests never overlap.
            abHttpUtil.post(Constant.urlFillFEC(Constant.CHECK_USER_NAME_URL), params, new AbStringHttpResponseListener() {
                @Override
                public void onStart() {
                    AbDialogUtil.showProgressDialog(context, 0, "请稍后...");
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
                    AbResult ar = new AbResult(content);
                    // Only a positive result code moves on; any other code ends here with no toast
                    // and no countdown.
                    if (ar.getResultCode() > 0) {
                        final AbRequestParams params = new AbRequestParams();

                        // The code request sends the same number under the key userId, the key the
                        // reset request in toFindPassword also uses.
                        params.put("userId", mobileNo);
                        abHttpUtil.post(Constant.urlFillFEC(Constant.VERIFY_CODE_URL), params, new AbStringHttpResponseListener() {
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
                                // A failed code request is only logged, so the user sees the
                                // progress dialog close with no message.
                                Log.e("dev", "失败：" + Constant.urlFillFEC(Constant.VERIFY_CODE_URL) + "?" + mobileNo + " 信息:" + content);
                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                Log.e("dev", "成功:" + content);
                                AbResult ar = new AbResult(content);
                                // The server's message is shown either way; only a positive code
                                // posts SEND_SUCCESS and starts the countdown.
                                if (ar.getResultCode() > 0) {
                                    AbToastUtil.showToast(context, ar.getResultMessage());
                                    Message message = mHandler.obtainMessage();
                                    message.what = SEND_SUCCESS;
                                    mHandler.sendMessage(message);
                                } else {
                                    AbToastUtil.showToast(context, ar.getResultMessage());
                                }

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that built the
     * activity and runs these cases there. The ticks that post to it come from the timer thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_SUCCESS:
                    // A task can be scheduled only once, so a second code sent before the first
                    // tick drops the waiting task for a fresh one.
                    task.cancel();
                    task = createTask();
                    timer.schedule(task, 1000, 1000);
                    break;
                case UPDATE_TIME:
                    // Each tick disables the button and shows the remaining seconds, for example
                    // 119 on the first tick after a start at 120.
                    verifyBtn.setClickable(false);
                    verifyBtn.setText("" + time);
                    break;
                case UPDATE_TIME_END:
                    timer.cancel();
                    // a cancelled Timer cannot be reused, so prepare fresh ones for the next request
                    timer = new Timer();
                    task = createTask();
                    verifyBtn.setText("获取验证码");
                    verifyBtn.setTextColor(Color.WHITE);
                    verifyBtn.setBackgroundResource(R.drawable.button_blue);
                    verifyBtn.setClickable(true);
                    time = 2 * 60;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The first task is never scheduled itself, because SEND_SUCCESS cancels and replaces it
     * before calling schedule.
     */
    TimerTask task = createTask();

    /**
     * Each tick decrements the shared time first and then posts. Starting from 120, ticks post
     * UPDATE_TIME for 119 down to 1, and the 120th tick, at 0, posts UPDATE_TIME_END about two
     * minutes after the send.
     */
    private TimerTask createTask() {
        return new TimerTask() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                time--;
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
     * Checks run in order and stop at the first failure: code, password, confirmation,
     * confirmation length 6 to 18, then equality. Because both must match, the password is held to
     * 6 to 18 too, so a 5-character pair fails the length check. The phone field is passed on as
     * entered.
     */
    public void next() {
        String mobileNo = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String confirm_password = passwordConfirmEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();
        if (AbStrUtil.isEmpty(verifyCode)) {
            AbToastUtil.showToast(context, "验证码不能为空!");
        } else if (AbStrUtil.isEmpty(password)) {
            AbToastUtil.showToast(context, "请输入密码!");
            passwordEdit.requestFocus();
        } else if (AbStrUtil.isEmpty(confirm_password)) {
            AbToastUtil.showToast(context, "请再次输入密码!");
            passwordConfirmEdit.requestFocus();
        } else if (confirm_password.length() < 6 || confirm_password.length() > 18) {
            AbToastUtil.showToast(context, "确认密码长度只能6-18位!");
            passwordConfirmEdit.requestFocus();
        } else if (!confirm_password.equals(password)) {
            AbToastUtil.showToast(context, "两次输入的密码不一致!");
            passwordConfirmEdit.requestFocus();
        } else {
            toFindPassword(mobileNo, verifyCode, password);
        }
    }

    /**
     * The new password is sent only as SHA-256 of phone number followed by password. That is the
     * same concatenation LoginActivity hashes, so a later login with the new password sends this
     * same value.
     */
    public void toFindPassword(String mobileNo, String verifyCode, String new_password) {
        AbRequestParams params = new AbRequestParams();
        String userName = mobileNo;
        String userPassword = new_password;
        String verifycode = verifyCode;
        String encodeStr = userName + userPassword;
        encodeStr = Sha256.sha256Encrypt(encodeStr);
        params.put("userId", mobileNo);
        params.put("newpswd", encodeStr);
        params.put("verifycode", verifycode);
        abHttpUtil.post(Constant.urlFillFEC(Constant.FIND_PASSWORD_URL), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                AbDialogUtil.showProgressDialog(context, 0, "正在找回...");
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
                AbResult ar = new AbResult(content);
                // A positive result code closes the screen after the toast, and onDestroy then
                // cancels the countdown; otherwise the screen stays open for another try.
                if (ar.getResultCode() > 0) {
                    AbToastUtil.showToast(ForgetPassActivity.this, ar.getResultMessage());
                    ForgetPassActivity.this.finish();
                } else {
                    AbToastUtil.showToast(ForgetPassActivity.this, ar.getResultMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A running countdown would otherwise hold this screen and count the shared time down
        // alongside the next screen's countdown, which starts from the full time.
        task.cancel();
        time = 2 * 60;
        super.onDestroy();
    }
}

/*
 * Signs a user in with phone number and password. The input is validated and the password is sent
 * as SHA-256 of phone plus password. On a positive result, the parsed session id, token and user
 * go onto the application object before the screen closes. Other buttons open the registration and
 * password reset screens, and the keyboard is hidden on submit.
 */
package com.lorrovik.car.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class LoginActivity extends AbBaseActivity {

    private EditText phoneEdit;
    private EditText passwordEdit;
    private MyApplication application;
    private Button btnLogin;


    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        final TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText(R.string.title_login);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyBoard(view);
                finish();
            }
        });
        application = (MyApplication) getApplication();
        phoneEdit = (EditText) findViewById(R.id.phone_input);
        passwordEdit = (EditText) findViewById(R.id.password_input);
        btnLogin = (Button) findViewById(R.id.btn_login);
        // Uses the same view id as imageBack, so it is the same view. Its listener replaces the
        // one set above, and the back button therefore finishes without hiding the keyboard.
        ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
        Button registerBtn = (Button) findViewById(R.id.btn_register);
        Button forgetPassBtn = (Button) findViewById(R.id.btn_pass);
        String userName = application.userName;
        String password = application.password;
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        forgetPassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPassActivity.class);
                startActivity(intent);
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // login only starts the request, so the keyboard hides right away, before any
                // reply arrives.
                login();
                hideKeyBoard(v);
            }
        });
    }

    /**
     * Input is rejected when either field is empty, when the number is badly formed, or when the
     * password is shorter than 6 characters, so "12345" fails. No upper length limit is checked
     * here.
     */
    private void login() {
        final String userName = phoneEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        if (AbStrUtil.isEmpty(userName) || AbStrUtil.isEmpty(password)) {
            AbToastUtil.showToast(this, "手机号和密码不能为空!");
        } else if (!AbStrUtil.isMobileNo(userName)) {
            AbToastUtil.showToast(this, "请输入正确的手机号码");
        } else if (password.length() < 6) {
            AbToastUtil.showToast(this, "密码长度不能小于6位");
        } else {
            AbRequestParams params = new AbRequestParams();
            params.put("userId", userName);
            // The phone number comes first, then the password, before hashing; ForgetPassActivity
            // hashes in the same order when setting a new password.
            String encodeStr = userName + password;
            encodeStr = Sha256.sha256Encrypt(encodeStr);
            params.put("password", encodeStr);
            httpUtil.post(Constant.urlFillFEC(Constant.LOGIN_URL), params, new AbStringHttpResponseListener() {
                @Override
                public void onStart() {
                    AbDialogUtil.showProgressDialog(LoginActivity.this, 0, "正在登录...");
                }

                @Override
                public void onFinish() {
                    Log.e("onFinish", "onFinish :");
                    AbDialogUtil.removeDialog(LoginActivity.this);
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    Log.e("onFailure", "onFailure :" + content);
                    // The toast shows the status code and the raw response body.
                    AbToastUtil.showToast(LoginActivity.this, "登录失败:" + statusCode + "," + content);
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    // The same body is read twice: AbResult gives the code and message, and
                    // LoginResult gives the session id, token and user item.
                    AbResult ar = new AbResult(content);
                    if (ar.getResultCode() > 0) {
                        LoginResult lr = AbJsonUtil.fromJson(content, LoginResult.class);
                        User u = lr.getItem();
                        // The typed plain password, not the hash, is set on the user before the
                        // user is handed to updateLoginParams.
                        u.setPassword(password);
                        // The session id is written to three places: the application,
                        // Session.sessionId and httpUtil.
                        application.sessionId = lr.getSessionId();
                        Session.sessionId = lr.getSessionId();
                        httpUtil.setSessionId(application.sessionId);
                        application.token = lr.getToken();
                        // Like sessionId and token, this flag is set before updateLoginParams, so
                        // that call runs after all three hold this login's values.
                        application.userPasswordRemember = true;
                        application.updateLoginParams(u);

                        AbToastUtil.showToast(LoginActivity.this, ar.getResultMessage());
                        finish();
                    } else {
                        AbToastUtil.showToast(LoginActivity.this, "失败：" + ar.getResultMessage());
                    }
                }
            });
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyBoard(View view) {
        // Uses the window token of the view that was clicked; when the input method service is
        // missing or not active, nothing happens.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

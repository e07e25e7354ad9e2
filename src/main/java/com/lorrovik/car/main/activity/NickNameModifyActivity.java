/*
 * Lets the user change their nickname. onCreate fills a text field from the user object held on
 * the application. The commit button posts the trimmed value, the cached gender and the session
 * token to the update-user endpoint. Only when the server answers with a positive result code is
 * the new name written back to application.user and the screen closed. Otherwise the screen stays
 * open with the typed text and a toast shows the server's message.
 */
package com.lorrovik.car.main.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.http.AbHttpUtil;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.util.AbToastUtil;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;

import java.net.URLEncoder;

/**
 * 修改昵称界面
 */
public class NickNameModifyActivity extends AbBaseActivity {
    private Toolbar toolbar;
    private TextView nicknameText,textView;
    private Button btnCommit;
    private AbHttpUtil httpUtil;
    private MyApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name_modify);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own title and navigation icon are cleared so that the layout's back_btn
        // and title_text views act as the header instead.
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        textView = (TextView) findViewById(R.id.title_text);
        textView.setText("修改昵称");
        httpUtil = AbHttpUtil.getInstance(this);

        imageBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        application = (MyApplication) this.getApplication();
        btnCommit = (Button) findViewById(R.id.btn_commit);
        nicknameText = (TextView) findViewById(R.id.nickname_text);
        // application.user must already be set when this screen opens. The field is prefilled with
        // the current name, so committing without edits resends the same name.
        nicknameText.setText(application.user.getNickname());
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns whitespace-only input such as "   " into an empty string, so the
                // isEmpty check rejects it instead of sending it.
                String name = nicknameText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(NickNameModifyActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    uploadNickName(name);
                }
            }
        });
    }

    private void uploadNickName(final String nick) {
        AbRequestParams params = new AbRequestParams();
        // The raw nick is the starting value, so if encode throws, the unencoded text is sent
        // instead.
        String nickEncode = nick;
        try {
            //转码
            nickEncode = URLEncoder.encode(nick, "UTF-8");
        } catch (Exception e) {
        }
        // The server receives the percent-encoded form, e.g. a space arrives as "+", not the raw
        // text.
        params.put("nickName", nickEncode);
        // Gender is resent unchanged from the cached user, together with the new nickname.
        params.put("gender", String.valueOf(application.user.getGender()));
        params.put("token", application.token);
        httpUtil.post(Constant.urlFillFEC(Constant.UPDATE_USER_URL), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                Log.e("onFinish", "onFinish :");
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                Log.e("onFailure", "onFailure :" + content);
                // The toast joins status code and body with a comma, e.g. "500,<body>".
                AbToastUtil.showToast(NickNameModifyActivity.this, statusCode + "," + content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Log.e("onSuccess", "onSuccess :" + content);
                AbResult result = new AbResult(content);
                // Only a code above zero counts as success; zero or negative goes to the else
                // branch and leaves the cached user untouched.
                if (result.getResultCode() > 0) {
                    //修改字段
                    application.user.setNickname(nick);
                    AbToastUtil.showToast(NickNameModifyActivity.this, result.getResultMessage());
                    // The cached user already holds the new name when the screen closes, because
                    // setNickname runs before finish.
                    finish();
                } else {
                    Log.e("onSuccess", "getResultCode :" + result.getResultCode());
                    AbToastUtil.showToast(NickNameModifyActivity.this, "失败：" + result.getResultMessage());
                }
            }
        });
    }
}

/*
 * Screen where the signed-in user changes their password. The confirm button checks the three
 * fields in a fixed order. Each failed check shows one toast and moves focus to the field at
 * fault, so a tap produces at most one validation message. Only when every check passes is a
 * request posted with the user id and SHA-256 hashes of the user name joined with the old and new
 * passwords. The request listener shows a progress dialog and closes the screen only when the
 * server's result code is positive. The back image and the hardware back key both go through
 * back().
 */
package com.lorrovik.car.main.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordModifyActivity extends AbBaseActivity {

    private Toolbar toolbar;
    private TextView textView;

    /**
     * Looked up in onCreate and read by the confirm handler each time it runs.
     */
    EditText current_password_input;
    EditText new_password_input;
    EditText confirm_password_input;

    // MyApplication全局对象
    private MyApplication application;
    /**
     * Obtained once in onCreate and used for the single password POST.
     */
    private AbHttpUtil httpUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_modify);
        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // 清空 Toolbar 的 title，标题由 title_text 显示
        toolbar.setTitle("");
        // Drops the default navigation icon, so the only back control is the custom back_btn
        // image.
        toolbar.setNavigationIcon(null);
        //设置返回
        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        textView = (TextView) findViewById(R.id.title_text);
        textView.setText("修改密码");

        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        application = (MyApplication) getApplication();
        httpUtil = AbHttpUtil.getInstance(this);

        current_password_input = (EditText) findViewById(R.id.current_password_input);
        new_password_input = (EditText) findViewById(R.id.new_password_input);
        confirm_password_input = (EditText) findViewById(R.id.confirm_password_input);
        //确认按钮
        Button modify_btn = (Button) findViewById(R.id.modify_btn);
        modify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed before any check, so an entry of only spaces becomes empty
                // and fails the emptiness test. Trailing spaces never reach the hash.
                String current_password = current_password_input.getText().toString().trim();
                String new_password = new_password_input.getText().toString().trim();
                String confirm_password = confirm_password_input.getText().toString().trim();
                if (AbStrUtil.isEmpty(current_password)) {
                    AbToastUtil.showToast(PasswordModifyActivity.this, "请输入当前密码!");
                    current_password_input.requestFocus();
                } else if (AbStrUtil.isEmpty(new_password)) {//判断密码是否为空
                    AbToastUtil.showToast(PasswordModifyActivity.this, "请输入新密码!");
                    new_password_input.requestFocus();
                    //判断密码长度
                } else if (AbStrUtil.strLength(new_password) < 6
                        || AbStrUtil.strLength(new_password) > 18) {
                    AbToastUtil.showToast(PasswordModifyActivity.this, "密码长度必须6-18位!");
                    new_password_input.requestFocus();
                    //判断密码是否为空
                } else if (AbStrUtil.isEmpty(confirm_password)) {
                    AbToastUtil.showToast(PasswordModifyActivity.this, "请输入确认新密码!");
                    confirm_password_input.requestFocus();
                } else if (!confirm_password.equals(new_password)) {//两次密码不一致
                    AbToastUtil.showToast(PasswordModifyActivity.this, "两次输入的密码不一致!");
                    confirm_password_input.requestFocus();
                } else {
                    int special = 0;//判断密码是否包含特殊符号
                    // String.matches must match the whole input, hence the leading and trailing .*
                    // around the symbol class. For example "abc_123" matches because of the
                    // underscore, while "abc123" does not.
                    String regex = ".*[~!@#$%^&*()_+|<>,.?/:;'\\[\\]{}\"]+.*";
                    // 是否包含特殊字符
                    special = confirm_password.matches(regex) ? 1 : 0;
                    if (special == 1) {
                        AbToastUtil.showToast(PasswordModifyActivity.this, "密码不能包含特殊符号!");
                        new_password_input.requestFocus();
                    } else {
                        // The range covers the CJK Unified Ideographs block. find() succeeds on
                        // any single such character, so "ab中12" is rejected.
                        Pattern pat = Pattern.compile("[\u4e00-\u9fa5]");  //汉字的正则表达式
                        Matcher mat = pat.matcher(confirm_password);
                        //是否包含汉字
                        if (mat.find()) {
                            AbToastUtil.showToast(PasswordModifyActivity.this, "密码不能包含中文!");
                            new_password_input.requestFocus();
                        } else {
                            AbRequestParams params = new AbRequestParams();
                            // application.user must be set before this screen is used, since its
                            // id and user name feed every parameter.
                            params.put("userid", String.valueOf(application.user.getId()));
                            // Each password is hashed together with the user name in front of it,
                            // so one password gives different hashes for different user names.
                            params.put("orgpswd", Sha256.sha256Encrypt(application.user.getUserName() + current_password));
                            params.put("newpswd", Sha256.sha256Encrypt(application.user.getUserName() + new_password));
                            httpUtil.post(Constant.urlFillFEC(Constant.MODIFY_PASSWORD_URL), params, new AbStringHttpResponseListener() {
                                @Override
                                public void onStart() {
                                    AbDialogUtil.showProgressDialog(PasswordModifyActivity.this, 0, "正在修改...");
                                }

                                @Override
                                public void onFinish() {
                                    // Dismisses the progress dialog opened in onStart.
                                    AbDialogUtil.removeDialog(PasswordModifyActivity.this);
                                }

                                @Override
                                public void onFailure(int statusCode, String content, Throwable error) {
                                    AbToastUtil.showToast(PasswordModifyActivity.this, error.getMessage());
                                }

                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    AbResult result = new AbResult(content);
                                    //大于0表示成功
                                    if (result.getResultCode() > 0) {
                                        AbToastUtil.showToast(PasswordModifyActivity.this, "密码修改成功！");
                                        // Updates the in-memory user before finish(), so the rest
                                        // of the app sees the new password without logging in
                                        // again.
                                        application.user.setPassword(new_password);
                                        AbToastUtil.showToast(PasswordModifyActivity.this, result.getResultMessage());
                                        finish();
                                    } else {
                                        AbToastUtil.showToast(PasswordModifyActivity.this, result.getResultMessage());
                                    }
                                }

                            });
                        }

                    }

                }
            }
        });
    }

    //按返回键关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and returns true, so the default back handling never runs.
        // Every other key goes to the superclass.
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * Single exit path shared by the back image and the back key.
     */
    private void back() {
        finish();
    }
}

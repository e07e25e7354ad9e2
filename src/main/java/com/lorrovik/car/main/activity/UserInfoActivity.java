/*
 * Shows the user's account screen from the shared application object (phone, nickname, gender and
 * avatar) and lets the user change them. Avatar changes run as a chain of startActivityForResult
 * calls. An album pick or a camera capture returns to onActivityResult, which sends the image path
 * to CropImageActivity. The cropped path comes back to be shown, stored on the user and uploaded.
 * Gender is chosen on a two-item wheel dialog and posted to the server. When logged in, onResume
 * refreshes the nickname and avatar each time the screen comes back.
 */
package com.lorrovik.car.main.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.http.listener.AbStringHttpResponseListener;
import com.andbase.library.http.model.AbRequestParams;
import com.andbase.library.http.model.AbResult;
import com.andbase.library.image.AbImageLoader;
import com.andbase.library.util.AbDialogUtil;
import com.andbase.library.util.AbFileUtil;
import com.andbase.library.util.AbLogUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.andbase.library.view.wheel.AbStringWheelAdapter;
import com.andbase.library.view.wheel.AbWheelView;
import com.lorrovik.car.R;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UserInfoActivity extends AbBaseActivity {

    private Toolbar toolbar;
    private ImageView userPhoto;
    private File currentPhotoFile;

    private MyApplication application;
    private TextView nicknameText;

    /**
     * Request codes that onActivityResult switches on; they must differ from each other and from
     * the 0 used for the password screen.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;

    private static final int CAMERA_CROP_DATA = 3022;

    private static final int CAMERA_WITH_DATA = 3023;

    /**
     * Bottom chooser view with album, camera and cancel buttons, inflated again on each tap of the
     * avatar row.
     */
    private View mAvatarView = null;

    private AbImageLoader imageLoader = null;

    private TextView sexText = null;

    /**
     * Name of the latest camera target file, built in doTakePhoto.
     */
    private String fileName;

    /**
     * Gender wheel dialog view, inflated again on each tap of the gender row.
     */
    private View stringView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target written by onSaveInstanceState under the same key; on a fresh
        // start the field stays null.
        if (savedInstanceState != null) {
            currentPhotoFile = (File) savedInstanceState.getSerializable("currentPhotoFile");
        }
        setContentView(R.layout.activity_user_info);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        ImageView imageBack = (ImageView) findViewById(R.id.back_btn);
        imageBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("我的账户");

        application = (MyApplication) getApplication();

        TextView phoneText = (TextView) findViewById(R.id.phone_text);
        nicknameText = (TextView) findViewById(R.id.nickname_text);
        TextView view = (TextView) findViewById(R.id.birthday_text);
        sexText = (TextView) findViewById(R.id.sex_text);

        //设置 性别,手机号
        if (application.user.getGender()){
            // A true gender flag shows the second wheel label, the same mapping initWheelText uses
            // when it sends false only for index 0.
            sexText.setText("女");
        }else{
            sexText.setText("男");
        }
        phoneText.setText(application.user.getUserName());
        RelativeLayout password_layout = (RelativeLayout) findViewById(R.id.password_layout);
        password_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this,PasswordModifyActivity.class);
                // Request code 0 matches no case in onActivityResult, so any result from the
                // password screen falls to the default branch.
                startActivityForResult(intent,0);
            }
        });

        imageLoader = AbImageLoader.getInstance(this);

        RelativeLayout user_layout = (RelativeLayout) findViewById(R.id.user_layout);

        userPhoto = (ImageView) findViewById(R.id.user_photo);
        user_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new view per click gives each dialog fresh buttons and listeners.
                mAvatarView = View.inflate(UserInfoActivity.this, R.layout.view_choose_avatar, null);

                Button albumButton = (Button) mAvatarView.findViewById(R.id.choose_album);
                Button camButton = (Button) mAvatarView.findViewById(R.id.choose_cam);
                Button cancelButton = (Button) mAvatarView.findViewById(R.id.choose_cancel);
                //相册按钮
                albumButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AbDialogUtil.removeDialog(UserInfoActivity.this);
                        // A failing start, such as no app handling ACTION_PICK, is caught and
                        // reported by a toast instead of crashing.
                        try {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                        } catch (Exception e) {
                            AbToastUtil.showToast(UserInfoActivity.this, "没有找到照片");
                        }
                    }
                });

                //照相按钮
                camButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AbDialogUtil.removeDialog(UserInfoActivity.this);
                        doPickPhotoAction();

                    }
                });
                //取消按钮
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AbDialogUtil.removeDialog(UserInfoActivity.this);
                    }
                });
                // The chooser opens anchored to the bottom of the screen; each button first
                // removes it.
                AbDialogUtil.showDialog(mAvatarView, Gravity.BOTTOM);
            }
        });

        RelativeLayout phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);
        phone_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(UserInfoActivity.this, PhoneModifyActivity.class));
            }
        });

        RelativeLayout nickname_layout = (RelativeLayout) findViewById(R.id.nickname_layout);
        nickname_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this,NickNameModifyActivity.class);
                // No result is requested here; the new nickname shows up because onResume re-reads
                // it from the shared user when this screen returns.
                UserInfoActivity.this.startActivity(intent);
            }
        });

        Button logout_btn = (Button) findViewById(R.id.logout_btn);
        logout_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the login parameters held by the application object, then closes this
                // screen.
                application.clearLoginParams();
                finish();
            }
        });

        RelativeLayout sex_layout = (RelativeLayout) findViewById(R.id.sex_layout);
        sex_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stringView = View.inflate(UserInfoActivity.this,
                        R.layout.view_choose_one, null);
                // The wheel and its buttons are wired on the freshly inflated view before the
                // dialog is shown.
                initWheelText(stringView);
                AbDialogUtil.showDialog(stringView, Gravity.BOTTOM);
            }
        });
    }

    /**
     * 拍照获取图片
     */
    private void doPickPhotoAction() {
        //是否有SD卡
        if((Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)){
            // The capture starts only when external storage reports MEDIA_MOUNTED; any other state
            // ends in a toast about the missing storage card.
            doTakePhoto();
        }
        else{
            AbToastUtil.showToast(UserInfoActivity.this,"没有可用的存储卡");
        }
    }

    /**
     * Picks a target file in the image download directory and asks the camera app to write the
     * full picture there. The result returns as CAMERA_WITH_DATA, and that branch reads
     * currentPhotoFile rather than the returned intent.
     */
    protected  void doTakePhoto(){
        try {
            // Random 0 to 999 plus the current millis keeps names apart, for example
            // album_42-123456789.png.
            fileName= "album_"+new Random().nextInt(1000)+"-"+System.currentTimeMillis()+".png";
            String photo_dir = AbFileUtil.getImageDownloadDir(this);
            // The camera result brings back no path when EXTRA_OUTPUT is set. The CAMERA_WITH_DATA
            // branch reads this field instead; onSaveInstanceState keeps it if the screen is
            // recreated while the camera is open.
            currentPhotoFile = new File(photo_dir, fileName);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentPhotoFile));

            // Any exception while building or starting the intent, such as no app handling
            // ACTION_IMAGE_CAPTURE, ends in the toast below.
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (Exception e) {
            AbToastUtil.showToast(UserInfoActivity.this,"未找到系统相机程序");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved on every pass, even when no capture is pending, in which case null is stored.
        outState.putSerializable("currentPhotoFile", currentPhotoFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results of every request code stop here, so the cases below only
        // handle RESULT_OK.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            //从相册返回的数据
            case PHOTO_PICKED_WITH_DATA:

                //得到图片的全路径
                Uri uri = data.getData();
                // getPath returns null for a URI with no authority, no cursor or no row, and that
                // case ends in the toast below.
                String currentFilePath = getPath(uri);
                // A resolved album path goes to CropImageActivity under the PATH extra, and the
                // crop result comes back into this switch as CAMERA_CROP_DATA.
                if(!AbStrUtil.isEmpty(currentFilePath)){
                    Intent intent1 = new Intent(UserInfoActivity.this,CropImageActivity.class);
                    intent1.putExtra("PATH", currentFilePath);
                    startActivityForResult(intent1, CAMERA_CROP_DATA);
                }else{
                    AbToastUtil.showToast(UserInfoActivity.this,"未在存储卡中找到这个文件");
                }
                break;

            //从相机返回的数据
            case CAMERA_WITH_DATA:
                // The camera already wrote to the file chosen in doTakePhoto, so that path is
                // passed on to cropping.
                AbLogUtil.d(UserInfoActivity.class, "将要进行裁剪的图片的路径是 = " + currentPhotoFile.getPath());
                String currentFilePath2 = currentPhotoFile.getPath();
                Intent intent2 = new Intent(UserInfoActivity.this,CropImageActivity.class);
                intent2.putExtra("PATH", currentFilePath2);
                startActivityForResult(intent2, CAMERA_CROP_DATA);
                break;

            //从裁剪处理结果返回的数据
            case CAMERA_CROP_DATA:

                // The crop screen hands back the cropped file path under the same PATH extra key.
                String path = data.getStringExtra("PATH");
                AbLogUtil.e(UserInfoActivity.class, "裁剪后得到的图片的路径是 = " + path);
                // The bitmap is shown at once, the path is stored on the shared user so onResume
                // can show it again, and the file is then uploaded.
                Bitmap bitmap = AbFileUtil.getBitmapFromSD(new File(path));
                userPhoto.setImageBitmap(bitmap);
                //设置头像的地址
                application.user.setUserImgPath(path);
                uploadPhoto(new File(path));
                break;

            default:
                break;
        }
    }

    /**
     * Resolves a content URI to a file system path by reading the MediaStore DATA column of the
     * first row. A URI with an empty authority, such as a file URI, returns null before any query.
     * Calling loadInBackground directly runs the query on the current thread.
     */
    public String getPath(Uri uri) {
        if(AbStrUtil.isEmpty(uri.getAuthority())){
            return null;
        }
        String[] projection = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(UserInfoActivity.this, uri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Only the first row is read; an empty cursor yields null, which the caller treats as file
        // not found.
        String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return path;
    }


    /**
     * Posts the avatar file as headIcon, together with the current URL-encoded nickname, the
     * gender as "true" or "false", and the token, to the update-user URL. Responses are only
     * logged. The user's image path was already set by the caller before this upload.
     */
    private void uploadPhoto(File file) {
        AbRequestParams params = new AbRequestParams();
        params.put("headIcon", file);
        params.put("nickName", URLEncoder.encode(application.user.getNickname()));
        params.put("gender", String.valueOf(application.user.getGender()));
        params.put("token", application.token);

        Log.e("tester", "url:" + Constant.urlFillFEC(Constant.UPDATE_USER_URL));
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
                Log.e("onFailure",  "onFailure :" + content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Log.e("onSuccess",  "onSuccess :" + content);
                // AbResult parses the response body; a result code above zero counts as success in
                // this class.
                AbResult result = new AbResult(content);
                if(result.getResultCode()>0){
                }else{
                    Log.e("onSuccess", "getResultCode :" + result.getResultCode());
                }
            }
        });
    }

    /**
     * Posts the chosen gender string from initWheelText with the nickname and token to the same
     * URL as uploadPhoto, without an image. The shared user's gender changes only after the server
     * returns a code above zero. Otherwise a toast shows the server's message.
     */
    private void modifyUser(final String gender) {
        AbRequestParams params = new AbRequestParams();
        params.put("nickName", URLEncoder.encode(application.user.getNickname()));
        params.put("gender", gender);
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
                Log.e("onFailure",  "onFailure :" + content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Log.e("onSuccess",  "onSuccess :" + content);
                AbResult result = new AbResult(content);
                if(result.getResultCode()>0){

                        // parseBoolean maps "true" to true and any other string, here "false", to
                        // false.
                        application.user.setGender(Boolean.parseBoolean(gender));
                }else{
                    Log.e("onSuccess", "getResultCode :" + result.getResultCode());
                    AbToastUtil.showToast(UserInfoActivity.this, "失败：" + result.getResultMessage());

                }

            }
        });
    }

    @Override
    protected void onResume() {
        // When not logged in nothing is refreshed, and the views keep what onCreate set.
        if (application.isLogin) {
            String nickName = application.user.getNickname();
            if (AbStrUtil.isEmpty(nickName)) {
                // An empty or null nickname shows a placeholder.
                nicknameText.setText("--");
            } else {
                nicknameText.setText(nickName);
            }
            // Reset to the default drawable first, so it stays in place when the stored path is
            // empty or the download never succeeds.
            userPhoto.setImageResource(R.drawable.photo_default);
            if (!AbStrUtil.isEmpty(application.user.getUserImgPath())) {
                //再判断是 本地路径还是 在网络上
                if(application.user.getUserImgPath().indexOf("download/com.lorrovik.car/image")!= -1){
                    userPhoto.setImageBitmap(AbFileUtil.getBitmapFromSD(new File(application.user.getUserImgPath())));
                }else {
                    imageLoader.download(Constant.urlFillFEC(application.user.getUserImgPath()), 300, 300, new AbImageLoader.OnImageDownloadListener() {

                        @Override
                        public void onEmpty() {
                        }

                        @Override
                        public void onLoading() {
                        }

                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            // Only a successful download replaces the default image; the empty,
                            // loading and error callbacks leave it unchanged.
                            userPhoto.setImageBitmap(bitmap);
                        }
                    });
                }
            }

        }
        super.onResume();
    }


    /**
     * Fills the wheel with the two gender labels and wires its buttons. On OK, the label at the
     * current index is shown in sexText at once. Index 0 sends "false" and any other index sends
     * "true" to modifyUser, so choosing the second label sends "true", and a successful server
     * reply then stores it as true.
     */
    public void initWheelText(final View view) {

        List<String> list = new ArrayList<String>();
        list.add("男");
        list.add("女");


        final AbWheelView mWheelView1 = (AbWheelView) view.findViewById(R.id.wheelView1);
        mWheelView1.setAdapter(new AbStringWheelAdapter(list));
        mWheelView1.setCyclic(false);
        mWheelView1.setLabel("");
        mWheelView1.setCurrentItem(2);

        mWheelView1.setValueTextSize(35);
        mWheelView1.setLabelTextSize(35);
        mWheelView1.setLabelTextColor(0x80000000);

        Button okBtn = (Button) view.findViewById(R.id.okBtn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);

        //确定按钮
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is removed through the wheel view's context, which is this activity.
                AbDialogUtil.removeDialog(view.getContext());
                int index = mWheelView1.getCurrentItem();
                String val =  mWheelView1.getAdapter().getItem(index);
                sexText.setText(val);
                String s = "true";
                if(index == 0){
                    s = "false";
                }
                modifyUser(s);

            }
        });

        //取消按钮
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AbDialogUtil.removeDialog(view.getContext());
            }
        });
    }
}

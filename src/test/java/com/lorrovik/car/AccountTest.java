/*
 * Drives the account screens end to end under Robolectric against the test server from AppTest.
 * Each test builds activities, types into fields and clicks buttons. It then checks toasts, the
 * next started intent, the server's stored user records and the application's login state. Server
 * answers arrive asynchronously, so every check that depends on one waits for a toast, flag or
 * record instead of asserting at once. The static helpers at the bottom rely only on Robolectric
 * shadows for toasts, intents and web views.
 */
package com.lorrovik.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.andbase.library.view.wheel.AbWheelView;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.Bank2Activity;
import com.lorrovik.car.main.activity.CropImageActivity;
import com.lorrovik.car.main.activity.FavListActivity;
import com.lorrovik.car.main.activity.ForgetPassActivity;
import com.lorrovik.car.main.activity.LoginActivity;
import com.lorrovik.car.main.activity.MainActivity;
import com.lorrovik.car.main.activity.MessageActivity;
import com.lorrovik.car.main.activity.NickNameModifyActivity;
import com.lorrovik.car.main.activity.OrderListActivity;
import com.lorrovik.car.main.activity.PasswordModifyActivity;
import com.lorrovik.car.main.activity.PhoneModifyActivity;
import com.lorrovik.car.main.activity.QualityListActivity;
import com.lorrovik.car.main.activity.RegisterActivity;
import com.lorrovik.car.main.activity.RequireListActivity;
import com.lorrovik.car.main.activity.UserInfoActivity;
import com.lorrovik.car.main.fragment.UserFragment;
import com.lorrovik.car.util.Sha256;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/** Register, log in, forgotten password, the me tab, my info, change password, log out. */
public class AccountTest extends AppTest {

    /**
     * A second number, distinct from PHONE, used both for the account a test registers itself and
     * for the unregistered-number case.
     */
    private static final String OTHER = "13800000002";

    @Test
    public void registerWithSmsCodeCreatesTheAccountAndLogsIn() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // anything is typed.
        Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.phone_input, OTHER);
        a.findViewById(R.id.verify_btn).performClick();
        // The server recording a code for OTHER shows that the code request went out.
        waitFor(() -> server.smsCode(OTHER) != null);
        // a second tap before the countdown's first tick gets another code
        ShadowToast.reset();
        a.findViewById(R.id.verify_btn).performClick();
        waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // Picks a code sure to differ from the real one: 111111 if the server's code is 000000,
        // otherwise 000000. That makes the wrong-code toast certain.
        fill(a, "000000".equals(server.smsCode(OTHER)) ? "111111" : "000000", "abc123", "abc123");
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        fill(a, server.smsCode(OTHER), "abc123", "abc124");
        // Mismatched passwords are rejected before any user exists, and the toast is checked
        // without waiting.
        assertEquals("两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.records("user").size());

        // The code is read again because the second tap may have replaced the first one.
        fill(a, server.smsCode(OTHER), "abc123", "abc123");
        // Waits on the app's login flag, since account creation answers asynchronously.
        waitFor(() -> app().isLogin);
        assertEquals(OTHER, server.records("user").get(0).get("userName"));
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(OTHER, app().sharedPreferences.getString("cookieName", null));
        // the new session reaches the messages page, which the server fills for the new account
        assertTrue(page(messageUrl()).contains("注册成功"));

        // a taken number is told so
        Activity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The code 123456 is arbitrary. The assertion shows that the taken-number answer comes
        // regardless of it.
        type(again, R.id.phone_input, OTHER);
        fill(again, "123456", "abc123", "abc123");
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // Still one user, so the second registration added no record.
        assertEquals(1, server.records("user").size());
    }

    @Test
    public void logInIsRememberedAndCarriesTheSession() {
        // Creates the PHONE account through AppTest before any login attempt.
        register();
        assertEquals("手机号和密码不能为空!", logInAs(""));
        // logInAs returns the final toast, so each outcome is compared as text.
        assertEquals("失败：密码错误", logInAs("wrong12"));
        assertFalse(app().isLogin);

        MyApplication app = logIn();
        assertEquals(PHONE, app.sharedPreferences.getString("cookieName", null));
        // The remembered password is the SHA-256 of the phone followed by the password, so the
        // plain password is not what is stored.
        assertEquals(Sha256.sha256Encrypt(PHONE + PASSWORD), app.sharedPreferences.getString("cookiePassword", null));
        // The server's welcome text appears on the messages page only when that page is loaded
        // with the new session.
        assertTrue(page(messageUrl()).contains("注册成功"));
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() {
        register();
        Activity a = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
        type(a, R.id.phone_input, OTHER);
        // OTHER is not registered in this test, so the number check should refuse it.
        a.findViewById(R.id.verify_btn).performClick();
        // the number check's progress dialog closes when its answer is in
        waitFor(() -> latestDialog() != null && !latestDialog().isShowing());
        assertNull("an unregistered number gets no code", server.smsCode(OTHER));

        type(a, R.id.phone_input, PHONE);
        a.findViewById(R.id.verify_btn).performClick();
        waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // Reset so the next wait sees a fresh toast, not the one left from the first tap.
        ShadowToast.reset();
        a.findViewById(R.id.verify_btn).performClick();
        waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        fill(a, server.smsCode(PHONE), "newpass1", "newpass2");
        assertEquals("两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
        // Uses the latest code, since the second tap may have issued a new one.
        fill(a, server.smsCode(PHONE), "newpass1", "newpass1");
        waitFor(a::isFinishing);

        // The old password now fails and the new one succeeds, which shows the server stored the
        // reset.
        assertEquals("失败：密码错误", logInAs(PASSWORD));
        assertEquals("登录成功", logInAs("newpass1"));
    }

    @Test
    public void meTabShowsTheUserOpensEachRowAndLogOutClearsTheLogin() {
        MyApplication app = logIn();
        // Changed only on the app's local user, so the tab must show it without a server round
        // trip.
        app.user.setNickname("老王");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        View me = fragment(c.get(), UserFragment.class);
        assertEquals("老王", text(me, R.id.user_name));
        // rows[i] must open screens[i], so the two arrays have to stay in the same order.
        int[] rows = {R.id.user_info_row, R.id.fav_button, R.id.require_button, R.id.quality_btn,
                R.id.user_credit_row, R.id.user_message_row, R.id.user_order_row};
        Class<?>[] screens = {UserInfoActivity.class, FavListActivity.class, RequireListActivity.class,
                QualityListActivity.class, Bank2Activity.class, MessageActivity.class, OrderListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            // next() consumes the started intent, so each click is checked against its own start.
            assertEquals(screens[i].getName(), next(c.get()).getComponent().getClassName());
        }

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Logging out from my info finishes that screen and clears both the login flag and the
        // remembered phone.
        info.findViewById(R.id.logout_btn).performClick();
        assertTrue(info.isFinishing());
        assertFalse(app.isLogin);
        assertNull(app.sharedPreferences.getString("cookieName", null));
        // Pausing and resuming lets the tab redraw; the label then shows the logged-out text.
        c.pause().resume();
        assertEquals("登录/注册", text(me, R.id.user_name));
        // A row that needs a login now opens LoginActivity instead of its own screen.
        me.findViewById(R.id.fav_button).performClick();
        assertEquals(LoginActivity.class.getName(), next(c.get()).getComponent().getClassName());
    }

    @Test
    public void myInfoSavesNicknameGenderAndPhotoOnTheServer() throws Exception {
        MyApplication app = logIn();
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity info = c.get();
        assertEquals(PHONE, text(info, R.id.phone_text));
        info.findViewById(R.id.phone_layout).performClick();
        open(PhoneModifyActivity.class, next(info));

        info.findViewById(R.id.nickname_layout).performClick();
        Activity nick = open(NickNameModifyActivity.class, next(info));
        // A single space is rejected like an empty field.
        type(nick, R.id.nickname_text, " ");
        nick.findViewById(R.id.btn_commit).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        type(nick, R.id.nickname_text, "老王");
        nick.findViewById(R.id.btn_commit).performClick();
        waitFor(nick::isFinishing);
        // The server record, and not just the screen, holds the new nickname.
        assertEquals("老王", user().get("nickname"));
        // Resuming makes my info show the saved nickname.
        c.pause().resume();
        assertEquals("老王", text(info, R.id.nickname_text));

        // gender: the wheel's second item is 女
        info.findViewById(R.id.sex_layout).performClick();
        // The root of the latest dialog's ok button is the sheet that also holds the wheel.
        View sheet = latestDialog().findViewById(R.id.okBtn).getRootView();
        ((AbWheelView) sheet.findViewById(R.id.wheelView1)).setCurrentItem(1);
        sheet.findViewById(R.id.okBtn).performClick();
        // Waits for the local user's gender to become true, meaning 女, once the server has
        // answered.
        waitFor(() -> app.user.getGender());
        assertEquals(true, user().get("gender"));
        assertEquals("女", text(info, R.id.sex_text));

        // an album photo that no provider has
        info.findViewById(R.id.user_layout).performClick();
        latestDialog().findViewById(R.id.choose_album).performClick();
        Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        // A content URI that no provider serves, so the app cannot find the file and shows its
        // not-found toast.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        assertEquals("未在存储卡中找到这个文件", ShadowToast.getTextOfLatestToast());

        // photo from the camera, with the screen recreated meanwhile, cropped, uploaded
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        info.findViewById(R.id.user_layout).performClick();
        latestDialog().findViewById(R.id.choose_cam).performClick();
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 600x400 PNG to the output path the camera intent named.
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        // Recreating the screen before the result arrives checks that the pending camera file
        // survives a configuration change.
        info = c.recreate().get();
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        // The camera result leads to a crop request, which is then opened as CropImageActivity.
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = open(CropImageActivity.class, crop);
        cropper.findViewById(R.id.okBtn).performClick();
        Intent cropped = shadowOf(cropper).getResultIntent();
        // The cropper's own result code and data go back to the recreated screen, closing the crop
        // round trip.
        shadowOf(info).receiveResult(crop, shadowOf(cropper).getResultCode(), cropped);
        // userImgPath starts empty, so a non-empty value marks the finished upload.
        waitFor(() -> !"".equals(user().get("userImgPath")));
        // The bytes served at the uploaded path equal the cropped file, so the file arrived
        // unchanged.
        assertArrayEquals(Files.readAllBytes(Paths.get(cropped.getStringExtra("PATH"))),
                bytes(server.baseUrl() + user().get("userImgPath")));
        // A width of 300 is the uploaded photo, not the 64-wide default.
        assertEquals(300, photoWidth(info.getWindow().getDecorView()));

        // the me tab shows them; after a new log-in my info shows the photo from the server
        View me = fragment(Robolectric.buildActivity(MainActivity.class).setup().get(), UserFragment.class);
        assertEquals("老王", text(me, R.id.user_name));
        assertEquals(300, photoWidth(me));
        // After a fresh login, my info gets the photo from the server, so its width is awaited
        // rather than read at once.
        logIn();
        View again = Robolectric.buildActivity(UserInfoActivity.class).setup().get().getWindow().getDecorView();
        assertEquals("老王", text(again, R.id.nickname_text));
        waitFor(() -> photoWidth(again) == 300);
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNewOneLogsIn() {
        logIn();
        Activity a = Robolectric.buildActivity(PasswordModifyActivity.class).setup().get();
        // The checks run in order: empty current password, mismatch, wrong current password, then
        // success.
        changePassword(a, "", "newpass1", "newpass1");
        assertEquals("请输入当前密码!", ShadowToast.getTextOfLatestToast());
        changePassword(a, PASSWORD, "newpass1", "newpass2");
        assertEquals("两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
        changePassword(a, "wrong12", "newpass1", "newpass1");
        // Only the wrong-current-password case waits for its toast; the earlier two are asserted
        // at once.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        changePassword(a, PASSWORD, "newpass1", "newpass1");
        waitFor(a::isFinishing);

        assertEquals("失败：密码错误", logInAs(PASSWORD));
        assertEquals("登录成功", logInAs("newpass1"));
    }

    // ---------------------------------------------------------------- helpers (MyListsTest uses them too)

    private Map<String, Object> user() {
        // The first user record on the server; the tests here create a single account each.
        return server.records("user").get(0);
    }

    /** Logs PHONE in with the password through LoginActivity; the toast it ends with. */
    private static String logInAs(String password) {
        // Reset first so that the returned toast belongs to this attempt and not an earlier one.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_input, PHONE);
        type(login, R.id.password_input, password);
        login.findViewById(R.id.btn_login).performClick();
        // Any toast ends the wait, success or failure, and its text becomes the result.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills code, password and confirmation of the register or forgotten-password screen and submits. */
    private static void fill(Activity a, String code, String password, String confirm) {
        type(a, R.id.verify_code_input, code);
        type(a, R.id.password_input, password);
        type(a, R.id.password_input_confirm, confirm);
        // The register screen has btn_register and the forgotten-password screen btn_commit, so
        // whichever exists is clicked.
        View submit = a.findViewById(R.id.btn_register);
        (submit != null ? submit : a.findViewById(R.id.btn_commit)).performClick();
    }

    private static void changePassword(Activity a, String current, String next, String confirm) {
        type(a, R.id.current_password_input, current);
        type(a, R.id.new_password_input, next);
        type(a, R.id.confirm_password_input, confirm);
        a.findViewById(R.id.modify_btn).performClick();
    }

    /** Width of the bitmap user_photo shows (the default photo is 64, an uploaded one 300). */
    private static int photoWidth(View root) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) root.findViewById(R.id.user_photo)).getDrawable();
        // A null drawable reads as width 0, so a check for 300 just fails until a photo is shown.
        return d == null ? 0 : d.getBitmap().getWidth();
    }

    /** The URL the messages screen loads. */
    static String messageUrl() {
        MessageActivity m = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Reads the URL the web view last loaded, without waiting for the page itself.
        return shadowOf((WebView) m.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    static Intent next(Activity a) {
        // Consumes the intent, so a second call returns the start after it, or null.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Checks the intent starts that screen and opens it. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the screen with that same intent, so its extras reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view of the activity's fragment of that class (MainActivity's tabs, FavListActivity's pages). */
    static View fragment(FragmentActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // Fails the test when no fragment of that class is attached.
        throw new AssertionError("no " + type.getSimpleName());
    }
}

/*
 * Base class for the Robolectric tests. Each test gets its own StubServer, and every request the
 * app builds in that test is sent to it. Requests run on background threads while Robolectric
 * holds main-thread work until the main looper is idled. So waitFor, settle and latestDialog idle
 * the looper before they look at any state. Other helpers act as a user would: typing, clicking,
 * dragging, and handing a finished screen's result back to its host. register, post, page and
 * bytes reach the server directly over HTTP to seed an account or read a page.
 */
package com.lorrovik.car;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.lorrovik.car.global.Constant;
import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.LoginActivity;
import com.lorrovik.car.util.Sha256;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh replacement server on 127.0.0.1 for each test, with
 * Constant.SERVER_ADDRESS pointed at it, and a wait that runs the main looper while the
 * HTTP stand-in works in the background.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The one account register() creates; tests also compare phone hints and stored phone numbers
     * against PHONE.
     */
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "secret1";

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        // The address is a static field the app reads when it builds request URLs. It must be set
        // before any activity is built in the test; otherwise requests would go to the previous
        // test's server, which is already stopped.
        Constant.SERVER_ADDRESS = server.baseUrl();
    }

    @After
    public void stopServer() {
        // JUnit runs @After even when the test fails, so a failed test still frees its server.
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // Deadline of 10 000 ms from the first call; each loop compares the clock against it.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check, so main-thread callbacks posted by finished
            // requests run before the condition is read. A condition that is already true returns
            // without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition met on the last
            // pass still succeeds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The sleep gives background request threads time to finish; at 20 ms a step, the
                // condition is checked about 500 times before the timeout.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interruption is rethrown unchecked so the test fails instead of looping on.
                throw new RuntimeException(e);
            }
        }
    }

    /** The dialog shown last, after the main looper has run what the click posted. */
    protected static Dialog latestDialog() {
        // Dialog show() calls posted by a click run here first; otherwise ShadowDialog would still
        // report the earlier dialog, or null.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper for a while, letting requests in flight finish. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        // The condition depends on the clock alone, so settle always idles for about 600 ms and
        // cannot hit waitFor's 10 s timeout.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Gives the device a last known location whose city, by the Geocoder, is 苏州市. */
    protected static void locateInSuzhou() {
        Context app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.3);
        location.setLongitude(120.6);
        // The LocationManager shadow returns this GPS fix to whoever asks for the last known
        // location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setLocality("苏州市");
        // The shadow of the Geocoder that LocationClient.getGeocoder returns answers every reverse
        // lookup with this single address.
        shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
    }

    /** Registers PHONE with PASSWORD straight on the server. */
    protected void register() {
        // The SMS code must be generated first, because the registration below reads it back
        // through server.smsCode(PHONE).
        post("mobile/genSMSCode.html", "userId=" + PHONE);
        // The password field carries the SHA-256 of PHONE followed by PASSWORD, not the plain
        // password.
        post("wyc_app/mobile/mregisterV_1.html", "username=" + PHONE + "&password="
                + Sha256.sha256Encrypt(PHONE + PASSWORD) + "&verifycode=" + server.smsCode(PHONE));
    }

    /** Registers PHONE on the server, then logs in through LoginActivity as a user would. */
    protected MyApplication logIn() {
        register();
        // setup() runs the activity through create, start and resume, so its views exist before
        // the fields are typed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_input, PHONE);
        type(login, R.id.password_input, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        // Login finishes on a background request; waiting on isLogin means callers get an
        // application that is already logged in.
        waitFor(() -> application.isLogin);
        return application;
    }

    /** Hands the finished screen's result back to the host that started it for a result. */
    protected static void returnResult(Activity host, Activity picker) {
        // The picker must already have called finish(); its result code and intent are read only
        // after that.
        assertTrue(picker.isFinishing());
        // getNextStartedActivityForResult consumes the oldest pending entry, so each call pairs
        // one request with one result.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        // Robolectric matches the request intent to its request code and calls the host's
        // onActivityResult with the picker's code and data.
        shadowOf(host).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A finger drag on the view, dy pixels down (negative: up). */
    protected static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // A downward drag starts 20 px below the top and an upward one 20 px above the bottom, so
        // the finger starts inside the view.
        float y = dy > 0 ? 20 : view.getHeight() - 20;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // There are five moves 10 ms apart, each covering a fifth of dy. With dy = -400 on a
            // 1000 px view, the finger goes 980, 900, 820, 740, 660, 580.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        // The finger lifts at the full offset 60 ms after touching down, which ends the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    protected static String text(View root, int id) {
        // The cast fails when the id does not name a TextView under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        // Looks through the whole window from the decor view, not only the content view.
        return text(a.getWindow().getDecorView(), id);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The page at url, as a WebView would get it. */
    protected static String page(String url) {
        // Decoded as UTF-8 whatever charset the server declares.
        return new String(bytes(url), StandardCharsets.UTF_8);
    }

    protected static byte[] bytes(String url) {
        // A plain GET; any failure is rethrown unchecked so the calling test stops there.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Posts a form straight to the replacement server and returns its answer. */
    protected String post(String path, String form) {
        try {
            // Paths are added straight after baseUrl, so callers pass them without a leading
            // slash.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            // With output enabled, HttpURLConnection sends the request as a POST.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // The form is written as raw UTF-8 with no URL-encoding, so values must not
                // contain '&' or '='.
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws on an error status, which reaches the test as a
            // RuntimeException.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

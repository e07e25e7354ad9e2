package com.lorrovik.car;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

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

    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "secret1";

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        Constant.SERVER_ADDRESS = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The dialog shown last, after the main looper has run what the click posted. */
    protected static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper for a while, letting requests in flight finish. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Gives the device a last known location whose city, by the Geocoder, is 苏州市. */
    protected static void locateInSuzhou() {
        Context app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.3);
        location.setLongitude(120.6);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setLocality("苏州市");
        shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
    }

    /** Registers PHONE on the server, then logs in through LoginActivity as a user would. */
    protected MyApplication logIn() {
        post("mobile/genSMSCode.html", "userId=" + PHONE);
        post("wyc_app/mobile/mregisterV_1.html", "username=" + PHONE + "&password="
                + Sha256.sha256Encrypt(PHONE + PASSWORD) + "&verifycode=" + server.smsCode(PHONE));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_input)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password_input)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        waitFor(() -> application.isLogin);
        return application;
    }

    /** Posts a form straight to the replacement server and returns its answer. */
    protected String post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Covers the version check, network changes and the location service. Version tests configure the
 * server's latest version and then read the update dialog through `FormsTest.dialogView`. Pressing
 * its update button must queue exactly one download of `APK` and close the dialog. Network tests
 * change the shadowed `ConnectivityManager` and send the connectivity broadcast. The service test
 * sends the boot broadcast and follows `MyService` through its location log to its restart after
 * being destroyed. The log line tagged "dev" is how the tests know the version answer has arrived.
 */
package com.lorrovik.car;

import static com.lorrovik.car.FormsTest.dialogView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrovik.car.main.activity.MainActivity;
import com.lorrovik.car.main.activity.NewsListActivity;
import com.lorrovik.car.service.MyService;
import com.lorrovik.car.util.NetStateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;


/**
 * The version check, network changes and the location service.
 */
public class SystemTest extends AppTest {

    /**
     * Used both when the server is told about the new version and when the queued download is
     * checked.
     */
    private static final String APK = "http://127.0.0.1/car-1.1.apk";

    @Test
    public void startOffersANewerVersionForDownload() {
        server.setLatestVersion("1.1", "修复若干问题", APK);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // `getRootView` climbs to the dialog window's root, so the title, message and buttons can
        // all be read from one view.
        View view = dialogView(R.id.dialog_title).getRootView();
        assertEquals("更新提示:1.1", text(view, R.id.dialog_title));
        assertEquals("修复若干问题", text(view, R.id.dialog_message));
        assertEquals("立刻更新", text(view, R.id.dialog_button2));
        view.findViewById(R.id.dialog_button2).performClick();
        assertDownloadQueued(main);
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void closingTheMainScreenBeforeTheVersionAnswerShowsNoDialog() {
        server.setLatestVersion("1.1", "修复若干问题", APK);
        // The screen is created, finished and destroyed while the answers are held. The version
        // answer therefore arrives with no screen left, and no dialog may appear.
        server.whileAnswersWait(() -> {
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
            c.get().finish();
            c.destroy();
        });
        waitFor(() -> ShadowLog.getLogsForTag("dev").stream().anyMatch(l -> l.msg.startsWith("获得的版本信息")));
        assertTrue(latestDialog() == null);
    }

    @Test
    public void meTabVersionRowChecksTheServer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the start's own check has its answer
        waitFor(() -> ShadowLog.getLogsForTag("dev").stream().anyMatch(l -> l.msg.startsWith("获得的版本信息")));
        // No newer version is set yet, so the start's own check shows no dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        View row = main.findViewById(R.id.user_version_row);
        row.performClick();
        // With no newer version, the row click only toasts "已经是最新版本".
        waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(latestDialog().isShowing());

        server.setLatestVersion("1.1", "修复若干问题", APK);
        row.performClick();
        // After a newer version is set, the same click updates the row's text as well as opening
        // the dialog.
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.user_version_text).equals("有新版本:1.1"));
        assertEquals("更新提示:1.1", ((TextView) dialogView(R.id.dialog_title)).getText());
        dialogView(R.id.dialog_button2).performClick();
        assertDownloadQueued(main);
    }

    @Test
    public void returningWifiReloadsTheOpenNewsList() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline, so the list screen
        // shows its no-network layout and toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        waitFor(() -> news.findViewById(R.id.rl_not_net) != null);
        assertEquals(View.VISIBLE, news.findViewById(R.id.rl_not_net).getVisibility());
        assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast tells the app that connectivity changed; with Wi-Fi now connected, it
        // reloads the list and hides the no-network layout.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ListView list = news.findViewById(R.id.car_list_view);
        waitFor(() -> list.getAdapter().getCount() == 8);
        assertEquals(View.GONE, news.findViewById(R.id.rl_not_net).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void mobileNetworksAreTypedByTheirGenerationAlsoWhenRoaming() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Roaming is switched on so the checks below show that it does not change the result.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        // Each pair is a mobile subtype and the generation `getAPNType` must report for it: HSPAP
        // and EVDO_A give 3, LTE 4, EDGE 2.
        int[][] subtypeAndType = {{TelephonyManager.NETWORK_TYPE_HSPAP, 3}, {TelephonyManager.NETWORK_TYPE_EVDO_A, 3},
                {TelephonyManager.NETWORK_TYPE_LTE, 4}, {TelephonyManager.NETWORK_TYPE_EDGE, 2}};
        for (int[] c : subtypeAndType) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, c[0], true, NetworkInfo.State.CONNECTED));
            assertEquals(c[1], NetStateUtil.getAPNType(app));
        }
    }

    @Test
    public void bootAndRestartStartTheServiceWhichLocates() {
        Application app = RuntimeEnvironment.getApplication();
        locateInSuzhou();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast, whose receiver then starts `MyService`.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // The service is driven by hand from the started intent, with start flags 0 and start id
        // 1.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        waitFor(() -> ShadowLog.getLogsForTag("MyService").stream()
                .anyMatch(l -> l.msg.equals("定位成功Client：120.6,31.3")));

        service.destroy();
        // After `destroy` and an idle looper, another start of `MyService` must be queued, so
        // destroying the service starts it again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** The app queued one download, of the new version's APK. */
    private static void assertDownloadQueued(MainActivity main) {
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request must be queued, so a second click or check that queued another
        // download would fail here.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(APK, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }
}

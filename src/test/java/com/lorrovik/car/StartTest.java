/*
 * Checks the first and later app starts and the main screen's tabs. `launch` resolves the app's
 * launcher activity from the package manager and builds it with the intent Android would send, so
 * the test follows whatever the manifest declares. The first launch shows the intro pages; its
 * start button opens `MainActivity` and stores `isfirstStart` as false. A later launch then
 * finishes at once and forwards to `MainActivity`. `first` finds views by class inside unnamed
 * containers, and `save` renders a window to a PNG using native graphics mode.
 */
package com.lorrovik.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrovik.car.global.MyApplication;
import com.lorrovik.car.main.activity.MainActivity;
import com.lorrovik.car.main.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the manifest's launcher activity with the MAIN/LAUNCHER intent, as Android
 * would, and saves what the screen shows as PNGs under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void firstLaunchShowsIntroThenMainScreenAndLaterLaunchesSkipIt() throws Exception {
        Activity intro = launch();
        assertTrue(intro instanceof WelcomeActivity);
        save(intro, "start-1-intro.png");

        // swipes to the third page, which holds the start button
        ViewPager pages = first(intro.findViewById(R.id.play_view), ViewPager.class);
        pages.setCurrentItem(2);
        // `settle` lets the page change finish before the start button on that page is clicked.
        settle();
        intro.findViewById(R.id.start_btn).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        // The default of true means a missing key counts as a first start, so only the stored
        // false proves the flag was written.
        assertFalse(application.sharedPreferences.getBoolean("isfirstStart", true));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        save(main, "start-2-main.png");

        Activity later = launch();
        // The later launch finishes itself straight away, since the flag stored above is now
        // false.
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    /** The five tabs show their titles; touching one opens its page and marks its icon. */
    @Test
    public void tabsOpenTheirPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.view_paper);
        String[] titles = {"首页", "买车", "卖车", "质检", "我的"};
        int[] selected = {R.drawable.ic_home_f, R.drawable.ic_buy_car_f, R.drawable.ic_sell_f,
                R.drawable.ic_quality_f, R.drawable.ic_user_f};
        for (int i = titles.length - 1; i >= 0; i--) {
            View tab = tabs.getTabAt(i).getCustomView();
            assertEquals(titles[i], ((TextView) tab.findViewById(R.id.textView)).getText().toString());
            ((View) tab.getParent()).performClick();
            settle();
            assertEquals(i, pager.getCurrentItem());
            ImageView icon = tab.findViewById(R.id.tab_icon);
            // The icon must come from the tab's selected drawable resource, read through the
            // drawable's shadow.
            assertEquals(selected[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    private Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The intent is limited to the app's package, so only its own launcher activity can
        // resolve.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** The first view of that class in the tree under root. */
    static <T> T first(View root, Class<T> type) {
        // Searches depth-first with the root checked before its children, and returns null when no
        // view of that class exists.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG under target/. */
    static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because `Bitmap.createBitmap` throws on a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The `target` directory must exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream(new File(new File("target"), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

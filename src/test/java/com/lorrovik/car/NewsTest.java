/*
 * Opens the news list from the home menu and checks its rows, the article page a row opens, and
 * the list's refresh and load-more behaviour. It uses `FormsTest` helpers to find the menu item
 * and collect a row's text. The server's news list holds eight items; both pulls leave that count
 * unchanged, and the header and footer show the pull in progress.
 */
package com.lorrovik.car;

import static com.lorrovik.car.FormsTest.allText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.lorrovik.car.main.activity.MainActivity;
import com.lorrovik.car.main.activity.NewsListActivity;
import com.lorrovik.car.main.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * 行业信息: the news list from the home menu, its paging and the article page.
 */
public class NewsTest extends AppTest {

    @Test
    public void homeMenuListsTheNewsAndOpensAnArticle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = FormsTest.fromHomeMenu(main, "行业信息");
        assertEquals(NewsListActivity.class.getName(), intent.getComponent().getClassName());
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
        // The list view may be added after setup, so the test waits until `findViewById` finds it
        // before reading it.
        waitFor(() -> news.findViewById(R.id.car_list_view) != null);
        ListView list = news.findViewById(R.id.car_list_view);
        waitFor(() -> list.getAdapter().getCount() == 8);
        assertTrue(allText(list.getAdapter().getView(0, null, list)).contains("二手车限迁政策全面取消"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(news).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        String url = open.getStringExtra("URL");
        // The article URL is built on the test server's base URL and carries the first item's id.
        assertEquals(server.baseUrl() + "wyc_app/mobile/news.html?id=1", url);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // The page fetched from that URL must carry the article's title, so the right article was
        // linked.
        assertTrue(page(url).contains("<title>二手车限迁政策全面取消</title>"));
    }

    @Test
    public void pullingRefreshesAndEndsWithTheNoMoreMessage() {
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        waitFor(() -> news.findViewById(R.id.car_list_view) != null);
        ListView list = news.findViewById(R.id.car_list_view);
        waitFor(() -> list.getAdapter().getCount() == 8);
        View pull = news.findViewById(R.id.pull_list_view);

        drag(pull, 300);
        // The header is the container's first child. It is visible while the refresh runs and gone
        // once the answer is in.
        View header = ((android.view.ViewGroup) pull).getChildAt(0);
        assertEquals(View.VISIBLE, header.getVisibility());
        waitFor(() -> header.getVisibility() == View.GONE);
        assertEquals(8, list.getAdapter().getCount());

        // Selecting the last row first makes the upward drag a load-more request rather than a
        // plain scroll.
        list.setSelection(7);
        waitFor(() -> list.getLastVisiblePosition() >= 7);
        drag(pull, -300);
        // The footer is the container's last child. After it hides, the "no more data" toast and
        // the unchanged count of 8 show that there was no further page.
        View footer = ((android.view.ViewGroup) pull).getChildAt(((android.view.ViewGroup) pull).getChildCount() - 1);
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(() -> footer.getVisibility() == View.GONE);
        waitFor(() -> "暂时没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, list.getAdapter().getCount());
    }
}

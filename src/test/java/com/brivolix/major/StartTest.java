/*
 * Launches MainActivity under Robolectric and checks its ViewPager of four pages against its row
 * of tab radio buttons, in both directions: a swipe checks the matching button, and a button click
 * moves the pager. It also opens the activity with an m_jump extra and checks which page it lands
 * on. A second test fills three page caches with "{}", starts the activity under different
 * connectivity states set through the ConnectivityManager shadow, and reads the caches back to see
 * which start-ups emptied them.
 */
package com.brivolix.major;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivolix.major.cache.StringCache;
import com.brivolix.major.ui.MainActivity;
import com.brivolix.major.utils.AppCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/** The start: MainActivity launches with its four tabs, and the home tab loads from the server. */
public class StartTest extends AppTestBase {

    @Test
    public void mainActivityStartsWithFourTabsInStep() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpager);
        assertEquals(4, pager.getAdapter().getCount());
        // The home list fills some time after setup, so its count is polled through waitUntil
        // rather than checked at once; the join text is read only after the list shows three rows.
        waitUntil(() -> ((ListView) activity.findViewById(R.id.list_home_article)).getCount() == 3);
        assertEquals("已入驻0人", ((TextView) activity.findViewById(R.id.tv_home_join_number)).getText().toString());
        // A negative offset scrolls the pager's content to the left, toward the next page, so
        // ending the drag settles on page 1, and the expert radio button must follow the swipe.
        pager.beginFakeDrag();
        pager.fakeDragBy(-200);
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_expert)).isChecked());
        // The buttons are listed in page order, so clicking the button at index i must put the
        // pager on page i: home, expert, major and my map to pages 0 to 3.
        int[] tabs = {R.id.rb_home, R.id.rb_expert, R.id.rb_major, R.id.rb_my};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
        }

        // A fresh activity given the m_jump extra 3 must open on the last page with rb_my checked,
        // without any click.
        Intent jump = new Intent(app(), MainActivity.class).putExtra("m_jump", 3);
        MainActivity my = Robolectric.buildActivity(MainActivity.class, jump).setup().get();
        assertEquals(3, ((ViewPager) my.findViewById(R.id.vpager)).getCurrentItem());
        assertTrue(((RadioButton) my.findViewById(R.id.rb_my)).isChecked());
    }

    @Test
    public void wifiClearsThePageCachesOnStartAndMobileKeepsThem() throws Exception {
        // The server is stopped so that no page answer can rewrite the cache entries checked
        // below; the finally block restarts it even when an assertion fails, so the tests that
        // follow still have it.
        StandInServer.stop();
        try {
            // Each row pairs a cache name from AppCacheUtils with the entry key written under it.
            String[][] caches = {{AppCacheUtils.getHomeCacheKey(), "getHomeInfo"},
                    {AppCacheUtils.getExpertCacheKey(), "getExpertList"}, {AppCacheUtils.getMajorCacheKey(), "getMajorList"}};
            for (String[] cache : caches) {
                new StringCache(app(), cache[0], 1048576L).put(cache[1], "{}");
            }
            // Under the connectivity the test starts with, start-up must leave all three entries
            // in place.
            Robolectric.buildActivity(MainActivity.class).setup();
            for (String[] cache : caches) {
                assertEquals("{}", new StringCache(app(), cache[0], 1048576L).readString(cache[1]));
            }
            ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With wifi reported as connected, the next start-up must empty all three caches, so
            // each read gives null.
            shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            Robolectric.buildActivity(MainActivity.class).setup();
            for (String[] cache : caches) {
                assertNull(new StringCache(app(), cache[0], 1048576L).readString(cache[1]));
            }

            // Only the home entry is refilled; wifi is then marked disconnected and the mobile
            // slot is emptied, and the entry must survive that start-up.
            new StringCache(app(), caches[0][0], 1048576L).put(caches[0][1], "{}");
            shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
            shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
            Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals("{}", new StringCache(app(), caches[0][0], 1048576L).readString(caches[0][1]));
        } finally {
            StandInServer.start();
        }
    }
}

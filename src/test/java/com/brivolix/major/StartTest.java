package com.brivolix.major;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivolix.major.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: MainActivity launches with its four tabs, and the home tab loads from the server. */
public class StartTest extends AppTestBase {

    @Test
    public void mainActivityStartsWithFourTabsInStep() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.beginFakeDrag();
        pager.fakeDragBy(-200);
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_expert)).isChecked());
        int[] tabs = {R.id.rb_home, R.id.rb_expert, R.id.rb_major, R.id.rb_my};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
        }

        pager.setCurrentItem(0);
        waitUntil(() -> ((ListView) activity.findViewById(R.id.list_home_article)).getCount() == 3);
        assertEquals("已入驻0人", ((TextView) activity.findViewById(R.id.tv_home_join_number)).getText().toString());

        Intent jump = new Intent(app(), MainActivity.class).putExtra("m_jump", 3);
        MainActivity my = Robolectric.buildActivity(MainActivity.class, jump).setup().get();
        assertEquals(3, ((ViewPager) my.findViewById(R.id.vpager)).getCurrentItem());
        assertTrue(((RadioButton) my.findViewById(R.id.rb_my)).isChecked());
    }
}

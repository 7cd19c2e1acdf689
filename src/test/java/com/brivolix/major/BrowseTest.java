package com.brivolix.major;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolix.major.cache.StringCache;
import com.brivolix.major.ui.AboutZybActivity;
import com.brivolix.major.ui.ApplyConsultActivity;
import com.brivolix.major.ui.ApplyJoinActivity;
import com.brivolix.major.ui.ArticleActivity;
import com.brivolix.major.ui.ArticleDetailActivity;
import com.brivolix.major.ui.ContactUsActivity;
import com.brivolix.major.ui.ExpertActivity;
import com.brivolix.major.ui.ExpertDetailActivity;
import com.brivolix.major.ui.MainActivity;
import com.brivolix.major.ui.MajorDetailActivity;
import com.brivolix.major.ui.MyActivity;
import com.brivolix.major.ui.RemindActivity;
import com.brivolix.major.utils.AppCacheUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The tabs, lists and detail screens, against the stand-in server. */
public class BrowseTest extends AppTestBase {

    /**
     * Tokens of the two seeded members, set by seed and used to log in as either one.
     */
    private String expert;
    private String student;

    /** An expert and a student, each with a saved form. */
    private void seed() {
        expert = member("13800000001", "secret1", 1);
        StandInServer.call("My/saveMajorInfo", params("token", expert, "callName", "王老师", "degree", "博士",
                "bachelorMajor", "数学"));
        student = member("13800000002", "secret2", 0);
        StandInServer.call("My/saveMajorInfo", params("token", student, "callName", "小李",
                "intentMajorOne", "计算机", "introduce", "高三"));
    }

    /**
     * Reads text from any view, such as an adapter row, not only from an activity.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ListView loaded(final Activity activity, int id) throws Exception {
        final ListView list = (ListView) activity.findViewById(id);
        // Waits for an adapter with at least one row, because lists fill only after a reply or a
        // cache read.
        waitUntil(() -> list.getAdapter() != null && list.getCount() > 0);
        return list;
    }

    private static Intent tapFirst(Activity activity, ListView list) {
        // Builds row 0's view and fires an item click at position 0 with id 0, as a real tap
        // would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return next(activity);
    }

    @Test
    public void homeTabShowsServerCountsAndArticlesThenTheCache() throws Exception {
        seed();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView articles = loaded(activity, R.id.list_home_article);
        assertEquals(3, articles.getCount());
        assertEquals("已入驻1人", text(activity, R.id.tv_home_join_number));
        assertEquals("已咨询1人", text(activity, R.id.tv_home_consult_number));
        Intent detail = tapFirst(activity, articles);
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("articleId", 0));

        // With the server's data cleared, a screen built right after setup still shows the earlier
        // count, which can only come from the home cache.
        StandInServer.reset();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("已入驻1人", text(again, R.id.tv_home_join_number));
        assertEquals(View.VISIBLE, again.findViewById(R.id.sv_home_info).getVisibility());
    }

    @Test
    public void tabsAnsweredAfterMainActivityIsGoneStillFillTheirCaches() throws Exception {
        seed();
        synchronized (StandInServer.class) { // the stand-in answers only once this is left
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            controller.get().findViewById(R.id.rb_major).performClick();
            controller.pause().stop().destroy();
        }
        final String[][] caches = {{AppCacheUtils.getHomeCacheKey(), "getHomeInfo"},
                {AppCacheUtils.getExpertCacheKey(), "getExpertList"}, {AppCacheUtils.getMajorCacheKey(), "getMajorList"}};
        waitUntil(() -> {
            for (String[] cache : caches) {
                // A null read means that cache has no entry under the given name yet, so polling
                // goes on.
                if (new StringCache(app(), cache[0], 1048576L).readString(cache[1]) == null) return false;
            }
            return true;
        });
    }

    @Test
    public void homeTabLoadsWhenItsCacheCannotOpen() throws Exception {
        // A plain file is created where the home cache expects its location, so the cache cannot
        // open; the tab must still load the 3 articles from the server.
        File dir = AppCacheUtils.getCacheFile(app(), AppCacheUtils.getHomeCacheKey());
        dir.getParentFile().mkdirs();
        assertTrue(dir.createNewFile());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(3, loaded(activity, R.id.list_home_article).getCount());
    }

    @Test
    public void homeTabWithoutServerShowsNoNetworkPanel() throws Exception {
        StandInServer.stop();
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitUntil(() -> activity.findViewById(R.id.lin_no_network).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.sv_home_info).getVisibility());
        } finally {
            // Restarting in finally keeps a running server for the remaining tests and for the
            // stop after the class.
            StandInServer.start();
        }
    }

    @Test
    public void homeTabTapsFollowLoginAndMemberType() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View consult = activity.findViewById(R.id.re_home_consult);
        View join = activity.findViewById(R.id.re_home_join);
        assertTarget(activity, activity.findViewById(R.id.more_text), ArticleActivity.class);
        assertTarget(activity, activity.findViewById(R.id.iv_home_lunbo), AboutZybActivity.class);
        // With no token, both home tiles lead to the notice screen.
        assertTarget(activity, consult, RemindActivity.class);
        assertTarget(activity, join, RemindActivity.class);

        // Taps depend only on the stored member type, so a made-up token is enough here.
        logIn("t", 0);
        assertTarget(activity, consult, ApplyConsultActivity.class);
        join.performClick();
        assertEquals("您是学生用户，\n暂不支持申请入驻！", ShadowToast.getTextOfLatestToast());
        logIn("t", 1);
        assertTarget(activity, join, ApplyJoinActivity.class);
        consult.performClick();
        assertEquals("您是专业达人用户，\n暂不支持发布咨询！", ShadowToast.getTextOfLatestToast());
        // Type 5 is neither student nor expert and is refused. assertNull then shows none of the
        // refused taps started a screen.
        logIn("t", 5);
        join.performClick();
        assertEquals("用户类型有误！", ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));
    }

    @Test
    public void expertTabListsSavedExpertsAndOpensTheDetail() throws Exception {
        seed();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView experts = loaded(activity, R.id.list_expert_content);
        // Only the member of type 1 appears in the expert list.
        assertEquals(1, experts.getCount());
        View row = experts.getAdapter().getView(0, null, experts);
        assertTrue(text(row, R.id.txt_call_name).contains("王老师"));
        assertTrue(text(row, R.id.txt_degree).contains("博士"));
        Intent detail = tapFirst(activity, experts);
        assertEquals(ExpertDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Member id 1 is the expert, since seed registers the expert first.
        assertEquals(1, detail.getIntExtra("memberId", 0));

        StandInServer.reset();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, ((ListView) again.findViewById(R.id.list_expert_content)).getCount());
    }

    @Test
    public void majorTabListsStudentsAndOpensTheDetail() throws Exception {
        seed();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The major tab loads its list only after its radio button is clicked.
        activity.findViewById(R.id.rb_major).performClick();
        ListView students = loaded(activity, R.id.list_select_major);
        assertEquals(1, students.getCount());
        View row = students.getAdapter().getView(0, null, students);
        assertTrue(text(row, R.id.txt_intent_major_one).contains("计算机"));
        Intent detail = tapFirst(activity, students);
        assertEquals(MajorDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Member id 2 is the student, registered second by seed.
        assertEquals(2, detail.getIntExtra("memberId", 0));

        StandInServer.reset();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.rb_major).performClick();
        assertEquals(1, ((ListView) again.findViewById(R.id.list_select_major)).getCount());
    }

    @Test
    public void articleListOpensTheDetailWhichLoadsTheArticlePage() throws Exception {
        ArticleActivity list = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        ListView articles = loaded(list, R.id.list_article_content);
        assertEquals(3, articles.getCount());
        Intent intent = tapFirst(list, articles);
        assertEquals(1, intent.getIntExtra("articleId", 0));

        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        final WebView web = (WebView) detail.findViewById(R.id.rl_article_webview);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://www.api-host.example/stub/article/1.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void detailScreensSendLoggedOutUsersToRemind() {
        // No token is stored, so each detail screen starts the notice screen during setup.
        Intent intent = new Intent(app(), ExpertDetailActivity.class).putExtra("memberId", 1);
        ExpertDetailActivity expertDetail = Robolectric.buildActivity(ExpertDetailActivity.class, intent).setup().get();
        assertEquals(RemindActivity.class.getName(), next(expertDetail).getComponent().getClassName());
        assertTrue(expertDetail.isFinishing());
        intent = new Intent(app(), MajorDetailActivity.class).putExtra("memberId", 2);
        MajorDetailActivity majorDetail = Robolectric.buildActivity(MajorDetailActivity.class, intent).setup().get();
        assertEquals(RemindActivity.class.getName(), next(majorDetail).getComponent().getClassName());
    }

    @Test
    public void expertDetailShowsTheFormAndSendsAConsult() throws Exception {
        seed();
        logIn(student, 0);
        // Id 9 matches no member, so the server refuses and the screen closes.
        Intent unknown = new Intent(app(), ExpertDetailActivity.class).putExtra("memberId", 9);
        ExpertDetailActivity refused = Robolectric.buildActivity(ExpertDetailActivity.class, unknown).setup().get();
        waitForToast("该专家不存在");
        assertTrue(refused.isFinishing());
        Intent intent = new Intent(app(), ExpertDetailActivity.class).putExtra("memberId", 1);
        final ExpertDetailActivity activity = Robolectric.buildActivity(ExpertDetailActivity.class, intent).setup().get();
        waitUntil(() -> activity.findViewById(R.id.sv_expert_detail).getVisibility() == View.VISIBLE);
        assertTrue(text(activity, R.id.et_join_callname).contains("王老师"));
        activity.findViewById(R.id.bt_consult_expert).performClick();
        confirm();
        waitForToast("提交成功");
        assertEquals(1, StandInServer.consultRequests().size());
    }

    @Test
    public void majorDetailShowsTheFormAndGuideOnlyForExperts() throws Exception {
        seed();
        logIn(expert, 1);
        Intent unknown = new Intent(app(), MajorDetailActivity.class).putExtra("memberId", 9);
        MajorDetailActivity refused = Robolectric.buildActivity(MajorDetailActivity.class, unknown).setup().get();
        waitForToast("该学生不存在");
        assertTrue(refused.isFinishing());
        Intent intent = new Intent(app(), MajorDetailActivity.class).putExtra("memberId", 2);
        final MajorDetailActivity activity = Robolectric.buildActivity(MajorDetailActivity.class, intent).setup().get();
        waitUntil(() -> activity.findViewById(R.id.sv_major_detail).getVisibility() == View.VISIBLE);
        assertTrue(text(activity, R.id.et_intent_major_one).contains("计算机"));
        // The guide section is shown to an expert and hidden from a student, as the rebuild below
        // checks.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.re_guide_student).getVisibility());
        activity.findViewById(R.id.bt_guide_student).performClick();
        confirm();
        waitForToast("提交成功");
        assertEquals(1, StandInServer.guideRequests().size());

        logIn(student, 0);
        final MajorDetailActivity asStudent = Robolectric.buildActivity(MajorDetailActivity.class, intent).setup().get();
        waitUntil(() -> asStudent.findViewById(R.id.sv_major_detail).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, asStudent.findViewById(R.id.re_guide_student).getVisibility());
    }

    @Test
    public void aboutSendsTheInstalledVersionAndShowsTheAnswer() throws Exception {
        Robolectric.buildActivity(AboutZybActivity.class).setup();
        waitForToast("已是最新版本");
    }

    @Test
    public void contactUsReportsVersionAndToken() throws Exception {
        logIn("abc", 0);
        Robolectric.buildActivity(ContactUsActivity.class).setup();
        waitUntil(() -> StandInServer.userVersions().contains("versionCode=1,token=abc"));
    }

    @Test
    public void myAndExpertActivitiesOpenTheirLayouts() {
        // Only checks that each activity inflates a layout containing the expected view.
        assertTrue(Robolectric.buildActivity(MyActivity.class).setup().get().findViewById(R.id.re_my_myinfo) != null);
        assertTrue(Robolectric.buildActivity(ExpertActivity.class).setup().get().findViewById(R.id.list_expert_content) != null);
    }
}

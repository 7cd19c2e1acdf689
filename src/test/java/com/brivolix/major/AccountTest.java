package com.brivolix.major;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivolix.major.ui.AboutZybActivity;
import com.brivolix.major.ui.ApplyConsultActivity;
import com.brivolix.major.ui.ApplyJoinActivity;
import com.brivolix.major.ui.ContactUsActivity;
import com.brivolix.major.ui.LoginActivity;
import com.brivolix.major.ui.MainActivity;
import com.brivolix.major.ui.MyInfoActivity;
import com.brivolix.major.ui.PasswordFindActivity;
import com.brivolix.major.ui.PasswordModifyActivity;
import com.brivolix.major.ui.PasswordResetActivity;
import com.brivolix.major.ui.RegisterActivity;
import com.brivolix.major.ui.RemindActivity;
import com.brivolix.major.ui.SuggestActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Login, the logged-in menu, registration, passwords, suggestion, my info and the two forms. */
public class AccountTest extends AppTestBase {

    /**
     * Exactly 11 digits, so it passes the forms' telephone length check.
     */
    private static final String TEL = "13900000001";

    /**
     * setup runs the whole create-to-resume lifecycle, so click listeners are wired and any
     * startup request is queued.
     */
    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * m_jump 3 opens MainActivity on its My tab. That tab shows the login form when no token is
     * stored and the member menu when one is.
     */
    private static MainActivity myTab() {
        Intent intent = new Intent(app(), MainActivity.class).putExtra("m_jump", 3);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * A one-slot array carries the intent out of the lambda, which may only capture effectively
     * final locals. Each poll consumes one started intent, and the first one seen must be for
     * target.
     */
    private static Intent waitForNext(final Activity activity, final Class<?> target) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = next(activity)) != null);
        assertEquals(target.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static void login(Activity activity, String telephone, String password) {
        type(activity, R.id.et_login_telephone, telephone);
        type(activity, R.id.et_login_password, password);
        click(activity, R.id.bt_login_in);
    }

    /**
     * The same preferences file the activities read the token and memberType from; mode 0 is
     * MODE_PRIVATE.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getPackageName(), 0);
    }

    private static int loginCode(String telephone, String password) {
        return (Integer) StandInServer.call("Login/login", params("telephone", telephone, "password", password))
                .get("errorCode");
    }

    @Test
    public void loginFormsCheckTheirFieldsBeforeAsking() {
        // Each row is telephone, password and expected toast. For example, "1390000" has 7 digits
        // and fails the number check, "12345" is too short, and the 21-char password is too long.
        String[][] cases = {{"", "secret1", "手机号不能为空！"}, {"1390000", "secret1", "手机号输入有误！"},
                {TEL, "", "密码不能为空！"}, {TEL, "12345", "密码长度必须为6~20位！"},
                {TEL, "123456789012345678901", "密码长度必须为6~20位！"}};
        // Both login forms must apply the same rules. The checks run on the device during the
        // click, so the toast can be read with no waiting.
        Activity[] forms = {myTab(), start(LoginActivity.class)};
        for (Activity form : forms) {
            for (String[] c : cases) {
                login(form, c[0], c[1]);
                assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void myTabLogsInAndLinksToRegisterAndPasswordFind() throws Exception {
        // Member type 1, so the later check shows that login copies the type from the server into
        // preferences.
        member(TEL, "secret1", 1);
        MainActivity activity = myTab();
        assertTarget(activity, activity.findViewById(R.id.tv_link_register), RegisterActivity.class);
        assertTarget(activity, activity.findViewById(R.id.tv_link_find_password), PasswordFindActivity.class);

        // A wrong password is refused by the server, so this waits for the server's message rather
        // than a local check.
        login(activity, TEL, "wrong12");
        waitForToast("密码错误");
        login(activity, TEL, "secret1");
        waitForNext(activity, MainActivity.class);
        assertEquals(1, prefs().getInt("memberType", 100));
        assertFalse(prefs().getString("token", "").isEmpty());
    }

    @Test
    public void myTabLoginAnsweredAfterTheScreenIsGoneStillStoresTheToken() throws Exception {
        member(TEL, "secret1", 0);
        synchronized (StandInServer.class) { // the stand-in answers only once this is left
            Intent intent = new Intent(app(), MainActivity.class).putExtra("m_jump", 3);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
            login(controller.get(), TEL, "secret1");
            controller.pause().stop().destroy();
        }
        waitForToast("登录成功");
        assertEquals(0, prefs().getInt("memberType", 100));
    }

    @Test
    public void myTabLoggedInOpensEachRowAndLogsOut() throws Exception {
        logIn(member(TEL, "secret1", 0), 0);
        MainActivity activity = myTab();
        // rows and targets are parallel: the row at index i must start the screen at index i.
        int[] rows = {R.id.re_my_myinfo, R.id.re_my_major_info, R.id.re_my_modiy_password, R.id.re_my_about_zyb,
                R.id.re_my_contact_us, R.id.re_my_suggest};
        Class<?>[] targets = {MyInfoActivity.class, ApplyConsultActivity.class, PasswordModifyActivity.class,
                AboutZybActivity.class, ContactUsActivity.class, SuggestActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertTarget(activity, activity.findViewById(rows[i]), targets[i]);
        }
        // Member type is read at tap time, so the same row now leads to the expert form instead of
        // the student form.
        prefs().edit().putInt("memberType", 1).commit();
        assertTarget(activity, activity.findViewById(R.id.re_my_major_info), ApplyJoinActivity.class);

        click(activity, R.id.bt_my_login_out);
        // Logout asks first; the token is removed only after the dialog's positive button is
        // pressed.
        confirm();
        assertFalse(prefs().contains("token"));
        waitForToast("退出登录成功");
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        // A fresh My tab shows the login form again, proving the logout took effect.
        assertNotNull(myTab().findViewById(R.id.et_login_telephone));
    }

    @Test
    public void remindOpensLoginWhichLogsIn() throws Exception {
        member(TEL, "secret1", 0);
        RemindActivity remind = start(RemindActivity.class);
        click(remind, R.id.bt_remind_login);
        Intent intent = next(remind);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        // Starts LoginActivity with the very intent the notice fired, as the system would.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login(login, TEL, "secret1");
        waitForNext(login, MainActivity.class);
        assertEquals(0, prefs().getInt("memberType", 100));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void registerMakesStudentsAndExpertsAndRefusesATakenTelephone() throws Exception {
        String[] telephones = {"13900000002", "13900000003"};
        // Index 0 picks student and index 1 picks expert, so the server's memberType for each
        // number must equal i.
        int[] types = {R.id.rb_register_student, R.id.rb_register_expert};
        for (int i = 0; i < 2; i++) {
            RegisterActivity activity = start(RegisterActivity.class);
            type(activity, R.id.et_register_telephone, telephones[i]);
            type(activity, R.id.et_register_password, "secret1");
            click(activity, types[i]);
            click(activity, R.id.bt_register);
            assertEquals(3, waitForNext(activity, MainActivity.class).getIntExtra("m_jump", 0));
            assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
            Map<String, Object> records = (Map<String, Object>) StandInServer.call("Login/login",
                    params("telephone", telephones[i], "password", "secret1")).get("records");
            assertEquals(i, records.get("memberType"));
        }
        // Reusing the first number makes the server refuse it, while the 3-digit number is caught
        // on the device.
        RegisterActivity again = start(RegisterActivity.class);
        type(again, R.id.et_register_telephone, telephones[0]);
        type(again, R.id.et_register_password, "other12");
        click(again, R.id.bt_register);
        waitForToast("该手机号已注册");
        type(again, R.id.et_register_telephone, "139");
        click(again, R.id.bt_register);
        assertEquals("手机号输入有误！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordFindCountsDownAndChecksTheCodeThenResetSetsTheNewPassword() throws Exception {
        member(TEL, "secret1", 0);
        PasswordFindActivity find = start(PasswordFindActivity.class);
        click(find, R.id.tv_get_verify_code);
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
        type(find, R.id.et_find_telephone, TEL);
        click(find, R.id.tv_get_verify_code);
        // Advances the main looper's clock by one second so the countdown ticks once. The button
        // must then be disabled and show the countdown text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView button = (TextView) find.findViewById(R.id.tv_get_verify_code);
        assertFalse(button.isEnabled());
        assertTrue(button.getText().toString().startsWith("已发送 8"));
        waitUntil(() -> StandInServer.verifyCode(TEL) != null);

        // Picks a code guaranteed to differ from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        type(find, R.id.et_verify_code, "000000".equals(StandInServer.verifyCode(TEL)) ? "111111" : "000000");
        click(find, R.id.bt_next_step);
        waitForToast("验证码错误");
        type(find, R.id.et_verify_code, StandInServer.verifyCode(TEL));
        click(find, R.id.bt_next_step);
        Intent started = waitForNext(find, PasswordResetActivity.class);
        assertEquals(TEL, started.getStringExtra("telephone"));
        // After 90 simulated seconds the countdown must have ended and the button must be enabled
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(button.isEnabled());

        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class, started).setup().get();
        type(reset, R.id.et_reset_password, "newpass1");
        type(reset, R.id.et_reset_password_again, "newpass2");
        click(reset, R.id.bt_reset_submit);
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_reset_password_again, "newpass1");
        click(reset, R.id.bt_reset_submit);
        assertEquals(3, waitForNext(reset, MainActivity.class).getIntExtra("m_jump", 0));
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // The new password is accepted (0), and the old one is now refused with 3.
        assertEquals(0, loginCode(TEL, "newpass1"));
        assertEquals(3, loginCode(TEL, "secret1"));
    }

    @Test
    public void passwordModifyNeedsTheOldPassword() throws Exception {
        // Stores a real token and member type as the login would, skipping the login screen.
        logIn(member(TEL, "secret1", 0), 0);
        PasswordModifyActivity activity = start(PasswordModifyActivity.class);
        type(activity, R.id.et_modify_old_password, "wrong12");
        type(activity, R.id.et_modify_new_password, "newpass1");
        click(activity, R.id.bt_modify_submit);
        // The server, not the device, checks the old password.
        waitForToast("原密码错误");
        type(activity, R.id.et_modify_old_password, "secret1");
        click(activity, R.id.bt_modify_submit);
        waitForToast("修改成功");
        // Success closes the screen, and the server then accepts only the new password.
        assertTrue(activity.isFinishing());
        assertEquals(0, loginCode(TEL, "newpass1"));
        assertEquals(3, loginCode(TEL, "secret1"));
    }

    @Test
    public void suggestRefusesEmptyTextAndUnknownTokenAndSendsOne() throws Exception {
        logIn("unknown", 0);
        SuggestActivity activity = start(SuggestActivity.class);
        click(activity, R.id.bt_suggest_submit);
        assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_suggest_content, "希望多一些文章");
        click(activity, R.id.bt_suggest_submit);
        // A refused token must leave the screen open with the text still in place.
        waitForToast("token无效,请重新登录");
        assertFalse(activity.isFinishing());
        // A real token stored while the screen stays open is picked up on the next click.
        logIn(member(TEL, "secret1", 0), 0);
        click(activity, R.id.bt_suggest_submit);
        waitForToast("提交成功");
        assertEquals("希望多一些文章", StandInServer.suggestions().get(0));
    }

    @Test
    public void myInfoShowsAndSavesTheMembersContacts() throws Exception {
        logIn("unknown", 0);
        MyInfoActivity refused = start(MyInfoActivity.class);
        waitForToast("token无效,请重新登录");
        assertTrue(refused.isFinishing());
        logIn(member(TEL, "secret1", 0), 0);
        final MyInfoActivity activity = start(MyInfoActivity.class);
        // The fields fill only when the load request returns, so this polls until the stored
        // number appears.
        waitUntil(() -> TEL.equals(text(activity, R.id.tv_myinfo_telephone)));
        type(activity, R.id.et_myinfo_email, "a@b.example");
        type(activity, R.id.et_myinfo_qq, "12345");
        type(activity, R.id.et_myinfo_weixin, "wx1");
        click(activity, R.id.bt_myinfo_modify);
        waitForToast("保存成功");

        // A second screen reloads from the server, which shows the save really stored the
        // contacts.
        final MyInfoActivity again = start(MyInfoActivity.class);
        waitUntil(() -> "a@b.example".equals(text(again, R.id.et_myinfo_email)));
        assertEquals("12345", text(again, R.id.et_myinfo_qq));
        assertEquals("wx1", text(again, R.id.et_myinfo_weixin));
    }

    @Test
    public void applyJoinLoadsAndSubmitsTheExpertsForm() throws Exception {
        // An expert logs in; the join form becomes visible only after its data has loaded.
        logIn(member(TEL, "secret1", 1), 1);
        final ApplyJoinActivity activity = start(ApplyJoinActivity.class);
        waitUntil(() -> activity.findViewById(R.id.sv_apply_join).getVisibility() == View.VISIBLE);
        assertEquals("", text(activity, R.id.et_join_callname));
        type(activity, R.id.et_join_callname, "王老师");
        type(activity, R.id.et_join_degree, "博士");
        click(activity, R.id.bt_join_submit);
        // Submitting returns to MainActivity, and the home tab's counter then counts this expert.
        waitForNext(activity, MainActivity.class);

        final ApplyJoinActivity again = start(ApplyJoinActivity.class);
        waitUntil(() -> "王老师".equals(text(again, R.id.et_join_callname)));
        assertEquals("博士", text(again, R.id.et_join_degree));
        final MainActivity main = start(MainActivity.class);
        waitUntil(() -> "已入驻1人".equals(text(main, R.id.tv_home_join_number)));
    }

    @Test
    public void applyConsultLoadsAndSubmitsTheStudentsForm() throws Exception {
        // A student logs in; consult-form loading, submitting and reloading mirror the join form
        // test.
        logIn(member(TEL, "secret1", 0), 0);
        final ApplyConsultActivity activity = start(ApplyConsultActivity.class);
        waitUntil(() -> activity.findViewById(R.id.sv_apply_consult).getVisibility() == View.VISIBLE);
        assertEquals("", text(activity, R.id.et_consult_callname));
        type(activity, R.id.et_consult_callname, "小李");
        type(activity, R.id.et_intent_major_one, "法学");
        click(activity, R.id.bt_consult_submit);
        waitForNext(activity, MainActivity.class);

        final ApplyConsultActivity again = start(ApplyConsultActivity.class);
        waitUntil(() -> "小李".equals(text(again, R.id.et_consult_callname)));
        assertEquals("法学", text(again, R.id.et_intent_major_one));
        final MainActivity main = start(MainActivity.class);
        waitUntil(() -> "已咨询1人".equals(text(main, R.id.tv_home_consult_number)));
    }
}

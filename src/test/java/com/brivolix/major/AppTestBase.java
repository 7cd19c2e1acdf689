package com.brivolix.major;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivolix.major.utils.ApplicationController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Runs the app under Robolectric against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void resetServer() {
        StandInServer.reset();
    }

    @After
    public void stopQueue() {
        ApplicationController.getRequestQueue().stop();
    }

    @After
    public void sentNoSecretInClear() {
        assertEquals(new ArrayList<String>(), StandInServer.secretsInClear());
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms sleep bound the wait at about 10 s plus the time spent idling. Each
        // round idles the main looper first, so posted replies are delivered before the condition
        // is checked.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Only the latest toast is compared, so a matching toast shown earlier already satisfies it.
     */
    protected static void waitForToast(final String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view and checks the screen it starts. */
    protected static void assertTarget(Activity activity, View view, Class<?> target) {
        // The click runs synchronously, so the started intent can be read right away.
        view.performClick();
        assertEquals(target.getName(), next(activity).getComponent().getClassName());
    }

    /** Presses the positive button of the dialog on screen. */
    protected static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's click handler finish before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<String, String>();
        // Reads the arguments as key, value pairs: ("a", "1", "b", "2") gives {a=1, b=2}. An odd
        // count throws when i + 1 runs past the end.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** Registers a member on the stand-in and logs in there; returns the token. */
    @SuppressWarnings("unchecked")
    protected static String member(String telephone, String password, int memberType) {
        // The register answer is ignored, so the login below runs even if the number already
        // exists.
        StandInServer.call("Login/register", params("telephone", telephone, "password", password,
                "memberType", String.valueOf(memberType)));
        Map<String, Object> records = (Map<String, Object>) StandInServer.call("Login/login",
                params("telephone", telephone, "password", password)).get("records");
        return (String) records.get("token");
    }

    /** Stores the token and member type as the app's login does. */
    protected static void logIn(String token, int memberType) {
        app().getSharedPreferences(app().getPackageName(), 0).edit()
                .putString("token", token).putInt("memberType", memberType).commit();
    }

    protected static Intent next(Activity activity) {
        // Each call consumes one started intent and returns null once none remain.
        return shadowOf(activity).getNextStartedActivity();
    }
}

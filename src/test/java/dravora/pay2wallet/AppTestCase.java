package dravora.pay2wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import dravora.pay2wallet.Activity.LoginActivity;
import dravora.pay2wallet.Activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, which starts once and to which the
 * app's base URL is pointed by its system property before the app's first request.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static BackendServer backend;
    private static long lastMobile = 9000000000L;

    @Before
    public void startBackend() throws IOException {
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty("pay2wallet.base_url", "http://127.0.0.1:" + backend.port() + "/bike/");
        }
    }

    protected static String newMobile() {
        return String.valueOf(++lastMobile);
    }

    /** Idles the main looper, where Retrofit hands its replies, until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    protected static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Builds the activity that the app asked for last, after checking that it is of that class. */
    protected static <T extends Activity> T next(Class<T> activity) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    /** The code the SMS stand-in last "sent", read from the Android log. */
    protected static String smsCode() {
        String sms = ShadowLog.getLogsForTag("SendOtpStandIn").get(ShadowLog.getLogsForTag("SendOtpStandIn").size() - 1).msg;
        Matcher code = Pattern.compile(": (\\d+) is").matcher(sms);
        assertTrue(sms, code.find());
        return code.group(1);
    }

    /** Registers a user straight with the backend stand-in; the sign-up screen has its own test. */
    protected static void register(String mobile, String password) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("pay2wallet.base_url") + "api/register").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("fname=Ravi&lname=Kumar&password=" + URLEncoder.encode(password, "UTF-8") + "&mobile=" + mobile).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
    }

    /** Logs in through LoginActivity and returns the MainActivity that it starts. */
    protected static MainActivity login(String mobile, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = login.getWindow().getDecorView();
        type(form, R.id.et_username, mobile);
        type(form, R.id.et_password, password);
        click(form, R.id.btn_login);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return next(MainActivity.class);
    }

    /** A fresh user, registered and logged in. */
    protected static MainActivity newUser() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret1");
        return login(mobile, "secret1");
    }
}

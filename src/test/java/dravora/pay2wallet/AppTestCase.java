/*
 * Base for the Robolectric tests: it starts one BackendServer for the whole run, points the app at
 * it through the pay2wallet.base_url property, and gives tests helpers to type, click, wait for
 * dialogs and toasts, and follow started activities. Helpers that act on the UI idle the main
 * looper afterwards, because replies and view updates are queued there, and await keeps polling
 * that looper until a condition holds. The backend and the last mobile number are static, so every
 * test in the run shares them.
 */
package dravora.pay2wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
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

    /**
     * Null until the first test's setup; whileBackendHangs replaces it on the same port, so the
     * base URL stays valid.
     */
    private static BackendServer backend;
    /**
     * newMobile adds one per call, giving 10-digit numbers from 9000000001 upward that no earlier
     * test in the run has used.
     */
    private static long lastMobile = 9000000000L;
    protected static final String PASSWORD = "secret1";

    @Before
    public void startBackend() throws IOException {
        // The null check keeps later tests on the same server, so accounts registered earlier
        // still exist.
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty("pay2wallet.base_url", "http://127.0.0.1:" + backend.port() + "/bike/");
        }
    }

    /**
     * Runs the steps while the backend's port takes connections and never answers, then closes it,
     * which fails every request held, waits for that many failure toasts and starts a fresh stand-in.
     */
    protected static void whileBackendHangs(int failures, Callable<Void> steps) throws Exception {
        // The target is the toasts shown so far plus one per failure, e.g. 4 already shown and 6
        // failures means waiting until the count reaches 10.
        int port = backend.port(), toasts = ShadowToast.shownToastCount() + failures;
        backend.stop();
        try {
            // A bare socket on the freed port accepts connections into its backlog of 50 but never
            // reads them, so requests made during the steps get no answer until it closes.
            try (ServerSocket hung = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
                steps.call();
            }
            await(() -> ShadowToast.shownToastCount() == toasts);
            assertEquals("Server not responding, please try again", ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even if a step or the wait fails, so later tests still find a server at the
            // base URL.
            backend = BackendServer.start(port);
        }
    }

    protected static String newMobile() {
        return String.valueOf(++lastMobile);
    }

    /** Idles the main looper, where Retrofit hands its replies, until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Checks every 10 ms and idles the looper between checks; after 1000 failed checks, about
        // ten seconds, it fails with "timed out".
        for (int tries = 0; !condition.call(); tries++, Thread.sleep(10)) {
            assertTrue("timed out", tries < 1000);
            idle();
        }
    }

    protected static void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the dialog that holds the view and returns its content. */
    protected static View awaitDialog(int viewId) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        // Returns the decor view so the caller can find any view in the dialog, not just the one
        // it waited for.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static CharSequence error(View root, int id) {
        return ((EditText) root.findViewById(id)).getError();
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        // Idling after the click runs whatever the click posted before the test looks at the
        // screen.
        root.findViewById(id).performClick();
        idle();
    }

    /** Builds the activity that the app asked for last, after checking that it is of that class. */
    protected static <T extends Activity> T next(Class<T> activity) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Compares class names taken from the started intent, then builds the activity with that
        // intent so its extras reach it.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    /** The code the SMS stand-in last "sent", read from the Android log. */
    protected static String smsCode() {
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("SendOtpStandIn");
        // Takes the digits between ": " and " is" in the newest entry, e.g. "...: 4821 is ..."
        // gives 4821.
        Matcher code = Pattern.compile(": (\\d+) is").matcher(sent.get(sent.size() - 1).msg);
        assertTrue(code.find());
        return code.group(1);
    }

    /** Posts a form straight to the backend stand-in, for setup that another test drives through the screens. */
    protected static String post(String path, String form) throws IOException {
        // Reads the same property the app uses, so path is relative to the app's base URL.
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("pay2wallet.base_url") + path).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner body = new Scanner(http.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one token.
            return body.useDelimiter("\\A").next();
        }
    }

    protected static void register(String mobile) throws IOException {
        // Every registered user has the same names and PASSWORD, which tests rely on for the
        // initials, the full name and logging in.
        post("api/register", "fname=Ravi&lname=Kumar&password=" + PASSWORD + "&mobile=" + mobile);
    }

    /** Logs in through LoginActivity and returns the MainActivity that it starts. */
    protected static MainActivity login(String mobile, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = root(login);
        type(form, R.id.et_username, mobile);
        type(form, R.id.et_password, password);
        click(form, R.id.btn_login);
        await(login::isFinishing);
        return next(MainActivity.class);
    }

    /** A fresh user, registered and logged in. */
    protected static MainActivity newUser() throws Exception {
        String mobile = newMobile();
        register(mobile);
        return login(mobile, PASSWORD);
    }
}

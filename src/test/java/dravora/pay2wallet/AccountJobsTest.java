/*
 * Drives the account screens end to end under Robolectric against the local BackendServer: sign-up
 * with a code read from the log, login and remember-me, password recovery and change, and profile
 * edits. Each test takes a fresh number from newMobile, so accounts on the shared backend never
 * collide. Several tests clear the stored login before logging in again, because with a login
 * stored LoginActivity skips its form and goes straight to MainActivity.
 */
package dravora.pay2wallet;

import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import dravora.pay2wallet.Activity.ForgotPassword;
import dravora.pay2wallet.Activity.LoginActivity;
import dravora.pay2wallet.Activity.MainActivity;
import dravora.pay2wallet.Activity.NewPasswordActivity;
import dravora.pay2wallet.Activity.ResetPasswordActivity;
import dravora.pay2wallet.Activity.SignupActivity;
import dravora.pay2wallet.Helper.CommonPreference;
import dravora.pay2wallet.Models.UsersModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppTestCase {

    private final CommonPreference preference = new CommonPreference();

    /**
     * Builds a fresh LoginActivity, taps the given link and returns the screen it started, failing
     * if that screen is of another class.
     */
    private static <T extends android.app.Activity> T openFromLogin(int link, Class<T> screen) {
        click(root(Robolectric.buildActivity(LoginActivity.class).setup().get()), link);
        return next(screen);
    }

    /**
     * Fills every sign-up field with valid values and matching passwords, so each test changes
     * only the field it checks.
     */
    private static View fillSignup(String mobile) {
        View form = root(openFromLogin(R.id.tv_signup, SignupActivity.class));
        type(form, R.id.et_fname, "Asha");
        type(form, R.id.et_lname, "Rao");
        type(form, R.id.et_mobile, mobile);
        type(form, R.id.et_password, PASSWORD);
        type(form, R.id.et_cnf_password, PASSWORD);
        return form;
    }

    @Test
    public void signUpWithSmsCodeThenLogIn() throws Exception {
        String mobile = newMobile();
        View form = fillSignup(mobile);
        // The app wraps the terms link in a chooser, so the address is checked on the inner
        // EXTRA_INTENT, not on the chooser.
        click(form, R.id.tv_tnc);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://app.example/bike/terms-condition",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // A valid form opens the code dialog instead of registering at once; the dialog shows the
        // number with a +91 prefix.
        click(form, R.id.btn_submit);
        View otp = awaitDialog(R.id.et_otp);
        assertEquals("On +91 " + mobile, text(otp, R.id.tv_phone_txt));
        // smsCode reads the newest logged code, so it must come after the submit that sent it.
        type(otp, R.id.et_otp, smsCode());
        click(otp, R.id.btn_submit);
        awaitToast("Registered successfully");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Logging in with the same password and finding the typed first name in the stored user
        // shows that the sign-up reached the backend.
        login(mobile, PASSWORD);
        assertEquals("Asha", preference.getLoginSharedPref(RuntimeEnvironment.getApplication()).getFname());
    }

    @Test
    public void signUpRefusesAnEmptyNameATakenNumberAndAWrongCode() throws Exception {
        String taken = newMobile();
        // Registered straight through the backend, so a later submit with this number passes the
        // form checks and is refused by the server.
        register(taken);
        View form = fillSignup(taken);
        type(form, R.id.et_fname, "");
        click(form, R.id.btn_submit);
        // The empty name is caught on the field itself, before any code dialog is shown.
        assertEquals("Enter first name", error(form, R.id.et_fname));
        assertNull(ShadowDialog.getLatestDialog());

        type(form, R.id.et_fname, "Asha");
        click(form, R.id.btn_submit);
        awaitToast("Mobile number is already registered");

        type(form, R.id.et_mobile, newMobile());
        click(form, R.id.btn_submit);
        View otp = awaitDialog(R.id.et_otp);
        String code = smsCode();
        // Builds a code that surely differs by changing only its first digit and keeping its
        // length, e.g. 4821 becomes 9821 and 9821 becomes 0821.
        type(otp, R.id.et_otp, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        click(otp, R.id.btn_submit);
        awaitToast("Verification failed: wrong code");
        // After a wrong code the dialog stays open, so the user can try again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginIsStoredRememberedAndSkippedToMain() throws Exception {
        String mobile = newMobile();
        register(mobile);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(root(login), R.id.et_username, mobile);
        type(root(login), R.id.et_password, PASSWORD);
        // Ticking the box is what makes a later form come back prefilled; the stored login alone
        // only skips the form.
        click(root(login), R.id.checkbox);
        click(root(login), R.id.btn_login);
        // LoginActivity finishes itself once the reply arrives, so this marks the end of the
        // login.
        await(login::isFinishing);
        next(MainActivity.class);
        assertEquals(mobile, preference.getLoginSharedPref(login).getMobile());

        // With a login stored, a new LoginActivity finishes during setup and starts MainActivity
        // without showing its form.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        next(MainActivity.class);

        // Clearing only the stored login keeps the remember-me record, so the next form shows the
        // number, the password and a ticked box.
        preference.setLoginSharedPref(login, null);
        View form = root(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals(mobile, text(form, R.id.et_username));
        assertEquals(PASSWORD, text(form, R.id.et_password));
        assertTrue(((AppCompatCheckBox) form.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void loginRefusesAShortNumberAndAWrongPassword() throws Exception {
        String mobile = newMobile();
        register(mobile);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(root(login), R.id.et_username, "98765");
        type(root(login), R.id.et_password, PASSWORD);
        click(root(login), R.id.btn_login);
        // Five digits fail the local length check, which puts an error on the field.
        assertEquals("Mobile number must be 10 digits", error(root(login), R.id.et_username));

        type(root(login), R.id.et_username, mobile);
        type(root(login), R.id.et_password, "wrong12");
        click(root(login), R.id.btn_login);
        // A wrong password is refused by the backend: the screen stays open and no login is
        // stored.
        awaitToast("Invalid mobile number or password");
        assertFalse(login.isFinishing());
        assertNull(preference.getLoginSharedPref(login));
    }

    @Test
    public void forgotPasswordWithResentCodeSetsANewPassword() throws Exception {
        String mobile = newMobile();
        register(mobile);
        View form = root(openFromLogin(R.id.tv_forgot_password, ForgotPassword.class));
        type(form, R.id.et_mobile, mobile);
        click(form, R.id.btn_submit);
        View otp = awaitDialog(R.id.et_otp);
        // The resend link stays hidden while the countdown runs.
        assertFalse(otp.findViewById(R.id.tv_resend).isShown());
        // Moving the main looper's clock on by two minutes runs the countdown out without a real
        // wait.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(otp.findViewById(R.id.tv_timer).isShown());
        click(otp, R.id.tv_resend);
        View resent = awaitDialog(R.id.et_otp);
        // Resending opens a new dialog, and smsCode now returns the new code because it reads the
        // newest log entry.
        assertTrue(resent != otp);
        type(resent, R.id.et_otp, smsCode());
        click(resent, R.id.btn_submit);

        // In this flow a correct code opens NewPasswordActivity instead of logging in; the reset
        // then returns to LoginActivity.
        NewPasswordActivity newPassword = next(NewPasswordActivity.class);
        type(root(newPassword), R.id.et_password, "fresh99");
        type(root(newPassword), R.id.et_cnf_password, "fresh99");
        click(root(newPassword), R.id.btn_reset);
        awaitToast("Password reset successfully");
        next(LoginActivity.class);
        login(mobile, "fresh99");
    }

    @Test
    public void forgotPasswordRefusesAnUnregisteredNumber() throws Exception {
        View form = root(openFromLogin(R.id.tv_forgot_password, ForgotPassword.class));
        type(form, R.id.et_mobile, newMobile());
        click(form, R.id.btn_submit);
        awaitToast("Mobile number is not registered");
        // The latest dialog has no code field, so the flow stopped before it asked for a code.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.et_otp) == null);
    }

    @Test
    public void profileUpdateIsSavedAndShown() throws Exception {
        View main = root(newUser());
        click(main, R.id.profile);
        // The letter view holds the initials of the registered first and last name.
        assertEquals("RK", text(main, R.id.tv_latter));
        String mobile = newMobile();
        type(main, R.id.et_fname, "Suresh");
        type(main, R.id.et_mobile, mobile);
        type(main, R.id.et_shop, "Speed Bikes");
        click(main, R.id.btn_submit);
        awaitToast("Profile updated successfully");
        // Only the first name changed, so only the first initial and the first part of the full
        // name change.
        assertEquals("SK", text(main, R.id.tv_latter));
        assertEquals("Suresh Kumar", text(main, R.id.tv_name));
        assertEquals(mobile, text(main, R.id.tv_mobile));

        // Logging in again with the new number after clearing the stored copy proves that the
        // update reached the backend.
        preference.setLoginSharedPref(RuntimeEnvironment.getApplication(), null);
        login(mobile, PASSWORD);
        UsersModel stored = preference.getLoginSharedPref(RuntimeEnvironment.getApplication());
        assertEquals("Suresh", stored.getFname());
        assertEquals("Speed Bikes", stored.getS_name());
    }

    @Test
    public void settingsChangesPasswordAfterCheckingTheOldOne() throws Exception {
        View main = root(newUser());
        String mobile = preference.getLoginSharedPref(RuntimeEnvironment.getApplication()).getMobile();
        click(main, R.id.settings);
        click(main, R.id.tv_change_password);
        ResetPasswordActivity change = next(ResetPasswordActivity.class);
        type(root(change), R.id.et_old_password, "wrong12");
        type(root(change), R.id.et_password, "newpass1");
        type(root(change), R.id.et_cnf_password, "newpass1");
        click(root(change), R.id.btn_reset);
        // A wrong old password gets a toast and the screen stays open for another try.
        awaitToast("Old password is wrong");
        assertFalse(change.isFinishing());

        type(root(change), R.id.et_old_password, PASSWORD);
        click(root(change), R.id.btn_reset);
        awaitToast("Password changed successfully");
        // With the right old password the screen finishes itself, and logging in with the new
        // password confirms the change on the server.
        assertTrue(change.isFinishing());
        preference.setLoginSharedPref(change, null);
        login(mobile, "newpass1");
    }
}

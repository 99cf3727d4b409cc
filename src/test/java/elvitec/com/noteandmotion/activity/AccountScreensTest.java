/*
 * Drives the sign-up and password-reset screens by way of a real login screen, against the account
 * server that AccountServerTest starts fresh for each test. Each test opens its screen by tapping
 * a login-screen link. It fills fields with type from LoginActivityTest and taps the submit
 * button. Where the app answers off the main thread, Waits.until idles the main looper until the
 * screen finishes or a toast appears. Results are checked on the server (accounts and stored
 * password hashes), in toasts and in the next started activity.
 */
package elvitec.com.noteandmotion.activity;

import static elvitec.com.noteandmotion.Waits.until;
import static elvitec.com.noteandmotion.activity.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import elvitec.com.noteandmotion.MainActivity;
import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.tools.SHA256Encrypt;

/** J4 create an account and J5 reset the password, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AccountServerTest {

    @Test
    public void signUpRegistersLogsInAndOpensMain() throws Exception {
        final CreateAccountActivity create = open(R.id.createAccount_tv, CreateAccountActivity.class);
        signUp(create, "cat@example.org", "kitty123", "kitty123");

        // Finishing shows that the server's reply came back and was handled, so the server's state
        // is checked only after it.
        until(() -> create.isFinishing());
        assertTrue(server.hasAccount("cat@example.org"));
        // The server holds SHA256Encrypt.bin2hex of the typed password rather than the text
        // itself.
        assertEquals(SHA256Encrypt.bin2hex("kitty123"), server.passwordOf("cat@example.org"));
        assertEquals(MainActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpRefusesWhatBreaksTheRules() throws Exception {
        CreateAccountActivity create = open(R.id.createAccount_tv, CreateAccountActivity.class);
        // All six attempts reuse one screen, and each is refused with its own toast. A field that
        // was wrong is fixed before the next rule is tried; for example, the short-password case
        // has a valid e-mail and matching fields.
        signUp(create, "", "kitty123", "kitty123");
        assertEquals(app.getString(R.string.register_email_error_hint), ShadowToast.getTextOfLatestToast());
        signUp(create, "cat@example.org", "", "kitty123");
        assertEquals(app.getString(R.string.register_password_error_hint), ShadowToast.getTextOfLatestToast());
        signUp(create, "cat@example.org", "kitty123", "");
        assertEquals(app.getString(R.string.register_confirm_password_error_hint), ShadowToast.getTextOfLatestToast());
        signUp(create, "cat@example.org", "kit", "kit");
        assertEquals(app.getString(R.string.register_password_rules_hint), ShadowToast.getTextOfLatestToast());
        signUp(create, "cat@example.org", "kitty123", "kitty124");
        assertEquals(app.getString(R.string.register_password_different_hint), ShadowToast.getTextOfLatestToast());
        signUp(create, "cat.example.org", "kitty123", "kitty123");
        assertEquals(app.getString(R.string.register_email_rules_hint), ShadowToast.getTextOfLatestToast());
        // Gives any request that slipped through time to reach the server before the test checks
        // that no account was made.
        Thread.sleep(200);
        assertFalse(server.hasAccount("cat.example.org"));
        // Nothing was started at all, so no refused attempt went on to the main screen.
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    @Test
    public void resetWithTheMailedCodeSetsTheNewPassword() throws Exception {
        signedUp("dan@example.org", "oldpass1");
        final ForgotPasswordActivity forgot = open(R.id.forgotPwd_tv, ForgotPasswordActivity.class);
        type(forgot, R.id.userEmail_et, "dan@example.org");
        final Button send = (Button) forgot.findViewById(R.id.sendCode_btn);
        send.performClick();
        // During the countdown the send button's label reads like (60)s and the button is not
        // clickable. Seeing that label means the code request has been handled.
        until(() -> send.getText().toString().matches("\\(\\d+\\)s"));
        assertFalse(send.isClickable());

        // The code the server recorded as mailed to this address is typed back, as a user would
        // from the mail.
        type(forgot, R.id.verif_et, server.codeSentTo("dan@example.org"));
        type(forgot, R.id.userPwd_et, "newpass2");
        type(forgot, R.id.userPwdC_et, "newpass2");
        forgot.findViewById(R.id.findPwd_Btn).performClick();
        until(() -> forgot.isFinishing());
        assertEquals(app.getString(R.string.find_pwd_success), ShadowToast.getTextOfLatestToast());
        assertEquals(SHA256Encrypt.bin2hex("newpass2"), server.passwordOf("dan@example.org"));
    }

    @Test
    public void resetRefusesAWrongCode() throws Exception {
        signedUp("eve@example.org", "oldpass1");
        final ForgotPasswordActivity forgot = open(R.id.forgotPwd_tv, ForgotPasswordActivity.class);
        type(forgot, R.id.userEmail_et, "eve@example.org");
        // No code was requested for this address before this one is typed.
        type(forgot, R.id.verif_et, "000000x");
        type(forgot, R.id.userPwd_et, "newpass2");
        type(forgot, R.id.userPwdC_et, "newpass2");
        forgot.findViewById(R.id.findPwd_Btn).performClick();
        // The expected text is a literal rather than a string resource, and the old password hash
        // must survive the refusal.
        until(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(SHA256Encrypt.bin2hex("oldpass1"), server.passwordOf("eve@example.org"));
    }

    /** An account signed up through the create-account screen. */
    private void signedUp(String email, String password) throws Exception {
        // Waiting for the screen to finish makes sure the account exists on the server before the
        // test goes on.
        final CreateAccountActivity create = open(R.id.createAccount_tv, CreateAccountActivity.class);
        signUp(create, email, password, password);
        until(() -> create.isFinishing());
    }

    /**
     * Overwrites all three fields on each call, so a test can try again on the same screen.
     */
    private static void signUp(Activity create, String email, String password, String confirm) {
        type(create, R.id.userEmail_et, email);
        type(create, R.id.userPw_et, password);
        type(create, R.id.userPwConfirm_et, confirm);
        create.findViewById(R.id.sign_Btn).performClick();
    }

    /** Taps the control on a fresh login screen and opens the screen it starts. */
    private <T extends Activity> T open(int control, Class<T> screen) {
        // A new login screen on each call, so started intents left over from earlier taps cannot
        // be picked up by mistake.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(control).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        // Fails early if the control leads to a different screen from the one the caller expects.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen is built from the very intent the login screen started, so any extras it
        // carries reach it.
        return Robolectric.buildActivity(screen, next).setup().get();
    }
}

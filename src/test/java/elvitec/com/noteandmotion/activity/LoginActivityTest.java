/*
 * Drives the login screen as the launcher opens it, against the fresh account server per test
 * inherited from AccountServerTest. Accounts are made by posting straight to the server's register
 * address. The screen's fields are then filled with type and its buttons tapped, and answers that
 * come off the main thread are awaited with Waits.until. Results are read from toasts, the next
 * started activity and the preferences in SpUtils. type and text are shared with
 * AccountScreensTest.
 */
package elvitec.com.noteandmotion.activity;

import static elvitec.com.noteandmotion.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import elvitec.com.noteandmotion.MainActivity;
import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.global.MyApplication;
import elvitec.com.noteandmotion.tools.SHA256Encrypt;
import elvitec.com.noteandmotion.tools.SpUtils;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AccountServerTest {

    /** J1: the app starts on the login screen, the stored e-mail and password filled in. */
    @Test
    public void startShowsLoginWithStoredAccount() {
        // The application class and the default Realm are ready before any screen opens.
        assertTrue(app instanceof MyApplication);
        assertNotNull(Realm.getDefaultInstance());
        // These preferences are written before launch because they are what the screen reads to
        // fill its fields.
        SpUtils.putString(app, "user_email", "ann@example.org");
        SpUtils.putString(app, "user_pwd", "secret42");

        LoginActivity login = launch();

        assertEquals("ann@example.org", text(login, R.id.userEmail_et));
        assertEquals("secret42", text(login, R.id.userPwd_et));
    }

    /** J2: a registered account logs in, is stored and opens the main screen. */
    @Test
    public void loginStoresTheAccountAndOpensMain() throws Exception {
        register("bob@example.org", "pass1234");
        final LoginActivity login = launch();
        type(login, R.id.userEmail_et, "bob@example.org");
        type(login, R.id.userPwd_et, "pass1234");
        login.findViewById(R.id.login_Btn).performClick();

        // Finishing marks the server's answer as handled, and only then are the stored preferences
        // checked.
        until(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("bob@example.org", SpUtils.getString(app, "user_email"));
        // The password is stored as typed, not as the hash sent to the server.
        assertEquals("pass1234", SpUtils.getString(app, "user_pwd"));
        // A positive user id is stored as well.
        assertTrue(SpUtils.getInt(app, "user_id") > 0);
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersWordOnAWrongPassword() throws Exception {
        register("bob@example.org", "pass1234");
        final LoginActivity login = launch();
        // With both fields empty, the e-mail hint comes first.
        login.findViewById(R.id.login_Btn).performClick();
        assertEquals(app.getString(R.string.login_email_error_hint), ShadowToast.getTextOfLatestToast());

        type(login, R.id.userEmail_et, "bob@example.org");
        login.findViewById(R.id.login_Btn).performClick();
        assertEquals(app.getString(R.string.login_pwd_error_hint), ShadowToast.getTextOfLatestToast());

        type(login, R.id.userPwd_et, "wrong999");
        login.findViewById(R.id.login_Btn).performClick();
        // The request runs off the main thread, so the test waits for the server's message to
        // appear as a toast.
        until(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // The stored e-mail stays empty after a refused login.
        assertEquals("", SpUtils.getString(app, "user_email"));
    }

    /** J3: trying without an account opens the main screen. */
    @Test
    public void tryWithoutAccountOpensMain() {
        LoginActivity login = launch();
        login.findViewById(R.id.tryMe_tv).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** J6: the agreement page is loaded from the server's address. */
    @Test
    public void agreementLoadsTheServersPage() throws Exception {
        LoginActivity login = launch();
        login.findViewById(R.id.agreement_tv).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();

        String url = shadowOf((WebView) agreement.findViewById(R.id.agreement_web)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "static/agreement.html", url);
        // Opening the URL checks that the server really serves the page the screen loaded.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    private LoginActivity launch() {
        // The launcher intent must name LoginActivity, so the app starts on the login screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    private void register(String email, String password) throws Exception {
        // Registers straight on the server, without the sign-up screen, so login tests start with
        // an existing account.
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "register/register").openConnection();
        // setDoOutput turns the request into a POST. The form body carries the e-mail and
        // SHA256Encrypt.bin2hex of the password, the value the server keeps.
        post.setDoOutput(true);
        post.getOutputStream().write(("email=" + email + "&password=" + SHA256Encrypt.bin2hex(password)).getBytes("UTF-8"));
        // getResponseCode sends the request and waits for the reply.
        assertEquals(200, post.getResponseCode());
        assertTrue(server.hasAccount(email));
    }

    /**
     * Package-private so that AccountScreensTest can fill fields the same way.
     */
    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}

package elvitec.com.noteandmotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.global.MyApplication;
import elvitec.com.noteandmotion.tools.SpUtils;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** J1: the app starts on the login screen, the stored e-mail and password filled in. */
    @Test
    public void startShowsLoginWithStoredAccount() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertNotNull(Realm.getDefaultInstance());
        SpUtils.putString(app, "user_email", "ann@example.org");
        SpUtils.putString(app, "user_pwd", "secret42");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        assertEquals("ann@example.org", ((EditText) login.findViewById(R.id.userEmail_et)).getText().toString());
        assertEquals("secret42", ((EditText) login.findViewById(R.id.userPwd_et)).getText().toString());
    }
}

package elvitec.com.noteandmotion.activity;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.AccountServer;

/** The account screens' tests run against the stand-in account server, the app pointed at it. */
public abstract class AccountServerTest {

    final Application app = RuntimeEnvironment.getApplication();
    AccountServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a new server, so accounts from one test never show up in another.
        // serveApp points the app at this server.
        server = new AccountServer().serveApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qk.right.AppRunner;
import com.qk.right.main.TestActivity;
import com.qk.right.module.login.VistitorLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SessionManager, the login gate of the like, follow, comment and publish buttons: logged out, it
 * opens the login screen and runs the action once the user has logged in there; logged in, it runs
 * the action at once. With the backend stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {

    private AppRunner run;
    private final AtomicInteger actions = new AtomicInteger();
    private final LoginCallback action = new LoginCallback() {
        @Override
        public void onLoggedIn() {
            actions.incrementAndGet();
        }
    };

    @Before
    public void setUp() throws Exception {
        HttpManager.setSessionId(""); // logged out: no session from an earlier test
        SessionManager.getInstance().pendingCallback = null;
        new File("target").mkdirs();
        run = new AppRunner(new PrintStream(new FileOutputStream("target/LoginGateTest-run.txt"), true, "UTF-8"), null);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private Activity openScreen() {
        return run.open(new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));
    }

    @Test
    public void loggedOutOpensLoginAndRunsTheActionAfterLogin() {
        Activity screen = openScreen();

        SessionManager.getInstance().checkLogin(screen, action);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VistitorLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, actions.get());
        Activity login = run.open(next);
        run.logIn(login);
        run.settle(2000);
        assertEquals(1, actions.get());
        assertTrue(login.isFinishing());
        assertTrue(run.topActivity() == screen);
    }

    @Test
    public void loggedInRunsTheActionAtOnce() {
        assertEquals(1, LoginManager.getInstance().loginByType(0, AppRunner.SEED_PHONE, AppRunner.SEED_PASSWORD, null).getRC());
        Activity screen = openScreen();

        SessionManager.getInstance().checkLogin(screen, action);

        assertEquals(1, actions.get());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void loginScreenLeftWithoutLoginDropsTheAction() {
        Activity screen = openScreen();
        SessionManager.getInstance().checkLogin(screen, action);
        Activity login = run.open(shadowOf(screen).getNextStartedActivity());

        login.onBackPressed();
        run.settle(1000);
        // a later login elsewhere (a third-party login screen) does not run the dropped action
        assertEquals(1, LoginManager.getInstance().loginByType(0, AppRunner.SEED_PHONE, AppRunner.SEED_PASSWORD, null).getRC());
        SessionManager.getInstance().onLoginSuccess();
        run.settle(500);

        assertTrue(login.isFinishing());
        assertEquals(0, actions.get());
    }
}

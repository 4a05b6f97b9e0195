/*
 * Runs HttpManager against the AppRunner backend, with MainActivity open, to check how it handles
 * reply codes. Each test logs in to get a session, then breaks it: an unknown session, a cancelled
 * account, or a login from another device. It then checks for either a silent renewal and repeat,
 * or a logout that starts LauncherTransparent with a relogin message and finishes the home screen.
 * Visitors, the logout call and requestJson are shown not to trigger this. tearDown finishes the
 * activity, clears the activity list and closes the socket before stopping the server, so no state
 * leaks into the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qk.right.AppRunner;
import com.qk.right.main.LauncherTransparent;
import com.qk.right.main.MainActivity;
import com.qk.right.main.account.MyInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * What HttpManager does with the result codes of a reply (rc): an expired session (-1), a
 * cancelled or banned account (-2) and a login on another device (-3), against the backend
 * stand-in; and how a reply's data is read.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpReplyRulesTest {

    /**
     * Started fresh for each test, with its output written under target.
     */
    private AppRunner run;
    /**
     * Set only by tests that open the home screen, hence the null check in tearDown.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // HttpManager's session is static and outlives a test, so it is cleared first.
        HttpManager.setSessionId(""); // logged out: no session from an earlier test
        new File("target").mkdirs();
        run = new AppRunner(new PrintStream(new FileOutputStream("target/HttpReplyRulesTest-run.txt"), true), null);
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.get().finish();
            main.pause().stop().destroy();
        }
        // Clears the static activity list, so the next test's forced-logout check sees only its
        // own home screen.
        BaseActivityManager.clearActivities();
        TcpManager.close(0);
        run.stop();
    }

    /** Logs in with the stand-in's seeded account, as the login screen does. */
    private void logIn() {
        assertEquals(1, LoginManager.getInstance().loginByType(0, AppRunner.SEED_PHONE, AppRunner.SEED_PASSWORD, null).getRC());
        assertTrue(AppActions.isLoggedIn());
    }

    /** The home screen, kept as the root the app restarts from on a forced logout. */
    private MainActivity openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Drains the intents the screen started during setup, so the next getNextStartedActivity
        // is the restart caused by a reply.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // what the home screen opened by itself
        }
        return main.get();
    }

    private static String request(String path) {
        // Sends the path with the stored session and the version info.
        return HttpManager.requestWithSession(path, CommonHttpManager.buildVersionInfo());
    }

    /** The app was sent back to its start with this message for the user, logged out. */
    private void assertLoggedOutWith(String message) {
        assertFalse(AppActions.isLoggedIn());
        assertEquals("", HttpManager.getSessionId());
        // This is the first activity started since openMain drained the queue.
        Intent restart = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LauncherTransparent.class.getName(), restart.getComponent().getClassName());
        assertEquals(message, restart.getStringExtra("relogin"));
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void expiredSessionOfALoggedInUserIsRenewedAndTheRequestRepeated() throws Exception {
        logIn();
        // a session the server no longer knows
        HttpManager.setSessionId("s-forgotten");

        // des_uid is set so the test can tell that the repeated request kept its parameters.
        JSONObject params = CommonHttpManager.buildVersionInfo().put("des_uid", MyInfo.getUid());
        String reply = HttpManager.requestWithSession("profile/get_user_status", params);

        // the repeated request carries its parameters: the user asked about is found
        assertEquals(reply, 1, CommonHttpManager.getResultCode(reply));
        // A new session has replaced the forgotten one.
        assertNotEquals("s-forgotten", HttpManager.getSessionId());
        assertTrue(AppActions.isLoggedIn());
    }

    @Test
    public void expiredSessionThatCannotBeRenewedLogsTheUserOut() {
        logIn();
        openMain();
        HttpManager.setSessionId("s-forgotten");
        // An outdated login token makes the renewal fail, so the -1 leads to a logout.
        UserPrefs.setLoginToken("t-outdated");

        assertEquals(-1, CommonHttpManager.getResultCode(request("profile/get_my_mobile")));
        assertLoggedOutWith("登录过期，请重新登录");
    }

    @Test
    public void expiredSessionOfAVisitorIsOnlyPassedOn() {
        openMain();

        // With nobody logged in, the -1 goes back to the caller, and no restart or finish happens.
        assertEquals(-1, CommonHttpManager.getResultCode(request("profile/get_my_mobile")));
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void bannedOrCancelledAccountIsLoggedOut() {
        logIn();
        openMain();
        // Cancels the account on the server, so the next call answers -2.
        assertEquals(1, CommonHttpManager.getResultCode(request("user/cancel_me")));

        assertEquals(-2, CommonHttpManager.getResultCode(request("profile/get_my_mobile")));
        assertLoggedOutWith("账号被封");
    }

    @Test
    public void loginOnAnotherDeviceLogsThisOneOut() throws Exception {
        logIn();
        openMain();
        // The server now holds a new session for the same account, so this device's session gets
        // -3.
        anotherDeviceLogsIn();

        assertEquals(-3, CommonHttpManager.getResultCode(request("profile/get_my_mobile")));
        assertLoggedOutWith("其他设备登录");
    }

    @Test
    public void logoutReplyIsNotActedOn() throws Exception {
        logIn();
        openMain();
        anotherDeviceLogsIn();
        String session = HttpManager.getSessionId();

        // A -3 in the reply to the logout call itself leaves the session and the screen as they
        // were.
        assertEquals(-3, CommonHttpManager.getResultCode(request("user/logout")));
        assertEquals(session, HttpManager.getSessionId());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void requestJsonSendsNoSessionAndActsOnNoCode() {
        logIn();
        openMain();
        String session = HttpManager.getSessionId();

        // Sent without the session, the call gets -1 from the server, yet the session and the
        // screen stay untouched.
        String reply = HttpManager.requestJson("profile/get_my_mobile", CommonHttpManager.buildVersionInfo());

        assertEquals(-1, CommonHttpManager.getResultCode(reply));
        assertEquals(session, HttpManager.getSessionId());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void replyDataIsReadFromItsDataObject() {
        logIn();

        JSONObject data = HttpManager.parseJsonObject(request("profile/get_my_mobile"));

        // parseJsonObject returns the reply's data object, not the whole reply.
        assertEquals(AppRunner.SEED_PHONE, data.optString("phone"));
    }

    @Test
    public void emptyOrDatalessReplyReadsAsEmptyData() {
        // Points requests at a local port that gives no reply, so request returns empty text.
        HttpManager.cacheUrl("http://127.0.0.1:9/");
        String noReply = request("profile/get_my_mobile");

        assertEquals("", noReply);
        assertEquals(0, HttpManager.parseJsonObject(noReply).length());
        // Both empty text and a reply without data parse to an empty object rather than null.
        assertEquals(0, HttpManager.parseJsonObject("{\"rc\":0,\"msg\":\"x\"}").length());
    }

    /** The same account logs in with its refresh token on another phone. */
    private void anotherDeviceLogsIn() throws Exception {
        // A different did makes the server see a second device. The stored login token is sent as
        // pwd with auto_login set.
        JSONObject version = new JSONObject().put("did", "another-phone");
        JSONObject login = new JSONObject().put("type", 0).put("auto_login", true)
                .put("pwd", UserPrefs.getLoginToken()).put("version", version);
        // Uses requestJson, which the test above shows neither sends nor changes this device's
        // session.
        assertEquals(1, CommonHttpManager.getResultCode(HttpManager.requestJson("user/login", login)));
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qk.right.AppRunner;
import com.qk.right.info.CommentInfo;
import com.qk.right.info.ShortAudioInfo;
import com.qk.right.main.account.MyInfo;
import com.qk.right.tcp.TcpService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Jobs through the client classes the screens use, with the backend stand-in up:
 * code login, a released work in the recommend list, a comment in the comment list, a follow in the
 * follow page, and a chat message over the socket reaching the other account.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendFlowsTest {

    /** The stand-in's seeded accounts (Api.seed): 小右 with "今天的第一段声音", 阿左 with "下雨天录的歌". */
    static final String PHONE_A = AppRunner.SEED_PHONE, PHONE_B = "13800000002";

    private AppRunner run;

    @Before
    public void setUp() throws Exception {
        new File("target").mkdirs();
        run = new AppRunner(new PrintStream(new FileOutputStream("target/BackendFlowsTest-run.txt"), true, "UTF-8"), null);
        run.logTo(new File("target/BackendFlowsTest-log.txt"));
        HttpManager.sessionId = ""; // a fresh install: no session from an earlier test
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The login screen's steps: ask for a code (type 1), then log in with it (type 7). */
    private ApiResponse loginByCode(String phone) {
        assertTrue(AppConfigManager.getInstance().request(phone, 1, false).isOK());
        return LoginManager.getInstance().loginByType(7, phone, run.server.lastCode(phone), null);
    }

    private static List<String> des(List<ShortAudioInfo> works) {
        List<String> list = new ArrayList<>();
        if (works != null) for (ShortAudioInfo w : works) list.add(w.des);
        return list;
    }

    @Test
    public void codeFromGetVcodeLogsIn() {
        assertEquals(1, loginByCode(PHONE_A).getRC());
        assertFalse(HttpManager.getSessionId().isEmpty());
        assertEquals(HttpManager.getSessionId(), UserPrefs.getSession());
        assertEquals("小右", MyInfo.getProfile().name);
        // the stored session opens a call that needs one
        assertTrue(CommonHttpManager.checkResultSimple(ApiRequests.getMyMobile(MyInfo.getUid()), false));
    }

    @Test
    public void releasedWorkShowsInRecommendList() {
        assertEquals(1, loginByCode(PHONE_A).getRC());
        String audio = run.server.baseUrl() + "files/bgm/1.wav";
        assertTrue(CommentService.getInstance().publishComment("新发布的作品", audio, 4000, new JSONArray(), "",
                new JSONArray(), 0, "", 0, new JSONObject(), ""));
        assertTrue(des(WorkDataRepository.getInstance().getRecommendPage(true, false).shortAudioInfoList)
                .contains("新发布的作品"));
    }

    @Test
    public void commentShowsInCommentList() {
        assertEquals(1, loginByCode(PHONE_A).getRC());
        long workId = WorkDataRepository.getInstance().getRecommendPage(true, false).shortAudioInfoList.get(0).id;
        assertNotNull(CommentService.getInstance().getComment(1, workId, "好听"));
        List<String> contents = new ArrayList<>();
        for (CommentInfo c : CommentService.getInstance().getCommentList(workId, 0L, 1).list) contents.add(c.content);
        assertTrue(contents.toString(), contents.contains("好听"));
    }

    @Test
    public void followShowsInFollowPage() {
        assertEquals(1, loginByCode(PHONE_A).getRC());
        long uidB = 0;
        for (ShortAudioInfo w : WorkDataRepository.getInstance().getRecommendPage(true, false).shortAudioInfoList) {
            if ("下雨天录的歌".equals(w.des)) uidB = w.uid;
        }
        assertFalse(des(WorkDataRepository.getInstance().getFollowPage().shortAudioInfoList).contains("下雨天录的歌"));
        assertEquals(1, ApiClient.getInstance().requestRedPacket(uidB, true, 0)); // AppActions.toggleFollow's call
        assertTrue(des(WorkDataRepository.getInstance().getFollowPage().shortAudioInfoList).contains("下雨天录的歌"));
    }

    @Test
    public void chatMessageReachesTheOtherAccount() throws Exception {
        assertEquals(1, loginByCode(PHONE_B).getRC());
        final long uidB = MyInfo.getUid();
        LoginManager.getInstance().logout();
        assertEquals(1, loginByCode(PHONE_A).getRC());
        final long uidA = MyInfo.getUid();
        startTcpService();
        await(() -> TcpClientHandler.authSucceeded.get());
        // as ChatActivity sends a text: stored, then handed to MessageManager
        final ActionInfo msg = new ActionInfo(uidB, 0, 0, AppPaths.currentTime(), 1, 0, true, "你好，阿左", "", "", 0, "", "");
        MsgRepository.saveChatMsg(msg);
        MessageManager.getInstance().sendMessage(msg);
        await(() -> MsgRepository.getChatMsgState(msg.cmId) == 1); // 2301: the server took it

        // B logs in on its own device (a fresh process: no message ids seen yet) and gets it on auth
        LoginManager.getInstance().logout();
        TcpManager.close(3);
        TcpManager.recentMsgIds.clear();
        assertEquals(1, loginByCode(PHONE_B).getRC());
        assertEquals(uidB, MyInfo.getUid());
        startTcpService();
        await(() -> {
            for (ActionInfo m : MsgRepository.getChatMsgs(uidA, 0, 0)) if ("你好，阿左".equals(m.text) && !m.isSelf) return true;
            return false;
        });
    }

    /** What the host does with the start the login asked for (TcpService.sendStart). */
    private static void startTcpService() {
        Intent start = null, next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (TcpService.class.getName().equals(next.getComponent().getClassName())) start = next;
        }
        assertNotNull(start);
        Robolectric.buildService(TcpService.class, start).create().startCommand(0, 1);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}

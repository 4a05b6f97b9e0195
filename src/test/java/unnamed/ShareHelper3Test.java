package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.qk.right.AppRunner;
import com.qk.right.module.community.ShortAudioPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;

/**
 * The work pager's share button opens the share dialog with its share buttons, which share the work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareHelper3Test {

    private AppRunner run;
    @Rule
    public TestName test = new TestName();

    @Before
    public void setUp() throws Exception {
        new File("target").mkdirs();
        // What the run passes through is kept in a file, for a failing run.
        run = new AppRunner(new PrintStream(new FileOutputStream("target/ShareHelper3Test-" + test.getMethodName() + ".txt"), true, "UTF-8"),
                new File("target/ShareHelper3Test-shots"));
        run.dialogHandler = run::userChoice;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void theShareButtonOpensTheShareDialogWithItsButtons() {
        ShortAudioPageActivity page = run.openWorkFromFeed("今天的第一段声音");

        View share = AppRunner.byId(page.getWindow().getDecorView(), "share_bt");
        assertNotNull("the pager has a share button", share);
        run.tap(share);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a share dialog is shown", dialog instanceof BaseDialog && dialog.isShowing());
        // Prints the dialog and saves its picture once it is laid out; the user choice leaves it open.
        run.handleDialogs();
        View decor = dialog.getWindow().getDecorView();
        for (String id : new String[]{"copy", "share_wechat", "share_moment", "share_qq", "share_weibo"}) {
            assertNotNull("the share dialog has " + id, AppRunner.byId(decor, id));
        }
        List<String> texts = AppRunner.visibleTexts(decor);
        assertTrue("the share dialog shows: " + texts, texts.contains("微信好友") && texts.contains("朋友圈"));
    }

    /** Sharing the work to WeChat, QQ and Weibo, whose users post it: each time the app reports 分享成功. */
    @Test
    public void sharingTheWorkToEachAppReportsSuccess() {
        ShortAudioPageActivity page = run.openWorkFromFeed("今天的第一段声音");

        for (String target : new String[]{"微信好友", "QQ好友", "新浪微博"}) {
            run.tap(AppRunner.byId(page.getWindow().getDecorView(), "share_bt"));
            assertTrue(run.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), target));
            run.settle(3000);
            assertEquals(target, "分享成功", ShadowToast.getTextOfLatestToast());
            assertTrue("back on the pager: " + run.topActivity(), run.topActivity() == page);
        }
    }
}

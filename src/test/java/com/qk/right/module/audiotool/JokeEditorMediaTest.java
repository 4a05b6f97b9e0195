package com.qk.right.module.audiotool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qk.lib.common.image.select.ImageSelectV8Activity;
import com.qk.right.AppRunner;
import com.qk.right.MediaHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import unnamed.HttpManager;

/**
 * From a recording to the joke editor: in 添加音乐's online list (乐库) a track is downloaded by
 * DownloadService, its row then offers 使用, and using it puts the track into the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JokeEditorMediaTest {

    private AppRunner run;

    @Before
    public void setUp() throws Exception {
        HttpManager.setSessionId(""); // logged out: no session from an earlier test
        new File("target").mkdirs();
        run = new AppRunner(new PrintStream(new FileOutputStream("target/JokeEditorMediaTest-run.txt"), true, "UTF-8"),
                new File("target/JokeEditorMediaTest-shots"));
        run.dialogHandler = run::userChoice;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * The publish menu's entry (root_layout: 段子, to the joke editor; imv_publish_menu_right: 配音,
     * to the voice editor), a recording (the first tap may ask for the microphone), then 下一步.
     */
    private <T extends Activity> T recordAndEdit(String entry, Class<T> editorClass) {
        ShortAudioToolRecordActivity rec = run.openRecorder(run.launchToMain(), entry);
        View screen = rec.getWindow().getDecorView();
        for (int i = 0; i < 2 && !AppRunner.byId(screen, "audiotool_next").isEnabled(); i++) {
            run.tap(AppRunner.byId(screen, "bvRecord"));
            run.settle(1000);
        }
        if (rec.getStatus() == ShortAudioToolRecordActivity.STATUS_RECORDING) {
            run.tap(AppRunner.byId(screen, "bvRecord"));
            run.settle(300);
        }
        run.tap(AppRunner.byId(screen, "audiotool_next"));
        T editor = run.runUntil(editorClass, 5000);
        assertNotNull("editor opened; reached " + run.reached, editor);
        run.settle(1000);
        return editor;
    }

    @Test
    public void aDownloadedTrackIsUsedInTheEditor() throws Exception {
        ShortAudioToolEditJokeActivity editor = recordAndEdit("root_layout", ShortAudioToolEditJokeActivity.class);
        assertFalse("no music, no name", AppRunner.byId(editor.getWindow().getDecorView(), "music_name").isShown());
        run.tap(AppRunner.byId(editor.getWindow().getDecorView(), "music_button"));
        AddAudioActivity add = run.runUntil(AddAudioActivity.class, 5000);
        assertNotNull("music page opened; reached " + run.reached, add);
        View page = add.getWindow().getDecorView();
        // 电脑导入 shows how to bring songs over; a tap on the note takes it away
        assertTrue(run.tapText(page, "电脑导入"));
        assertTrue(AppRunner.byId(page, "add_audio_empty_container").isShown());
        assertTrue(run.tapText(page, "把电脑上的音频拷到手机后，点击这里刷新本地列表"));
        assertFalse(AppRunner.byId(page, "add_audio_empty_container").isShown());
        run.tapText(page, "乐库");
        run.settle(2000);
        run.drawFrame();
        run.tap(AppRunner.byId(page, "v_cover"));
        run.settle(300);
        Dialog prompt = ShadowDialog.getLatestDialog();
        run.tapText(prompt.getWindow().getDecorView(), "继续下载");
        run.settle(3000);
        run.show("downloaded");
        assertTrue("DownloadService ran: " + run.reached, run.services.containsKey(com.qk.right.download.DownloadService.class.getName()));
        // The list ignores a tap within a second (wall clock) of the last one, as a user's are not.
        Thread.sleep(1100);
        assertTrue("the row offers 使用: " + AppRunner.visibleTexts(page), run.tapText(page, "使用"));
        run.runUntil(ShortAudioToolEditJokeActivity.class, 5000);
        run.settle(500);
        assertEquals("清晨-后端替身", ((TextView) AppRunner.byId(editor.getWindow().getDecorView(), "music_name")).getText().toString());
        assertTrue(AppRunner.byId(editor.getWindow().getDecorView(), "music_name").isShown());
    }

    /**
     * The 配音 entry's editor: its menu shows one panel of buttons at a time (语音 puts the track
     * panel in place of the default one, 关闭 brings it back), 音量 opens the volume slider until the
     * dimmed area is tapped; a picture from the album takes the place of 添加, and in its crop panel
     * the chosen ratio looks chosen.
     */
    @Test
    public void theVoiceEditorShowsOnePanelAtATime() throws Exception {
        MediaHost.putPicture("IMG_1.jpg");
        ShortAudioToolEditActivity editor = recordAndEdit("imv_publish_menu_right", ShortAudioToolEditActivity.class);
        View root = editor.getWindow().getDecorView();
        assertNull(AppRunner.byText(root, "音量"));
        assertTrue(run.tapText(root, "语音"));
        assertNull("the default panel goes with its buttons", AppRunner.byText(root, "语音"));
        assertTrue(run.tapText(root, "音量"));
        assertTrue(AppRunner.byId(root, "sb_volume").isShown());
        assertFalse(AppRunner.byId(root, "sb_pitch").isShown());
        run.tap(AppRunner.byId(root, "v_dismiss_area"));
        assertFalse(AppRunner.byId(root, "audioToolMenuSub").isShown());
        assertTrue(run.tapText(root, "关闭"));
        assertNotNull(AppRunner.byText(root, "语音"));
        assertNull(AppRunner.byText(root, "音量"));

        assertTrue(run.tapText(root, "添加"));
        run.settle(300);
        run.tap(AppRunner.byId(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "tv_photo_album"));
        ImageSelectV8Activity album = run.runUntil(ImageSelectV8Activity.class, 5000);
        run.settle(1000);
        ViewGroup grid = (ViewGroup) AppRunner.byId(album.getWindow().getDecorView(), "gv_image");
        run.tap(((ViewGroup) grid.getChildAt(0)).getChildAt(1));
        run.tap(AppRunner.byId(album.getWindow().getDecorView(), "tv_select_num"));
        run.runUntil(ShortAudioToolEditActivity.class, 5000);
        run.settle(1000);
        run.show("picture added");
        assertNull(AppRunner.byText(root, "添加"));
        run.tap(AppRunner.byId(root, "btn_edit_image"));
        assertTrue(run.tapText(root, "1:1"));
        assertNotEquals(shownColor(AppRunner.byId(root, "btn_ratio_43")), shownColor(AppRunner.byId(root, "btn_ratio_11")));
    }

    /** The colour a view's background shows in its present state. */
    private static int shownColor(View v) {
        return ((GradientDrawable) v.getBackground().getCurrent()).getColor().getDefaultColor();
    }
}

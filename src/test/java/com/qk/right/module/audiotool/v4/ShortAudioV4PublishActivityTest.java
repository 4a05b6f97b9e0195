/*
 * Drives the publish page directly with a hand-built intent and a generated WAV instead of going
 * through the recorder, then checks what the page produces. Each test logs in through AppRunner,
 * writes a 1.5 s tone with writeWav into the app's cache directory, and opens
 * ShortAudioV4PublishActivity with that file as the only mix track. It then polls mixDone for up
 * to 30 s. recordingIsMixedAndPublished also checks that the mix is an MP3 and that the published
 * work, with both pictures, reaches the recommend list. The other two tests use the plainer form
 * from recordingForm, one to publish and one to save a draft. released finds a work in the
 * recommend page by its text.
 */
package com.qk.right.module.audiotool.v4;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;

import com.qk.right.AppRunner;
import com.qk.right.info.ShortAudioInfo;
import com.qk.right.main.MainActivity;
import com.qk.right.module.audiotool.ShortAudioDraftsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import unnamed.AppActions;
import unnamed.HttpManager;
import unnamed.ImageItem;
import unnamed.MixParams;
import unnamed.WorkDataRepository;

/**
 * After recording a joke (ShortAudioToolEditJokeActivity.publish: the recording as track 0 of the
 * MixParams, one picture, a cover added), the publish page mixes the recording into an MP3, and
 * publishing with a text sends the work, which then shows in the recommend list. A recording with
 * no pictures publishes too, and its draft without a cover is listed in the drafts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShortAudioV4PublishActivityTest {

    /**
     * Created in setUp for every test and stopped in tearDown; the tests reach the app, its server
     * and its screens only through this runner.
     */
    private AppRunner run;

    @Before
    public void setUp() throws Exception {
        HttpManager.setSessionId(""); // logged out: no session from an earlier test, so the run logs in
        new File("target").mkdirs();
        run = new AppRunner(new PrintStream(new FileOutputStream("target/ShortAudioV4PublishActivityTest-run.txt"), true, "UTF-8"),
                new File("target/ShortAudioV4PublishActivityTest-shots"));
        run.dialogHandler = run::userChoice;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void recordingIsMixedAndPublished() throws Exception {
        MainActivity main = run.launchToMainLoggedIn();
        assertTrue("logged in", AppActions.isLoggedIn());
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache directory is used then; the WAV and the JPEG both go wherever this lands.
        File dir = main.getExternalCacheDir() != null ? main.getExternalCacheDir() : main.getCacheDir();
        // 1500 ms at 16000 Hz is 24000 samples, so the file holds 48000 data bytes after its
        // 44-byte header.
        File record = writeWav(new File(dir, "record.wav"), 1500);
        File picture = new File(dir, "picture.jpg");
        // A 64 by 64 solid blue JPEG at quality 90. Both picture items below point at this same
        // file.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream os = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }

        // The joke editor's intent (ShortAudioToolEditJokeActivity.publish).
        MixParams mixParams = new MixParams(1);
        // Track 0 is the recording and its end is 1500, the WAV's whole length in ms. The "time"
        // extra carries the same 1500.
        mixParams.paths[0] = record.getAbsolutePath();
        mixParams.ends[0] = 1500;
        ArrayList<ImageItem> pictureList = new ArrayList<>(); // two pictures, uploaded side by side
        for (int i = 0; i < 2; i++) {
            ImageItem item = new ImageItem();
            item.path = picture.getAbsolutePath();
            pictureList.add(item);
        }
        Intent i = new Intent(main, ShortAudioV4PublishActivity.class);
        i.putExtra("mix_params", mixParams);
        i.putExtra("isShowEffect", true);
        i.putExtra("image_list", pictureList);
        i.putExtra("is_add_cover", true);
        i.putExtra("effectId", -1L);
        i.putExtra("type", 2);
        i.putExtra("time", 1500);
        ShortAudioV4PublishActivity page = (ShortAudioV4PublishActivity) run.open(i);

        // Polls on uptime, settling the app 500 ms at a time. If mixDone never turns true within
        // 30 s the loop just ends and the assertion below fails, reporting the output path.
        long end = SystemClock.uptimeMillis() + 30000;
        while (!page.mixDone && SystemClock.uptimeMillis() < end) run.settle(500);
        run.show("mixed");
        // The output path is read from the page's own mix parameters, because the local mixParams
        // never sets one.
        File mp3 = new File(page.mixParams.outputPath);
        assertTrue("the mix is written: " + mp3, page.mixDone && mp3.length() > 0);
        byte[] head = new byte[3];
        try (FileInputStream in = new FileInputStream(mp3)) {
            // read must return all 3 bytes; the length check above already ruled out an empty
            // file.
            assertTrue(in.read(head) == 3);
        }
        // Accepts either an MPEG frame header, where the first byte is 0xFF and the top three bits
        // of the second are set, or a file that starts with an ID3 tag. For example, FF FB passes
        // the first test, and the ASCII bytes I, D, 3 pass the second.
        assertTrue("an MP3 (frame sync or ID3)", (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0
                || new String(head, "US-ASCII").equals("ID3"));

        View root = page.getWindow().getDecorView();
        run.type(AppRunner.byId(root, "content_edit"), "刚录的段子");
        run.tap(AppRunner.byId(root, "publish_button"));
        // The test passes only once the work with this exact text appears in the recommend list
        // with an imageList of size 2.
        ShortAudioInfo work = released("刚录的段子");
        assertTrue("the released work shows in the recommend list with its two pictures",
                work != null && work.imageList.size() == 2);
    }

    @Test
    public void aRecordingWithNoPicturesIsPublished() throws Exception {
        // The form is already mixed, or the 30 s wait has run out, when recordingForm returns;
        // publishing starts from there.
        View root = recordingForm(run.launchToMainLoggedIn()).getWindow().getDecorView();
        run.type(AppRunner.byId(root, "content_edit"), "没有配图的段子");
        run.tap(AppRunner.byId(root, "publish_button"));
        assertNotNull("the work without pictures shows in the recommend list", released("没有配图的段子"));
    }

    @Test
    public void aDraftWithoutACoverIsListedInTheDrafts() throws Exception {
        View root = recordingForm(run.launchToMainLoggedIn()).getWindow().getDecorView();
        run.type(AppRunner.byId(root, "content_edit"), "没有封面的草稿");
        run.tap(AppRunner.byId(root, "draft_button"));
        // Saving the draft ends on the main screen. The 30 s limit leaves time for that, and a
        // null here fails with the screens reached so far.
        MainActivity main = run.runUntil(MainActivity.class, 30000);
        assertNotNull("saved, back to the main screen; reached: " + run.reached, main);
        run.tap(AppRunner.byId(main.getWindow().getDecorView(), "imv_publish_button"));
        run.settle(500);
        // The drafts entry sits in the publish menu, so the publish button is tapped first and
        // given 500 ms to open it.
        run.tap(AppRunner.byId(main.getWindow().getDecorView(), "tv_drafts"));
        ShortAudioDraftsActivity drafts = run.runUntil(ShortAudioDraftsActivity.class, 3000);
        run.settle(1000);
        run.show("drafts");
        // The draft is found only by its text; nothing about the missing cover is inspected beyond
        // the list showing it.
        assertNotNull("the draft is listed", AppRunner.byText(drafts.getWindow().getDecorView(), "没有封面的草稿"));
    }

    /** The work with this text once the recommend list shows it (within 30 s), or null. */
    private ShortAudioInfo released(String des) throws Exception {
        // Each pass settles the app for a second before reading, so the first read already follows
        // a second of app time. The first work whose des equals the text is returned; null means
        // 30 s passed without it.
        long end = SystemClock.uptimeMillis() + 30000;
        while (SystemClock.uptimeMillis() < end) {
            run.settle(1000);
            for (ShortAudioInfo w : WorkDataRepository.getInstance().getRecommendPage(true, false).shortAudioInfoList) {
                if (des.equals(w.des)) return w;
            }
        }
        return null;
    }

    /** The publish form as the recorder opens it for a local recording (no pictures, no cover), mixed. */
    private ShortAudioV4PublishActivity recordingForm(MainActivity main) throws Exception {
        // Same cache-directory fallback as in recordingIsMixedAndPublished; the same record.wav
        // name is written, overwriting any earlier file there.
        File dir = main.getExternalCacheDir() != null ? main.getExternalCacheDir() : main.getCacheDir();
        MixParams mixParams = new MixParams(1);
        mixParams.paths[0] = writeWav(new File(dir, "record.wav"), 1500).getAbsolutePath();
        mixParams.ends[0] = 1500;
        Intent i = new Intent(main, ShortAudioV4PublishActivity.class);
        i.putExtra("mix_params", mixParams);
        i.putExtra("time", 1500);
        // An empty string list stands for no pictures. There is no is_add_cover extra, which gives
        // the form without a cover that the draft test relies on.
        i.putStringArrayListExtra("image_list", new ArrayList<String>());
        ShortAudioV4PublishActivity page = (ShortAudioV4PublishActivity) run.open(i);
        long end = SystemClock.uptimeMillis() + 30000;
        while (!page.mixDone && SystemClock.uptimeMillis() < end) run.settle(500);
        return page;
    }

    /** A mono 16-bit 16000 Hz WAV of a 440 Hz tone, as the recorder writes. */
    private static File writeWav(File file, int ms) throws Exception {
        // The header is the standard 44-byte RIFF/WAVE layout. Every number is written through
        // reverseBytes because DataOutputStream writes big-endian and WAV is little-endian.
        int rate = 16000;
        int samples = rate * ms / 1000;
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // The RIFF size counts everything after this field: 36 header bytes plus the data. For
            // 1500 ms that is 36 + 48000 = 48036.
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            // Format 1 is plain PCM, followed by channel count 1. The byte rate is rate times 2,
            // i.e. 32000 for mono 16-bit samples. The block align is 2 and the sample size is 16
            // bits.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            for (int s = 0; s < samples; s++) {
                // An amplitude of 8000 stays well inside the 16-bit range, so the sine never
                // clips.
                out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * 440 * s / rate))));
            }
        }
        return file;
    }
}

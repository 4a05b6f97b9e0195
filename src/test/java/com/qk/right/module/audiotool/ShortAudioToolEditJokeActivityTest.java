package com.qk.right.module.audiotool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qk.audiotool.lame.LameUtil;
import com.qk.lib.common.image.select.GalleryActivity;
import com.qk.lib.common.image.select.ImageSelectV8Activity;
import com.qk.right.AppRunner;
import com.qk.right.MediaHost;
import com.qk.right.info.ShortAudioInfo;
import com.qk.right.main.MainActivity;
import com.qk.right.module.audiotool.v4.ShortAudioV4PublishActivity;
import com.qk.right.yitu.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import unnamed.HttpManager;
import unnamed.ImageItem;
import unnamed.Segment;
import unnamed.WorkDataRepository;

/**
 * From the start: the publish button's joke entry, 12 s recorded at the microphone, Next. The
 * joke editor shows the length and recognises the subtitles (after one failed try, retried from
 * the failure prompt) with the times of the spoken stretches. With the subtitles corrected, a
 * background picture from the album, a local MP3 and a cover, the work is published and shows in
 * the feed with its length; published with its subtitle effect, a draft saves and reopens with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShortAudioToolEditJokeActivityTest {

    /** Spoken stretches (ms) of what the microphone hears; quiet between them. */
    static final int[][] SPOKEN = {{1000, 3500}, {4500, 7500}, {8500, 11000}};
    static final int HEARD_MS = 12000;

    private AppRunner run;

    @Before
    public void setUp() throws Exception {
        HttpManager.setSessionId("");
        new File("target").mkdirs();
        run = new AppRunner(new PrintStream(new FileOutputStream("target/ShortAudioToolEditJokeActivityTest-run.txt"), true, "UTF-8"),
                new File("target/ShortAudioToolEditJokeActivityTest-shots"));
        run.dialogHandler = run::userChoice;
        ShadowAudioRecord.setSource(new Microphone());
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        run.stop();
    }

    @Test
    public void recordingReachesTheEditorWithItsLengthAndTimedSubtitles() throws Exception {
        // The speech host is out of reach for the first try.
        String speechHost = ApiClient.hostOverride;
        ApiClient.hostOverride = "http://127.0.0.1:9";
        ShortAudioToolEditJokeActivity editor = recordTwelveSecondsAndEdit();
        assertEquals("00:00/00:12", ((TextView) AppRunner.byId(editor.getWindow().getDecorView(), "play_time")).getText().toString());

        Dialog prompt = null;
        long end = System.currentTimeMillis() + 60000;
        while (prompt == null && System.currentTimeMillis() < end) {
            run.settle(500);
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && AppRunner.byText(d.getWindow().getDecorView(), "重新识别") != null) prompt = d;
        }
        assertNotNull("the failure prompt offers a retry", prompt);
        ApiClient.hostOverride = speechHost;
        assertTrue(run.tapText(prompt.getWindow().getDecorView(), "重新识别"));
        waitForSubtitles(editor);
        run.show("recognised");

        assertEquals(SPOKEN.length, editor.srtList.size());
        for (int i = 0; i < SPOKEN.length; i++) {
            Segment s = editor.srtList.get(i);
            // The stand-in times each stretch by 20 ms windows; the published dur_time is getDuration.
            assertEquals(SPOKEN[i][0], s.getStartTime(), 40);
            assertEquals(SPOKEN[i][1], s.getEndTime(), 40);
            assertEquals(s.getEndTime() - s.getStartTime(), s.getDuration(), 1);
        }
    }

    @Test
    public void aDraftWithItsSubtitleEffectSavesAndReopens() throws Exception {
        ShortAudioToolEditJokeActivity editor = recordTwelveSecondsAndEdit();
        waitForSubtitles(editor);
        listenAMoment(editor);
        run.tap(AppRunner.byId(editor.getWindow().getDecorView(), "btn_publish"));
        ShortAudioV4PublishActivity form = run.runUntil(ShortAudioV4PublishActivity.class, 3000);
        assertNotNull("the publish form opens, reached: " + run.reached, form);
        assertNotNull("with the subtitle effect", form.subtitleEffectInfo);
        waitFor(() -> form.mixDone);
        run.tap(AppRunner.byId(form.getWindow().getDecorView(), "draft_button"));
        // uploads the mix and picture, then writes the draft
        waitFor(() -> run.topActivity() instanceof MainActivity);
        assertTrue("saved, back to the main screen; reached: " + run.reached, run.topActivity() instanceof MainActivity);
        MainActivity main = (MainActivity) run.topActivity();

        run.tap(AppRunner.byId(main.getWindow().getDecorView(), "imv_publish_button"));
        run.settle(500);
        run.tap(AppRunner.byId(main.getWindow().getDecorView(), "tv_drafts"));
        ShortAudioDraftsActivity drafts = run.runUntil(ShortAudioDraftsActivity.class, 3000);
        assertNotNull("the drafts open", drafts);
        run.settle(1000);
        View item = null;
        for (int i = 0; item == null && i < drafts.recyclerView.getChildCount(); i++) {
            if (drafts.recyclerView.getChildAt(i).hasOnClickListeners()) item = drafts.recyclerView.getChildAt(i);
        }
        assertNotNull("the draft is listed", item);
        run.tap(item);
        ShortAudioV4PublishActivity reopened = run.runUntil(ShortAudioV4PublishActivity.class, 3000);
        run.show("draft reopened");
        assertEquals(3, reopened.pageType);
        assertEquals(form.subtitleEffectInfo.id, reopened.subtitleEffectInfo.id);
        assertEquals(form.subtitleEffectInfo.effectInfoList.size(), reopened.subtitleEffectInfo.effectInfoList.size());
        assertEquals(SPOKEN.length, reopened.subtitleList.size());
    }

    @Test
    public void aWorkWithCorrectedSubtitlesPicturesAndLocalMusicIsPublished() throws Exception {
        MediaHost.putPicture("IMG_1.jpg");
        MediaHost.putPicture("IMG_2.jpg");
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "海边.mp3");
        mp3(song, 10);
        ShortAudioToolEditJokeActivity editor = recordTwelveSecondsAndEdit();
        waitForSubtitles(editor);
        View root = editor.getWindow().getDecorView();

        run.tap(AppRunner.byId(root, "revise_button"));
        ShortAudioToolCorrectActivity correct = run.runUntil(ShortAudioToolCorrectActivity.class, 3000);
        run.settle(500);
        run.type(AppRunner.byId(correct.getWindow().getDecorView(), "edit_text"), "大家好");
        run.tap(AppRunner.byId(correct.getWindow().getDecorView(), "confirm_button"));
        run.runUntil(ShortAudioToolEditJokeActivity.class, 3000);
        assertEquals("大家好", editor.srtList.get(0).getLabel());

        // the effect menu opens on a tap
        assertFalse(AppRunner.byId(root, "effect_menu").isShown());
        run.tap(AppRunner.byId(root, "background_button"));
        run.settle(1000);
        assertTrue(AppRunner.byId(root, "effect_menu").isShown());
        run.tap(AppRunner.byId(root, "iv_custom"));
        pickFromAlbum(0);
        run.runUntil(ShortAudioToolEditJokeActivity.class, 3000);
        run.show("background picture");
        ArrayList<ImageItem> background = editor.topSrtView.getPictureList();
        assertEquals(1, background.size());
        assertTrue("the picked picture's crop: " + background.get(0).path, new File(background.get(0).path).length() > 0);

        run.tap(AppRunner.byId(root, "music_button"));
        AddAudioActivity add = run.runUntil(AddAudioActivity.class, 3000);
        run.settle(1000);
        run.show("local music");
        View row = AppRunner.byText(add.getWindow().getDecorView(), "海边");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        run.tap(AppRunner.byId(row, "v_cover"));
        long opened = System.currentTimeMillis();
        View use = AppRunner.byId(row, "tv_confirm");
        // the list takes one tap a second: the user looks at the wave first
        waitFor(() -> use.isShown() && System.currentTimeMillis() - opened > 1500);
        run.show("song opened");
        run.tap(use);
        run.runUntil(ShortAudioToolEditJokeActivity.class, 3000);
        assertEquals(song.getPath(), editor.audioTracks.get(1).getName());

        listenAMoment(editor);
        run.tap(AppRunner.byId(root, "btn_publish"));
        ShortAudioV4PublishActivity form = run.runUntil(ShortAudioV4PublishActivity.class, 3000);
        waitFor(() -> form.mixDone);
        run.tap(AppRunner.byId(form.getWindow().getDecorView(), "cover_action_text"));
        pickFromAlbum(1);
        run.runUntil(ShortAudioV4PublishActivity.class, 3000);
        run.show("publish form");
        run.type(AppRunner.byId(form.getWindow().getDecorView(), "content_edit"), "海边的段子");
        run.tap(AppRunner.byId(form.getWindow().getDecorView(), "publish_button"));
        ShortAudioInfo work = null;
        long end = System.currentTimeMillis() + 60000;
        while (work == null && System.currentTimeMillis() < end) {
            run.settle(1000);
            for (ShortAudioInfo w : WorkDataRepository.getInstance().getRecommendPage(true, false).shortAudioInfoList) {
                if ("海边的段子".equals(w.des)) work = w;
            }
        }
        assertNotNull("the work is in the feed", work);
        assertEquals(12000, work.audioDur, 1000);
    }

    /** The background picture's edit view in the gallery: a double tap zooms the fitted picture in, and a second one fits it again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDoubleTapInTheGalleryZoomsThePictureIn() throws Exception {
        MediaHost.putPicture("IMG_1.jpg");
        View root = recordTwelveSecondsAndEdit().getWindow().getDecorView();
        run.tap(AppRunner.byId(root, "background_button"));
        run.settle(1000);
        run.tap(AppRunner.byId(root, "iv_custom"));
        GalleryActivity gallery = openInGallery(0);
        run.tap(AppRunner.byId(gallery.getWindow().getDecorView(), "iv_scale"));
        run.settle(1000);
        View picture = gallery.gestureView;
        // the 300 px picture is fitted to the screen's width: its corner is covered
        assertTrue(cornerCovered(picture));
        doubleTap(picture);
        run.show("zoomed");
        assertTrue("zoomed in, the corner is still covered", cornerCovered(picture));
        doubleTap(picture);
        assertTrue("fitted again", cornerCovered(picture));
    }

    private void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_UP, 50}, {MotionEvent.ACTION_DOWN, 150}, {MotionEvent.ACTION_UP, 200}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], x, y, 0));
        }
        run.settle(500);
    }

    /** Whether the view draws the picture over its top-left corner. */
    private static boolean cornerCovered(View v) {
        Bitmap drawn = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(drawn));
        return Color.alpha(drawn.getPixel(2, 2)) != 0;
    }

    /** The album from the picker's source dialog: the picture at index picked, then the gallery's 完成. */
    private void pickFromAlbum(int index) {
        GalleryActivity gallery = openInGallery(index);
        run.show("picked");
        assertTrue(run.tapText(gallery.getWindow().getDecorView(), "完成"));
    }

    /** The album from the picker's source dialog: the picture at index picked and shown in the gallery. */
    private GalleryActivity openInGallery(int index) {
        run.settle(300);
        run.tap(AppRunner.byId(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "tv_photo_album"));
        ImageSelectV8Activity album = run.runUntil(ImageSelectV8Activity.class, 5000);
        run.settle(1000);
        ViewGroup grid = (ViewGroup) AppRunner.byId(album.getWindow().getDecorView(), "gv_image");
        run.tap(((ViewGroup) grid.getChildAt(index)).getChildAt(1));
        run.tap(AppRunner.byId(album.getWindow().getDecorView(), "tv_select_num"));
        GalleryActivity gallery = run.runUntil(GalleryActivity.class, 10000);
        run.settle(1000);
        return gallery;
    }

    /** A song of seconds s: a 330 Hz tone, 44.1 kHz stereo, as an MP3 (encoded by the app's LAME). */
    private static void mp3(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        File pcm = new File(file.getParentFile(), "song.pcm");
        byte[] b = new byte[44100 * seconds * 4];
        for (int i = 0; i < 44100 * seconds; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 330 * i / 44100.0));
            for (int c = 0; c < 2; c++) {
                b[i * 4 + c * 2] = (byte) s;
                b[i * 4 + c * 2 + 1] = (byte) (s >> 8);
            }
        }
        try (FileOutputStream os = new FileOutputStream(pcm)) {
            os.write(b);
        }
        LameUtil.init(44100, 2, 44100, 128, 7);
        LameUtil.encodeFile(pcm.getPath(), file.getPath());
        pcm.delete();
    }

    /** From the start: the publish button's joke entry, 12 s recorded, Next. */
    private ShortAudioToolEditJokeActivity recordTwelveSecondsAndEdit() {
        ShortAudioToolRecordActivity recorder = run.openRecorder(run.launchToMain());
        assertNotNull("the recorder opens, reached: " + run.reached, recorder);
        View root = recorder.getWindow().getDecorView();
        run.tap(AppRunner.byId(root, "bvRecord"));
        run.settle(2000);
        run.tap(AppRunner.byId(root, "bvRecord"));
        run.settle(300);
        run.show("recorded");
        run.tap(AppRunner.byId(root, "audiotool_next"));
        ShortAudioToolEditJokeActivity editor = run.runUntil(ShortAudioToolEditJokeActivity.class, 3000);
        assertNotNull("the editor opens, reached: " + run.reached, editor);
        return editor;
    }

    private void waitForSubtitles(ShortAudioToolEditJokeActivity editor) {
        waitFor(() -> editor.srtList.size() >= SPOKEN.length && editor.bgInfo != null);
    }

    /**
     * The editor plays the work once subtitles or music arrive; the user hears it start before
     * tapping 发布 (a play thread starting after the publish form's mix took over the engine would
     * end that mix).
     */
    private void listenAMoment(ShortAudioToolEditJokeActivity editor) {
        waitFor(() -> editor.isPlaying);
        long heard = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - heard > 1000);
    }

    /** Lets the app run until done holds (at most a minute of real time: mixing and recognition take it). */
    private void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) run.settle(500);
    }

    /** What the microphone hears: HEARD_MS of a 300 Hz voice in the SPOKEN stretches, then nothing yet. */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        int at;

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            int left = HEARD_MS * 16 - at;
            if (left <= 0) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return 0;
            }
            int n = Math.min(size, left);
            for (int i = 0; i < n; i++, at++) {
                int ms = at / 16;
                boolean spoken = false;
                for (int[] s : SPOKEN) spoken |= ms >= s[0] && ms < s[1];
                data[offset + i] = spoken ? (short) (9000 * Math.sin(2 * Math.PI * 300 * at / 16000.0)) : 0;
            }
            return n;
        }
    }
}

package com.qk.right.module.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qk.lib.common.view.EasyPickerView;
import com.qk.right.AppRunner;
import com.qk.right.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import unnamed.HttpManager;

/**
 * From the "我的" tab: the profile editor's city picker lists the provinces of city.json and saves
 * the chosen city; its note keeps asking to be saved until a save goes through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileEditActivityTest {

    private AppRunner run;

    @Before
    public void setUp() throws Exception {
        HttpManager.setSessionId(""); // logged out: no session from an earlier test
        new File("target").mkdirs();
        run = new AppRunner(new PrintStream(new FileOutputStream("target/ProfileEditActivityTest-run.txt"), true, "UTF-8"),
                new File("target/ProfileEditActivityTest-shots"));
        run.dialogHandler = run::userChoice;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** 我的 → more → 编辑资料. */
    private ProfileEditActivity openEditor() {
        run.launchToMain();
        run.settle(2000);
        run.tap(AppRunner.byId(run.openMeTab().getWindow().getDecorView(), "more"));
        run.settle(500);
        run.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "编辑资料");
        ProfileEditActivity edit = run.runUntil(ProfileEditActivity.class, 5000);
        assertNotNull("profile editor opened; reached " + run.reached, edit);
        return edit;
    }

    /** 个性签名: a save that fails while offline keeps the note saved before, and back asks again. */
    @Test
    public void aNoteSaveThatFailsAsksAgainOnBack() {
        ProfileEditActivity edit = openEditor();
        String saved = ProfileEditActivity.profile.note;
        run.tap(AppRunner.byId(edit.getWindow().getDecorView(), "tv_note"));
        ProfileNoteActivity note = run.runUntil(ProfileNoteActivity.class, 5000);
        run.type(AppRunner.byId(note.getWindow().getDecorView(), "et_input"), "新的签名");
        run.dialogHandler = null; // the save prompt is answered by hand
        HttpManager.lanApiUrl = "http://offline.invalid/"; // the phone loses its network
        HttpManager.cacheUrl("http://offline.invalid/");
        note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run.settle(300);
        assertTrue(run.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "帮我存好"));
        run.settle(3000);
        AppRunner.pointAppAtBackend(run.server);
        assertEquals(saved, ProfileEditActivity.profile.note);
        ShadowDialog.reset();
        note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run.settle(300);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue("back asks again", prompt != null && prompt.isShowing() && AppRunner.byText(prompt.getWindow().getDecorView(), "帮我存好") != null);
    }

    @Test
    public void aCityChosenInThePickerIsSaved() {
        ProfileEditActivity edit = openEditor();
        // The picker is handled by hand (the user's choice would confirm it at once).
        run.dialogHandler = null;
        run.tap(AppRunner.byId(edit.getWindow().getDecorView(), "tv_city"));
        run.settle(500);
        Dialog shown = ShadowDialog.getLatestDialog();
        if (shown == null || !(shown.findViewById(R.id.provincePicker) instanceof EasyPickerView)) {
            // the first tap asked for the location permission, which the user allowed
            run.tap(AppRunner.byId(edit.getWindow().getDecorView(), "tv_city"));
            run.settle(500);
        }
        Dialog picker = ShadowDialog.getLatestDialog();
        View decor = picker.getWindow().getDecorView();
        run.showDialog(picker);
        // The user drags the province column up by two rows: 不显示地区, 定位地区, then city.json's first.
        EasyPickerView provinces = (EasyPickerView) AppRunner.byId(decor, "provincePicker");
        float rows = 2.2f * (provinces.itemHeight + provinces.textPadding);
        long t = SystemClock.uptimeMillis();
        provinces.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, rows + 10, 0));
        provinces.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 10, 0));
        provinces.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 10, 10, 0));
        run.tap(AppRunner.byId(decor, "dialog_ok"));
        run.settle(1000);
        String city = ((TextView) AppRunner.byId(edit.getWindow().getDecorView(), "tv_city")).getText().toString();
        assertTrue("city shown: " + city + ", toast " + ShadowToast.getTextOfLatestToast(),
                city.equals("北京") || city.equals("上海") || city.equals("广州") || city.equals("杭州") || city.equals("成都"));
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
    }
}

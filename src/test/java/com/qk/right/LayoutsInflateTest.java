package com.qk.right;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.qk.right.main.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every layout of the app in R.layout (the raw-number ones too, named in public.xml) inflates with
 * the app's real view classes in a themed activity. R.layout also holds the libraries' own layouts
 * (aapt merges the AARs' res); those are the libraries' business and are inflated by them in their
 * own themes (Material's mtrl_alert_dialog only under its alert-dialog overlay), so only the
 * layouts of src/main/res/layout are taken.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class).setup();
        Activity activity = screen.get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failures = new ArrayList<>();
        List<String> appLayouts = Arrays.asList(new File("src/main/res/layout").list());
        int checked = 0;
        for (Field field : R.layout.class.getFields()) {
            if (!appLayouts.contains(field.getName() + ".xml")) {
                continue;
            }
            checked++;
            int id = field.getInt(null);
            try {
                // A <merge> root needs a parent to attach to.
                XmlResourceParser parser = activity.getResources().getLayout(id);
                while (parser.next() != XmlPullParser.START_TAG) {
                }
                boolean merge = "merge".equals(parser.getName());
                parser.close();
                inflater.inflate(id, new FrameLayout(activity), merge);
            } catch (Throwable t) {
                Throwable cause = t;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + t + (cause != t ? " <- " + cause : ""));
            }
        }
        // The screen leaves the app's activity list, as the launcher of a later test expects.
        screen.pause().stop().destroy();
        assertEquals(appLayouts.size(), checked);
        assertTrue(failures.size() + " layouts fail:\n" + String.join("\n", failures), failures.isEmpty());
    }
}

package unnamed;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.qk.right.module.audiotool.SubTitleEffectInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subtitle fonts and the word layout of the animated subtitles (TypeApeView).
 */
public class SubtitleUtils {

    /** Text size of the animated subtitles, in sp (as TypeApeView draws them). */
    public static final float TEXT_SIZE_SP = 22f;
    /** Lines kept above the current one when the layout starts. */
    public static final int LINES_ABOVE = 4;

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * The downloaded font whose file name contains fontName (AppConfigManager's font dir; files
     * still downloading, ".temp", are skipped), or null when there is none.
     */
    public static synchronized Typeface getTypeface(String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            return null;
        }
        Typeface cached = typefaces.get(fontName);
        if (cached != null) {
            return cached;
        }
        File[] files = new File(AppConfigManager.getFontDir()).listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            String name = f.getName();
            if (f.isFile() && name.contains(fontName) && !name.endsWith(".temp")) {
                try {
                    Typeface typeface = Typeface.createFromFile(f);
                    typefaces.put(fontName, typeface);
                    return typeface;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * One word per subtitle line, in the given order: its start time and duration, and its box
     * in px. The lines are stacked downwards and centred on the screen width, each as high as the
     * text's line spacing (times 1.3) and as wide as the text drawn in the font of its effect
     * entry (entry i % size); the first line sits {@link #LINES_ABOVE} lines from the top, so
     * the lines before the current one stay in view while the view follows it.
     */
    public static WordList buildWordList(List<Segment> segments, SubTitleEffectInfo effect) {
        WordList wordList = new WordList();
        wordList.words = new ArrayList<>();
        if (segments == null || segments.isEmpty()) {
            return wordList;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE_SP * Resources.getSystem().getDisplayMetrics().scaledDensity);
        float lineHeight = paint.getFontSpacing() * 1.3f;
        float centerX = DensityUtils2.screenWidth / 2f;
        float bottom = lineHeight * (LINES_ABOVE + 1);
        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            paint.setTypeface(typefaceOf(effect, i));
            String label = segment.getLabel() == null ? "" : segment.getLabel();
            float width = paint.measureText(label);
            float[] bounds = new float[4];
            bounds[WordItem.LEFT] = centerX - width / 2f;
            bounds[WordItem.RIGHT] = centerX + width / 2f;
            bounds[WordItem.TOP] = bottom - lineHeight;
            bounds[WordItem.BOTTOM] = bottom;
            wordList.words.add(new WordItem((long) segment.getStartTime(), segment.getDuration(), bounds));
            bottom += lineHeight;
        }
        return wordList;
    }

    private static Typeface typefaceOf(SubTitleEffectInfo effect, int index) {
        if (effect == null || effect.effectInfoList == null || effect.effectInfoList.isEmpty()) {
            return Typeface.DEFAULT_BOLD;
        }
        SubTitleEffectInfo.EffectInfo info = effect.effectInfoList.get(index % effect.effectInfoList.size());
        Typeface typeface = info == null ? null : getTypeface(info.font);
        return typeface != null ? typeface : Typeface.DEFAULT_BOLD;
    }
}

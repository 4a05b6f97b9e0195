package com.qk.right.typeape.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.qk.right.module.audiotool.SubTitleEffectInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.LyricScroller;
import unnamed.Segment;
import unnamed.SubtitleUtils;
import unnamed.WordItem;
import unnamed.WordList;

/**
 * Animated subtitles ("typeape"): the subtitle playing at the time given to seekTo comes in with
 * the animation of its effect entry (entry i % size of the effect list: colour, font, animation
 * type) while up to recycleSize earlier lines stay above it, moving up as new lines arrive. With a
 * word list (see SubtitleUtils.buildWordList) each line sits at its word's bounds and a
 * LyricScroller moves the view so the current line stays in place.
 */
public class TypeApeView extends View {

    // 入场动画时长
    public static final long ENTER_DURATION = 300;

    public final List<Segment> segments = new ArrayList<>();
    public SubTitleEffectInfo effectInfo;
    public List<WordItem> words;
    public LyricScroller scroller;
    public int recycleSize = 3;
    public boolean hasBg;
    public long position;
    public int currentIndex = -1;

    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Matrix cameraMatrix = new Matrix();
    public int backgroundColor = Color.BLACK;

    public TypeApeView(Context context) {
        this(context, null);
    }

    public TypeApeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(22 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(2, 0, 1, 0x66000000);
    }

    /**
     * With a background image behind it the view paints no background colour of its own.
     */
    public void setHasBg(boolean hasBg) {
        this.hasBg = hasBg;
        invalidate();
    }

    /**
     * Number of earlier lines kept on screen above the current one.
     */
    public void setRecycleSize(int size) {
        recycleSize = Math.max(0, size);
        invalidate();
    }

    public void setData(List<Segment> list, SubTitleEffectInfo info) {
        setEffectData(list, info);
    }

    public void setEffectData(List<Segment> list, SubTitleEffectInfo info) {
        segments.clear();
        if (list != null) {
            for (Segment segment : list) {
                if (segment != null && !TextUtils.isEmpty(segment.getLabel())) {
                    segments.add(segment);
                }
            }
            Collections.sort(segments);
        }
        effectInfo = info;
        backgroundColor = parseColor(info == null ? null : info.backgroundColor, Color.BLACK);
        currentIndex = -1;
        invalidate();
    }

    /**
     * Word i places line i (same order as the subtitles given to setEffectData).
     */
    public void setWordList(WordList wordList) {
        if (wordList == null || wordList.words == null || wordList.words.isEmpty()) {
            words = null;
            scroller = null;
        } else {
            words = wordList.words;
            scroller = new LyricScroller(words);
        }
        currentIndex = -1;
        invalidate();
    }

    /**
     * The word list places the lines only while it matches the subtitles one to one.
     */
    public boolean usesWords() {
        return scroller != null && words.size() == segments.size();
    }

    public void seekTo(long time) {
        position = time;
        int index = -1;
        for (int i = 0; i < segments.size(); i++) {
            if (segments.get(i).getStartTime() <= time) {
                index = i;
            } else {
                break;
            }
        }
        if (usesWords() && index >= 0) {
            if (index != currentIndex) {
                scroller.computeSegments(index, index, (int) segments.get(index).getDuration());
            }
            scroller.seek(time);
        }
        currentIndex = index;
        invalidate();
    }

    public SubTitleEffectInfo.EffectInfo getEffect(int index) {
        if (effectInfo == null || effectInfo.effectInfoList == null || effectInfo.effectInfoList.isEmpty()) {
            return null;
        }
        return effectInfo.effectInfoList.get(index % effectInfo.effectInfoList.size());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasBg) {
            canvas.drawColor(backgroundColor);
        }
        if (currentIndex < 0 || currentIndex >= segments.size()) {
            return;
        }
        Segment current = segments.get(currentIndex);
        // 0..1 while the current line is coming in
        float enter = Math.min(1f, Math.max(0f, (position - current.getStartTime()) / (float) ENTER_DURATION));
        float lineHeight = textPaint.getFontSpacing() * 1.3f;
        float centerX = getWidth() / 2f;
        float baseY = getHeight() / 2f;

        canvas.save();
        boolean useWords = usesWords();
        if (useWords) {
            cameraMatrix.reset();
            scroller.transform(cameraMatrix);
            canvas.concat(cameraMatrix);
        }
        int first = Math.max(0, currentIndex - recycleSize);
        for (int i = first; i <= currentIndex; i++) {
            String text = segments.get(i).getLabel();
            SubTitleEffectInfo.EffectInfo effect = getEffect(i);
            applyEffectStyle(effect);
            float x;
            float y;
            if (useWords) {
                float[] bounds = words.get(i).getBounds();
                x = (bounds[WordItem.LEFT] + bounds[WordItem.RIGHT]) / 2f;
                y = bounds[WordItem.BOTTOM];
            } else {
                // older lines stack upward, sliding up while the new line comes in
                int age = currentIndex - i;
                x = centerX;
                y = baseY - (age - (1f - enter)) * lineHeight;
                if (i == currentIndex) {
                    y = baseY;
                }
            }
            if (i == currentIndex) {
                drawEntering(canvas, text, x, y, enter, effect == null ? 0 : effect.animationType);
            } else {
                // earlier lines fade the older they are
                int age = currentIndex - i;
                textPaint.setAlpha(Math.max(60, 255 - age * 255 / (recycleSize + 1)));
                canvas.drawText(text, x, y, textPaint);
            }
        }
        canvas.restore();
        if (enter < 1f) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Animation types: 1 pop up from small, 2 slide in from the left, 3 rise from below, 4 turn in
     * from a quarter rotation; anything else fades in.
     */
    public final void drawEntering(Canvas canvas, String text, float x, float y, float t, int animationType) {
        canvas.save();
        textPaint.setAlpha((int) (255 * t));
        switch (animationType) {
            case 1:
                float scale = 0.3f + 0.7f * t;
                canvas.scale(scale, scale, x, y);
                break;
            case 2:
                canvas.translate(-(1f - t) * getWidth() / 2f, 0);
                break;
            case 3:
                canvas.translate(0, (1f - t) * textPaint.getFontSpacing() * 2);
                break;
            case 4:
                canvas.rotate(-90f * (1f - t), x, y);
                break;
            default:
                break;
        }
        canvas.drawText(text, x, y, textPaint);
        canvas.restore();
    }

    public final void applyEffectStyle(SubTitleEffectInfo.EffectInfo effect) {
        textPaint.setAlpha(255);
        if (effect == null) {
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            return;
        }
        textPaint.setColor(parseColor(effect.fontColor, Color.WHITE));
        Typeface typeface = TextUtils.isEmpty(effect.font) ? null : SubtitleUtils.getTypeface(effect.font);
        textPaint.setTypeface(typeface != null ? typeface : Typeface.DEFAULT_BOLD);
    }

    public static int parseColor(String color, int def) {
        if (TextUtils.isEmpty(color)) {
            return def;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }
}

/*
 * Shows text cut to the lines that fit in limitHeight with a coloured "...展开" tail, and on click
 * swaps in the full text with a "收起" tail. setOriginalText does all the measuring once: it lays
 * the text out with StaticLayout at the width inside the padding, counts the lines under the
 * limit, and caches both texts and their heights. open and collapse then only swap the cached
 * text, may animate the layout height, and report to the callback. Set width, limit, colours and
 * closeInNewLine before setOriginalText, because later changes do not touch the cached texts.
 */
package com.qk.right.view.expandabletextview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Text that is cut to the lines fitting in a height limit and ends with "...展开"; a click (or
 * toggle()) shows the whole text ending with "收起", and collapse() cuts it again. The callback gets
 * the height the open text adds, on open and again on close.
 */
public class ExpandableTextView extends TextView {

    public static final String ELLIPSIS = "...";
    public static final String OPEN_SUFFIX = "展开";
    public static final String CLOSE_SUFFIX = "收起";

    /**
     * Total width including padding; when it is not above 0, the view's own width is used, which
     * is 0 before layout.
     */
    public int initWidth;
    public int limitHeight;
    public boolean hasAnimation = true;
    public boolean closeInNewLine;
    public int openSuffixColor = 0xff999999;
    public int closeSuffixColor = 0xff999999;
    public CharSequence originalText = "";
    /**
     * The cached texts and heights are only set when the text needs cutting; open and collapse
     * check expandable before using them.
     */
    public CharSequence collapsedText;
    public CharSequence expandedText;
    public boolean expandable;
    public boolean expanded;
    public int collapsedHeight;
    public int expandedHeight;
    public OpenAndCloseCallback callback;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A click on text that already fits does nothing, because open and collapse return early
        // when expandable is false.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /**
     * Width the text is laid out in, padding included.
     */
    public void initWidth(int width) {
        initWidth = width;
    }

    /**
     * Height of the collapsed text; as many lines as fit (at least one) are shown.
     */
    public void setLimitHeight(int height) {
        limitHeight = height;
    }

    public void setHasAnimation(boolean hasAnimation) {
        this.hasAnimation = hasAnimation;
    }

    public void setCloseInNewLine(boolean closeInNewLine) {
        this.closeInNewLine = closeInNewLine;
    }

    public void setOpenSuffixColor(int color) {
        openSuffixColor = color;
    }

    public void setCloseSuffixColor(int color) {
        closeSuffixColor = color;
    }

    public void setOpenAndCloseCallback(OpenAndCloseCallback callback) {
        this.callback = callback;
    }

    /**
     * Always resets to the collapsed state. If no width is known yet, the plain text is shown and
     * never becomes expandable, so call this after layout or after initWidth.
     */
    public void setOriginalText(String text) {
        originalText = text == null ? "" : text;
        expanded = false;
        int width = getLayoutWidth();
        if (width <= 0) {
            expandable = false;
            setText(originalText);
            return;
        }
        Layout full = createLayout(originalText, width);
        // Example: line bottoms 20, 40 and 60 with limitHeight 50 give maxLines 2, so a three-line
        // text is cut.
        int maxLines = getMaxLinesForLimit(full);
        if (full.getLineCount() <= maxLines) {
            expandable = false;
            setText(originalText);
            return;
        }
        expandable = true;
        collapsedText = buildCollapsedText(full, maxLines, width);
        expandedText = buildExpandedText();
        // Heights come from fresh layouts of the cached texts, so they leave out padding;
        // animateHeight adds it back.
        collapsedHeight = createLayout(collapsedText, width).getHeight();
        expandedHeight = createLayout(expandedText, width).getHeight();
        setText(collapsedText);
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            open();
        }
    }

    public void open() {
        if (!expandable || expanded) {
            return;
        }
        expanded = true;
        // The text is swapped first, so the view already holds the full text while its height
        // animates.
        setText(expandedText);
        int added = expandedHeight - collapsedHeight;
        animateHeight(collapsedHeight, expandedHeight);
        if (callback != null) {
            callback.onOpen(added);
        }
    }

    public void collapse() {
        if (!expandable || !expanded) {
            return;
        }
        expanded = false;
        setText(collapsedText);
        // onClose gets the same positive difference as onOpen, not a negative one.
        int added = expandedHeight - collapsedHeight;
        animateHeight(expandedHeight, collapsedHeight);
        if (callback != null) {
            callback.onClose(added);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public final int getLayoutWidth() {
        // initWidth wins over the measured width; padding is removed either way, so the result can
        // be 0 or negative, which setOriginalText treats as no width.
        int width = initWidth > 0 ? initWidth : getWidth();
        return width - getPaddingLeft() - getPaddingRight();
    }

    public final Layout createLayout(CharSequence text, int width) {
        // Uses this view's paint, line spacing and font padding, so the measured lines match what
        // the TextView draws.
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }

    public final int getMaxLinesForLimit(Layout layout) {
        // A limit of 0 or less, or an empty layout, means the text is never cut.
        if (limitHeight <= 0 || layout.getLineCount() == 0) {
            return Integer.MAX_VALUE;
        }
        int lines = 0;
        // Counts the leading lines whose bottom edge fits in the limit. At least one line is kept,
        // even if the first line is taller than the limit.
        while (lines < layout.getLineCount() && layout.getLineBottom(lines) <= limitHeight) {
            lines++;
        }
        return Math.max(1, lines);
    }

    /**
     * The text of the first maxLines lines, shortened until "...展开" fits on the last of them.
     */
    public final CharSequence buildCollapsedText(Layout full, int maxLines, int width) {
        // Starts from all text up to the end of the last kept line. Each pass drops one character
        // until the text with its tail lays out in maxLines lines, or until no characters remain.
        int end = full.getLineEnd(maxLines - 1);
        SpannableStringBuilder result;
        do {
            // Trailing spaces and newlines are removed so the tail does not start a new line.
            CharSequence head = trimTrailingBreak(originalText.subSequence(0, end));
            result = new SpannableStringBuilder(head).append(ELLIPSIS);
            int start = result.length();
            result.append(OPEN_SUFFIX);
            result.setSpan(new ForegroundColorSpan(openSuffixColor), start, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // end is lowered after the build, so the returned text is the one the last check
            // measured.
            end--;
        } while (end > 0 && createLayout(result, width).getLineCount() > maxLines);
        return result;
    }

    public final CharSequence buildExpandedText() {
        SpannableStringBuilder result = new SpannableStringBuilder(originalText);
        // With closeInNewLine, "收起" goes on its own line; otherwise a space separates it from the
        // text.
        result.append(closeInNewLine ? "\n" : " ");
        int start = result.length();
        result.append(CLOSE_SUFFIX);
        result.setSpan(new ForegroundColorSpan(closeSuffixColor), start, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    public static CharSequence trimTrailingBreak(CharSequence text) {
        int end = text.length();
        // Only '\n' and ' ' are stripped; an all-space text becomes empty.
        while (end > 0 && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == ' ')) {
            end--;
        }
        return text.subSequence(0, end);
    }

    public final void animateHeight(int from, int to) {
        final ViewGroup.LayoutParams lp = getLayoutParams();
        // Without layout params, or with animation off, the new height comes from the setText call
        // alone.
        if (!hasAnimation || lp == null) {
            return;
        }
        // The cached heights leave out padding, so padding is added to each animated value.
        final int paddings = getPaddingTop() + getPaddingBottom();
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue() + paddings;
                setLayoutParams(lp);
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // The height goes back to WRAP_CONTENT afterwards, so later text changes size the
                // view again.
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setLayoutParams(lp);
            }
        });
        animator.start();
    }

    public interface OpenAndCloseCallback {
        /**
         * Heights are in pixels without padding, as measured by StaticLayout.
         */
        void onOpen(int newHeight);

        void onClose(int oldHeight);
    }
}

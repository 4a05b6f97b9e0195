/*
 * Draws a mirrored waveform from a WaveformModel's frames, scrolled left by mOffset pixels, with
 * an optional selection highlight and an optional timeline of second ticks. A GestureDetector
 * catches flings and starts a FlingThread, which decays the velocity every 50 ms, moves mOffset
 * within 0..mMaxOffset and requests redraws. Other touch actions pass their raw x to the
 * WaveformListener, which also supplies the maximum offset. mFlingVelocity and mFlingThread are
 * shared between the UI thread and the fling thread under this view's monitor. Replacing or
 * nulling mFlingThread makes an older thread exit, so a listener must be set before any fling.
 */
package com.qk.audiotool.addaudio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.qk.audiotool.R;

import java.util.ArrayList;

import unnamed.FilePathUtil;
import unnamed.DensityUtils;
import unnamed.WaveformModel;

/**
 * 波形视图
 */
public class WaveformView extends View {
    
    /**
     * Callbacks for the host: max() gives the largest allowed scroll offset, onOffsetChanged
     * reports the offset when a fling ends or a tap stops it, onDown/onMove/onRelease receive raw
     * touch x, and onFling3 runs after a fling gesture.
     */
    public interface WaveformListener {
        public float max();
        
        public void onOffsetChanged(float offSet);
        
        public void onDown(float x);
        
        public void onMove(float x);
        
        public void onRelease(float x);
        
        public void onFling3();
        
    }
    
    public class Point {
        public float x;
        public float y;
        
        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
    
    /**
     * Pixels the waveform is shifted left; it is subtracted from every sample and tick x position.
     */
    public float mOffset;// 向左滑动了多长
    public float mMaxOffset = 0;// 最大可以向左滑动的距离
    public WaveformListener listener;
    public float mFlingVelocity;
    private FlingThread mFlingThread;
    public int mLeftMargin = 0;
    public int mRightMargin = 0;
    public WaveformModel mWaveformData;// 波形图 文件数据
    public Paint mPlayingPaint;
    public Paint mIdlePaint;
    public Paint mUnselectedBkgndPaint;
    public Paint mSelectedBkgndPaint;
    public Paint mMarkerPaint;
    public Paint mTimeTextPaint;
    public boolean mShowTimeline = false;// 是否显示底部时间点轴
    public float mSampleWidth = 1f;
    public int mCenterOffset = 0;
    /**
     * Used only as a divisor of the drawable width when computing mSampleWidth in onDraw.
     */
    public int mFramesPerPixel = 70;
    /**
     * Span of time that fits across the drawable width; it sets mPxPerMs for the timeline.
     */
    public int mMaxMillisShown = 70 * 1000;
    public float mPxPerMs;
    
    public int mEdgeMargin, mTimeTextOffset, mMajorTickLength, mMinorTickLength, mHalfTickLength;
    
    /**
     * Intercepts the Fling touch event and turns it into a scroll with a gradual stop
     */
    public GestureDetector gestureDetector = new GestureDetector(this.getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // The maximum is fetched again on every fling so the thread clamps against the
                    // host's current limit.
                    mMaxOffset = listener.max();
                    synchronized (WaveformView.this) {
                        // Negated so a leftward swipe (negative velocityX) increases mOffset and
                        // reveals later audio.
                        mFlingVelocity = -velocityX;
                        // The truncation means |velocity| < 1 starts no thread; assigning a new
                        // thread makes any running one exit on its next check because mFlingThread
                        // no longer equals it.
                        if ((int) mFlingVelocity != 0) {
                            mFlingThread = new FlingThread();
                            mFlingThread.start();
                        }
                    }
                    Log.i("jimwind", "touch_feedback waveform onFling mFlingVelocity " + mFlingVelocity);
                    return true;
                }
            });
    
    public class FlingThread extends Thread {
        @Override
        public void run() {
            while (true) {
                synchronized (WaveformView.this) {
                    if (mFlingThread != this || (int) mFlingVelocity == 0) {
                        return;
                    }
                    // Each tick moves 1/30 of the velocity and then lowers it by 80; starting at
                    // 1000, the first tick moves about 33.3 px and leaves 920, and the twelfth
                    // leaves 40, so the thirteenth moves about 1.3 px and sets the velocity to 0.
                    float dx = (mFlingVelocity / 30);
                    if (mFlingVelocity > 80) {
                        mFlingVelocity -= 80;
                    } else if (mFlingVelocity < -80) {
                        mFlingVelocity += 80;
                    } else {
                        mFlingVelocity = 0;
                    }
                    
                    mOffset += dx;
                    
                    // Hitting either end clamps the offset and stops the fling at once.
                    if (mOffset > mMaxOffset) {
                        mOffset = mMaxOffset;
                        mFlingVelocity = 0;
                    }
                    
                    if (mOffset < 0) {
                        mOffset = 0;
                        mFlingVelocity = 0;
                    }
                }
                
                try {
                    // The sleep happens outside the lock so the UI thread can take the monitor
                    // meanwhile; an interrupt is only printed and the loop carries on.
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                
                // postInvalidate is used because this code runs off the UI thread.
                postInvalidate();
                boolean done;
                synchronized (WaveformView.this) {
                    // Only a thread that is still current and has stopped reports the offset; a
                    // thread replaced by a new fling or cleared by ACTION_DOWN returns on its next
                    // check without calling the listener. The callback runs on this fling thread,
                    // not the UI thread.
                    done = mFlingThread == this && (int) mFlingVelocity == 0;
                }
                if (done) {
                    listener.onOffsetChanged(mOffset);
                }
            }
        }
    }
    
    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        mPlayingPaint = new Paint();
        mPlayingPaint.setAntiAlias(true);
        mPlayingPaint.setColor(0xFFE36286);
        mPlayingPaint.setStrokeWidth(FilePathUtil.getStrokeWidth(context));
        
        mIdlePaint = new Paint();
        mIdlePaint.setAntiAlias(true);
        mIdlePaint.setColor(0xFF4E90AF);
        mIdlePaint.setStrokeWidth(FilePathUtil.getStrokeWidth(context));
        
        mUnselectedBkgndPaint = new Paint();
        mUnselectedBkgndPaint.setColor(context.getResources().getColor(R.color.bg_short_audio_tool_waveform));
        
        mSelectedBkgndPaint = new Paint();
        mSelectedBkgndPaint.setColor(context.getResources().getColor(R.color.bg_short_audio_tool_waveform_selected));
        
        mMarkerPaint = new Paint();
        mMarkerPaint.setColor(Color.rgb(246, 131, 126));
        
        mTimeTextPaint = new Paint();
        mTimeTextPaint.setColor(Color.WHITE);
        mTimeTextPaint.setStrokeWidth(1);
        mTimeTextPaint.setAntiAlias(true);
        mTimeTextPaint.setFilterBitmap(true);
        mTimeTextPaint.setTextSize(DensityUtils.dp2px(context, 9.0F));
        mTimeTextPaint.setStyle(Paint.Style.FILL);
        
        // Pixel sizes derived from dp so the drawing scales with screen density.
        mCenterOffset = DensityUtils.dp2px(context, 4.0F);
        mEdgeMargin = DensityUtils.dp2px(context, 15.0F);
        mTimeTextOffset = DensityUtils.dp2px(context, 12.0F);
        mMajorTickLength = DensityUtils.dp2px(context, 10.0F);
        mHalfTickLength = DensityUtils.dp2px(context, 7.0F);
        mMinorTickLength = DensityUtils.dp2px(context, 5.0F);
        mLeftMargin = mEdgeMargin;
        mRightMargin = mLeftMargin;
        
    }
    
    public void setData(WaveformModel data) {
        this.mWaveformData = data;
        // The model's stored offset is adopted, so the data must be non-null.
        mOffset = mWaveformData.getOffset();
        invalidate();
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mWaveformData == null)
            return;
        int measuredWidth = getMeasuredWidth();
        // Drawable width divided by 70 × 20 gives the horizontal step per frame; for width 1080
        // with 45 px margins, that is 990 / 1400 ≈ 0.707 px.
        mSampleWidth = (float) (measuredWidth - mRightMargin - mLeftMargin) / mFramesPerPixel / 20f;
        Log.i("jimwind", "onDraw start " + mSampleWidth + " " + measuredWidth);
        // With the same 990 px and 70 000 ms, this gives about 0.0141 px per millisecond, so one
        // second is about 14 px on the timeline.
        mPxPerMs = (float) (measuredWidth - mRightMargin - mLeftMargin) / (float) mMaxMillisShown;
        int xLine = getHeight() / 2;
        ArrayList<Point> listUp = new ArrayList<>();
        ArrayList<Point> listDown = new ArrayList<>();
        
        /***** draw sound point ********/
        ArrayList<Short> values = mWaveformData.getFrames();
        if (values != null) {
            Log.i("jimwind", "onDraw frames size:" + values.size() + " mSampleWidth:" + mSampleWidth);
            for (int i = 0; i < values.size(); i++) {
                // Samples left of the edge margin are skipped, and the loop stops at the first
                // sample past the right edge, so only visible frames become points.
                float cx = i * mSampleWidth + mEdgeMargin - mOffset;
                
                // The lower point mirrors the upper one, with cy2 = height − cy; for height 100,
                // value 30 and center offset 8, cy is 28 and cy2 is 72.
                float cy = xLine - values.get(i) + mCenterOffset;
                float cy2 = getHeight() - cy;
                
                
                if (cx < mEdgeMargin) {
                    continue;
                }
                if (cx > getWidth() - mEdgeMargin) {
                    break;
                }
                listUp.add(new Point(cx, cy));
                listDown.add(new Point(cx, cy2));
            }
    
            // The path runs along the top points left to right and back along the bottom points
            // right to left, forming one outline; these paints keep the default fill style, so it
            // is drawn as a filled shape.
            Path path = new Path();
            for (int i = 0; i < listUp.size(); i++) {
                if (i == 0) {
                    path.moveTo(listUp.get(i).x, listUp.get(i).y);
                } else {
                    path.lineTo(listUp.get(i).x, listUp.get(i).y);
                }
            }
            for (int i = listDown.size() - 1; i >= 0; i--) {
                path.lineTo(listDown.get(i).x, listDown.get(i).y);
            }
            /***** draw unselected background ********/
            if (getHeight() > 0 && listUp.size() > 1) {
                canvas.drawRect(listUp.get(0).x, 0, listUp.get(listUp.size() - 1).x,
                                getHeight(), mUnselectedBkgndPaint);
            }
    
            // Selection bounds are view pixel coordinates from setSelection; an empty or reversed
            // range is not drawn.
            if (selectionEnd > selectionStart) {
                canvas.drawRect(selectionStart, 0, selectionEnd, getHeight(), mSelectedBkgndPaint);
            }
    
            /***** draw wave, colored by playback state ********/
            if (mWaveformData.getPlayer().isPlaying()) {
                canvas.drawPath(path, mPlayingPaint);
            } else {
                canvas.drawPath(path, mIdlePaint);
            }
        }
        /***** draw timeline ********/
        drawTimeline(canvas);
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only onFling returns true in this detector, so this branch runs for the event that
        // completes a fling; it skips the switch, so onRelease is not called for that gesture.
        if (gestureDetector.onTouchEvent(event)) {
            mMaxOffset = listener.max();
            listener.onFling3();
            Log.i("jimwind", "touch_feedback waveform onTouchEvent is gesture " + mMaxOffset);
            return true;
        }
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boolean stopped = false;
                // A touch during a fling clears the velocity and the thread reference, so the
                // running thread exits on its next check, and the offset is reported once here.
                synchronized (this) {
                    if (mFlingVelocity != 0) {
                        mFlingVelocity = 0;
                        mFlingThread = null;
                        stopped = true;
                    }
                }
                if (stopped) {
                    listener.onOffsetChanged(mOffset);
                }
                requestFocus();
                // Keeps the parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                event.getX();
                Log.i("jimwind", "touch_feedback waveform onTouchEvent DOWN x:" + event.getX());
                if (null != listener) {
                    listener.onDown(event.getX());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("jimwind", "touch_feedback waveform onTouchEvent MOVE x:" + event.getX());
                if (null != listener) {
                    listener.onMove(event.getX());
                }
                
                
                break;
            case MotionEvent.ACTION_UP:
                Log.i("jimwind", "touch_feedback waveform onTouchEvent UP ----------------------------------- ");
                if (null != listener) {
                    listener.onRelease(event.getX());
                }
                invalidate();
                break;
            // A cancelled gesture is reported the same way as a release.
            case MotionEvent.ACTION_CANCEL:
                Log.i("jimwind", "touch_feedback waveform onTouchEvent CANCEL -----------------------------------");
                if (null != listener) {
                    listener.onRelease(event.getX());
                }
                invalidate();
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }
    
    /**
     * The offset is not clamped here; the caller is responsible for its range.
     */
    public void setOffset(float offset2) {
        mOffset = offset2;
        invalidate();
    }
    
    public void setSelection(float startPoint, float endPoint) {
        selectionStart = startPoint;
        selectionEnd = endPoint;
        invalidate();
    }
    
    public float selectionEnd;
    public float selectionStart;
    
    public void setListener(WaveformListener listener2) {
        this.listener = listener2;
    }
    
    /**
     * Negative values are ignored; the view is not invalidated, so the change appears on the next
     * draw.
     */
    public void setMaxSecondsShow(int maxSeconds) {
        if (maxSeconds < 0) {
            return;
        }
        mMaxMillisShown = maxSeconds * 1000;
    }
    
    /**
     * Draw the time counter.
     **/
    public final void drawTimeline(Canvas canvas) {
        if (!mShowTimeline) {
            return;
        }
        // bottom line
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), mTimeTextPaint);
        
        // Each loop step is one second, up to one hour; second i sits at i × 1000 × mPxPerMs past
        // the margin, shifted by mOffset, and the loop stops at the first tick past the right
        // edge.
        for (int i = 0; i <= 3600; i++) {
            float xCoordinate = (i * 1000) * mPxPerMs + mRightMargin - mOffset;
            if (xCoordinate < 0) {
                continue;
            }
            float x = xCoordinate;
            if (x > getWidth()) {
                break;
            }
            int n = i + 0;
            int sec = n % 60;
            // Whole minutes get a label and a major tick (second 120 gives "2:00"), half minutes
            // such as 30 or 90 get a half tick, and every other second gets a minor tick.
            if (sec == 0) {
                String timeString = String.format("%d:%02d", n / 60, sec);
                // Half the text width is subtracted so the label is centered on its tick.
                float offset = mTimeTextPaint.measureText(timeString) * 0.5f;
                canvas.drawText(timeString, x - offset,
                                getHeight() - mTimeTextOffset, mTimeTextPaint);
                canvas.drawLine(x, getHeight() - mMajorTickLength, x, getHeight(), mTimeTextPaint);
            } else if (n % 30 == 0) {
                canvas.drawLine(x, getHeight() - mHalfTickLength, x, getHeight(), mTimeTextPaint);
            } else {
                canvas.drawLine(x, getHeight() - mMinorTickLength, x, getHeight(), mTimeTextPaint);
            }
        }
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), mTimeTextPaint);
    }
    
}

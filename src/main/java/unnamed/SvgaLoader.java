/*
 * Loads an SVGA animation from a URL into an SVGAImageView and optionally plays it. Two view tags
 * keep overlapping loads apart: tag_url_cur holds the URL now playing and tag_url_next the URL
 * most recently requested. load checks the current tag to skip or stop, records the next tag and
 * decodes asynchronously; on completion it acts only if the next tag still matches. stop and the
 * failure paths clear the current tag, so a later load of the same URL is not taken as already
 * playing.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.qk.lib.common.R;

import java.net.URL;

import org.jetbrains.annotations.NotNull;

public class SvgaLoader {
    public static final String TAG = "uk";

    public static String getTag() {
        return TAG;
    }

    /**
     * onComplete receives the decoded entity only while this load is still the latest; onError
     * follows a decode failure or an exception while setting up the load.
     */
    public interface LoadListener {

        public void onComplete(SVGAVideoEntity svgaVideoEntity);

        public void onError();

    }

    public static void load(final SVGAImageView view, final String url, final boolean stopCurrent,
                            final int loops, final boolean play,
                            final LoadListener listener) {
        LogUtil2.info(TAG, "load start " + url);
        // A null view or an empty URL returns without calling the listener.
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Object tagUrlCur = view.getTag(R.id.tag_url_cur);
            if (tagUrlCur != null) {
                if (tagUrlCur.equals(url)) {
                    // A repeat request for the URL already playing is decoded again when the
                    // view's loop count is above 0 or the caller passes loops of 0 or more. Only a
                    // negative loops value, with the view's count at 0 or below, keeps the current
                    // animation and returns.
                    if (view.getLoops() > 0 || loops >= 0) {
                        LogUtil2.info(TAG, "load same again");
                    } else {
                        LogUtil2.info(TAG, "load same return");
                        return;
                    }
                }
                // With stopCurrent set, the running animation is stopped before decoding starts,
                // so it is gone even if the new load then fails.
                if (stopCurrent) {
                    stop(view);
                    LogUtil2.info(TAG, "load stop cur " + tagUrlCur);
                }
            }
            view.setTag(R.id.tag_url_next, url);
            LogUtil2.info(TAG, "load next");
            SVGAParser parser = new SVGAParser(view.getContext());
            parser.decodeFromURL(new URL(url), new SVGAParser.ParseCompletion() {

                @Override
                public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                    try {
                        LogUtil2.info(TAG, "load onComplete " + url);
                        Object tagUrlNext = view.getTag(R.id.tag_url_next);
                        // A completion is dropped if a later load has changed tag_url_next or stop
                        // has cleared it. For example, when A is loaded and then B, A's late
                        // result finds B and returns without touching the view or the listener.
                        if (tagUrlNext == null || !tagUrlNext.equals(url)) {
                            LogUtil2.info(TAG, "load onComplete change");
                            return;
                        }
                        // Any nonzero loops value is passed to the view, negative values included;
                        // 0 keeps the view's own count.
                        if (loops != 0) {
                            LogUtil2.info(TAG, "load onComplete setLoops " + loops);
                            view.setLoops(loops);
                        }
                        // With a positive loop count the animation ends by itself, and onFinished
                        // then clears tag_url_cur.
                        if (view.getLoops() > 0) {
                            view.setCallback(new SVGACallback() {
                                @Override
                                public void onPause() {

                                }

                                @Override
                                public void onFinished() {
                                    try {
                                        LogUtil2.info(TAG, "load onComplete onFinished");
                                        view.setTag(R.id.tag_url_cur, "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onRepeat() {

                                }

                                @Override
                                public void onStep(int i, double v) {

                                }

                            });
                        }
                        // With play false, the view is left untouched and tag_url_cur is not set;
                        // only the listener gets the entity.
                        if (play) {
                            SVGADrawable drawable = new SVGADrawable(videoItem);
                            view.setImageDrawable(drawable);
                            view.startAnimation();
                            view.setVisibility(View.VISIBLE);
                            view.setTag(R.id.tag_url_cur, url);
                            LogUtil2.info(TAG, "load onComplete play");
                        }
                        if (listener != null) {
                            listener.onComplete(videoItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil2.info(TAG, "load onComplete Exception" + e.getMessage());
                        try {
                            view.setTag(R.id.tag_url_cur, "");
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError() {
                    LogUtil2.info(TAG, "load onError " + url);
                    try {
                        view.setTag(R.id.tag_url_cur, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        listener.onError();
                    }
                }

            });

        } catch (Exception e) {
            // Reached, for example, when new URL cannot parse the string; the current tag is
            // cleared and the listener is told of the error.
            e.printStackTrace();
            LogUtil2.info(TAG, "load Exception" + e.getMessage());
            try {
                view.setTag(R.id.tag_url_cur, "");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if (listener != null) {
                listener.onError();
            }

        }
    }

    /**
     * Decodes without playing and hands the entity to the listener.
     */
    public static void loadDefault(SVGAImageView view, String url,
                                   boolean stopCurrent, int loops,
                                   LoadListener listener) {
        load(view, url, stopCurrent, loops,false, listener);
    }

    //关闭动画
    public static void stop(final SVGAImageView view) {
        if (view == null) {
            return;
        }
        view.stopAnimation();
        // Clearing both tags also makes a pending completion drop its result at the tag_url_next
        // check.
        view.setTag(R.id.tag_url_cur, "");
        view.setTag(R.id.tag_url_next, "");
    }

}

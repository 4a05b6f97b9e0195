/*
 * A layout that stacks two full-size children, both hidden at first: a Fresco SimpleDraweeView for
 * a static image and an SVGAImageView for an SVGA animation. Loading goes through SvgaLoader with
 * loadCallback. On success the parsed entity is wrapped in an SVGADrawable, set on the SVGA view
 * and started; on failure svgaUrl is reset. setSVGAVisibility shows the animation view and hides
 * the static one while a load starts.
 */
package com.qk.lib.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;

import unnamed.SvgaLoader;

public class SVGAFrescoView extends RelativeLayout {

    /**
     * 显示静态图的view
     */
    public SimpleDraweeView imageView;

    /**
     * 显示svga的view
     */
    public SVGAImageView svgaImageView;

    /**
     * Only loadCallback.onError writes this field; it resets it on a failed load.
     */
    public String svgaUrl;

    /**
     * svga的drawable
     */
    public SVGADrawable svgaDrawable;

    public SVGAFrescoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }



    /**
     * A single listener instance is shared by every load started from this view. Each success
     * replaces svgaDrawable.
     */
    public SvgaLoader.LoadListener loadCallback = new SvgaLoader.LoadListener() {
        @Override
        public void onComplete(SVGAVideoEntity videoItem) {
            svgaDrawable = new SVGADrawable(videoItem);
            svgaImageView.setImageDrawable(svgaDrawable);
            svgaImageView.startAnimation();
        }

        @Override
        public void onError() {
            svgaUrl = "";
        }
    };

    /**
     * svga与静态图需要切换显示
     */
    private void setSVGAVisibility(String url) {
        // The SVGA view is made visible before the load starts, and the static view is hidden
        // afterwards. Only one of the two is shown at a time.
        svgaImageView.setVisibility(View.VISIBLE);
        SvgaLoader.loadDefault(svgaImageView, url, true, -1, loadCallback);
        imageView.setVisibility(View.GONE);
    }



    public final void initViews(Context context) {
        // One MATCH_PARENT params object is passed to both children, so each one fills the layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView = new SimpleDraweeView(context);
        // Both children start hidden, so nothing shows until a caller picks which one to display.
        imageView.setVisibility(GONE);

        svgaImageView = new SVGAImageView(context);
        svgaImageView.setVisibility(GONE);
        addView(imageView, layoutParams);
        // In a RelativeLayout, later children draw on top, so the SVGA view covers the image
        // whenever both are visible.
        addView(svgaImageView, layoutParams);
    }

    public SVGAFrescoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }




}

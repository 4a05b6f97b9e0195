/*
 * Previews subtitle segments through a TypeApeView drawn over a background image. showEffect
 * stores the effect, hands the segments and effect to the view, and rewinds to time 0.
 * setSubtitles rebuilds the word list from the stored effect, so an effect should be set first.
 * The background comes either from the first path in the picture list or from a PureInfo url.
 */
package com.qk.right.module.audiotool;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.right.R;
import com.qk.right.info.ConfigInfo;
import com.qk.right.typeape.view.TypeApeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.DensityUtils2;
import unnamed.ImageItem;
import unnamed.ImageUtils;
import unnamed.Segment;
import unnamed.SubtitleUtils;
import unnamed.WordList;

public class TopSrtView extends FrameLayout implements View.OnClickListener {

    public View rootView;
    public TypeApeView effectView;
    public ArrayList<ImageItem> pictureList;
    public long subtitleEffectId;
    public SubTitleEffectInfo subTitleEffect;

    public SimpleDraweeView bgImage;

    public TopSrtView(Context context) {
        this(context, null);
    }

    public TopSrtView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopSrtView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_top_srt_display, null);
        addView(rootView);
        effectView = (TypeApeView) findViewById(R.id.ae_view);
        bgImage = (SimpleDraweeView) findViewById(R.id.sdv_bg);
    }


    @Override
    public void onClick(View v) {
    }

    public synchronized void seekTo(long time) {
        effectView.seekTo(time);
    }

    public void setSubtitles(List<Segment> srtList) {
        // Filtering runs on a copy, so the caller's list is left unchanged.
        List<Segment> filter = new ArrayList<>();
        filter.addAll(srtList);
        Iterator<Segment> iterator = filter.iterator();
        while (iterator.hasNext()) {
            Segment segment = iterator.next();
            // Drops every segment whose isEnabled() is true or whose label is blank after
            // trimming.
            if (segment.isEnabled() || TextUtils.isEmpty(segment.getLabel().trim())) {
                iterator.remove();
            }
        }
        // Sorts by Segment's natural ordering before the word list is built.
        Collections.sort(filter);
        // Uses the stored effect, which is still null if neither showEffect nor setEffect has
        // supplied one.
        WordList wordList = SubtitleUtils.buildWordList(filter, subTitleEffect);
        effectView.setWordList(wordList);
    }

    public void showEffect(List<Segment> list, SubTitleEffectInfo info) {
        setEffect(info);
        bindEffect(list, info);
        seekTo(0);
    }

    public void bindEffect(List<Segment> list, SubTitleEffectInfo sutitleEffect) {
        effectView.setRecycleSize(5);
        effectView.setEffectData(list, sutitleEffect);
        subTitleEffect = sutitleEffect;
        // The effect is dereferenced here, so a null throws, unlike setEffect, which ignores null.
        subtitleEffectId = sutitleEffect.id;

    }

    public void setPictures(ArrayList<ImageItem> pictureList) {
        this.pictureList = pictureList;
        effectView.setHasBg(true);
        // Only the first picture is loaded as the background, so an empty list throws.
        ImageUtils.loadFileImageWithRadius(bgImage, pictureList.get(0).path, 0, 0, DensityUtils2.dp2px(5.0F));
    }


    public ArrayList<ImageItem> getPictureList() {
        return pictureList;
    }

    public SubTitleEffectInfo getSubTitleEffectInfo() {
        return subTitleEffect;
    }

    public long getSubtitleEffectId() {
        return subtitleEffectId;
    }

    public void setBgColor(ConfigInfo.PureInfo purInfo) {
        // Uses the same "local_url" marker as the thumbnail adapter to show the add_picture
        // drawable instead of loading a url.
        if (purInfo.url.equals("local_url")) {
            bgImage.setImageResource(R.drawable.add_picture);
        } else {
            ImageUtils.loadRoundedImage(bgImage, purInfo.url, DensityUtils2.dp2px(5.0F));
        }
    }

    public void setEffect(SubTitleEffectInfo subTitleEffectInfo) {
        if (subTitleEffectInfo != null) {
            subtitleEffectId = subTitleEffectInfo.id;
            subTitleEffect = subTitleEffectInfo;
        }
    }
}

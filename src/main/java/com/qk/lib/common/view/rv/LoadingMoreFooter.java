/*
 * Footer for a list's load-more area: a small progress indicator inside a view switcher next to a
 * hint text. setState picks one of three ints: 0 shows the spinner and loading text, 1 hides the
 * whole footer, 2 shows only the no-more text. The hint setters only store text; it shows on the
 * next matching setState call.
 */
package com.qk.lib.common.view.rv;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qk.lib.common.view.rv.progressindicator.AVLoadingIndicatorView;

import unnamed.DensityUtils2;
import unnamed.LogUtil2;

public class LoadingMoreFooter extends LinearLayout {

    public TextView hintView;
    public SimpleViewSwitcher switcher;
    public String loadingHint;
    public String noMoreHint;
    public String loadingDoneHint;


    public LoadingMoreFooter(Context context) {
        super(context);
        initView();
    }

    public LoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        setGravity(Gravity.CENTER);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);


        switcher = new SimpleViewSwitcher(getContext());
        // The indicator is a fixed 25 by 25 dp square.
        ViewGroup.LayoutParams progressParams = new ViewGroup.LayoutParams(DensityUtils2.dp2px(25), DensityUtils2.dp2px(25));
        switcher.setLayoutParams(progressParams);
        AVLoadingIndicatorView progressView = new AVLoadingIndicatorView(this.getContext());
        progressView.setIndicatorColor(0xffb5b5b5);
        progressView.setIndicatorId(23);
        switcher.setView(progressView);
        addView(switcher);

        hintView = new TextView(getContext());
        hintView.setText("正在加载...");
        loadingHint = "正在加载...";
        noMoreHint = "无更多内容";
        loadingDoneHint = "加载完成";
        LayoutParams layoutParamsIn = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 15 dp top and bottom margins set the footer height around the hint.
        layoutParamsIn.setMargins(DensityUtils2.dp2px(5), DensityUtils2.dp2px(15), 0, DensityUtils2.dp2px(15));
        hintView.setTextColor(Color.parseColor("#bbbbbb"));
        hintView.setLayoutParams(layoutParamsIn);
        addView(hintView);
    }

    public void setLoadingDoneHint(String hint) {
        loadingDoneHint = hint;
    }

    public void setLoadingHint(String hint) {
        loadingHint = hint;
    }

    public void setNoMoreHint(String hint) {
        noMoreHint = hint;
    }

    public void setProgressStyle(int style) {
        // Builds a fresh indicator with the given style id and swaps it into the switcher, keeping
        // the same color as initView.
        AVLoadingIndicatorView progressView = new AVLoadingIndicatorView(this.getContext());
        progressView.setIndicatorColor(0xffb5b5b5);
        progressView.setIndicatorId(style);
        switcher.setView(progressView);
    }

    public void setState(int state) {
        switch (state) {
            case 1: // 加载完成
                LogUtil2.debug("loadmore", "STATE_COMPLETE--->");
                hintView.setText(loadingDoneHint);
                // The done text is set but the footer is hidden, so it is not seen until another
                // state shows the footer.
                setVisibility(View.GONE);
                break;
            case 2: // 没有更多
                LogUtil2.debug("loadmore", "STATE_NOMORE--->" + noMoreHint);
                hintView.setText(noMoreHint);
                // Only the spinner is hidden here; the footer stays visible with the no-more text.
                switcher.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
                break;
            case 0: // 加载中
                LogUtil2.debug("loadmore", "STATE_LOADING--->");
                switcher.setVisibility(View.VISIBLE);
                hintView.setText(loadingHint);
                setVisibility(View.VISIBLE);
                break;
        }
    }
}

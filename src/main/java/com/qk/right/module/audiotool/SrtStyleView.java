/*
 * A full-screen overlay whose panel holds three horizontal pickers for subtitle text colour,
 * outline (contour) and font. show() loads the options from the server when the outline list is
 * empty, puts local default entries in front of the outline and font options, and animates the
 * overlay in. Tapping outside the panel, or the close button, animates it out. Picking an item
 * updates that adapter's selection mark and reports the choice through the SelectionListener.
 * Picks have no effect until a listener is set.
 */
package com.qk.right.module.audiotool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.info.ConfigInfo;
import com.qk.right.utils.viewanimator.ViewAnimator;

import java.util.ArrayList;

import org.json.JSONException;

import unnamed.ActivityTask;
import unnamed.CollectionUtils;
import unnamed.CommonHttpManager;
import unnamed.RecyclerLayouts;
import unnamed.UserPrefs;
import unnamed.ApiRequests;

public class SrtStyleView extends FrameLayout implements View.OnClickListener{

    public MyActivity activity;
    public View rootView;
    public LinearLayout  panel;
    public RecyclerView fontRecycler;
    public RecyclerView colorRecycler;
    public RecyclerView contourRecycler;
    public ColorAdapter colorAdapter;
    public ContourAdapter contourAdapter;
    public FontAdapter fontAdapter;
    public ImageView closeButton;
    
    /**
     * While null, item taps neither move the selection mark nor notify anyone.
     */
    public SelectionListener listener;

    public SrtStyleView(@NonNull Context context) {
        this(context,null);
    }

    public SrtStyleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SrtStyleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view must be created with a MyActivity as its context, or this cast throws; the
        // activity is later handed to ActivityTask.
        this.activity = (MyActivity) context;
        // Inflated without a parent, so the XML root's own layout params are dropped; addView then
        // gives it FrameLayout defaults, which the next lines set to fill this view.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_srt_style, null);
        addView(rootView);
        LayoutParams layoutParams = (LayoutParams) rootView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(layoutParams);
        // The root covers the whole overlay, so a tap anywhere the panel does not cover hides the
        // overlay over 250ms.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewAnimator.hide(SrtStyleView.this, 250);
            }
        });

        // The panel's empty click handler consumes taps inside the panel; without it they would
        // reach the root's handler and close the overlay.
        panel = (LinearLayout) rootView.findViewById(R.id.ll_panel);
        /// 拦截事件
        panel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });
        fontRecycler = (RecyclerView) rootView.findViewById(R.id.rv_font);
        colorRecycler = (RecyclerView) rootView.findViewById(R.id.rv_color);
        contourRecycler = (RecyclerView) rootView.findViewById(R.id.rv_contour);

        colorAdapter = new ColorAdapter(context, 1);
        contourAdapter = new ContourAdapter(context, 2);
        fontAdapter = new FontAdapter(context);
        RecyclerLayouts.setupHorizontalLinear(colorRecycler, true);
        RecyclerLayouts.setupHorizontalLinear(contourRecycler, true);
        RecyclerLayouts.setupHorizontalLinear(fontRecycler, true);
        colorRecycler.setAdapter(colorAdapter);
        contourRecycler.setAdapter(contourAdapter);
        fontRecycler.setAdapter(fontAdapter);

        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        
        colorAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                // The selection mark is moved before the listener hears of the pick, so the list
                // already shows the new choice when the callback runs.
                if (listener != null) {
                    if (colorAdapter != null) {
                        // Colours are marked through setSelectedUrl, while outlines and fonts
                        // below use selectByUrl; each receives both the position and the item's
                        // url.
                        colorAdapter.setSelectedUrl(position, ((ConfigInfo.ColorInfo) item).url);
                    }
                    listener.onColorSelected((ConfigInfo.ColorInfo)item);
                }
            }
        });
        contourAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                if (listener != null) {
                    if (contourAdapter != null) {
                        contourAdapter.selectByUrl(position, ((ConfigInfo.ContourInfo) item).url);
                    }
                    listener.onContourSelected((ConfigInfo.ContourInfo) item);
                }
            }
        });
        fontAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                if (listener != null) {
                    if (fontAdapter != null) {
                        fontAdapter.selectByUrl(position, ((ConfigInfo.FontInfo)item).url);
                    }

                    listener.onFontSelected((ConfigInfo.FontInfo)item);
                }
            }
        });
        

    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this handler; the id check keeps any other view
        // from closing the overlay.
        if (v.getId() == R.id.iv_close) {
            ViewAnimator.hide(this, 250);
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Only the outline list decides whether to fetch. On arrival, each of the three lists is
        // filled only if it is still empty, so a list that already has items is left untouched.
        if (CollectionUtils.isEmpty(contourAdapter.getItems())) {///给第一个元素设上默认值
            new ActivityTask(activity, true, "获取字幕样式") {
                @Override
                public Object doInBackground() {
                    // Runs in the background and fetches the configuration for the logged-in user;
                    // the raw response string is parsed in onSuccess.
                    return ApiRequests.syncConfig(UserPrefs.getLoginUid());
                }

                @Override
                public void onSuccess(View view, Object result) {
                    if (result!= null) {
                        ConfigInfo info = new ConfigInfo();
                        // Parsing goes on only when CommonHttpManager.checkResult accepts the raw
                        // string for info; otherwise nothing is filled.
                        if (CommonHttpManager.checkResult(info, (String)result, false)) {
                            try {
                                info.readData();
                                if (CollectionUtils.isEmpty(contourAdapter.getItems())) {
                                    ArrayList<ConfigInfo.ContourInfo> contourInfos = new ArrayList<>();
                                    // The local outline entry has a transparent colour string and
                                    // the marker url "local_url", starts selected, and is followed
                                    // by the server's outlines.
                                    ConfigInfo.ContourInfo contour = new ConfigInfo.ContourInfo();
                                    contour.isSelected = true;
                                    contour.color = "00000000";
                                    contour.url = "local_url";
                                    contourInfos.add(contour); // 添加默认无描边
                                    contourInfos.addAll(info.contourInfoList);
                                    contourAdapter.setItems(contourInfos);
                                }

                                if (CollectionUtils.isEmpty(colorAdapter.getItems())) {
                                    // Colours get no local default; the first server colour is
                                    // marked selected instead, which needs colorInfoList to have
                                    // at least one item.
                                    info.colorInfoList.get(0).isSelected = true;
                                    colorAdapter.setItems(info.colorInfoList);
                                }

                                if (CollectionUtils.isEmpty(fontAdapter.getItems())) {
                                    ArrayList<ConfigInfo.FontInfo> fonts = new ArrayList<>();
                                    // The local font entry has an empty name and the marker url
                                    // "local_url", starts selected, and precedes the server's
                                    // fonts.
                                    ConfigInfo.FontInfo font = new ConfigInfo.FontInfo();
                                    font.isSelected = true;
                                    font.url = "local_url";
                                    font.name = "";
                                    fonts.add(font); // 添加默认字体
                                    fonts.addAll(info.fontInfoList);
                                    fontAdapter.setItems(fonts);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
        }
        // The overlay appears at once without waiting for the request, so the lists stay empty
        // until the response has been applied.
        ViewAnimator.show(this, 250);
        SrtStyleView.this.setVisibility(VISIBLE);
    }

    public interface SelectionListener {
        void onColorSelected(ConfigInfo.ColorInfo colorInfo);
        void onContourSelected(ConfigInfo.ContourInfo contourInfo);
        void onFontSelected(ConfigInfo.FontInfo fontInfo);
    }
}

/*
 * Full-screen menu that shows either a grid of subtitle effects or a grid of background choices
 * and reports picks through SubtitleListener. An item click marks the selection in the adapter,
 * notifies the listener and records an analytics event. Tapping the root, hide or dismiss animates
 * the menu out. The custom background button runs an image picker built in the constructor, whose
 * results are stored in selectedImages, reported, and opened in GalleryActivity for editing; the
 * edited list comes back through onActivityResult, which, like onRequestPermissionsResult, has to
 * be called by the hosting screen.
 */
package com.qk.right.module.audiotool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.qk.lib.common.image.select.GalleryActivity;
import com.qk.lib.common.view.rv.recycleradapter.RecyclerViewAdapter;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.info.ConfigInfo;
import com.qk.right.utils.viewanimator.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

import unnamed.EventTracker;
import unnamed.ImageItem;
import unnamed.ImageSelectHelper;
import unnamed.RecyclerLayouts;

public class AudioToolSrtEffectMenu extends FrameLayout implements View.OnClickListener {

    public View rootView;
    public View customBgButton;

    public View backgroundPanel;
    public View effectPanel;

    public ImageSelectHelper mediaPicker;
    /**
     * Images last picked or returned from the gallery; openGallery and setSelectedImages can swap
     * the list object, so listeners get the current one on each change.
     */
    public ArrayList<ImageItem> selectedImages = new ArrayList<>();

    public View hideButton; // 隐藏
    public View dismissButton; // 取消
    public RecyclerView effectRecycler; // 字幕效果
    public RecyclerView backgroundRecycler; // 背景色

    public SubtitleEffectAdapter effectAdapter;
    public SutitleBgAdapter bgAdapter;

    public interface SubtitleListener {
        void onEffectSelected(SubTitleEffectInfo effect, int position);

        void onBackgroundSelected(ConfigInfo.PureInfo info);

        void onImagesChanged(ArrayList<ImageItem> images);
    }

    public SubtitleListener listener;

    public void setListener(SubtitleListener listener) {
        this.listener = listener;
    }

    public AudioToolSrtEffectMenu(@NonNull Context context) {
        this(context, null);
    }

    public AudioToolSrtEffectMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioToolSrtEffectMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = LayoutInflater.from(context).inflate(R.layout.menu_subtitle_effect, null);
        addView(rootView);
        LayoutParams params = (LayoutParams) rootView.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(params);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewAnimator.animateOut(AudioToolSrtEffectMenu.this, 250);
            }
        });

        backgroundPanel = rootView.findViewById(R.id.rl_background_panel);
        effectPanel = rootView.findViewById(R.id.rl_effect_panel);
        effectRecycler = rootView.findViewById(R.id.rv_effect);
        backgroundRecycler = rootView.findViewById(R.id.rv_background);
        hideButton = rootView.findViewById(R.id.iv_hide);
        dismissButton = rootView.findViewById(R.id.iv_dismiss);
        customBgButton = rootView.findViewById(R.id.iv_custom);
        // Subtitle effects are laid out in a four-column vertical staggered grid.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        effectRecycler.setLayoutManager(manager);

        effectAdapter = new SubtitleEffectAdapter(context);
        effectAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                // Without a listener a click does nothing, not even marking the selection in the
                // adapter.
                if (listener != null) {
                    if (effectAdapter != null) {
                        effectAdapter.selectById(position, ((SubTitleEffectInfo)item).id);
                    }
                    listener.onEffectSelected((SubTitleEffectInfo) item, position);
                    EventTracker.recordEventWithParam("click_publish_episode_edit_panel_identify",
                        "id", "" + ((SubTitleEffectInfo) item).id);
                }
            }
        });
        effectRecycler.setAdapter(effectAdapter);

        RecyclerLayouts.setupStaggeredGrid(backgroundRecycler, true, 4);
        bgAdapter = new SutitleBgAdapter(context);
        bgAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                if (listener != null) {
                    if (bgAdapter != null) {
                        bgAdapter.setSelectedUrl(position, ((ConfigInfo.PureInfo)item).url);
                    }
                    listener.onBackgroundSelected((ConfigInfo.PureInfo) item);
                    EventTracker.recordEventWithParam("click_publish_episode_edit_background",
                        "url", ((ConfigInfo.PureInfo) item).url);
                }
            }
        });
        backgroundRecycler.setAdapter(bgAdapter);
        dismissButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);
        customBgButton.setOnClickListener(this);

        // Builds the picker during construction so pickImages works later; this cast throws if the
        // view is created with a context that is not a MyActivity.
        openGallery((MyActivity)context);
    }

    @Override
    public void onClick(View v) {
        // Hide and dismiss behave the same: both animate the whole menu out over 250 ms.
        switch (v.getId()) {
            case R.id.iv_dismiss:
            case R.id.iv_hide:
                ViewAnimator.animateOut(this, 250);
                break;
            case R.id.iv_custom:
                pickImages(1);
                EventTracker.recordEvent("click_publish_episode_edit_background_custom");
                break;
        }
    }

    public void openGallery(final MyActivity activity) {
        // Each call starts with a new empty list, but the picker is created only once, so later
        // calls only reset the selection.
        selectedImages = new ArrayList<>();
        if( mediaPicker == null ){
            // Results arrive through the result listener set below; this list callback is left
            // empty.
            mediaPicker = new ImageSelectHelper(activity, new ImageSelectHelper.OnImageListListener(){
                @Override public void onResult( int requestCode, ArrayList<ImageItem> items ){}
            }, 17, 0);
            mediaPicker.setResultListener(new ImageSelectHelper.OnImageResultListener() {
                @Override
                public void onResult(int requestCode, List<ImageItem> items) {
                    // Copies into the current list, then uses runOnUiThread so the listener call
                    // and activity start run on the main thread whichever thread delivers the
                    // result.
                    selectedImages.clear();
                    selectedImages.addAll(items);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onImagesChanged(selectedImages);
                            }
                            // Opens the picked images for editing at the first image; request code
                            // 2 is the one onActivityResult checks to read the edited list back.
                            Intent i = new Intent( activity, GalleryActivity.class );
                            i.putExtra( "edit_mode", true );
                            i.putExtra( "images", selectedImages );
                            i.putExtra( "position", 0 );
                            i.putExtra( "is_local", true );
                            activity.startActivityForResult( i, 2 );
                        }
                    });
                }
            });
        }
    }

    public void showBackgroundPanel(List<ConfigInfo.PureInfo> bgList) { // 显示背景色板
        ViewAnimator.animateIn(backgroundPanel, 250);
        setVisibility(VISIBLE);
        backgroundPanel.setVisibility(VISIBLE);
        effectPanel.setVisibility(GONE);
        // Items are filled only on the first call, and later calls ignore bgList. That first call
        // inserts a preselected local entry at index 0 of the caller's list, which must therefore
        // be mutable.
        if (bgAdapter.getItems() == null || bgAdapter.getItems().size() == 0) {
            ConfigInfo.PureInfo localInfo = new ConfigInfo.PureInfo();
            localInfo.isSelected = true;
            localInfo.url = "local_url";
            localInfo.color = "ff2f384a";
            bgList.add(0, localInfo);
            bgAdapter.setItems(bgList);
        }
    }

    public void showEffectPanel(List<SubTitleEffectInfo> effects) { // 显示字幕效果
        setVisibility(VISIBLE);
        backgroundPanel.setVisibility(GONE);
        ViewAnimator.animateIn(effectPanel, 250);
        effectPanel.setVisibility(VISIBLE);
        // Same first-call rule: the first effect is preselected, so the list must hold at least
        // one item then; later calls ignore the argument.
        if (effectAdapter.getItems() == null || effectAdapter.getItems().size() == 0) {
            effects.get(0).setSelected(true);
            setEffectList(effects);
        }
    }

    public void setEffectList(List<SubTitleEffectInfo> effects) {
        effectAdapter.setItems(effects);
    }

    public final void pickImages(int size) {
        // Relies on the picker built in the constructor by openGallery.
        mediaPicker.showImageSourceDialog(size, 5);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(mediaPicker != null) mediaPicker.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }

    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Only a successful result for request 2 that carries extras updates the images; every
        // result is still passed to the picker afterwards so its own requests complete.
        if( requestCode == 2 && resultCode == Activity.RESULT_OK && data != null ){
            Bundle extras = data.getExtras();
            if( extras != null ){
                ArrayList<ImageItem> images = (ArrayList<ImageItem>)extras.getSerializable( "images" );
                setSelectedImages( images );
            }
        }
        if( mediaPicker != null ) mediaPicker.onActivityResult( requestCode, resultCode, data );
    }

    public void setSelectedImages( ArrayList<ImageItem> selectedImages ) {
        // The current list is cleared first, so a null or empty argument leaves no images and
        // sends no callback; a non-empty one replaces the list by reference and is reported.
        this.selectedImages.clear();
        if( selectedImages != null && selectedImages.size() > 0 ){
            this.selectedImages = selectedImages;
            if( this.listener != null ) this.listener.onImagesChanged( this.selectedImages );
        }
    }
}

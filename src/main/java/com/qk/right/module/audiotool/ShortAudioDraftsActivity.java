/*
 * Lists locally cached short-audio drafts in a two-column staggered grid and lets the user delete
 * them. onInitData loads the cached list from WorkDataRepository, fills in each draft's title,
 * sorts the drafts and hands them to the adapter in one go; an empty or failing load shows an
 * empty-state message. The adapter's item click acts as the delete action: after confirmation the
 * draft's cover file is deleted and the item is removed from the adapter.
 */
package com.qk.right.module.audiotool;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.qk.lib.common.view.rv.XRecyclerView;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.lib.common.view.rv.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.EventTracker;
import unnamed.FileUtils2;
import unnamed.PromptDialog;
import unnamed.RecyclerLayouts;
import unnamed.ShortAudioDrafts;
import unnamed.WorkDataRepository;

/**
 * 草稿箱
 */
public class ShortAudioDraftsActivity extends MyActivity {
    public XRecyclerView recyclerView;
    public ShortDraftsAdapter adapter;
    /**
     * Raw list from the repository; loadedDrafts is the list given to the adapter.
     */
    public List<ShortAudioDrafts> draftList;
    //本地数据的展示
    public List<ShortAudioDrafts> loadedDrafts = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.qk_audio_draft);
    }

    @Override
    public void onInitViews() {
        showMessage("草稿箱");
        recyclerView = findViewById(R.id.xRecyclerView);
        RecyclerLayouts.setupStaggeredGrid(recyclerView, true, 2);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        adapter = new ShortDraftsAdapter(self);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations are turned off so the notifyDataSetChanged after a delete redraws rows
        // without a fade.
        recyclerView.getItemAnimator().setChangeDuration(0);

        recyclerView.setHasFixedSize(true);
        // A SpaceItemDecoration is added only when there is no decoration yet or the first slot is
        // null, so a non-null existing decoration is not joined by a second spacing decoration.
        if (recyclerView.getItemDecorationCount() > 0) {
            RecyclerView.ItemDecoration decoration = recyclerView.getItemDecorationAt(0);
            if (decoration == null) {
                recyclerView.addItemDecoration(new SpaceItemDecoration());
            }
        } else {
            recyclerView.addItemDecoration(new SpaceItemDecoration());
        }
        adapter.setItemClickListener(new ShortDraftsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, final ShortAudioDrafts draft, int position) {
                EventTracker.recordEvent("click_garbage_delete");
                new PromptDialog(self, R.layout.dialog_prompt_common, true, "提示", "确认删除当前内容？", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventTracker.recordEvent("click_garbage_delete_pop_cancel");
                        //cancel
                    }
                }, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventTracker.recordEvent("click_garbage_delete_pop_sure");
                        // Only the cover file is deleted here; the row leaves the list through the
                        // adapter, and when no rows remain the empty-state message is shown.
                        FileUtils2.deleteFile(draft.coverPath);
                        adapter.removeItem(draft);
                        adapter.notifyDataSetChanged();
                        if (CollectionUtils.isEmpty(adapter.getItems())) {
                            showErrorMsg(null, R.mipmap.app_empty3, "暂无草稿");
                        }
                    }
                }, true).show();
            }
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onInitData() {
        // A null result makes draftList.size() throw, and the catch below turns that into the
        // empty-state message.
        draftList = WorkDataRepository.getInstance().loadCachedList();
        try {
            for (int i = 0; i < draftList.size(); i++) {
                ShortAudioDrafts shortAudioDrafts = draftList.get(i);
                // Title rule: a non-empty remark wins; otherwise a published or unselected draft
                // takes the first imageByteList entry, or keeps its old title if there is none; a
                // selected, unpublished draft gets a fixed placeholder.
                if (TextUtils.isEmpty(shortAudioDrafts.remark)) {
                    if (shortAudioDrafts.isPublished || !shortAudioDrafts.isSelected) {
                        if (!CollectionUtils.isEmpty(shortAudioDrafts.imageByteList)) {
                            shortAudioDrafts.title = shortAudioDrafts.imageByteList.get(0);
                        }
                    } else {
                        shortAudioDrafts.title = "123";
                    }
                } else {
                    shortAudioDrafts.title = shortAudioDrafts.remark;
                }
                loadedDrafts.add(shortAudioDrafts);
            }
            if (CollectionUtils.isEmpty(draftList)) {
                showErrorMsg(null, R.mipmap.app_empty3, "暂无草稿");
            } else {
                // Collections.sort uses the compareTo of ShortAudioDrafts, so that class decides
                // the display order.
                Collections.sort(loadedDrafts);
                adapter.setItems(loadedDrafts);
                // All drafts are local and loaded at once, so load-more is closed right away with
                // the all-loaded text.
                recyclerView.loadMoreComplete();
                recyclerView.setNoMoreText("已加载全部草稿");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorMsg(null, R.mipmap.app_empty3, "暂无草稿");
        }

    }


}

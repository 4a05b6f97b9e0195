/*
 * Lets the user change their profile cover, with a list of covers below a header holding the
 * custom cover, a pick button, two badges and an apply button. onBindData casts its data to
 * CoverList, fills the header and builds the adapter, and saveCover later relies on that adapter.
 * Applying the header cover, uploading a picked image and confirming a list item through
 * ConfirmTask each call ProfileManager.updateCover and then saveCover. saveCover updates the
 * badges, the adapter selection and the stored profile.
 */
package com.qk.right.module.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.main.account.MyInfo;

import java.util.ArrayList;

import unnamed.ActivityTask;
import unnamed.CoverList;
import unnamed.ImagePickHelper;
import unnamed.ImageUtils;
import unnamed.ItemClickListener;
import unnamed.MessageEvent2;
import unnamed.OnFooterClickListener;
import unnamed.PromptDialog;
import unnamed.ProfileCoverAdapter;
import unnamed.ProfileManager;
import unnamed.EventPoster;

public class ProfileCoverActivity extends MyActivity implements ItemClickListener {
    public ProfileManager service = ProfileManager.getInstance();

    public View pickButton;
    public ImagePickHelper imagePicker;
    public View changedLayout;
    public SimpleDraweeView coverImage;
    public View applyButton;
    public ListView coverList;
    public View usingBadge;
    public View defaultBadge;
    /**
     * Set from the intent's cover_url extra and null when absent; it seeds the adapter's
     * selection, not the header image.
     */
    public String coverUrl;
    /**
     * Set in onBindData and null until then, so the click handlers that read it depend on a bind
     * having happened.
     */
    public CoverList<ProfileCoverInfo> coverData;
    public ProfileCoverAdapter coverAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.ug_profile_cover_activity);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Without extras coverUrl stays null, and the superclass still decides whether the intent
        // is accepted.
        if (bundle != null) {
            coverUrl = bundle.getString("cover_url");
        }
        return super.checkIntent(intent);
    }

    @Override
    public void onInitViews() {
        showMessage("更换封面");

        coverList = (ListView) findViewById(R.id.id_cover_list);
        View coverHeader = View.inflate(self, R.layout.ug_profile_cover_header, null);

        pickButton = coverHeader.findViewById(R.id.id_pick_button);
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicker(true);
            }
        });
        changedLayout = coverHeader.findViewById(R.id.id_cover_changed_layout);
        coverImage = (SimpleDraweeView) coverHeader.findViewById(R.id.id_cover_image);
        coverImage.setOnClickListener(new OnFooterClickListener() {
            @Override
            public void onViewClick(View v) {
                // Passing false makes openPicker return at once, so a tap on the image starts
                // nothing.
                openPicker(false);
            }
        });
        coverHeader.findViewById(R.id.id_cover_change).setOnClickListener(new OnFooterClickListener() {
            @Override
            public void onViewClick(View v) {
                openPicker(true);
            }
        });
        applyButton = coverHeader.findViewById(R.id.id_cover_apply);
        applyButton.setOnClickListener(new OnFooterClickListener() {
            @Override
            public void onViewClick(View v) {
                // Re-submits the custom cover held in coverData under id -1, the id that
                // onBindData and saveCover show with the default badge.
                final String coverUrl = coverData.getCoverUrl();
                new ActivityTask(self, "正在提交...") {
                    @Override
                    public Object doInBackground() {
                        return service.updateCover(-1, coverUrl);
                    }

                    @Override
                    public void onSuccess(View view, Object res) {
                        long tag = (long) res;
                        saveCover(tag, -1, coverUrl);
                    }
                };
            }
        });
        usingBadge = coverHeader.findViewById(R.id.id_using_badge);
        defaultBadge = coverHeader.findViewById(R.id.id_default_badge);
        coverList.addHeaderView(coverHeader);
    }

    @Override
    public void onInitData() {
        reloadView((View) null);
    }

    @Override
    public Object loadDataInBackground() {
        return ProfileManager.getInstance().getProfileCovers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker is created lazily in openPicker, so results that arrive before any pick are
        // ignored.
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (imagePicker != null) {
            imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBindData(Object data) {
        coverData = (CoverList) data;

        // Process covers
        int coverId = coverData.getCoverId();
        // This log reads the field coverUrl from the intent, because the local of the same name is
        // only declared on the next line.
        Log.i("profiledev", "updateUI " + coverId + " " + coverUrl);
        String coverUrl = coverData.getCoverUrl();

        // An empty custom URL hides the changed-cover block and shows the pick button; otherwise
        // the custom image loads and the badges follow coverId.
        if (TextUtils.isEmpty(coverUrl)) {
            changedLayout.setVisibility(View.GONE);
            pickButton.setVisibility(View.VISIBLE);
        } else {
            pickButton.setVisibility(View.GONE);
            pickButton.setEnabled(false);
            changedLayout.setVisibility(View.VISIBLE);
            ImageUtils.loadImageNoPlaceholder(coverImage, coverUrl);

            // Select the using cover or default
            if (coverId == -1) {
                usingBadge.setVisibility(View.GONE);
                defaultBadge.setVisibility(View.VISIBLE);
                applyButton.setEnabled(false);
            } else {
                usingBadge.setVisibility(View.VISIBLE);
                defaultBadge.setVisibility(View.GONE);
                applyButton.setEnabled(true);
            }
        }
        // A new adapter is built on every bind, and its selection comes from the intent's URL
        // (this.coverUrl), not the local just read.
        coverAdapter = new ProfileCoverAdapter(self, this);
        coverAdapter.setSelectedUrl(this.coverUrl);
        coverAdapter.setCovers(coverData);
        coverList.setAdapter(coverAdapter);
    }

    public final void openPicker(boolean isGallery) {
        // Only the gallery path goes on; false returns without creating or opening the picker.
        if (!isGallery) {
            return;
        }
        // Created once and reused for later picks; this instance also receives the forwarded
        // activity and permission results.
        if (imagePicker == null) {
            imagePicker = new ImagePickHelper(self, new ImagePickHelper.UploadResultListener() {
                @Override
                public void onUploadSuccess(int picCount, String url, String filename, boolean lastInBatch) {
                    // The uploaded URL goes into coverData first, so a later tap on apply submits
                    // this upload.
                    coverData.setCoverUrl(url);
                    final String coverUrl = url;
                    new ActivityTask(self, "正在提交...") {
                        @Override
                        public Object doInBackground() {
                            return service.updateCover(-1, coverUrl);
                        }

                        @Override
                        public void onSuccess(View view, Object res) {
                            long tag = (long) res;
                            // The header switches to the uploaded image only when saveCover
                            // accepts the tag.
                            if (saveCover(tag, -1, coverUrl)) {
                                ImageUtils.loadImage(coverImage, coverUrl);
                                pickButton.setVisibility(View.GONE);
                                pickButton.setEnabled(false);
                                changedLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    };
                }

                @Override
                public void onUploadBatch(int picCount, ArrayList<String> successPaths) {
                }
            }, true, 15, 0);
        }
        imagePicker.pick(0);
    }

    public final boolean saveCover(long tag, int coverId, String coverUrl) {
        // Any tag of zero or below returns false and leaves the UI and the saved profile
        // unchanged; a tag of 1500 passes.
        if (tag == -1002 || tag <= 0) {
            return false;
        }
        // Badges change only when the custom block is showing or the id is -1; a list cover id
        // such as 5 with the block hidden leaves them as they are.
        if (changedLayout.getVisibility() == View.VISIBLE || coverId == -1) {
            if (coverId == -1) {
                usingBadge.setVisibility(View.GONE);
                defaultBadge.setVisibility(View.VISIBLE);
                applyButton.setEnabled(false);
            } else {
                usingBadge.setVisibility(View.VISIBLE);
                defaultBadge.setVisibility(View.GONE);
                applyButton.setEnabled(true);
            }
        }
        // Depends on coverAdapter from onBindData, which is null before the first bind.
        coverAdapter.setSelectedUrl(coverUrl);

        // The accepted tag is stored as the profile's tms, together with the new id and URL,
        // before the profile is saved.
        ProfileInfo profile = MyInfo.getProfile();
        profile.tms = tag;
        profile.coverId = coverId;
        profile.coverUrl = coverUrl;
        profile.saveProfile();

        EventPoster.getInstance().post(new MessageEvent2(1007));
        return true;
    }

    @Override
    public void onItemClick(int position, int uid) {
        // The tapped cover is captured here and passed to a ConfirmClickListener attached to the
        // prompt dialog.
        final ProfileCoverInfo info = coverData.get(position);
        new PromptDialog(self, R.layout.dialog_prompt_confirm, true, null, "确定设定此封面吗？", "取消", "确定",
                new ConfirmClickListener(this, info), true).show();
    }

    // Hosting activity handed to the confirm task.
    public MyActivity getDialogActivity() {
        return self;
    }
}

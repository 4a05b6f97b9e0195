/*
 * Final step of the short-audio flow: the page shows the mixed clip with its cover and text, lets
 * the user preview it, and then publishes it or keeps it as a local draft. When mix parameters
 * arrive, ExportFileThread renders a WAV through FmodUtils. The handler's message 1 then starts
 * Wav2Mp3Thread, which encodes the MP3 into the same MixParams.outputPath, sets mixDone and sends
 * message 2 to mark the page ready. publish and saveDraft start OSS uploads whose callbacks set
 * three volatile flags, and a polling thread waits on those flags before calling publishRequest or
 * writing a serialized ShortAudioDrafts file. pageType 3 means the page was opened from such a
 * draft, so no mixing runs and the draft's stored audio and image addresses are reused instead of
 * uploading.
 */
package com.qk.right.module.audiotool.v4;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.audiotool.CustomCircleProgressBar;
import com.qk.audiotool.fmod.FmodUtils;
import com.qk.audiotool.lame.LameUtil;
import com.qk.lib.common.image.select.GalleryActivity;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.info.ImageInfo;
import com.qk.right.info.ShortAudioInfo;
import com.qk.right.main.MainActivity;
import com.qk.right.main.account.MyInfo;
import com.qk.right.module.audiotool.SubTitleEffectInfo;
import com.qk.right.module.community.ShortAudioPageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionStats;
import unnamed.ActivityTask;
import unnamed.BaseActivityManager;
import unnamed.CollectionUtils;
import unnamed.CommentService;
import unnamed.DensityUtils2;
import unnamed.EventTracker;
import unnamed.FileUtils2;
import unnamed.ImageFileUtil;
import unnamed.ImageItem;
import unnamed.ImageSelectHelper;
import unnamed.ImageUtils;
import unnamed.KeyboardUtils;
import unnamed.LogUtil2;
import unnamed.MessageEvent2;
import unnamed.MixParams;
import unnamed.OssUploader;
import unnamed.PromptDialog;
import unnamed.Segment;
import unnamed.ShortAudioDrafts;
import unnamed.SoftKeyboardWatcher;
import unnamed.ToastUtil;
import unnamed.UploadCallback;
import unnamed.EventPoster;

public class ShortAudioV4PublishActivity extends MyActivity implements OnClickListener {
  public View publishButton;
  public ImageSelectHelper imagePicker;
  /**
   * 3 marks a page opened from a saved draft (see checkIntent); types 1 and 2 are reported swapped
   * in reportPageEnter and reportPageExit.
   */
  public int pageType;
  public SimpleDraweeView coverImage;
  public EditText contentEdit;
  public TextView wordCountView;
  /**
   * Set only outside draft mode. The same object is handed to ExportFileThread, which fills in
   * outputPath, so publish, preview and saveDraft read the MP3 location from here.
   */
  public MixParams mixParams;
  /**
   * Unprocessed voice recording; it is uploaded after the mixed MP3 only when its file exists, so
   * it becomes the second audio address.
   */
  public String dryAudioPath;
  public String content;
  public ArrayList<ImageItem> imageList;
  public ArrayList<Segment> subtitleList;
  public SubTitleEffectInfo subtitleEffectInfo;
  public String pageSource;
  public View draftButton;
  public JSONArray subtitleJson;// 字幕json
  public ScrollView scrollView;// 滚动控制
  public TextView coverActionText;
  public String strokeColor, fontColor, fontName;
  public ImageView previewButton;
  public CustomCircleProgressBar progressBar;
  public TextView statusText;
  public ImageView coverMask;
  /**
   * Draft the page was opened from when pageType is 3. saveDraft rewrites this same object, and
   * its coverPath field holds the path of the serialized draft file itself, not a cover image.
   */
  public ShortAudioDrafts draft;
  /**
   * Stays -1 until read from the intent or the draft; publishRequest overwrites it with 0 when
   * showEffect is false.
   */
  public long effectId = -1;
  public long draftId = -1;
  public boolean showEffect = false;
  /**
   * Local path of a cover picked in this session. A non-empty value makes publish and saveDraft
   * upload it, after which coverUrl holds the returned address.
   */
  public String coverPath;
  public boolean hasCover;
  /**
   * Image addresses restored from a draft; outside draft mode it stays the empty default list and
   * imageList is used instead.
   */
  public List<String> imagePaths = new ArrayList<String>();
  /**
   * Cover address, restored from draft.remark in draft mode and cleared by onImagesPicked when a
   * new cover is chosen.
   */
  public String coverUrl = "";
  public ArrayList<ImageItem> pickedImages = new ArrayList<>();
  public View bottomView;
  public ImageView playIcon;
  /**
   * Written by Wav2Mp3Thread and read on the UI thread, hence volatile. Preview, publish and
   * saveDraft refuse to proceed while mixParams exists and this is still false.
   */
  public volatile boolean mixDone = false;

  /**
   * Each upload callback adds its results to a list before setting its flag. The volatile write,
   * later read by the polling thread, is what makes those list contents visible to that thread, so
   * the order inside the callbacks matters.
   */
  public volatile boolean imagesUploaded = false;
  public volatile boolean audioUploaded = false;
  public volatile boolean coverUploaded = false;
  /**
   * Clip length from the intent's "time" extra or draft.audioDur, passed unchanged to the preview
   * and to the publish call.
   */
  public int duration;

  /**
   * Compares the laid-out text height with the inner visible height. For example, a 300px layout
   * in a 220px view with 10px top and bottom padding gives 300 - 200 = 100, and at scrollY 0 the
   * test 0 < 99 is true. When the text fits, the difference is negative, so at scrollY 0 both
   * tests fail and the result is false.
   */
  public final boolean isTextOverflowing(EditText editText) {
    int scrollY = editText.getScrollY(); // 当前滚动位置
    int contentHeight =
        editText.getLayout().getHeight()
            - (editText.getHeight()
                - editText.getCompoundPaddingTop()
                - editText.getCompoundPaddingBottom()); // 计算内容是否溢出
    // Zero means the text exactly fills the box, so there is nothing to scroll.
    if (contentHeight == 0) {
      return false;
    }
    return scrollY > 0 || scrollY < contentHeight - 1; // 溢出
  }

  @Override
  public boolean checkIntent(Intent intent) {
    // Type 3 restores the page from the serialized draft; any other type reads the fresh editing
    // results from individual extras.
    pageType = intent.getIntExtra("type", 0);
    if (pageType == 3) {
      // Assumes the "shortDrafts" extra is present, since the following lines dereference it
      // directly. mixParams stays null in this branch, so no export thread starts later.
      draft = (ShortAudioDrafts) intent.getSerializableExtra("shortDrafts");
      subtitleList = draft.subtitleList;
      content = draft.des;
      effectId = draft.subtitleEffectId;
      subtitleEffectInfo = draft.subTitleEffectInfo;
      imagePaths = draft.imageByteList;
      duration = draft.audioDur;
      this.fontColor = draft.fontColor;
      this.strokeColor = draft.strokeColor;
      this.fontName = draft.fontName;
      showEffect = draft.showEffect;
      // The draft keeps the cover address in its remark field, which is where saveDraft writes it.
      this.coverUrl = draft.remark;
      this.hasCover = draft.hasCover;
    } else {
      // 混音后的参数
      mixParams = (MixParams) intent.getSerializableExtra("mix_params");
      // If the "mix_params" extra is absent, mixParams stays null, no export runs and every
      // mixDone check is skipped.
      dryAudioPath = intent.getStringExtra("dry_audio_path");
      duration = intent.getIntExtra("time", 0);
      content = intent.getStringExtra("content");
      imageList = (ArrayList<ImageItem>) intent.getSerializableExtra("image_list");
      subtitleList = (ArrayList<Segment>) intent.getSerializableExtra("srtList");
      showEffect = intent.getBooleanExtra("isShowEffect", false);
      effectId = intent.getLongExtra("effectId", -1);
      hasCover = intent.getBooleanExtra("is_add_cover", false);
      subtitleEffectInfo = (SubTitleEffectInfo) intent.getSerializableExtra("subtitleEffectInfo");

      strokeColor = intent.getStringExtra("stroke_color");
      fontColor = intent.getStringExtra("font_color");
      fontName = intent.getStringExtra("font_name");
    }
    return super.checkIntent(intent);
  }

  @Override
  public void onInitViews() {
    KeyboardUtils.hideKeyboard(self);
    showMessage("发布");
    this.coverImage = (SimpleDraweeView) findViewById(R.id.cover_img);
    this.contentEdit = (EditText) findViewById(R.id.content_edit);
    this.wordCountView = (TextView) findViewById(R.id.word_count);
    contentEdit.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {}

          @Override
          public void afterTextChanged(Editable s) {
            // Shows the length against 80. For example, 80 characters paint the counter red
            // (0xffff0000), while 79 or fewer keep it grey.
            wordCountView.setText(s.length() + "/80");
            wordCountView.setTextColor(s.length() == 80 ? 0xffff0000 : 0xffbbbbbb);
          }
        });
    contentEdit.setOnTouchListener(
        new OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            // While the text overflows, the parent views are asked not to intercept the gesture,
            // so dragging scrolls the text inside the box. The request is released on ACTION_UP,
            // so the next gesture can scroll the page again.
            if (v.getId() == R.id.content_edit) {
              if (isTextOverflowing(contentEdit)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                  // 允许 ScrollView 接管事件
                  v.getParent().requestDisallowInterceptTouchEvent(false);
                }
              }
            }
            // Returning false leaves the EditText to handle the touch as usual, including cursor
            // placement and its own scrolling.
            return false;
          }
        });
    previewButton = (ImageView) findViewById(R.id.preview_button);
    previewButton.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            preview();
          }
        });
    this.progressBar = (CustomCircleProgressBar) findViewById(R.id.progress_bar);
    this.statusText = (TextView) findViewById(R.id.status_text);
    this.playIcon = (ImageView) findViewById(R.id.play_icon);
    this.coverMask = (ImageView) findViewById(R.id.cover_mask);
    // Only the fresh-mix path renders audio. The progress ring and status text are shown here and
    // stay until message 2 switches the card to its finished state.
    if (mixParams != null) {
      // 启动线程输出文件（内部有handler，可以更新UI）
      new ExportFileThread(mixParams).start();
      progressBar.setVisibility(View.VISIBLE);
      statusText.setVisibility(View.VISIBLE);
    }

    publishButton = findViewById(R.id.publish_button);
    publishButton.setOnClickListener(this);
    bottomView = findViewById(R.id.ll_bottom);

    draftButton = findViewById(R.id.draft_button);
    draftButton.setOnClickListener(this);

    scrollView = (ScrollView) findViewById(R.id.scrollView);
    coverActionText = (TextView) findViewById(R.id.cover_action_text);
    coverActionText.setOnClickListener(this);
    // Must run after the status text, ring, play icon, mask and preview button are looked up,
    // because the draft branch of updateCoverView changes all of them.
    updateCoverView();
    setupKeyboardListener();
    pickedImages = new ArrayList<>();
    if (imagePicker == null) {
      // The list callback passed to the constructor does nothing. Picks arrive through the result
      // listener set next, which copies them into pickedImages and opens GalleryActivity in edit
      // mode with request code 2; onActivityResult handles that code.
      imagePicker =
          new ImageSelectHelper(
              self,
              new ImageSelectHelper.OnImageListListener() {
                @Override
                public void onResult(int requestCode, ArrayList<ImageItem> images) {}
              },
              17,
              0);
      imagePicker.setResultListener(
          new ImageSelectHelper.OnImageResultListener() {
            @Override
            public void onResult(int requestCode, List<ImageItem> images) {
              pickedImages.clear();
              pickedImages.addAll(images);
              // Starting the gallery through runOnUiThread keeps it on the UI thread, whichever
              // thread delivers the picker result.
              self.runOnUiThread(
                  new Runnable() {
                    @Override
                    public void run() {
                      Intent intent = new Intent(self, GalleryActivity.class);
                      intent.putExtra("edit_mode", true);
                      intent.putExtra("images", pickedImages);
                      intent.putExtra("position", 0);
                      intent.putExtra("is_local", true);
                      self.startActivityForResult(intent, 2);
                    }
                  });
            }
          });
    }
    // The cover control appears only with the subtitle effect. Its label and selected state
    // reflect whether a cover is already set, and publish then requires one.
    if (showEffect) {
      coverActionText.setVisibility(View.VISIBLE);
      if (hasCover) {
        coverActionText.setText("更换封面");
        coverActionText.setSelected(true);
      } else {
        coverActionText.setText("添加封面");
        coverActionText.setSelected(false);
      }
    }
  }

  /** 监听软键盘状态 */
  public final void setupKeyboardListener() {
    SoftKeyboardWatcher.attach(
        self,
        new SoftKeyboardWatcher.KeyboardListener() {
          @Override
          public void onKeyboardShown(int keyboardHeight) {
            LogUtil2.d(tag, "键盘高度" + keyboardHeight);
            // When the keyboard opens, the page scrolls to the bottom edge of the bottom bar.
            // Closing the keyboard scrolls back to the top.
            int bottom = bottomView.getBottom();
            scrollView.smoothScrollTo(0, bottom);
          }

          @Override
          public void onKeyboardHidden(int keyboardHeight) {
            LogUtil2.d(tag, "键盘高度" + keyboardHeight);
            scrollView.smoothScrollTo(0, 0);
          }
        });
  }

  /**
   * 打开图片选择
   *
   * @param num 图片选择器反显数量
   */
  public final void openImagePicker(int num) {
    imagePicker.showImageSourceDialog(num, 5);
  }

  public final void updateCoverView() {
    // In draft mode the cover is the saved cover address or, when that is empty, the first draft
    // image, so imagePaths must then be non-empty. The mix is already done, so the ring, play icon
    // and mask are hidden and preview is offered at once.
    if (pageType == 3) {
      if (TextUtils.isEmpty(coverUrl)) {
        ImageUtils.loadRoundedImage(
            coverImage, imagePaths.get(0), DensityUtils2.dp2px(10.0F));
      } else {
        ImageUtils.loadRoundedImage(
            coverImage, coverUrl, DensityUtils2.dp2px(10.0F));
      }
      statusText.setText("合成完毕，可以发布啦");
      progressBar.setVisibility(View.GONE);
      playIcon.setVisibility(View.GONE);
      coverMask.setVisibility(View.GONE);
      coverMask.setBackgroundColor(Color.parseColor("#33000000"));
      previewButton.setVisibility(View.VISIBLE);
    } else {
      // A fresh mix shows the first selected local image as the cover; nothing is loaded when the
      // list is null or empty.
      if (imageList != null && imageList.size() > 0) {
        ImageUtils.loadFileImageWithRadius(
            coverImage,
            imageList.get(0).path,
            0,
            0,
            DensityUtils2.dp2px(10.0F));
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    Log.i("audiolog", "ShortAudioPublishActivity onDestroy");
    // Stops the FmodUtils instance returned by getInstance before the page is torn down.
    FmodUtils.getInstance(null).stop();
    super.onDestroy();
  }

  /**
   * 获取字幕文件json
   *
   * @return jsonArray
   */
  public final JSONArray buildSubtitleJson() {
    // Returns an empty array for a null or empty list. An entry whose put throws is skipped, so
    // the array can be shorter than subtitleList. The keys begin_time, subtitle_text and dur_time
    // are the ones preview reads back.
    JSONArray subtitleJson = new JSONArray();
    if (subtitleList != null && subtitleList.size() > 0) {
      for (int i = 0; i < subtitleList.size(); i++) {
        try {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("begin_time", subtitleList.get(i).getBeginTime());
          jsonObject.put("subtitle_text", subtitleList.get(i).getText());
          jsonObject.put("dur_time", subtitleList.get(i).getDuration());
          subtitleJson.put(jsonObject);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    return subtitleJson;
  }

  /** 合成完毕后点击预览按钮进行预览 */
  public void preview() {
    // 组装短音频参数
    String audioUrl;
    // Draft mode plays the draft's stored audio address. Otherwise the local MP3 path is used,
    // which holds a finished file only once mixDone is set.
    if (pageType == 3) {
      audioUrl = draft.audioUrl;
    } else {
      if (mixParams != null && !mixDone) {
        ToastUtil.show("正在全力合成中，请稍等");
        return;
      }
      audioUrl = mixParams.outputPath;
    }
    try {
      ArrayList<ImageInfo> imageInfos = new ArrayList<>();
      if (imageList != null && imageList.size() > 0) {
        for (int i = 0; i < imageList.size(); i++) {
          String path = imageList.get(i).path;
          path = "file://" + path;
          imageInfos.add(new ImageInfo(path, path, 0));
        }
      } else {
        if (!CollectionUtils.isEmpty(imagePaths)) {
          for (int i = 0; i < imagePaths.size(); i++) {
            String path = imagePaths.get(i);
            imageInfos.add(new ImageInfo(path, path, 0));
          }
        }
      }

      ShortAudioInfo.Builder builder = new ShortAudioInfo.Builder(audioUrl, duration);
      builder.setDes("");
      builder.setImageList(imageInfos);
      builder.setUid(MyInfo.getUid());
      builder.setHead(MyInfo.getProfile().head);
      builder.setName(MyInfo.getProfile().name);
      builder.setPreview(true);
      if (showEffect) {
        builder.setSubTitleEffectInfo(subtitleEffectInfo);
      }

      // Subtitles go through the same JSON that publishing sends and are read back into SubTitle
      // objects, with times as longs. A missing key throws JSONException, which logs and abandons
      // the preview.
      subtitleJson = buildSubtitleJson();
      ArrayList<ShortAudioInfo.SubTitle> subTitleList = new ArrayList<>();
      for (int i = 0; i < subtitleJson.length(); i++) {
        JSONObject jsonObject = (JSONObject) subtitleJson.get(i);
        ShortAudioInfo.SubTitle subTitle =
            new ShortAudioInfo.SubTitle(
                jsonObject.getLong("begin_time"),
                jsonObject.getLong("dur_time"),
                jsonObject.getString("subtitle_text"));
        subTitleList.add(subTitle);
      }
      ShortAudioInfo.ExtInfo extInfo = new ShortAudioInfo.ExtInfo();
      extInfo.fontName = this.fontName;
      extInfo.fontColor = this.fontColor;
      extInfo.strokeColor = this.strokeColor;
      builder.setExtInfo(extInfo);
      builder.setSubtitleList(subTitleList);
      // The preview page receives a one-item list through a sticky event with codes 1001, 11 and
      // 0, posted just before that page is started with isPreView set.
      ArrayList<ShortAudioInfo> temp = new ArrayList<ShortAudioInfo>();
      temp.add(builder.build());
      KeyboardUtils.hideKeyboard(self);
      EventPoster.getInstance().postSticky(new MessageEvent2(1001, 11, 0, temp));
      startActivity(new Intent(this, ShortAudioPageActivity.class).putExtra("isPreView", true));
    } catch (JSONException e) {
      e.printStackTrace();
      LogUtil2.d(tag, "json解析异常");
    }
  }

  /** 发布短音频 */
  public final void publish() {
    // 发布按钮失去焦点且软键盘隐藏
    if (!KeyboardUtils.ensureKeyboardHidden(self, true)) {
      return;
    }
    // Each refusal shows a toast: empty text after trimming, an effect clip without a cover, or a
    // fresh mix whose encode is not finished.
    EventTracker.recordEvent("click_publish_processing_sure");
    if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
      ToastUtil.show("请输入内容");
      return;
    }
    if (showEffect && !hasCover) {
      ToastUtil.show("您还没有添加封面");
      return;
    }
    // 重置上传标志
    imagesUploaded = false;
    // All three flags are reset before any upload starts, so a true value left from an earlier
    // attempt cannot end the new wait early.
    audioUploaded = false;
    coverUploaded = false;
    // Filled by upload callbacks and read by the polling thread only after all three flags are
    // true.
    ArrayList<String> imageUrls = new ArrayList<>();
    ArrayList<String> audioUrls = new ArrayList<>();
    File mp3File = null;
    // Only a fresh mix has a local MP3. In draft mode mp3File stays null, so the audio branch
    // below takes the draft's stored addresses.
    if (pageType != 3) {
      if (mixParams != null && !mixDone) {
        ToastUtil.show("正在全力合成中，请稍等");
        return;
      }
      if (mixParams != null && !TextUtils.isEmpty(mixParams.outputPath)) {
        mp3File = new File(mixParams.outputPath);
      }
    }
    showLoadingDialog(null, "正在上传文件", true);

    // 上传音频
    if (mp3File != null && mp3File.exists()) {
      // The mixed MP3 goes first and the dry voice second, and only when the dry file exists. The
      // polling thread relies on this order when it reads audioUrls.get(0) and get(1).
      List<String> list = new ArrayList<String>();
      list.add(mixParams.outputPath);
      if (!TextUtils.isEmpty(dryAudioPath)) {
        File dryAudioFile = new File(dryAudioPath);
        if (dryAudioFile.exists()) {
          list.add(dryAudioPath);
        }
      }
      new OssUploader()
          .uploadFiles(
              this,
              list,
              new UploadCallback() {
                @Override
                public void onSuccess(ArrayList<String> paths) {
                  audioUrls.addAll(paths);
                  audioUploaded = true;
                  Log.i("audiolog", "音频上传成功");
                }

                // onFail sets no flag, so after a failed upload the polling thread can only end
                // through its 60-second timeout.
                @Override
                public void onFail() {}
              },
              "");
    } else {
      // No local MP3 (draft mode, or no file on disk) counts as uploaded already. Any stored mixed
      // and dry audio addresses from a draft are reused in that same order.
      audioUploaded = true;
      if (draft != null && !TextUtils.isEmpty(draft.audioUrl)) {
        audioUrls.add(draft.audioUrl);
      }
      if (draft != null && !TextUtils.isEmpty(draft.dryAudioPath)) {
        audioUrls.add(draft.dryAudioPath);
      }
    }

    // 上传图片
    if (pageType != 3) {
      // For a fresh mix the local image paths are uploaded, or the image flag is set at once when
      // there are none.
      List<String> list2 = new ArrayList<String>();
      if (!CollectionUtils.isEmpty(imageList)) {
        for (int i = 0; i < imageList.size(); i++) {
          list2.add(imageList.get(i).path);
        }
      }
      if (!CollectionUtils.isEmpty(list2)) {
        new OssUploader()
            .startUpload(
                this,
                list2,
                new UploadCallback() {
                  @Override
                  public void onSuccess(ArrayList<String> paths) {
                    imageUrls.addAll(paths);
                    imagesUploaded = true;
                    Log.i("audiolog", "图片上传成功");
                  }

                  @Override
                  public void onFail() {}
                },
                "",
                true);
      } else {
        imagesUploaded = true;
      }
    } else {
      // Draft mode reuses the stored image addresses and resets coverUrl to the draft's saved
      // cover. A cover upload below replaces that value when a new cover was picked.
      imageUrls.addAll(draft.imageByteList);
      imagesUploaded = true;
      coverUrl = draft.remark;
    }
    // A cover picked in this session is uploaded on its own, and the first returned address
    // becomes coverUrl.
    if (!TextUtils.isEmpty(coverPath)) {
      List<String> list2 = new ArrayList<String>();
      list2.add(coverPath);
      if (list2.size() > 0) {
        new OssUploader()
            .startUpload(
                this,
                list2,
                new UploadCallback() {
                  @Override
                  public void onSuccess(ArrayList<String> paths) {
                    coverUrl = paths.get(0);
                    coverUploaded = true;
                    Log.i("audiolog", "封面图片上传成功");
                  }

                  @Override
                  public void onFail() {}
                },
                "",
                true);
      }
    } else {
      coverUploaded = true;
    }
    // Built on the calling thread before the wait, so publishRequest sends the subtitles as they
    // were when publish was tapped.
    subtitleJson = buildSubtitleJson();
    // 轮询是否上传完成
    new Thread(
            new Runnable() {
              @Override
              public void run() {
                // Polls every 50 ms, and diff counts only completed sleeps. Starting from 0, the
                // 1,201st sleep takes diff to 60,050, the next check fails, the loading dialog is
                // dismissed and a toast asks for a new attempt.
                int timeLimit = 60 * 1000;
                int diff = 0;
                while (!imagesUploaded || !audioUploaded || !coverUploaded) {
                  if (diff <= timeLimit) {
                    try {
                      Thread.sleep(50);
                      diff += 50;
                    } catch (InterruptedException e) {
                      e.printStackTrace();
                    }
                  } else {
                    self.dismissLoadingDelayed();
                    ToastUtil.show("上传超时请重新发布");
                    return;
                  }
                }
                JSONArray jsonArray = new JSONArray(imageUrls);
                // Without a picked cover or a stored cover address, the first uploaded image
                // becomes the cover.
                if (TextUtils.isEmpty(coverPath) && TextUtils.isEmpty(coverUrl)) {
                  if (!CollectionUtils.isEmpty(imageUrls)) {
                    coverUrl = imageUrls.get(0);
                  }
                }
                // The number of audio addresses picks the arguments: one fills only the mixed
                // track, two give mixed then dry, and none sends empty strings for both.
                if (audioUrls.size() == 1) {
                  publishRequest(audioUrls.get(0), "", jsonArray, coverUrl);
                } else if (audioUrls.size() == 2) {
                  publishRequest(audioUrls.get(0), audioUrls.get(1), jsonArray, coverUrl);
                } else if (audioUrls.size() == 0) {
                  // 音频都没有有点牵强
                  publishRequest("", "", jsonArray, coverUrl);
                }
              }
            })
        .start();
  }

  /**
   * Uses the same upload-then-poll scheme as publish, but stores the result as a ShortAudioDrafts
   * object serialized to a per-user file named from its createTime, then returns to MainActivity.
   * Unlike publish, it accepts empty text and a missing cover.
   */
  public final void saveDraft() {
    // 发布按钮失去焦点且软键盘隐藏
    if (!KeyboardUtils.ensureKeyboardHidden(self, true)) {
      return;
    }
    EventTracker.recordEvent("click_publish_processing_sure");
    if (mixParams != null && !mixDone) {
      ToastUtil.show("正在全力合成中，请稍等");
      return;
    }
    // 重置上传标志
    imagesUploaded = false;
    audioUploaded = false;
    coverUploaded = false;
    ArrayList<String> audioUrls = new ArrayList<>();
    ArrayList<String> imageUrls = new ArrayList<>();
    File mp3File = null;
    // The MP3 path is taken whenever mixParams has one, but the file is uploaded only outside
    // draft mode.
    if (mixParams != null && !TextUtils.isEmpty(mixParams.outputPath)) {
      mp3File = new File(mixParams.outputPath);
    }
    showLoadingDialog(null, "正在保存草稿", true);
    // 上传音频
    if (pageType != 3) {
      if (mp3File != null && mp3File.exists()) {
        List<String> list = new ArrayList<String>();
        list.add(mixParams.outputPath);
        if (!TextUtils.isEmpty(dryAudioPath)) {
          File dryAudioFile = new File(dryAudioPath);
          if (dryAudioFile.exists()) {
            list.add(dryAudioPath);
          }
        }
        new OssUploader()
            .uploadFiles(
                this,
                list,
                new UploadCallback() {
                  @Override
                  public void onSuccess(ArrayList<String> paths) {
                    audioUrls.addAll(paths);
                    audioUploaded = true;
                    Log.i("audiolog", "音频上传成功");
                  }

                  @Override
                  public void onFail() {}
                },
                "");
      } else {
        audioUploaded = true;
      }
      // 上传图片
      List<String> list2 = new ArrayList<String>();
      // Falls back to imagePaths when there are no local images. Outside draft mode that is the
      // empty default list, so the image flag is set at once.
      if (imageList != null && imageList.size() > 0) {
        for (int i = 0; i < imageList.size(); i++) {
          list2.add(imageList.get(i).path);
        }
      } else {
        list2.addAll(imagePaths);
      }
      if (list2.size() > 0) {
        new OssUploader()
            .startUpload(
                this,
                list2,
                new UploadCallback() {
                  @Override
                  public void onSuccess(ArrayList<String> paths) {
                    imageUrls.addAll(paths);
                    imagesUploaded = true;
                    Log.i("audiolog", "图片上传成功");
                  }

                  @Override
                  public void onFail() {}
                },
                "",
                true);
      } else {
        imagesUploaded = true;
      }
    } else {
      // Draft mode uploads neither audio nor images, because the loaded draft already holds their
      // addresses.
      imagesUploaded = true;
      audioUploaded = true;
    }
    if (!TextUtils.isEmpty(coverPath)) {
      List<String> list2 = new ArrayList<String>();
      list2.add(coverPath);
      if (list2.size() > 0) {
        new OssUploader()
            .startUpload(
                this,
                list2,
                new UploadCallback() {
                  @Override
                  public void onSuccess(ArrayList<String> paths) {
                    coverUrl = paths.get(0);
                    coverUploaded = true;
                    Log.i("audiolog", "封面图片上传成功");
                  }

                  @Override
                  public void onFail() {}
                },
                "",
                true);
      }
    } else {
      coverUploaded = true;
    }
    // 轮询是否上传完成
    new Thread(
            new Runnable() {
              @Override
              public void run() {
                int timeLimit = 60 * 1000;
                int diff = 0;
                while (!imagesUploaded || !audioUploaded || !coverUploaded) {
                  if (diff <= timeLimit) {
                    try {
                      Thread.sleep(50);
                      diff += 50;
                    } catch (InterruptedException e) {
                      e.printStackTrace();
                    }
                  } else {
                    self.dismissLoadingDelayed();
                    ToastUtil.show("保存草稿箱失败");
                    return;
                  }
                }
                // A fresh mix builds a new draft from the uploaded addresses and the current page
                // state. Draft mode updates the loaded draft in place.
                ShortAudioDrafts temp = new ShortAudioDrafts();
                if (pageType != 3) {
                  temp.imageByteList = imageUrls;
                  // Index 0, if present, is the mixed track. Index 1, if present, is the dry track.
                  temp.audioUrl = audioUrls.isEmpty() ? "" : audioUrls.get(0);
                  temp.dryAudioPath = audioUrls.size() > 1 ? audioUrls.get(1) : "";
                  temp.des = contentEdit.getText().toString().trim();
                  temp.subtitleList = subtitleList;
                  temp.des = contentEdit.getText().toString().trim();
                  temp.subTitleEffectInfo = subtitleEffectInfo;
                  temp.subtitleEffectId = effectId;
                  temp.audioDur = duration;
                  temp.createTime = System.currentTimeMillis();
                  temp.strokeColor = strokeColor;
                  temp.fontColor = fontColor;
                  temp.fontName = fontName;
                  temp.showEffect = showEffect;
                  // remark stores the cover address. When a cover is flagged but has no address,
                  // the first uploaded image is used, which needs imageUrls to be non-empty.
                  temp.remark = coverUrl;
                  temp.hasCover = hasCover;
                  if (TextUtils.isEmpty(coverUrl) && hasCover) {
                    temp.remark = imageUrls.get(0);
                  }
                } else {
                  temp = draft;
                  temp.createTime = System.currentTimeMillis();
                  temp.des = contentEdit.getText().toString().trim();
                  temp.remark = coverUrl;
                  // Draft mode applies the same fallback with the first draft image.
                  if (TextUtils.isEmpty(coverUrl) && hasCover) {
                    temp.remark = imagePaths.get(0);
                  }
                  temp.hasCover = hasCover;
                  // draft.coverPath holds the previous draft file path, so the old file is deleted
                  // before the draft is written under a fresh createTime.
                  FileUtils2.deleteFile(temp.coverPath);
                }
                try {
                  String savePath =
                      ImageFileUtil.buildDraftFilePath(
                          MyInfo.getUid(), ShortAudioV4PublishActivity.this, temp.createTime + "");
                  // The draft's coverPath field records its own file path. Both a later save and a
                  // successful publish use it to delete the file.
                  temp.coverPath = savePath;
                  // Any file already at this path is removed before the stream writes the object.
                  FileUtils2.deleteFile(savePath);
                  FileOutputStream out = new FileOutputStream(savePath);
                  ObjectOutputStream objectOut = new ObjectOutputStream(out);
                  objectOut.writeObject(temp);
                  objectOut.close();
                  out.close();
                  Log.i("audiolog", "  save drafts to " + savePath);
                  // 提示保存草稿，返回主页面
                  self.runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          // Only a successful write dismisses the dialog and leaves for
                          // MainActivity. An IOException is only printed, with no toast or
                          // navigation.
                          dismissLoadingDelayed();
                          ToastUtil.show("草稿已保存");
                          startActivityAndFinish(MainActivity.class);
                        }
                      });
                } catch (FileNotFoundException e) {
                  e.printStackTrace();
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }
            })
        .start();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.publish_button:
        publish();
        break;
      case R.id.draft_button:
        EventTracker.recordEvent("click_publish_processing_garbage");
        saveDraft();
        break;
      case R.id.cover_action_text:
        // The change-cover event is recorded only when the label reads 更换封面, which happens once a
        // cover exists. Either way the picker opens for a single image.
        if (coverActionText.getText().equals("更换封面")) {
          EventTracker.recordEvent("click_publish_processing_change_pic");
        }
        openImagePicker(1);
        break;
    }
  }

  /**
   * 封装接口请求
   *
   * @param audioUrl 音频地址
   * @param dryAudioUrl 干声地址
   * @param imageArray 图片地址
   * @param coverUrl 封面地址
   */
  public final void publishRequest(
      final String audioUrl, final String dryAudioUrl, final JSONArray imageArray, String coverUrl) {
    // The coverUrl parameter shadows the field, so the request uses the value passed in by the
    // polling thread. The CommentService call runs in ActivityTask.doInBackground, and its result
    // comes back in onSuccess.
    Log.i("audiolog", "正在发布");
    new ActivityTask(self, "正在发布...") {
      @Override
      public Object doInBackground() {
        // Without the subtitle effect the effect id is sent as 0. This overwrites the field
        // itself, so later calls also see 0.
        if (!showEffect) {
          effectId = 0;
        }
        // Font name and colours travel as a separate attribute object. A failing put is printed
        // and leaves the object partly filled.
        JSONObject mAttr = new JSONObject();
        try {
          mAttr.put("stroke_color", strokeColor);
          mAttr.put("font_color", fontColor);
          mAttr.put("font_name", fontName);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        return CommentService.getInstance()
            .publishComment(
                contentEdit.getText().toString().trim(),
                audioUrl,
                duration,
                imageArray,
                dryAudioUrl,
                subtitleJson,
                effectId,
                pageSource,
                draftId,
                mAttr,
                coverUrl);
      }

      // 发布短音频返回值
      @Override
      public void onSuccess(View parent, Object result) {
        // The cast assumes doInBackground returned a Boolean. A false result gives no toast and no
        // cleanup.
        if ((boolean) result) {
          ToastUtil.show("发布成功");
          Log.i("audiolog", "发布成功");

          BaseActivityManager.finishStaleActivities();
          EventPoster.getInstance().post(new MessageEvent2(1008));
          // A published draft's serialized file is removed, since draft.coverPath holds that
          // file's path.
          if (pageType == 3) {
            FileUtils2.deleteFile(draft.coverPath);
          }
          // Off the UI thread, each plain file directly inside the temp directory is deleted.
          // Then, after a 100 ms pause, event 1013 is posted.
          new Thread() {
            @Override
            public void run() {
              File[] files = new File(FileUtils2.getTempDir()).listFiles();
              if (files != null) {
                for (File file : files) {
                  if (!file.isDirectory() && file.exists()) {
                    try {
                      file.delete();
                    } catch (Exception e) {
                    }
                  }
                }
              }
              try {
                Thread.sleep(100);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              EventPoster.getInstance().post(new MessageEvent2(1013));
              super.run();
            }
          }.start();
        }
      }
    };
  }

  @Override
  public void onInitData() {
    // Fills in the text passed by the intent or draft and moves the cursor to its end.
    if (!TextUtils.isEmpty(content)) {
      contentEdit.setText(content);
      contentEdit.setSelection(contentEdit.length());
    }
  }

  /**
   * Renders the voice and background track with the chosen effect and volumes into a temp WAV
   * through FmodUtils. First it sets the shared MixParams.outputPath to a new temp MP3 path, which
   * Wav2Mp3Thread fills later.
   */
  public class ExportFileThread extends Thread {
    public MixParams mixParams;
    /**
     * 0 means no baseline yet; the first progress report becomes the baseline.
     */
    public int lastProgress = 0;

    public ExportFileThread(MixParams mixParams) {
      this.mixParams = mixParams;
    }

    @Override
    public void run() {
      final String filePathWav = FileUtils2.newTempFilePath("wav");
      mixParams.outputPath = FileUtils2.newTempFilePath("mp3");
      Log.i("audiolog", "fmod output: " + mixParams.outputPath);
      FmodUtils.getInstance(
              new FmodUtils.ExportListener() {

                @Override
                public void onProgress(int progress, int total, boolean change) {
                  if(isFinishing()||isDestroyed()){
                    return;
                  }
                  if (change) {
                    Log.i("audiolog","ExportFileThread progress "+progress);
                    if (lastProgress == 0) {
                      lastProgress = progress;
                    }
                    // Redraws the ring only after progress has grown by more than 500 units. For
                    // example, with total 10,000 a report of 2,600 after a baseline of 2,000 sets
                    // the ring to 26.
                    if (progress - lastProgress > 500) {
                      if (self.isDestroyed() || self.isFinishing()) {
                        return;
                      }
                      Log.i("audiolog","ExportFileThread progress "+progress+"total"+total);
                      lastProgress = progress;
                      progressBar.setProgress((int) (lastProgress * 100.0f / total));
                    }
                  } else {
                    // A report with change false is treated as the end of rendering: the WAV path
                    // reaches the handler as message 1 after 200 ms, and the MP3 conversion starts
                    // there.
                    Log.i("audiolog","ExportFileThread start lame "+progress);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = filePathWav;
                    handler.sendMessageDelayed(message, 200);
                  }
                }
              })
          .saveEffects(
              mixParams.voicePath,
              mixParams.bgmPath,
              mixParams.voiceVolume,
              mixParams.bgmVolume,
              mixParams.effectType,
              mixParams.effectParam,
              filePathWav);

      super.run();
    }
  }

  @Override
  public void onHandleMessage(Message msg) {
    switch (msg.what) {
      // Message 1 carries the WAV path and starts the MP3 encode when the file exists; otherwise
      // only a log line is written and mixDone stays false.
      case 1:
        if (self.isDestroyed() || self.isFinishing()) {
          return;
        }
        String filePathWav = (String) msg.obj;
        if (new File(filePathWav).exists()) {
          Wav2Mp3Thread pcm2mp3Thread = new Wav2Mp3Thread(filePathWav, mixParams.outputPath);
          pcm2mp3Thread.start();
        } else {
          Log.i("audiolog", "文件生成失败");
        }
        break;
      // Message 2, sent by Wav2Mp3Thread, switches the card to its finished state and shows the
      // preview button.
      case 2:
        if (self.isDestroyed() || self.isFinishing()) {
          return;
        }
        statusText.setText("合成完毕，可以发布啦");
        progressBar.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        coverMask.setVisibility(View.GONE);
        previewButton.setVisibility(View.VISIBLE);
        break;
    }
  }

  // 文件生成完毕，wav 转 mp3
  public class Wav2Mp3Thread extends Thread {
    public String wavPath, mp3Path;

    public Wav2Mp3Thread(String wavPath, String mp3Path) {
      this.wavPath = wavPath;
      this.mp3Path = mp3Path;
    }

    @Override
    public void run() {
      FileInputStream inputStream;
      final String preFix = "pcm";
      // The PCM copy goes to its own temp file. The WAV is read with its first 68 bytes skipped,
      // and the rest is copied in 1 KB chunks.
      String fileNamePcm = FileUtils2.newTempFilePath(preFix);
      try {
        inputStream = new FileInputStream(new File(wavPath));
        FileOutputStream outputStream = new FileOutputStream(new File(fileNamePcm));
        int n;
        int offset = 68;
        byte[] buffer = new byte[1024];
        // 跳过 wav 文件头
        inputStream.skip(offset);
        while ((n = inputStream.read(buffer, 0, buffer.length)) != -1) {
          outputStream.write(buffer, 0, n);
        }
        inputStream.close();
        outputStream.close();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      // Encoding runs even if the copy above threw, because the exception is only printed.
      Log.i("audiolog", "Wav2Mp3Thread pcm: " + fileNamePcm);
      LameUtil.init(44100, 2, 16000, 128, 7);
      LameUtil.encodeFile(fileNamePcm, mp3Path);
      Log.i("audiolog", "Wav2Mp3Thread mp3: " + mp3Path);
      // mixDone is set only after encodeFile returns. Message 2 follows, so the UI turns ready
      // only after the flag is already true.
      mixDone = true;
      handler.sendEmptyMessage(2);
    }
  }

  @Override
  public void onActivityResult(int i, int j, @Nullable Intent intent) {
    super.onActivityResult(i, j, intent);
    // Request code 2 is the GalleryActivity launched by the picker's result listener. Every result
    // is also forwarded to imagePicker for its own request codes.
    if (i == 2) {
      if (j == Activity.RESULT_OK) {
        if (intent != null) {
          Bundle data = intent.getExtras();
          if (data != null) {
            ArrayList<ImageItem> list =
                (ArrayList<ImageItem>) data.getSerializable("images");
            onImagesPicked(list);
          }
        }
      }
    }
    if (imagePicker != null) imagePicker.onActivityResult(i, j, intent);
  }

  /**
   * The first image becomes the cover. Its local path is kept for upload, and coverUrl is cleared
   * so an old address is not sent; a null or empty list changes nothing.
   */
  public void onImagesPicked(ArrayList<ImageItem> list) {
    if (list != null && list.size() > 0) {
      this.coverPath = list.get(0).path;
      this.coverUrl = "";
      hasCover = true;
      coverActionText.setText("更换封面");
      coverActionText.setSelected(true);
      ImageUtils.loadFileImageWithRadius(
          coverImage, coverPath, 0, 0, DensityUtils2.dp2px(10.0F));
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int i, @NonNull String[] strings, @NonNull int[] ints) {
    super.onRequestPermissionsResult(i, strings, ints);
    // Permission results are forwarded to the picker so it can continue a pending pick.
    if (imagePicker != null) imagePicker.onRequestPermissionsResult(i, strings, ints);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitleBarVisible(false);
    initLayout(R.layout.short_audio_v4_publish_fragment);
  }

  /**
   * Returns RESULT_OK with an empty intent and finishes; the typed text is not saved anywhere.
   */
  public final void exitPage() {
    EventTracker.recordEvent("click_publish_processing_return");
    contentEdit.getText().toString().trim();
    Intent intent = new Intent();
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  public void handleBackPressed(boolean newState) {
    // When newState is true the user must confirm leaving in a dialog; otherwise the page exits at
    // once.
    if (newState) {
      new PromptDialog(
              self,
              R.style.myDialogTheme,
              true,
              "确认返回？",
              "返回将无法保留您的编辑操作",
              "取消",
              null,
              "确认",
              new OnClickListener() {
                @Override
                public void onClick(View v) {
                  exitPage();
                }
              },
              true)
          .show();
    } else {
      exitPage();
    }
  }

  @Override
  public void reportPageEnter() {
    // Types 1 and 2 are reported swapped, as 2 and 1; any other type is reported with its own
    // value.
    if (pageType == 1) {
      ActionStats.recordDetailed(
          "浏览",
          "进入页面",
          ShortAudioV4PublishActivity.class.getSimpleName(),
          2,
          null,
          null);
    } else if (pageType == 2) {
      ActionStats.recordDetailed(
          "浏览",
          "进入页面",
          ShortAudioV4PublishActivity.class.getSimpleName(),
          1,
          null,
          null);
    } else {
      ActionStats.recordDetailed(
          "浏览",
          "进入页面",
          ShortAudioV4PublishActivity.class.getSimpleName(),
          pageType,
          null,
          null);
    }
  }

  @Override
  public void reportPageExit() {
    // Records the same entries as reportPageEnter, with the same swap of types 1 and 2.
    if (pageType == 1) {
      ActionStats.recordDetailed(
          "浏览",
          "进入页面",
          ShortAudioV4PublishActivity.class.getSimpleName(),
          2,
          null,
          null);
    } else if (pageType == 2) {
      ActionStats.recordDetailed(
          "浏览",
          "进入页面",
          ShortAudioV4PublishActivity.class.getSimpleName(),
          1,
          null,
          null);
    } else {
      ActionStats.recordDetailed(
          "浏览",
          "进入页面",
          ShortAudioV4PublishActivity.class.getSimpleName(),
          pageType,
          null,
          null);
    }
  }
}

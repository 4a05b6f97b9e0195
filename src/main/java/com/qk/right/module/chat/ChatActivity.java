/*
 * Runs one conversation screen. It reads the peer from the launching intent (checkIntent, or
 * onNewIntent when a different uid arrives), loads up to 20 stored messages from MsgRepository,
 * and pages older ones in when the list is pulled to its top. Text, photo and hold-to-record voice
 * messages are added to the shared messages list, saved locally, reflected in RecordListCache and
 * handed to the MessageManager singleton. Photos and voice clips are first uploaded to OSS with a
 * signature fetched in the background; photos go through PicSendTask, or PicPrepareTask on resend,
 * and their runnables. The activity registers itself as chatSession.sendCallback in onInitData and
 * clears it in onRelease, and the callbacks it implements append incoming messages, mark sends
 * complete or failed, delete rows and play voice clips, while a proximity sensor switches playback
 * between speaker and earpiece.
 */
package com.qk.right.module.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.qk.lib.common.image.select.ImageSelectActivity;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.info.AliOssSignatureInfo;
import com.qk.right.module.recode.RecordInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import unnamed.ActionInfo;
import unnamed.ActivityTask;
import unnamed.AppActions;
import unnamed.AppPaths;
import unnamed.AudioPlayer;
import unnamed.AudioRecorderPlayer;
import unnamed.AudioUtils;
import unnamed.BitmapLoader;
import unnamed.CameraHelper;
import unnamed.ChatAdapter;
import unnamed.EmojiPanel;
import unnamed.IdRanges;
import unnamed.ImageUtils;
import unnamed.KeyboardUtils;
import unnamed.LogUtil2;
import unnamed.MessageManager;
import unnamed.MsgRepository;
import unnamed.OssSignatureManager;
import unnamed.PermissionUtils;
import unnamed.ProfileActionListener;
import unnamed.ProfileManager;
import unnamed.PromptDialog;
import unnamed.QiyuHelper;
import unnamed.RecordListCache;
import unnamed.TagValue;
import unnamed.TaskExecutor;
import unnamed.TextChecker;
import unnamed.ToastUtil;

/**
 * 聊天对话界面
 */
public class ChatActivity extends MyActivity implements ProfileActionListener, SensorEventListener {
    // 聊天消息管理器
    public MessageManager chatSession = MessageManager.getInstance();

    // 最早消息的id
    public long earliestMsgId;
    // 消息列表组件
    public ListView messageList;

    // 聊天类型
    public int chatType;
    // 对方id
    public long peerUid;
    // 对方昵称
    public String peerName;
    // 对方头像
    public String peerAvatar;
    // 客服默认头像
    public Bitmap defaultAvatar;
    // 消息列表
    public List<ActionInfo> messages;
    // 使用须知
    public View promptView;
    // 消息列表适配器
    public ChatAdapter chatAdapter;

    // 文字消息发送面板中发送按钮
    public View sendButton;
    // 消息输入框
    public EditText inputEdit;
    // 语音消息按钮
    public TextView voiceButton;

    // 是否为语音消息模式
    public boolean voiceMode;
    // 是否正在录音
    public boolean recording;
    // 录音开始时间
    public long recordStartTime;
    // 松开手指时是否发送录音
    public boolean cancelRecording;

    // 录音进行时对话框中提示说明文本
    public TextView recordHintText;
    // 录音进行时对话框中的音浪图标
    public ImageView recordIconView;
    // 录音进行时对话框组件
    public View recordingIndicator;

    // 语音消息模式图标按钮
    public ImageView voiceModeIcon;
    // 表情消息模式图标按钮
    public ImageView emojiModeIcon;
    // 表情面板
    public View emojiPanel;
    // 是否为表情消息模式
    public boolean emojiShown;
    // 表情面板管理
    public EmojiPanel emojiHelper;

    // 语音消息播放器
    public AudioPlayer audioPlayer;
    // 录音器
    public AudioRecorderPlayer voiceRecorder;

    // 传感器管理器
    public SensorManager sensorManager;
    // 距离传感器
    public Sensor proximitySensor;
    // 是否为扬声器模式
    public boolean speakerMode;

    // 待发送的图片文件
    public File photoFile;

    /**
     * Builds the layout, then the playback and recording helpers. The recorder is keyed by "chat_"
     * plus peerUid and given 60000; onHandleMessage separately auto-sends a clip at 60 seconds.
     * The proximity sensor looked up here is only registered in onResume and unregistered in
     * onPause.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_chat);

        audioPlayer = new AudioPlayer();
        voiceRecorder = new AudioRecorderPlayer("chat_" + peerUid, 60000);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        initEmojiPanel();
    }

    /**
     * Frees the recorder before the base class tears the activity down.
     */
    @Override
    public void onDestroy() {
        if (voiceRecorder != null) {
            voiceRecorder.release();
        }
        super.onDestroy();
    }

    /**
     * Handles a relaunch of this activity with new extras. It applies the same checks as
     * checkIntent, and only a different uid rebuilds the screen; the same uid leaves the current
     * conversation, draft text included, untouched.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        long uid = intent.getLongExtra("uid", 0);
        // 0 is the default passed to getLongExtra, so an intent without a uid extra also lands
        // here and finishes the activity.
        if (uid == 0) {
            ToastUtil.show("uid不存在");
            finish();
            return;
        }

        if (uid != peerUid) {
            peerUid = uid;
            chatType = intent.getIntExtra("type", 0);
            peerName = intent.getStringExtra("name");
            if (TextUtils.isEmpty(peerName)) {
                ToastUtil.show("昵称错误");
                finish();
                return;
            }
            // Per-peer state is reset before reloading. Clearing earliestMsgId stops paging in the
            // old conversation's history until onInitData sets a new cursor. Peer 10000 never
            // takes the head extra; onInitData decodes a bundled default avatar for it instead.
            peerAvatar = null;
            defaultAvatar = null;
            earliestMsgId = 0;
            if (peerUid != 10000L) {
                peerAvatar = intent.getStringExtra("head");
            }

            // Views are re-bound and the draft cleared before onInitData, which needs messageList
            // and promptView and replaces the adapter and message list.
            onInitViews();
            inputEdit.setText("");
            onInitData();
        }
    }

    /**
     * Leaving the screen stops any playing clip and clears the adapter's playing row (-1 means
     * none), discards an in-progress recording because false means do not send, turns the speaker
     * off and stops proximity updates.
     */
    @Override
    public void onPause() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            if (chatAdapter != null) {
                chatAdapter.selectedPosition = -1;
                chatAdapter.notifyDataSetChanged();
            }
        }
        sendVoiceMessage(false);

        AudioUtils.setSpeakerOn(this, false);
        sensorManager.unregisterListener(this);

        super.onPause();
    }

    /**
     * Entering the screen marks this conversation read in RecordListCache, unmutes the microphone,
     * turns the speaker on and starts the proximity updates that onSensorChanged uses to move
     * playback to the earpiece.
     */
    @Override
    public void onResume() {
        super.onResume();

        RecordListCache.getInstance().clearUnreadNum(peerUid, chatType);

        AudioUtils.setMicrophoneMute2(this, false);
        AudioUtils.setSpeakerOn(this, true);
        // 注册传感器监听
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Binds the screen's views and their listeners. Peers 10000 and 10001 get a plain title with
     * the top-right menu hidden; any other peer gets its name, with an icon only when chatType is
     * 0, and the menu shown.
     */
    @Override
    public void onInitViews() {
        if (peerUid == 10000L) {
            showMessage(peerName);
            findViewById(R.id.top_menu_btn).setVisibility(View.GONE);
        } else if (peerUid == 10001L) {
            showMessage(peerName);
            findViewById(R.id.top_menu_btn).setVisibility(View.GONE);
        } else {
            setTitleWithIcon(peerName, (chatType == 0) ? R.drawable.chat_title_official : 0);
            findViewById(R.id.top_menu_btn).setVisibility(View.VISIBLE);
        }

        promptView = findViewById(R.id.prompt_layout);
        promptView.setVisibility(View.GONE);
        messageList = (ListView) findViewById(R.id.message_list);
        // A finger landing on the list closes the emoji panel or the keyboard through
        // onRefreshFinished; returning false lets the list still scroll normally.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    onRefreshFinished();
                }

                return false;
            }
        });
        // 加载以前的聊天记录
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Pages older history in when the first row is at the top and earliestMsgId is
            // non-zero; a zero cursor means nothing older remains, so scrolling does no further
            // queries.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (messageList.getChildCount() == 0) {
                    return;
                }

                if (firstVisibleItem == 0 && earliestMsgId > 0) {
                    // getTop() >= 0 means the first row's top edge is not scrolled above the list,
                    // so the user has actually reached the top rather than just showing a partly
                    // visible row 0.
                    if (messageList.getChildAt(0).getTop() >= 0) {
                        // Asking for 21 rows tells whether more history exists. Exactly 21 means
                        // older rows remain, so the oldest is dropped, 20 are inserted and the
                        // cursor becomes the time of the oldest kept row; 1 to 20 rows means the
                        // history ends here and the cursor becomes 0.
                        List<ActionInfo> history = MsgRepository.getChatMsgs(peerUid,
                                earliestMsgId, 21);
                        if (history.size() > 0) {
                            if (history.size() == 21) {
                                history.remove(0);
                                earliestMsgId = history.get(0).time;
                            } else {
                                earliestMsgId = 0;
                            }
                            // The first row of each inserted page is flagged with pageStart.
                            history.get(0).pageStart = true;
                            messages.addAll(0, history);
                            chatAdapter.notifyDataSetChanged();
                            // Selecting history.size() keeps the previously top row in place after
                            // the insert, e.g. 20 new rows move the old first row to index 20.
                            messageList.setSelection(history.size());
                        } else {
                            earliestMsgId = 0;
                        }
                    }
                }
            }
        });

        inputEdit = (EditText) findViewById(R.id.message_edit);
        inputEdit.setVisibility(View.VISIBLE);
        // Enables sending only for a non-empty draft, and on a change while the usage prompt is
        // visible hides it and sets its title text back to the peer name.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
                if (promptView.getVisibility() == View.VISIBLE) {
                    promptView.setVisibility(View.GONE);
                    // 标题恢复为对方昵称
                    ((TextView) findViewById(R.id.use_prompt_text))
                            .setText(peerName);
                }

            }
        });
        // Lifting a finger on the input closes the emoji panel, recomputes the send button, raises
        // the keyboard and scrolls to the end with delayed retries; returning false keeps normal
        // cursor handling.
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    emojiShown = false;
                    emojiPanel.setVisibility(View.GONE);
                    if (inputEdit.length() > 0) {
                        sendButton.setEnabled(true);
                    } else {
                        sendButton.setEnabled(false);
                    }
                    KeyboardUtils.showKeyboard(v);
                    scrollToBottom(true);
                }
                return false;
            }
        });
        sendButton = findViewById(R.id.send_btn);
        voiceButton = (TextView) findViewById(R.id.message_voice_btn);
        voiceButton.setVisibility(View.GONE);
        // A long press starts recording. Any playing clip is stopped and its row deselected first;
        // on success the flags, hint texts, animation and overlay are set and the 0 tick for
        // onHandleMessage begins, while a failed start only shows a storage toast.
        voiceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // 停止之前的播放
                if (audioPlayer != null) {
                    audioPlayer.stop();
                    if (chatAdapter != null) {
                        chatAdapter.selectedPosition = -1;
                        chatAdapter.notifyDataSetChanged();
                    }
                }

                if (voiceRecorder.startRecording()) {
                    recording = true;
                    // cancelRecording starts as true, meaning a release would send; the move
                    // handler flips it as the finger leaves or re-enters the button.
                    cancelRecording = true;

                    scrollToBottom(false);
                    // 改变语音按钮样式
                    voiceButton.setText("松开发送");
                    voiceButton.setBackgroundResource(R.drawable.bg_chat_voice_pressed);
                    recordHintText.setText("手指上滑，取消发送");
                    recordIconView.setImageResource(R.drawable.anim_chat_recording);
                    ((AnimationDrawable) recordIconView.getDrawable()).start();
                    recordingIndicator.setVisibility(View.VISIBLE);

                    // recordStartTime feeds both the 60-second cutoff in onHandleMessage and the
                    // 500 ms minimum in sendVoiceMessage.
                    recordStartTime = System.currentTimeMillis();
                    handler.sendEmptyMessage(0);
                } else {
                    ToastUtil.show("无法录音，请检查存储空间是否正常");
                }
                return false;
            }
        });
        // Reacts only while recording. A negative Y means the finger has slid above the button's
        // top edge; a release or cancel sends only when the finger is at or below that edge.
        // Returning false keeps the long-press detection working.
        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (recording) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // 发送录音
                            boolean send;
                            send = event.getY() >= 0;
                            sendVoiceMessage(send);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            boolean inside;
                            inside = event.getY() >= 0;
                            // The texts, icon and hint are swapped only when the side actually
                            // changes, so the recording animation is not restarted on every move
                            // event.
                            if (cancelRecording != inside) {
                                cancelRecording = inside;
                                if (cancelRecording) {
                                    voiceButton.setText("松开发送");
                                    recordIconView
                                            .setImageResource(R.drawable.anim_chat_recording);
                                    ((AnimationDrawable) recordIconView.getDrawable()).start();
                                    recordHintText.setText("手指上滑，取消发送");
                                } else {
                                    voiceButton.setText("松开手指，取消发送");
                                    recordIconView
                                            .setImageResource(R.drawable.chat_record_cancel);
                                    recordHintText.setText("松开手指，取消发送");
                                }
                            }
                            break;
                    }
                }
                return false;
            }
        });

        voiceModeIcon = (ImageView) findViewById(R.id.message_voice_btn_layout);
        emojiModeIcon = (ImageView) findViewById(R.id.message_emoji_btn_layout);
        emojiPanel = findViewById(R.id.emoji_panel);
        emojiPanel.setVisibility(View.GONE);

        // The recording overlay starts hidden; the long-press handler shows it and
        // sendVoiceMessage hides it again.
        recordingIndicator = findViewById(R.id.recording_indicator);
        recordingIndicator.setVisibility(View.GONE);
        recordIconView = (ImageView) findViewById(R.id.recording_icon);
        recordHintText = (TextView) findViewById(R.id.recording_hint_text);
    }

    /**
     * Loads the first page, builds the adapter over the same messages list that every later add
     * and remove changes, and scrolls to the end. Any exception here finishes the activity.
     */
    @Override
    public void onInitData() {
        PermissionUtils.requestAudioSettingsPermission(this, 0);
        try {
            // 与客服聊天时显示默认头像
            if (peerUid == 10000L) {
                defaultAvatar = BitmapFactory.decodeResource(getResources(),
                        R.drawable.chat_service_avatar);
            }
            messages = MsgRepository.getChatMsgs(peerUid, 0, 21);
            // An empty conversation shows the usage prompt. Exactly 21 rows means older history
            // exists, so the extra oldest row is dropped and the time of the new first row becomes
            // the paging cursor, leaving 20 shown; fewer rows leave the cursor at 0.
            if (messages.size() == 0) {
                ((TextView) findViewById(R.id.use_prompt_text)).setText("使用须知");
                promptView.setVisibility(View.VISIBLE);
            } else if (messages.size() == 21) {
                // 超过一页，记录最早的消息以便继续加载
                messages.remove(0);
                earliestMsgId = messages.get(0).time;
            }

            chatAdapter = new ChatAdapter(this,
                    this,
                    IdRanges.isCommonError(peerUid),
                    peerName,
                    defaultAvatar,
                    peerAvatar);
            chatAdapter.setItems(messages);
            messageList.setAdapter(chatAdapter);
            scrollToBottom(false);

            // Registers this activity and peer with chatSession; onRelease undoes both, and the
            // picture upload callbacks check sendCallback before reporting a failure here.
            chatSession.sendCallback = this;
            chatSession.chatPeerUid = peerUid;
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * After a permission dialog, repeats the action that needed it. Code 5 calls onClickMode with
     * a null view so its permission check is skipped, code 3 opens the album picker with result
     * code 102, and code 2 opens the camera for photoFile with result code 101.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                if (PermissionUtils.allGranted(grantResults)) {
                    onClickMode(null);
                }
                break;

            case 3:
                if (PermissionUtils.allGranted(grantResults)) {
                    CameraHelper.startSelector(self, 102, ImageSelectActivity.class);
                }
                break;

            case 2:
                if (PermissionUtils.allGranted(grantResults)) {
                    CameraHelper.openCamera(self, 101, Uri.fromFile(photoFile));
                }
                break;
        }
    }

    /**
     * Only RESULT_OK continues. Code 101 is the camera writing into photoFile; code 102 is the
     * album picker returning a file path in the "url" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 101:
                // A photo already on disk is sent at once with saveFile true; an empty file is
                // waited for on a background task instead.
                if (photoFile.length() > 0) {
                    sendPhotoMessage(true);
                } else {
                    showLoadingMessage("请稍候...");
                    TaskExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {

                            // Polls up to 100 times, 100 ms apart, about 10 seconds in all,
                            // leaving the loop as soon as the file has content.
                            for (int i = 0; i < 100; i++) {
                                if (photoFile.length() > 0) {
                                    break;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The loading message is dismissed before either outcome, so it ends
                            // whether or not the photo arrived.
                            dismissLoadingDelayed();

                            if (photoFile.length() > 0) {
                                sendPhotoMessage(true);
                            } else {
                                ToastUtil.show("保存照片失败");
                            }
                        }
                    });
                }
                break;

            case 102:
                final String picPath = data == null ? null : data.getStringExtra("url");
                if (TextUtils.isEmpty(picPath)) {
                    ToastUtil.show("获取图片失败，请重试");
                    return;
                }
                TaskExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (!TextUtils.isEmpty(picPath)) {
                                Log.i("devlog", "ChatActivity select picture " + picPath);

                                // 路径没有扩展名时抛出异常
                                picPath.substring(picPath.lastIndexOf("."));

                                // A path with no dot makes lastIndexOf return -1, and the
                                // substring call above then throws into the outer catch and its
                                // toast. Otherwise the picked file is copied into a new app image
                                // file named by createPicName and later sent with saveFile false.
                                try {
                                    photoFile = ImageUtils.getImageFile(self,
                                            createPicName());
                                    Log.i("devlog", "ChatActivity save to " + photoFile.getAbsolutePath());
                                    ImageUtils.copyStream(photoFile, new FileInputStream(new File(picPath)));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A failed copy leaves photoFile null, so the check below
                                    // shows the retry toast instead of sending.
                                    photoFile = null;
                                }

                            }

                            if (photoFile != null) {
                                sendPhotoMessage(false);
                            } else {
                                ToastUtil.show("获取图片失败，请重试");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show("无法创建文件，请检查SD卡");
                        }
                    }
                });

                break;
        }
    }

    /**
     * 消息输入框添加表情：表情选择回调
     */
    public final void initEmojiPanel() {
        // Builds the emoji pager. A picked emoji with a positive code is appended to the draft as
        // its bracketed label, e.g. "[smile]", covered by an ImageSpan drawing resource
        // emoji.code, so the input shows the picture while the sent text carries the label. The
        // "删除" entry instead removes the emoji or character before the cursor.
        emojiHelper = new EmojiPanel(this, new EmojiPanel.EmojiClickListener() {
            @Override
            public void onEmojiSelected(TagValue emoji) {

                if (emoji == null) {
                    return;
                }
                // 点击了"删除"按钮，则删掉一个表情字符
                if ("删除".equals(emoji.label)) {
                    deleteEmojiBeforeCursor(inputEdit);
                    return;
                }

                // 添加表情到消息输入框
                if (emoji.code > 0) {
                    ImageSpan span = new ImageSpan(self, emoji.code);
                    String spanText = "[" + emoji.label + "]";
                    SpannableString text = new SpannableString(spanText);
                    text.setSpan(span, 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inputEdit.append(text);
                }
            }
        });
        emojiHelper.setupPager();
    }

    // 选择表情图片，放入消息输入框
    public void onClickEmoji(View v) {

        // Toggles the emoji panel. Leaving voice mode first restores the text input and its
        // send-button state.
        emojiShown = !emojiShown;

        if (voiceMode) {
            sendButton.setVisibility(View.VISIBLE);
            voiceMode = false;
            voiceModeIcon.setImageResource(R.drawable.chat_btn_voice);
            voiceButton.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
            if (inputEdit.length() > 0) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
        }

        if (emojiShown) {
            emojiModeIcon.setImageResource(R.drawable.chat_btn_keyboard);
            KeyboardUtils.hideKeyboard(this);
            // The panel is shown 100 ms after the keyboard is asked to hide, and the list is then
            // scrolled to the end.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    emojiPanel.setVisibility(View.VISIBLE);
                    scrollToBottom(true);
                }
            }, 100);
        } else {
            emojiModeIcon.setImageResource(R.drawable.chat_btn_emoji);
            emojiPanel.setVisibility(View.GONE);
            KeyboardUtils.showKeyboard(inputEdit);
            scrollToBottom(true);
        }
    }

    public void onClickMode(View v) {

        // Switches between typing and hold-to-talk; peer 10000 cannot receive voice. Entering
        // voice mode from a tap needs record permission; when requestRecordPermission returns
        // false nothing changes, and result code 5 later calls back with a null view, which skips
        // this check.
        if (peerUid == 10000L) {
            ToastUtil.show("对不起，无法向示例团队发送语音消息");
            return;
        }

        if (!voiceMode && v != null) {
            if (!PermissionUtils.requestRecordPermission(this, 0)) {
                return;
            }
        }

        // Both directions close the emoji panel and reset its icon before the voice button or the
        // text input is shown.
        voiceMode = !voiceMode;
        emojiModeIcon.setImageResource(R.drawable.chat_btn_emoji);
        emojiShown = false;
        emojiPanel.setVisibility(View.GONE);
        if (voiceMode) {
            KeyboardUtils.hideKeyboard(this);
            voiceButton.setText("按住说话");
            voiceButton.setVisibility(View.VISIBLE);
            voiceModeIcon.setImageResource(R.drawable.chat_btn_keyboard);
            inputEdit.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        } else {
            KeyboardUtils.showKeyboard(inputEdit);
            sendButton.setVisibility(View.VISIBLE);
            inputEdit.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.GONE);
            voiceModeIcon.setImageResource(R.drawable.chat_btn_voice);
            if (inputEdit.length() > 0) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
            // 自动滚动到底部
            scrollToBottom(true);
        }
    }

    /**
     * Sends the draft as a text message (type 1); an empty draft does nothing. TextChecker returns
     * null for text that passes. A flagged text is still shown, saved and listed, but carries 2
     * instead of 0 in the state slot plus TextChecker.blockedTip, and is never handed to
     * chatSession.sendMessage.
     */
    public void onClickSend(View v) {
        String text = inputEdit.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        String violation = TextChecker.check(text,
                TextChecker.defaultRules, false);
        boolean passed = violation == null;

        // The draft is cleared before the message is built; the afterTextChanged handler then
        // disables the send button.
        inputEdit.setText("");
        ActionInfo msg = new ActionInfo(
                peerUid,
                chatType,
                0,
                AppPaths.currentTime(),
                1,
                passed ? 0 : 2,
                true,
                text,
                "",
                "",
                0,
                passed ? "" : TextChecker.blockedTip,
                "");
        // 显示消息
        messages.add(msg);
        // The row is shown and stored before any send, so a blocked message or one whose send
        // later fails stays in the conversation.
        chatAdapter.notifyDataSetChanged();
        scrollToBottom(true);
        // 消息放入数据库
        MsgRepository.saveChatMsg(msg);
        // 更新消息列表
        RecordInfo ri = new RecordInfo(peerUid, chatType, msg.time, peerName, peerAvatar, text, "");
        RecordListCache.getInstance().updateRecord(ri);
        chatSession.notifyChatListener(chatType == 1 ? 3 : 0, null);
        // 发送消息
        if (passed) {
            // Only text that passed the check is sent.
            chatSession.sendMessage(msg);
        }
    }

    // 点击右上角按钮：客服打开咨询，其他打开聊天更多信息界面
    @Override
    public void onClickTopRight(View v) {

        // ChatMoreActivity receives the same type, uid, name and head extras that checkIntent
        // reads.
        if (peerUid == 10000L) {

            QiyuHelper.openConsult(self, null, "安卓-示例客服");

        } else {
            Intent i = new Intent(this, ChatMoreActivity.class);
            i.putExtra("type", chatType);
            i.putExtra("uid", peerUid);
            i.putExtra("name", peerName);
            i.putExtra("head", peerAvatar);
            startActivity(i);
        }
    }

    /**
     * Dismisses the usage prompt and sets its title text back to the peer name.
     */
    public void onClickUsePrompt(View v) {
        ((TextView) findViewById(R.id.use_prompt_text)).setText(peerName);
        promptView.setVisibility(View.GONE);
    }

    // 点击"照片"按钮，调用系统拍摄相机
    public void onClickPhoto(View v) {
        try {
            // The previous capture file is deleted and replaced; onActivityResult code 101 reads
            // this same field back.
            if (photoFile != null) {
                photoFile.delete();
                photoFile = null;
            }
            photoFile = CameraHelper.createImageFile();
            if (photoFile != null) {
                CameraHelper.openCamera(self, 101, Uri.fromFile(photoFile));
            } else {
                ToastUtil.show("无法创建文件，请检查SD卡");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickAlbum(View v) {
        CameraHelper.startSelector(self, 102, ImageSelectActivity.class);
    }

    // 拍摄的照片信息处理
    public final void sendPhotoMessage(final boolean saveFile) {
        // Sends photoFile as a picture message (type 2, text "[图片]"). Both onActivityResult paths
        // can call it from a TaskExecutor thread, so the row is added through runOnUiThread. The
        // message is stored and the record list updated first, then PicSendTask uploads the file;
        // any exception only logs.
        try {
            final File file = photoFile;

            // 图片文件压缩失败，不能发送
            if (!ImageUtils.compressImageFile(file, 80)) {
                // A failed compressImageFile(file, 80) stops silently; a result of 1024 bytes or
                // less stops with the quality toast.
                return;
            }

            // 图片质量极差，不能发送
            if (file.length() <= 1024) {
                ToastUtil.show("图片质量太差，请重新上传");
                return;
            }

            final String fileName;
            // Camera photos (saveFile true) get a fresh createPicName name; album copies keep the
            // name of the file already created from createPicName.
            if (saveFile) {
                fileName = createPicName();
            } else {
                fileName = file.getName();
            }
            long cmId = AppPaths.currentTime();
            // 待发送的图片消息
            final ActionInfo msg = new ActionInfo(
                    peerUid,
                    chatType,
                    0,
                    cmId,
                    2,
                    0,
                    true,
                    "[图片]",
                    fileName,
                    "",
                    0,
                    "",
                    "");

            // 消息放入数据库
            MsgRepository.saveChatMsg(msg);
            RecordInfo ri = new RecordInfo(peerUid, chatType, msg.time, peerName, peerAvatar, "[图片]", "");
            RecordListCache.getInstance().updateRecord(ri);

            // The bitmap is decoded from the compressed file and cached under fileName, the name
            // the message carries until PicSentRunnable replaces it with the uploaded url; its
            // width and height later go into the upload key.
            final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            // 先缓存到本地
            BitmapLoader.cacheBitmap(self, fileName, true, bitmap);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messages.add(msg);
                    chatAdapter.notifyDataSetChanged();
                    scrollToBottom(false);
                }
            });

            // The upload step writes the bitmap to fileName when saveFile is true, fetches a
            // signature and hands over to PicUploadRunnable.
            new PicSendTask(this, self, "请稍后...", false, fileName, saveFile, bitmap, file, msg);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 生成图片文件名称
    public final String createPicName() {
        // Names a local picture "chatpic" + peerUid + current millis, e.g. peer 42 gives
        // "chatpic42" followed by the millis; onItemUpdated treats a url with this prefix as a
        // picture still to upload.
        return "chatpic" + peerUid + System.currentTimeMillis();
    }

    @Override
    public void onRelease() {
        // Undoes the registration made in onInitData.
        chatSession.sendCallback = null;
        chatSession.chatPeerUid = 0;
    }

    // 供同包的图片发送任务使用
    MyActivity getSelf() {
        // Gives the picture upload classes this activity for context, bitmap caching and UI-thread
        // posting.
        return self;
    }

    /**
     * Selects the last row now and, when delay is true, again 100, 200 and 300 ms later through
     * chained posts, so the list still ends at the bottom after the keyboard or emoji panel
     * resizes it. Each retry re-checks that list and adapter exist.
     */
    public final void scrollToBottom(boolean delay) {
        if (messageList != null && chatAdapter != null) {
            messageList.setSelection(chatAdapter.getCount() - 1);
            if (delay) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (messageList != null && chatAdapter != null) {
                            messageList.setSelection(chatAdapter.getCount() - 1);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (messageList != null && chatAdapter != null) {
                                    messageList.setSelection(chatAdapter.getCount() - 1);
                                }
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (messageList != null && chatAdapter != null) {
                                            messageList.setSelection(chatAdapter.getCount() - 1);
                                        }
                                    }
                                }, 100);
                            }
                        }, 100);
                    }
                }, 100);
            }
        }
    }

    /**
     * Ends a recording and does nothing unless one is active. It is reached from the release
     * handler, from onPause with false, and from the 60-second tick. The UI is reset and the
     * recorder stopped first; every branch that does not upload releases the recorder.
     */
    public final synchronized void sendVoiceMessage(boolean send) {

        if (recording) {
            recording = false;
            voiceButton.setText("按住说话");
            voiceButton.setBackgroundResource(R.drawable.bg_chat_voice_normal);
            recordingIndicator.setVisibility(View.GONE);

            voiceRecorder.stopRecording();

            if (send) {
                // startTime here holds elapsed milliseconds; under 500, e.g. 400 ms, shows the
                // too-short toast and discards the clip.
                final long startTime = System.currentTimeMillis() - recordStartTime;
                if (voiceRecorder.file != null && startTime >= 500) {

                    // Only when KeyboardUtils.isAvailable passes is the upload started; otherwise
                    // the recorder is released.
                    if (KeyboardUtils.isAvailable(self, true)) {

                        // The signature is fetched in the task's background step and the upload is
                        // started from a TaskExecutor runnable; a null signature sends nothing.
                        new ActivityTask(self, "请稍后...", false) {

                            @Override
                            public Object doInBackground() {
                                return OssSignatureManager.getInstance().getOssSignature();
                            }

                            @Override
                            public void onSuccess(View sharedView, final Object signature) {

                                TaskExecutor.executeTimed(new Runnable() {

                                    @Override
                                    public void run() {

                                        AliOssSignatureInfo sign = (AliOssSignatureInfo) signature;

                                        if (sign != null) {
                                            String AccessKeyId = sign.access_id;
                                            String accessKeySecret = sign.access_secret;
                                            String securityToken = sign.security_token;
                                            // The signature's temporary access id, secret and
                                            // security token authenticate an OSS client for the
                                            // signature's endpoint.
                                            OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId, accessKeySecret, securityToken);

                                            OSS oss = new OSSClient(self.getApplicationContext(), sign.endpoint, credentialProvider);
                                            String recordFilePath = voiceRecorder.file.getAbsolutePath();
                                            Log.i("devlog", "ChatActivity record file " + recordFilePath);
                                            // The object key is dir, a random name, the clip
                                            // duration from getAudioDuration and the recording's
                                            // own extension including its dot; the public url is
                                            // host plus "/" plus that key.
                                            int extStart = recordFilePath.lastIndexOf(".");
                                            String suffix1 = recordFilePath.substring(extStart);
                                            // Base64 with DEFAULT flags ends in a newline, which
                                            // trim removes, e.g. a random long of -123 becomes
                                            // "LTEyMw==" before the current millis are appended.
                                            String fileName = Base64.encodeToString(String.valueOf(UUID.randomUUID().getLeastSignificantBits()).getBytes(), Base64.DEFAULT).trim() + System.currentTimeMillis();
                                            String fileUrl = sign.dir + "/" + fileName + "_" + voiceRecorder.getAudioDuration(recordFilePath) + suffix1;
                                            final String url = sign.host + "/" + fileUrl;
                                            Log.i("devlog", "ChatActivity record file url " + url);

                                            PutObjectRequest put = new PutObjectRequest(sign.bucket_name, fileUrl, recordFilePath);
                                            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                                @Override
                                                public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                                                    final long cmId = System.currentTimeMillis();
                                                    final int duration = AppActions.parseLeadingNumber(url);
                                                    // On upload success the local clip is renamed to
                                                    // buildVoiceFileName(cmId), the name onFlagChanged
                                                    // looks for before downloading. The message is type
                                                    // 6 and carries the remote url as its text, which
                                                    // onFlagChanged downloads when no local copy exists.
                                                    voiceRecorder.saveRecording(buildVoiceFileName(cmId)); // 录音文件重命名

                                                    // The row is added, stored, listed and sent on the
                                                    // UI thread, in the same order as onClickSend.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            final ActionInfo msg = new ActionInfo(
                                                                    peerUid,
                                                                    chatType,
                                                                    0,
                                                                    cmId,
                                                                    6,
                                                                    0,
                                                                    true,
                                                                    url,
                                                                    "",
                                                                    "",
                                                                    duration,
                                                                    "",
                                                                    "");
                                                            msg.cmId = cmId;

                                                            // 显示消息
                                                            messages.add(msg);
                                                            chatAdapter.notifyDataSetChanged();
                                                            scrollToBottom(false);
                                                            // 消息放入数据库
                                                            MsgRepository.saveChatMsg(msg);
                                                            RecordInfo ri = new RecordInfo(peerUid, chatType, msg.time, peerName, peerAvatar, "[语音]", "");
                                                            RecordListCache.getInstance().updateRecord(ri);
                                                            chatSession.notifyChatListener(chatType == 1 ? 3
                                                                    : 0, null);
                                                            chatSession.sendMessage(msg);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                                                    Log.i("devlog", "OSSAsyncTask onFailure clientException " + (clientException == null ? null : clientException.getMessage()));
                                                    Log.i("devlog", "OSSAsyncTask onFailure serviceException " + (serviceException == null ? null : serviceException.getMessage()));
                                                    // An upload failure only toasts and releases the
                                                    // recorder; no message row has been created at that
                                                    // point.
                                                    ToastUtil.show("语音上传失败");
                                                    voiceRecorder.release();
                                                }
                                            });
                                        }
                                    }
                                });
                            }

                        };

                    } else {
                        voiceRecorder.release();
                    }
                } else {
                    ToastUtil.show("录制时间太短");
                    voiceRecorder.release();
                }
            } else {
                voiceRecorder.release();
            }
        }
    }

    @Override
    public void onBack(boolean fromUser) {

        // Back first closes an open emoji panel; only a press with the panel closed finishes.
        if (emojiShown) {
            emojiShown = false;
            emojiPanel.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Deletes a message: the database row by sid and cmId, the list entry, and for voice (type 6)
     * the local clip. The record list then shows the new last message, with "[语音]" for voice, or
     * an empty record with time 0 once no messages remain.
     */
    @Override
    public void onItemAdded(final ActionInfo msg) {

        try {
            // 删除聊天记录
            MsgRepository.deleteChatMsg(msg.sid, msg.cmId);
            // 更新界面显示
            messages.remove(msg);
            chatAdapter.notifyDataSetChanged();
            // 删除录音文件
            if (msg.type == 6) {
                // The clip name matches the one given at upload success, so only the local copy is
                // removed.
                AudioPlayer.delete(buildVoiceFileName(msg.cmId));
            }
            // 更新记录
            RecordInfo ri;
            if (messages.size() > 0) {
                ActionInfo lastMessage = messages.get(messages.size() - 1);
                ri = new RecordInfo(peerUid, chatType, lastMessage.time, peerName, peerAvatar,
                        (lastMessage.type == 6) ? "[语音]" : lastMessage.text,
                        lastMessage.extra);
            } else {
                ri = new RecordInfo(peerUid, chatType, 0, peerName, peerAvatar, "", "");
            }

            RecordListCache.getInstance().updateRecord(ri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发送消息
    @Override
    public void onItemUpdated(final ActionInfo msg) {

        // Resends a message. A url with the "chatpic" prefix from createPicName is a picture never
        // uploaded, so PicPrepareTask reloads, compresses and uploads it before sending.
        String picName = msg.url;
        // 本地图片先上传再发送
        if (picName.startsWith("chatpic")) {
            TaskExecutor.executeTimed(new PicPrepareTask(this, picName, msg));
        }
        // 直接发送消息包
        else {
            chatSession.sendMessage(msg);
        }
    }

    // 收到当前对方的新消息
    @Override
    public void onItemRemoved(final ActionInfo msg) {
        // Only a message whose uid is the peer on screen is appended, on the UI thread, and the
        // list scrolls to it.
        if (msg.uid == peerUid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        messages.add(msg);
                        chatAdapter.notifyDataSetChanged();
                        scrollToBottom(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Empties the shown list; the database is not touched here.
     */
    @Override
    public void onRefreshStarted() {
        try {
            messages.clear();
            chatAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also run by the list's touch listener: closes the emoji panel if it is open, otherwise hides
     * the keyboard.
     */
    @Override
    public void onRefreshFinished() {
        if (emojiShown) {
            emojiShown = false;
            emojiModeIcon.setImageResource(R.drawable.chat_btn_emoji);
            emojiPanel.setVisibility(View.GONE);
        } else {
            KeyboardUtils.hideKeyboard(this);
        }
    }

    /**
     * A proximity reading of 0 counts as near, above 0 as far. speakerMode starts false, so the
     * first far reading turns the speaker on and sets it.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        if (speakerMode) {
            // 近距离且正在播放：切换到听筒并重新播放
            if (distance == 0 && chatAdapter.selectedPosition != -1) {
                LogUtil2.info(tag, "听筒模式");
                AudioUtils.setCommunicationMode(this);
                speakerMode = false;
                audioPlayer.stop();
                // Near while a clip plays (selectedPosition not -1) moves audio to communication
                // mode and stops playback; 1600 ms later onFlagChanged replays whatever row is
                // then selected, normally the same clip.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onFlagChanged(chatAdapter.selectedPosition, true);
                    }
                }, 1600);
            }
        } else {
            // 远距离：切换到扬声器
            if (distance > 0) {
                // Any far reading while not in speaker mode turns the speaker back on, so the next
                // near reading can switch again.
                LogUtil2.info(tag, "扬声模式");
                AudioUtils.setSpeakerOn(this, true);
                speakerMode = true;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Tick 0 runs once a second only while recording; once recording stops, it is not re-posted.
     */
    @Override
    public void onHandleMessage(Message msg) {
        if (msg.what == 0 && recording) {
            // The elapsed millis are cast to int before dividing, e.g. 59999 ms gives 59 and
            // re-posts, 60000 gives 60 and sends the clip.
            int duration = (int) (System.currentTimeMillis() - recordStartTime) / 1000;
            if (duration >= 60) {
                sendVoiceMessage(true);
            } else {
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    /**
     * Marks the message with this cmId as failed (state -1, extra set to note) on the UI thread,
     * then checks in the background whether the peer is still verified; false shows a dialog and a
     * toast saying the account is gone. Both picture upload callbacks call this with a null note
     * on failure.
     */
    @Override
    public void onUserNoteSaved(final long cmId, final String note) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {
                    // Only the first row with a matching cmId is updated; the loop stops there.
                    for (ActionInfo item : messages) {
                        if (item.cmId == cmId) {
                            item.state = -1;
                            item.extra = note;

                            chatAdapter.notifyDataSetChanged();
                            LogUtil2.info(tag, "onMsgFailed cmId:" + cmId);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 查询对方账号状态
        new ActivityTask(self, false) {

            // isVerified runs in the task's background step; its Boolean result arrives in
            // onSuccess as the second argument.
            @Override
            public Object doInBackground() {
                return ProfileManager.getInstance().isVerified(peerUid);
            }

            @Override
            public void onSuccess(View sharedView, Object signature) {

                boolean verified = (Boolean) signature;
                // 对方账号已注销
                if (!verified) {
                    new PromptDialog(
                            self,
                            R.layout.dialog_prompt_confirm,
                            false,
                            "",
                            "对方账号已注销无法接受到你的私信 ",
                            "知道了")
                            .show();
                    ToastUtil.show("用户已注销");
                }
            }
        };
    }

    /**
     * Marks the message with this cmId as complete (state 1) on the UI thread and stores note in
     * its extra field; the loop stops at the first match.
     */
    @Override
    public void onUserNoteChanged(final long cmId, final String note) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {
                    for (ActionInfo item : messages) {
                        if (item.cmId == cmId) {

                            item.state = 1;
                            item.extra = note;

                            chatAdapter.notifyDataSetChanged();
                            LogUtil2.info(tag, "onMsgComplete cmId:" + cmId);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 播放语音
     */
    @Override
    public synchronized void onFlagChanged(final int position, boolean isOn) {

        // isOn false only stops playback. isOn true plays the row's clip: a local file named
        // buildVoiceFileName(cmId) plays at once, otherwise a background task fetches it from
        // item.text, the uploaded url, and plays it on the UI thread. Missing player, recorder or
        // adapter makes this a no-op.
        if (audioPlayer == null || voiceRecorder == null || chatAdapter == null) {
            return;
        }

        try {
            // 停止上一个语音播放
            audioPlayer.stop();
            // 播放语音
            if (isOn) {
                final ActionInfo item = (ActionInfo) chatAdapter.getItem(position);
                // 先播放本地语音
                File file = audioPlayer.getRecordFile(buildVoiceFileName(item.cmId));
                // Each completion clears the selection and toasts on failure only if position is
                // still selectedPosition, so a finished older clip does not clear a newer
                // selection.
                if (file != null) {
                    audioPlayer.play(file.getPath(), new AudioPlayer.PlayCallback() {
                        @Override
                        public void onResult(boolean success, String msg) {

                            try {
                                if (position == chatAdapter.selectedPosition) {
                                    chatAdapter.selectedPosition = -1;
                                    chatAdapter.notifyDataSetChanged();

                                    if (!success) {
                                        ToastUtil.show("语音播放失败");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // 本地没有则下载后播放
                    TaskExecutor.executeTimed(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                // The download runs off the UI thread and stores the clip under
                                // the local name, so the next play of this row finds it directly.
                                final File file
                                        = audioPlayer.getRecordFile(item.text, buildVoiceFileName(item.cmId));
                                if (isFinishing()) {
                                    return;
                                }
                                // Nothing more happens if the activity is finishing or another row
                                // has been selected meanwhile; a null file clears the selection
                                // with a load-failure toast.
                                if (position == chatAdapter.selectedPosition) {
                                    self.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            try {
                                                if (file == null) {
                                                    chatAdapter.selectedPosition = -1;
                                                    chatAdapter.notifyDataSetChanged();
                                                    ToastUtil.show("语音加载失败");
                                                } else {
                                                    audioPlayer.play(
                                                            file.getPath(),
                                                            new AudioPlayer.PlayCallback() {
                                                                @Override
                                                                public void onResult(boolean success, String msg) {

                                                                    try {
                                                                        if (isFinishing()) {
                                                                            return;
                                                                        }
                                                                        if (position == chatAdapter.selectedPosition) {
                                                                            chatAdapter.selectedPosition = -1;
                                                                            chatAdapter.notifyDataSetChanged();

                                                                            if (!success) {
                                                                                ToastUtil.show("语音播放失败");
                                                                            }
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    // 输入框中删除光标前的一个表情或字符
    public final void deleteEmojiBeforeCursor(EditText editText) {
        // Removes one unit before the cursor from a non-empty draft; an empty one is left as is.
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            Editable text = editText.getText();
            int selectionEnd = editText.getSelectionEnd();
            int spanStart = 0;
            ImageSpan[] spans = text.getSpans(0, selectionEnd, ImageSpan.class);
            int selectionStart = editText.getSelectionStart();
            int cursorEnd = editText.getSelectionEnd();
            int spanEnd;
            // The last ImageSpan returned for the range up to the cursor is taken as the emoji
            // nearest to it.
            if (spans.length > 0) {
                ImageSpan span = spans[spans.length - 1];
                spanStart = editText.getText().getSpanStart(span);
                spanEnd = editText.getText().getSpanEnd(span);
            } else {
                spanEnd = 0;
            }
            // When that span ends exactly at the cursor the whole bracketed label goes, e.g. a
            // span over 3..10 with the cursor at 10 deletes 3..10; otherwise one character before
            // the selection start is deleted through the selection end.
            if (spanEnd == cursorEnd) {
                editText.getText().delete(spanStart, spanEnd);
            } else {
                editText.getText().delete(selectionStart - 1, cursorEnd);
            }
        }
    }

    // 语音文件名：chat_对方id_消息id
    public final String buildVoiceFileName(long cmId) {
        // Local clip name shared by saving, playback and deletion, e.g. peer 42 and cmId 7 give
        // "chat_42_7".
        return "chat_" + peerUid + "_" + cmId;
    }

    /**
     * For example uid 42 gives "chat_42_", the start of every buildVoiceFileName name for that
     * peer, while 0 or a negative uid gives just "chat_".
     */
    public static String chatKeyPrefix(long uid) {
        return "chat_" + (uid > 0 ? uid + "_" : "");
    }

    /**
     * Reads the peer from the launching intent. A missing uid (0) or an empty name shows a toast,
     * finishes the activity and returns false; peer 10000 never takes the head extra.
     */
    @Override
    public boolean checkIntent(Intent intent) {
        peerUid = intent.getLongExtra("uid", 0);
        if (peerUid == 0) {
            ToastUtil.show("uid不存在");
            finish();
            return false;
        }

        chatType = intent.getIntExtra("type", 0);
        peerName = intent.getStringExtra("name");
        if (TextUtils.isEmpty(peerName)) {
            ToastUtil.show("昵称错误");
            finish();
            return false;
        }
        if (peerUid != 10000L) {
            peerAvatar = intent.getStringExtra("head");
        }

        return true;
    }

}

/*
 * Shows the "more" options page for a single chat partner, whose uid, type, name and head image
 * come from the launching Intent in checkIntent and are kept in public fields. onInitViews fills
 * the avatar and name from those fields. The four click handlers use the same fields to block the
 * user, clear the local chat history, open the profile or open a report dialog. Blocking and
 * clearing both update RecordListCache and trigger the chat refresh callback on MessageManager.
 */
package com.qk.right.module.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.module.recode.RecordInfo;

import unnamed.ActivityTask;
import unnamed.ApiClient;
import unnamed.AppActions;
import unnamed.AudioPlayer;
import unnamed.EventTracker;
import unnamed.ImageUtils;
import unnamed.MessageManager;
import unnamed.MsgRepository;
import unnamed.NavigationHelper;
import unnamed.PromptDialog;
import unnamed.RecordListCache;
import unnamed.ToastUtil;

public class ChatMoreActivity extends MyActivity {

    /**
     * Chat type from the Intent (default 0). It is passed to the record cache calls and decides
     * the code sent to the chat listener after blocking.
     */
    public int type;
    public long uid;
    public String name,headUrl;

    @Override
    public void onInitViews() {
        showMessage("更多");
        ImageUtils.loadHeadImage((SimpleDraweeView) findViewById(R.id.ci_head),headUrl);
        ((TextView)findViewById(R.id.tv_name)).setText(name);
    }

    /**
     * Asks for confirmation, then sends the block request off the UI thread through ActivityTask.
     * Local state changes only when the server returns true.
     */
    public void onClickBlack(View view) {
        new PromptDialog(self, R.layout.dialog_prompt_confirm, true, null, "确认将此人拉黑？", "取消", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEventWithParam("click_others_mone_blacklist", "uid", String.valueOf(uid));
                new ActivityTask(self, "正在提交拉黑，请稍候...") {
                    @Override
                    public Object doInBackground() {
                        return ApiClient.getInstance().requestState(uid, true);
                    }

                    @Override
                    public void onSuccess(View view, Object data) {
                        // The result is cast to Boolean. A false result shows nothing and leaves
                        // the cache and chat list unchanged.
                        if ((Boolean) data) {
                            ToastUtil.show("已添加至黑名单");
                            //清空缓存
                            RecordListCache.getInstance().removeRecord(uid, type);
                            //刷新对话界面,速度更新聊天对话
                            if (MessageManager.getInstance().sendCallback != null) {
                                MessageManager.getInstance().sendCallback.onRefreshStarted();
                            }
                            // The chat listener receives 3 when type is 1 and 0 for every other
                            // type.
                            MessageManager.getInstance().notifyChatListener(type == 1 ? 3 : 0, null);
                        }
                    }
                };
            }
        }, true).show();
    }

    public void onClickClean(View view) {
        new PromptDialog(this, R.layout.dialog_prompt_confirm, true, null, "清空与此人的聊天消息吗？", "取消", "确定", new View.OnClickListener() {
            // Runs straight inside the click handler with no background task. Messages, audio
            // files and the cached record are all cleared locally, and no request is sent to the
            // server.
            @Override
            public void onClick(View v) {
                // 删除该聊天消息
                MsgRepository.deleteChatMsgsByUid(uid);
                //刷新对话界面,速度更新聊天对话
                if (MessageManager.getInstance().sendCallback != null) {
                    MessageManager.getInstance().sendCallback.onRefreshStarted();
                }
                //清除该聊天声音文件
                AudioPlayer.deleteRecords(ChatActivity.chatKeyPrefix(uid));
                // The replacement record keeps the same uid, type, name and head, so the
                // conversation stays in the cached list. Its other fields are reset to 0 and empty
                // strings.
                RecordInfo recordInfo = new RecordInfo(uid, type, 0L, name, headUrl, "", "");
                RecordListCache.getInstance().updateRecord(recordInfo);
                ToastUtil.show("已清空聊天消息");
            }
        }, true).show();
    }

    public void onClickProfile(View view) {
        NavigationHelper.openUserProfile(self, uid);
    }

    public void onClickReport(View view) {
        AppActions.showReportDialog(self, 5, uid, name, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_chat_more);
    }

    @Override
    public boolean checkIntent(Intent intent) {
        // Reads the extras into fields. A missing uid (0) or an empty name shows a toast, finishes
        // the activity and returns false. headUrl may be null.
        type = intent.getIntExtra("type", 0);
        uid = intent.getLongExtra("uid", 0);
        if (uid == 0) {
            ToastUtil.show("uid不存在");
            finish();
            return false;
        }
        name = intent.getStringExtra("name");
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show("昵称错误");
            finish();
            return false;
        }
        headUrl = intent.getStringExtra("head");
        return true;
    }
}

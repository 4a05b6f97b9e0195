/*
 * Drives a comment and reply input bar. bind() finds the bottom bar in the root view and wires
 * these pieces: a keyboard watcher that lifts the bar, a layout listener that notices the keyboard
 * closing, an emoji panel toggle, a text watcher that enables sending, and a send action that
 * posts through CommentService. The shared state is replyTo. It is set by onReplyTargetChanged
 * from the long-press menus built in onMenuTarget, and cleared when the input is dismissed with no
 * text. It decides the hint and the comment type sent. bind() must run before the other methods,
 * because they dereference the views it assigns.
 */
package unnamed;

import com.qk.right.R;

import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.qk.lib.common.base.BaseActivity;
import com.qk.right.info.CommentInfo;
import com.qk.right.main.account.MyInfo;

import java.util.Arrays;

public class CommentInputBar {
    public final String TAG = CommentInputBar.class.getSimpleName();

    public View bottomBar;
    public View inputContainer;
    public EditText inputEditText;
    public View sendButton;
    public String hintText;
    public View emojiToggle;
    public View emojiPanel;
    public EmojiPanel2 emojiHelper;
    /**
     * True while the emoji toggle is swapping between keyboard and panel, so the layout listener
     * does not treat the keyboard closing as a dismissal.
     */
    public boolean inPanelSwitch;
    /**
     * Comment being replied to; null means a top-level comment unless mode is 2.
     */
    public CommentInfo replyTo;
    public long targetId;
    /**
     * Mode 2 gives the "reply" hint and forces comment type 2 on send.
     */
    public int mode;
    public long ownerUid;
    public String replyName = "";
    public CommentListener callback;
    /**
     * Kept so a later bind() can remove the previous listener before adding a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public CommentInputBar(String replyName) {
        this.replyName = replyName;
    }

    /**
     * Safe to call repeatedly. View lookup, keyboard watching and emoji wiring run only on the
     * first call, guarded by bottomBar and inputContainer being null. Ids, mode, callback, the
     * layout listener, the cleared text and the touch and send listeners are replaced on every
     * call.
     */
    public void bind(final BaseActivity activity, View rootView, boolean flag, final CommentListener commentListener, final long ownerId, final long contentId, final int inputMode) {
        this.ownerUid = ownerId;
        this.mode = inputMode;
        this.targetId = contentId;
        this.callback = commentListener;
        // Looks for bottom_frame first and falls back to works_bottom_frame.
        if (this.bottomBar == null) {
            if ((this.bottomBar = rootView.findViewById(R.id.bottom_frame)) == null) {
                this.bottomBar = rootView.findViewById(R.id.works_bottom_frame);
            }

            // If neither id exists, debug builds show a dialog and bind() returns with nothing
            // else wired.
            if (this.bottomBar == null) {
                if (AppConfig.debug) {
                    (new PromptDialog(activity, R.style.TransparentProgressYesNoDialog, true, "测试版本错误提示", "布局中缺少底部栏控件", "知道了")).show();
                }

                return;
            }

            // Set only on the first bind, so a later bind with a different mode keeps the first
            // hint.
            this.hintText = inputMode == 2 ? "写回复" : "写评论";
            // Pushes the bar up by the keyboard height through its bottom margin and resets it to
            // 0 on hide; this assumes the bar's parent is a FrameLayout.
            SoftKeyboardWatcher.attach(activity, new SoftKeyboardWatcher.KeyboardListener() {
                @Override
                public void onKeyboardHidden(int height) {
                    LogUtil2.debug(CommentInputBar.this.getTag(), "键盘高度" + height);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) CommentInputBar.this.getBottomBar().getLayoutParams();
                    params.bottomMargin = 0;
                    CommentInputBar.this.getBottomBar().requestLayout();
                }

                @Override
                public void onKeyboardShown(int height) {
                    LogUtil2.debug(CommentInputBar.this.getTag(), "键盘高度" + height);
                    int[] location = new int[2];
                    CommentInputBar.this.getBottomBar().getLocationOnScreen(location);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) CommentInputBar.this.getBottomBar().getLayoutParams();
                    params.bottomMargin = height;
                    CommentInputBar.this.getBottomBar().requestLayout();
                }
            });
        }

        // Without this removal each rebind would stack another listener on the same observer.
        if (this.layoutListener != null) {
            this.bottomBar.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        }

        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public int lastHeight;

            @Override
            public synchronized void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
                // Keyboard height is the screen height minus the visible frame bottom, clamped at
                // 0. For example, a 2000 px screen with the visible bottom at 1200 gives 800; with
                // the keyboard closed, 2000 - 2000 gives 0.
                int keyboardHeight = DensityUtils2.getScreenHeight(activity) - visibleFrame.bottom;
                if (keyboardHeight < 0) {
                    keyboardHeight = 0;
                }

                // lastHeight starts at 0 for each new listener, so only changes are acted on.
                if (keyboardHeight != this.lastHeight) {
                    LogUtil2.info(CommentInputBar.this.getTag(), "onGlobalLayout : " + keyboardHeight + " " + this.lastHeight);
                    // A drop in height, such as 800 to 0, while no panel switch is running and the
                    // emoji panel is gone, counts as the user closing the keyboard. An unsent
                    // reply target is dropped only when the field is empty (send disabled).
                    if (!CommentInputBar.this.isInPanelSwitch() && keyboardHeight < this.lastHeight && CommentInputBar.this.getEmojiPanel().getVisibility() == View.GONE) {
                        LogUtil2.info(CommentInputBar.this.getTag(), "onGlobalLayout : hide");
                        if (!CommentInputBar.this.getSendButton().isEnabled() && CommentInputBar.this.getReplyTo() != null) {
                            CommentInputBar.this.setReplyTo(null);
                            CommentInputBar.this.updateHint();
                        }
                    }

                    this.lastHeight = keyboardHeight;
                }

            }
        };
        this.bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        if (this.inputContainer == null) {
            // Also serves as the once-only guard for this whole block.
            this.inputContainer = this.bottomBar.findViewById(R.id.works_bottom_frame);
            this.emojiPanel = this.bottomBar.findViewById(R.id.emoji_panel_l);
            this.emojiPanel.setVisibility(View.GONE);

            this.sendButton = this.bottomBar.findViewById(R.id.button_send);
            this.sendButton.setEnabled(false);
            this.inputEditText = (EditText) this.bottomBar.findViewById(R.id.edit_text_input);
            // Caps input at 200 characters.
            this.inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
            this.updateHint();
            this.inputEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommentInputBar.this.getEmojiPanel().setVisibility(View.GONE);
                    CommentInputBar.this.getEmojiToggle().setBackgroundResource(R.drawable.ic_emoji_selector);
                }
            });
            this.inputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Send is enabled only while the text is non-empty; dismissal logic elsewhere
                    // relies on this as the "no draft" test.
                    CommentInputBar.this.getSendButton().setEnabled(editable != null && editable.length() > 0);
                }
            });
            this.emojiToggle = this.bottomBar.findViewById(R.id.button_emoji);
            this.emojiToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before any change so keyboard height changes during the swap are ignored
                    // by the layout listener.
                    CommentInputBar.this.setInPanelSwitch(true);
                    if (CommentInputBar.this.getEmojiPanel().getVisibility() == View.VISIBLE) {
                        CommentInputBar.this.getEmojiPanel().setVisibility(View.GONE);
                        CommentInputBar.this.getEmojiToggle().setBackgroundResource(R.drawable.ic_emoji_selector);
                        KeyboardUtils.showKeyboard(CommentInputBar.this.getInputEditText());
                        CommentInputBar.this.setInPanelSwitch(false);
                    } else {
                        // Hides the keyboard, then shows the panel 100 ms later. inPanelSwitch
                        // stays true until the panel is shown.
                        KeyboardUtils.hideKeyboard(CommentInputBar.this.getInputEditText());
                        activity.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CommentInputBar.this.getEmojiPanel().setVisibility(View.VISIBLE);
                                CommentInputBar.this.getEmojiToggle().setBackgroundResource(R.drawable.text_input_emoji_toggle);
                                CommentInputBar.this.setInPanelSwitch(false);
                            }
                        }, 100L);
                    }

                }
            });

            // Only non-empty String items act; the "删除" item works as backspace and any other
            // string is inserted at the cursor.
            this.emojiHelper = new EmojiPanel2(activity, rootView, new EmojiPanel2.EmojiSelectListener() {
                @Override
                public void onSelect(Object item) {
                    if (item != null) {
                        if (item instanceof String) {
                            String text = (String) item;
                            if (!TextUtils.isEmpty(text)) {
                                int cursor = CommentInputBar.this.getInputEditText().getSelectionStart();
                                if (text.equals("删除")) {
                                    if (cursor > 0) {
                                        // 光标前是表情字符时一次删除两个字符
                                        if (cursor > 1 && CommentInputBar.this.getEmojiHelper().isInvalidChar(CommentInputBar.this.getInputEditText().getText().charAt(cursor - 1))) {
                                            CommentInputBar.this.getInputEditText().getText().delete(cursor - 2, cursor);
                                        } else {
                                            CommentInputBar.this.getInputEditText().getText().delete(cursor - 1, cursor);
                                        }
                                    }
                                } else {
                                    Editable editable = CommentInputBar.this.getInputEditText().getText();
                                    editable.insert(cursor, text);
                                }
                            }
                        }

                    }
                }
            });
            this.emojiHelper.setupPager();
        }

        // Every bind starts with an empty draft.
        this.inputEditText.setText("");
        // On touch-down, requests login. Returning true while logged out consumes the touch, so
        // the field does not handle it.
        this.inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SessionManager.getInstance().requireLogin(activity, new LoginCallback() {
                        @Override
                        public void onLoggedIn() {
                        }
                    });
                }

                return !AppActions.isLoggedIn();
            }
        });
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.recordEvent("click_details_comment_send");
                SessionManager.getInstance().requireLogin(activity, new LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        // The reply target's id becomes the parent when one is set, otherwise the
                        // content id.
                        final String content = KeyboardUtils.formatText(CommentInputBar.this.getInputEditText().getText().toString(), false);
                        final long parentId = CommentInputBar.this.getReplyTo() != null ? CommentInputBar.this.getReplyTo().id : contentId;
                        if (TextUtils.isEmpty(content)) {
                            ToastUtil.show("请输入内容");
                        } else {
                            new ActivityTask(activity, "正在发布评论...") {
                                @Override
                                public Object doInBackground() {
                                    // Type 1 only when there is no reply target and mode is not 2.
                                    // For example, a target with id 42 sends getComment(2, 42,
                                    // content); no target in mode 1 sends getComment(1, contentId,
                                    // content).
                                    return CommentInputBar.this.getReplyTo() == null && inputMode != 2 ? CommentService.getInstance().getComment(1, parentId, content) : CommentService.getInstance().getComment(2, parentId, content);
                                }

                                @Override
                                public void onSuccess(View resultView, Object result) {
                                    // Clearing text first disables send through the text watcher,
                                    // so the dismiss that follows also clears replyTo.
                                    CommentInputBar.this.getInputEditText().setText("");
                                    CommentInputBar.this.dismissInputPanel();
                                    ToastUtil.show("发布评论成功");
                                    if (commentListener != null) {
                                        // The result is cast to CommentInfo and passed with the
                                        // parent id used.
                                        commentListener.onCommentLiked((CommentInfo) result, parentId);
                                    }

                                }
                            };
                        }
                    }
                });
            }
        });
    }

    /**
     * Priority is the reply target's name, then replyName when mode is 2, then the default hint.
     */
    public final void updateHint() {
        if (this.replyTo != null) {
            this.inputEditText.setHint("回复@" + this.replyTo.name);
        } else if (!TextUtils.isEmpty(this.replyName) && this.mode == 2) {
            this.inputEditText.setHint("回复@" + this.replyName);
        } else {
            this.inputEditText.setHint(this.hintText);
        }
    }

    /**
     * comment must be non-null. Picking a different comment id discards the draft; choosing the
     * same id again keeps the text. The keyboard opens only when the emoji panel is hidden.
     */
    public final void onReplyTargetChanged(CommentInfo comment) {
        if (this.replyTo == null || this.replyTo.id != comment.id) {
            this.replyTo = comment;
            this.inputEditText.setText("");
            this.updateHint();
        }

        if (this.emojiPanel.getVisibility() == View.GONE) {
            KeyboardUtils.showKeyboard(this.inputEditText);
        }

    }

    public void startReply(BaseActivity activity, CommentInfo comment, int type) {
        this.onReplyTargetChanged(comment);
    }

    /**
     * The menu depends on whether the current user owns the content (ownerUid) and wrote the
     * comment. Type 0 adds a pin option only for the content owner. Listener indexes follow the
     * list order, and the trailing "取消" has no case.
     */
    public void onMenuTarget(final BaseActivity activity, CommentInfo comment, int type) {
        if (this.ownerUid == MyInfo.getUid()) {
            if (type == 0) {
                if (comment.uid == MyInfo.getUid()) {
                    ListDialogFactory.showListDialog(activity, true, 0, Arrays.asList("置顶", "回复", "删除", "取消"), new OwnerTopMenuListener(this, activity, comment)).show();
                } else {
                    ListDialogFactory.showListDialog(activity, true, 0, Arrays.asList("置顶", "回复", "举报", "取消"), new TopMenuListener(this, activity, comment)).show();
                }
            } else if (comment.uid == MyInfo.getUid()) {
                ListDialogFactory.showListDialog(activity, true, 0, Arrays.asList("删除", "回复", "取消"), new OwnReplyMenuListener(this, activity, comment)).show();
            } else {
                // Index 0 replies and index 1 opens the report dialog for this comment.
                ListDialogFactory.showListDialog(activity, true, 0, Arrays.asList("回复", "举报", "取消"), new ItemClickListener() {
                    @Override
                    public void onItemClick(int source, int index) {
                        switch (index) {
                            case 0:
                                CommentInputBar.this.onReplyTargetChanged(comment);
                                break;
                            case 1:
                                ShareHelper3.showReportDialog(activity, 2, comment.id);
                        }

                    }
                }).show();
            }
        } else if (comment.uid == MyInfo.getUid()) {
            ListDialogFactory.showListDialog(activity, true, 0, Arrays.asList("删除", "回复", "取消"), new OwnCommentMenuListener(this, activity, comment)).show();
        } else {
            ListDialogFactory.showListDialog(activity, true, 0, Arrays.asList("回复", "举报", "取消"), new ItemClickListener() {
                @Override
                public void onItemClick(int source, int index) {
                    switch (index) {
                        case 0:
                            CommentInputBar.this.onReplyTargetChanged(comment);
                            break;
                        case 1:
                            ShareHelper3.showReportDialog(activity, 2, comment.id);
                    }

                }
            }).show();
        }

    }

    /**
     * Closes the emoji panel if it is open, otherwise hides the keyboard. A reply target is kept
     * only while there is text.
     */
    public final void dismissInputPanel() {
        if (this.emojiPanel.getVisibility() == View.VISIBLE) {
            this.emojiPanel.setVisibility(View.GONE);
            this.emojiToggle.setBackgroundResource(R.drawable.ic_emoji_selector);
        } else {
            KeyboardUtils.hideKeyboard(this.inputEditText);
        }

        if (!this.sendButton.isEnabled() && this.replyTo != null) {
            this.replyTo = null;
            this.updateHint();
        }

    }

    private View getBottomBar() {
        return this.bottomBar;
    }

    private boolean isInPanelSwitch() {
        return this.inPanelSwitch;
    }

    private EmojiPanel2 getEmojiHelper() {
        return this.emojiHelper;
    }

    private String getTag() {
        return this.TAG;
    }

    private View getSendButton() {
        return this.sendButton;
    }

    private EditText getInputEditText() {
        return this.inputEditText;
    }

    private CommentInfo getReplyTo() {
        return this.replyTo;
    }

    private CommentInfo setReplyTo(CommentInfo comment) {
        return this.replyTo = comment;
    }

    private View getEmojiPanel() {
        return this.emojiPanel;
    }

    private View getEmojiToggle() {
        return this.emojiToggle;
    }

    private boolean setInPanelSwitch(boolean switching) {
        return this.inPanelSwitch = switching;
    }

    /**
     * Static accessors let the menu and task classes read targetId and the callback from a bar
     * instance.
     */
    public static long getTargetId(CommentInputBar bar) {
        return bar.targetId;
    }

    public static CommentListener getCallback(CommentInputBar bar) {
        return bar.callback;
    }

}

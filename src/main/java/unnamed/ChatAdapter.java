/*
 * Binds a chat conversation, held as a list of ActionInfo records, to list rows. Each message gets
 * a self or peer row layout, and only the sub-views that match its type are filled. getView reuses
 * recycled rows through ViewHolder tags: it hides the optional sections, then shows the time
 * header, the content for the message type and, for own messages, a sending or failed marker. Long
 * presses open a list dialog whose choice comes back through onItemClick. Retries, voice selection
 * and menu actions go to the ProfileActionListener given to the constructor, and both avatars are
 * loaded through tasks handed to TaskExecutor.executeTimed.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.lib.common.image.ImageBrowseActivity;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.main.account.MyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is its own ItemClickListener, so the list dialog opened by a long press reports the
 * chosen entry back to onItemClick.
 */
public class ChatAdapter extends BaseListAdapter implements ItemClickListener {

    public static final String TAG = ChatAdapter.class.getSimpleName();

    /**
     * Messages in display order, held by reference rather than copied, so changes the caller makes
     * to the list show at the next rebind; getView and onItemClick read it without a null check.
     */
    public List<ActionInfo> items;
    /**
     * When true, a text message with a non-empty webUrl is rendered as a hyperlink instead of
     * going through the emoji converter.
     */
    public boolean useRichText;
    public String peerAvatarUrl;
    /**
     * Circle-cropped peer avatar, either given to the constructor or filled in later by the
     * loading task; rows inflated while it is still null load peerAvatarUrl instead.
     */
    public Bitmap peerAvatar;
    public String selfAvatarUrl;
    /**
     * Circle-cropped avatar of the current user, set only by the task started in the constructor
     * once its load returns a bitmap.
     */
    public Bitmap selfAvatar;

    public ProfileActionListener listener;
    public LayoutInflater inflater;

    /**
     * Long-press menu entries: the two-entry firstMenuLabels serves type 1 messages and the
     * one-entry thirdMenuLabels serves the other types that have a menu; onItemClick reads the
     * chosen index as action.
     */
    public List<String> firstMenuLabels;
    public List<String> secondMenuLabels;
    public List<String> thirdMenuLabels;

    /**
     * Position of the voice row whose playing animation is shown, or -1 when there is none;
     * tapping a type 6 row toggles it.
     */
    public int selectedPosition = -1;

    /**
     * A supplied peer bitmap is used as is; otherwise the URL is kept as a fallback and a Runnable
     * passed to TaskExecutor.executeTimed loads the image and circle-crops it. Until that
     * finishes, newly inflated peer rows load the URL themselves.
     */
    public ChatAdapter(final MyActivity activity, ProfileActionListener l, boolean useRichText,
                       final String userId, Bitmap peerAvatar, String peerAvatarUrl) {
        this.activity = activity;
        this.listener = l;
        this.useRichText = useRichText;
        this.inflater = LayoutInflater.from(activity);
        if (peerAvatar != null) {
            this.peerAvatar = peerAvatar;
        } else {
            this.peerAvatarUrl = peerAvatarUrl;
            TaskExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    Bitmap loaded = BitmapLoader.load(activity, peerAvatarUrl, true);
                    if (loaded != null) {
                        ChatAdapter.this.peerAvatar = ImageUtils.toCircleBitmap(loaded);
                    }
                }
            });
        }
        // The self avatar URL comes from the current profile and is always loaded this way,
        // because no bitmap can be supplied for it.
        selfAvatarUrl = MyInfo.getProfile().head;
        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = BitmapLoader.load(ChatAdapter.this.activity, ChatAdapter.this.selfAvatarUrl, true);
                if (loaded != null) {
                    ChatAdapter.this.selfAvatar = ImageUtils.toCircleBitmap(loaded);
                }
            }
        });
        firstMenuLabels = new ArrayList<String>();
        firstMenuLabels.add("\u590d\u5236");//复制
        firstMenuLabels.add("\u5220\u9664");//删除
        secondMenuLabels = new ArrayList<String>();
        secondMenuLabels.add("\u4fdd\u5b58");
        secondMenuLabels.add("\u5220\u9664");
        thirdMenuLabels = new ArrayList<String>();
        thirdMenuLabels.add("\u5220\u9664");
    }

    /**
     * This only swaps the reference; the caller still has to call notifyDataSetChanged before the
     * list redraws.
     */
    public void setItems(List<ActionInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown before setItems is called.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so a message's id changes whenever messages are inserted above
        // it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two layouts, own messages and peer messages, so getItemViewType must return
        // only 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 selects the self layout and 1 the peer layout, so a recycled convertView always comes
        // from the same layout as the message; a null list or an out-of-range position falls back
        // to 0.
        if (items != null && items.size() > position) {
            return items.get(position).isSelf ? 0 : 1;
        }
        return 0;
    }

    /**
     * Receives the entry chosen in the long-press dialog. For type 1, action 0 copies item.text
     * through KeyboardUtils.copyText and action 1 hands the message to listener.onItemAdded. For
     * the other listed types only action 0 is handled, matching their one-entry menu.
     */
    @Override
    public void onItemClick(int position, int action) {
        ActionInfo item = items.get(position);
        if (item != null) {
            switch (item.type) {
                case 1:
                    if (action == 0) {
                        KeyboardUtils.copyText(activity, item.text, false);
                    } else if (action == 1) {
                        listener.onItemAdded(item);
                    }
                    break;
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    if (action == 0) {
                        listener.onItemAdded(item);
                    }
                    break;
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The item is final so that the listeners created below act on this message, even after
        // the row is recycled, until the next bind replaces them.
        final ActionInfo item = items.get(position);
        ViewHolder holder;
        Bitmap bitmap;
        int width;
        int height;
        try {
            if (item.isSelf) {
                // Only a freshly inflated row looks up its child views; a recycled row reuses the
                // holder stored in its tag.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.row_chat_msg_self, parent, false);
                    holder = new ViewHolder();
                    holder.tvTalkTime = (TextView) convertView.findViewById(R.id.tv_talk_time);
                    holder.ivPhoto = (SimpleDraweeView) convertView.findViewById(R.id.siv_photo);
                    // The avatar is set only when the row is inflated and a recycled row keeps it,
                    // which works because every row of one layout shows the same person.
                    if (selfAvatar != null) {
                        holder.ivPhoto.setImageBitmap(selfAvatar);
                    } else {
                        ImageUtils.loadHeadImage(holder.ivPhoto, selfAvatarUrl);
                    }
                    holder.vTalkText = convertView.findViewById(R.id.rl_talk_text);
                    holder.tvTalkText = (TextView) convertView.findViewById(R.id.tv_talk_text);
                    holder.vAudio = convertView.findViewById(R.id.ll_audio);
                    holder.ivAudio = (ImageView) convertView.findViewById(R.id.iv_audio);
                    holder.tvTalkLength = (TextView) convertView.findViewById(R.id.tv_talk_length);
                    holder.vPic = convertView.findViewById(R.id.id_info_pic_layout);
                    holder.ivPic = (SimpleDraweeView) convertView.findViewById(R.id.siv_info_pic);
                    holder.vCallDuration = convertView.findViewById(R.id.ll_call_duration);
                    holder.ivCallDuration = (ImageView) convertView.findViewById(R.id.iv_call_duration);
                    holder.tvCallDuration = (TextView) convertView.findViewById(R.id.tv_call_duration);
                    holder.vPackGift = convertView.findViewById(R.id.rl_talk_pack_gift);
                    holder.ivPackBg = (SimpleDraweeView) convertView.findViewById(R.id.siv_pack_bg);
                    holder.tvPackInfo = (TextView) convertView.findViewById(R.id.tv_pack_info);
                    holder.tvPackInfo2 = (TextView) convertView.findViewById(R.id.tv_pack_info_2);
                    holder.vRanking = convertView.findViewById(R.id.id_info_ranking_layout);
                    SimpleDraweeView otherImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_other_image);
                    TextView otherText = (TextView) convertView.findViewById(R.id.tv_other_text);
                    TextView otherText2 = (TextView) convertView.findViewById(R.id.tv_other_text2);
                    holder.vSending = convertView.findViewById(R.id.pb_status);
                    holder.vFailed = convertView.findViewById(R.id.iv_warn);
                    holder.tvGiftOther = (TextView) convertView.findViewById(R.id.tv_gift_other);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // The sending and failed markers exist only in the self holder, so they are reset
                // here; the state switch further down shows one of them again.
                holder.vSending.setVisibility(View.INVISIBLE);
                holder.vFailed.setVisibility(View.GONE);
            } else {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.row_chat_msg_peer, parent, false);
                    holder = new ViewHolder();
                    holder.tvTalkTime = (TextView) convertView.findViewById(R.id.tv_talk_time);
                    holder.ivPhoto = (SimpleDraweeView) convertView.findViewById(R.id.siv_photo);
                    if (peerAvatar != null) {
                        holder.ivPhoto.setImageBitmap(peerAvatar);
                    } else {
                        ImageUtils.loadHeadImage(holder.ivPhoto, peerAvatarUrl);
                    }
                    holder.vTalkText = convertView.findViewById(R.id.rl_talk_text);
                    holder.tvTalkText = (TextView) convertView.findViewById(R.id.tv_talk_text);
                    holder.vAudio = convertView.findViewById(R.id.ll_audio);
                    holder.ivAudio = (ImageView) convertView.findViewById(R.id.iv_audio);
                    holder.tvTalkLength = (TextView) convertView.findViewById(R.id.tv_talk_length);
                    holder.vPic = convertView.findViewById(R.id.id_info_pic_layout);
                    holder.ivPic = (SimpleDraweeView) convertView.findViewById(R.id.siv_info_pic);
                    holder.vCallDuration = convertView.findViewById(R.id.ll_call_duration);
                    holder.ivCallDuration = (ImageView) convertView.findViewById(R.id.iv_call_duration);
                    holder.tvCallDuration = (TextView) convertView.findViewById(R.id.tv_call_duration);
                    holder.vPackGift = convertView.findViewById(R.id.rl_talk_pack_gift);
                    holder.ivPackBg = (SimpleDraweeView) convertView.findViewById(R.id.siv_pack_bg);
                    holder.tvPackInfo = (TextView) convertView.findViewById(R.id.tv_pack_info);
                    holder.tvPackInfo2 = (TextView) convertView.findViewById(R.id.tv_pack_info_2);
                    holder.vRanking = convertView.findViewById(R.id.id_info_ranking_layout);
                    SimpleDraweeView otherImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_other_image);
                    TextView otherText = (TextView) convertView.findViewById(R.id.tv_other_text);
                    TextView otherText2 = (TextView) convertView.findViewById(R.id.tv_other_text2);
                    // The room and face views are looked up only for peer rows, so they stay null
                    // in a self holder.
                    holder.vRoomGift = convertView.findViewById(R.id.rl_talk_room_gift);
                    holder.ivHeadBg = (SimpleDraweeView) convertView.findViewById(R.id.siv_head_bg);
                    holder.tvRoomName = (TextView) convertView.findViewById(R.id.tv_room_name);
                    holder.vRoom = convertView.findViewById(R.id.rl_talk_room);
                    holder.tvRoomName2 = (TextView) convertView.findViewById(R.id.tv_room_name_2);
                    holder.tvRoomType = (TextView) convertView.findViewById(R.id.tv_room_type);
                    holder.vFaceMsg = convertView.findViewById(R.id.rl_face_msg);
                    holder.ivFaceBg = (SimpleDraweeView) convertView.findViewById(R.id.siv_face_bg);
                    holder.tvFaceText = (TextView) convertView.findViewById(R.id.tv_face_text);
                    holder.tvGiftOther = (TextView) convertView.findViewById(R.id.tv_gift_other);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
            }
            // The optional sections are hidden first, because a recycled row may still show the
            // sections of the message it held before.
            holder.tvTalkTime.setVisibility(View.GONE);
            holder.tvTalkText.setVisibility(View.GONE);
            holder.vAudio.setVisibility(View.GONE);
            holder.vPic.setVisibility(View.GONE);
            holder.vCallDuration.setVisibility(View.GONE);
            holder.vPackGift.setVisibility(View.GONE);
            holder.vRanking.setVisibility(View.GONE);
            // This is guarded because these three views are null in self holders.
            if (!item.isSelf) {
                holder.vRoomGift.setVisibility(View.GONE);
                holder.vRoom.setVisibility(View.GONE);
                holder.vFaceMsg.setVisibility(View.GONE);
            }
            holder.tvGiftOther.setVisibility(View.GONE);
            holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.isSelf) {
                        long peerId = item.uid;
                    }
                }
            });
            //显示标题
            if (position == 0 || item.pageStart
                    || (items.get(position - 1).time
                    + 180000L < item.time)) {
                // The time header shows for the first row, for an item with pageStart set, or when
                // the previous message is more than 180000 older. For example, with the previous
                // time at 1000000, a time of 1180001 shows the header and 1180000 does not.
                holder.tvTalkTime.setText(item.timeText);
                holder.tvTalkTime.setVisibility(View.VISIBLE);
            }
            switch (item.type) {
                case 1://文字
                    // Empty text leaves the text view hidden. Otherwise the text is shown as a
                    // hyperlink when rich text is on and webUrl is set, or else through the emoji
                    // converter, falling back to the raw text if the converter returns null.
                    if (!TextUtils.isEmpty(item.text)) {
                        if (useRichText && !TextUtils.isEmpty(item.webUrl)) {
                            LinkTextHelper.setHyperlinkText(activity, holder.tvTalkText, item.text,item.webUrl);
                        } else {
                            //表情
                            CharSequence emojiString = EmojiUtils.toEmojiSpannable(activity, item.text);
                            holder.tvTalkText.setText(emojiString == null ? item.text : emojiString);
                        }
                        holder.tvTalkText.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2://图片
                    if (!TextUtils.isEmpty(item.url)) {
                        //宽高
                        bitmap = BitmapLoader.getCached(activity, item.url, true);
                        // The in-memory cache is checked first. A URL starting with chatpic falls
                        // back to ImageUtils.getSavedBitmap, whose result is cached so later binds
                        // skip that read, and takes its size from the bitmap, or 0 by 0 if there
                        // is none. Other URLs have width and height parsed from the name.
                        if (item.url.startsWith("chatpic")) {
                            if (bitmap == null) {
                                bitmap = ImageUtils.getSavedBitmap(activity, item.url);
                                if (bitmap != null) {
                                    BitmapLoader.put(activity, item.url, true, bitmap);
                                }
                            }
                            if (bitmap != null) {
                                width = bitmap.getWidth();
                                height = bitmap.getHeight();
                            } else {
                                width = 0;
                                height = 0;
                            }
                        } else {
                            width = AppActions.parseWidthFromName(item.url);
                            height = AppActions.parseHeightFromName(item.url);
                        }
                        // Sizes are in dp: the longer side is fixed at 120 and the shorter side
                        // scaled with integer division, never below 40. For example, 300x600 gives
                        // 60 wide by 120 high, and 1000x100 gives 12, raised to 40. An unknown
                        // size hides the picture frame.
                        if (width > 0 && height > 0) {
                            int min = 40;//最小值
                            int max = 120;//最大值
                            if (height > width) {
                                holder.ivPic.getLayoutParams().height = DensityUtils2.dpToPx(max);
                                int size = max * width / height;
                                if (size < min) {
                                    size = min;
                                }
                                holder.ivPic.getLayoutParams().width = DensityUtils2.dpToPx(size);
                            } else {
                                holder.ivPic.getLayoutParams().width = DensityUtils2.dpToPx(max);
                                int size = max * height / width;
                                if (size < min) {
                                    size = min;
                                }
                                holder.ivPic.getLayoutParams().height = DensityUtils2.dpToPx(size);
                            }
                            holder.vPic.setVisibility(View.VISIBLE);
                        } else {
                            holder.vPic.setVisibility(View.GONE);
                        }
                        //显示
                        if (bitmap != null) {
                            holder.ivPic.setImageBitmap(bitmap);
                        } else {
                            ImageUtils.loadImageSized(holder.ivPic, item.url, width, height);
                        }
                    }
                    break;
                case 3:
                    // For peer messages the icon and text colour depend on whether length is 0: 0
                    // picks user_2 and colour 0xfff73d07, and any other value picks user_1 and
                    // black.
                    holder.tvCallDuration.setText(MessageManager.formatCallDuration(item.length, item.isSelf));
                    if (!item.isSelf) {
                        holder.ivCallDuration.setImageResource(item.length == 0
                                ? R.drawable.user_2 : R.drawable.user_1);
                        holder.tvCallDuration.setTextColor(item.length == 0 ? 0xfff73d07 : 0xff000000);
                    }
                    holder.vCallDuration.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    // This section reuses the message fields: url is the background image, extra
                    // the first text line and webUrl the second.
                    ImageUtils.loadFitImageWithPlaceholder(holder.ivPackBg, item.url);
                    holder.tvPackInfo.setText(item.extra);
                    holder.tvPackInfo2.setText(item.webUrl);
                    holder.vPackGift.setVisibility(View.VISIBLE);
                    break;
                case 6://语音
                    // The label is length divided by 1000 with integer division, plus one, and the
                    // bubble widens 10 dp for each full 5000 on a 72 dp base. For example, length
                    // 12000 shows 13 and is 92 dp wide, while length 0 shows 1 at 72 dp.
                    int length = item.length / 1000 + 1;
                    holder.tvTalkLength.setText(length + "\"");
                    holder.vAudio.getLayoutParams().width
                            = DensityUtils2.dpToPx(72 + item.length / 5000 * 10);
                    // Only the selected row gets the animated drawable and starts it; the cast
                    // expects these two resources to be animation drawables. Every other row gets
                    // a static icon, which also replaces a running animation when a row is
                    // recycled.
                    if (selectedPosition == position) {
                        holder.ivAudio.setImageResource(item.isSelf
                                ? R.drawable.left_voice_img: R.drawable.right_voice_img);
                        AnimationDrawable drawable = (AnimationDrawable) holder.ivAudio.getDrawable();
                        drawable.start();
                    } else {
                        holder.ivAudio.setImageResource(item.isSelf
                                ? R.drawable.voice_img_self : R.drawable.voice_img);
                    }
                    holder.vAudio.setVisibility(View.VISIBLE);
                    break;
                // Cases 8, 9 and 11 fill views that only the peer holder has.
                case 8:
                    ImageUtils.loadImageWithPlaceholder(holder.ivHeadBg, item.url);
                    holder.tvRoomName.setText(item.webUrl);
                    holder.vRoomGift.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    holder.tvRoomName2.setText(item.text);
                    holder.tvRoomType.setText("\u652f\u6301");
                    holder.vRoom.setVisibility(View.VISIBLE);
                    break;
                case 11:
                    ImageUtils.loadImageWithPlaceholder(holder.ivFaceBg, item.url);
                    holder.tvFaceText.setText(item.text);
                    holder.vFaceMsg.setVisibility(View.VISIBLE);
                    break;
            }

            // Own messages show a marker by state. State 0 shows the sending marker unless the
            // message is more than 60000 older than AppPaths.currentTime, in which case it is set
            // to -1. That change appears as the failed marker only when the row is next bound.
            if (item.isSelf) {
                switch (item.state) {
                    case 0:
                        if (AppPaths.currentTime() - item.time > 60000L) {
                            item.state = -1;
                        } else {
                            holder.vSending.setVisibility(View.VISIBLE);
                        }
                        break;
                    case -1:
                        holder.vFailed.setVisibility(View.VISIBLE);
                        // holder is assigned in several branches, so a final copy is needed for
                        // the click listener to reach this row's markers.
                        final ViewHolder finalHolder = holder;
                        // Retry shows the sending state again and passes the message back to the
                        // listener, which uploads a local picture first and sends the rest.
                        holder.vFailed.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finalHolder.vFailed.setVisibility(View.GONE);
                                finalHolder.vSending.setVisibility(View.VISIBLE);
                                item.state = 0;
                                listener.onItemUpdated(item);
                            }
                        });
                        break;
                }
            }

            // Type 1 rows pass extra to LinkTextHelper.setContentWithLinks; all other types keep
            // tvGiftOther hidden.
            if (item.type == 1) {
                LinkTextHelper.setContentWithLinks(activity, holder.tvGiftOther, item.extra);
            } else {
                holder.tvGiftOther.setVisibility(View.GONE);
            }

            // Taps land on the bubble container. For type 2 the picture viewer gets every type 2
            // URL in the list: non-http URLs are skipped unless cached and otherwise turned into
            // file paths. index is the tapped picture's place in that filtered list. For example,
            // with pictures at rows 1, 3 (uncached, non-http) and 5, tapping row 5 opens two URLs
            // at index 1.
            holder.vTalkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (item.type) {
                        case 2:
                            List<String> urlList = new ArrayList<String>();
                            String picUrl;
                            int index = 0;
                            for (int i = 0; i < items.size(); i++) {
                                ActionInfo chatMsg = items.get(i);
                                if (chatMsg.type == 2) {
                                    picUrl = chatMsg.url;
                                    if (!TextUtils.isEmpty(picUrl)) {
                                        if (!picUrl.startsWith("http")) {
                                            if (BitmapLoader.getCached(activity,
                                                    picUrl, true) == null) {
                                                continue;
                                            }
                                            picUrl = "file://" + LocalFileUtils.getFilePath(picUrl);
                                            LogUtil2.info(TAG, "picUrl:" + picUrl);
                                        }
                                        urlList.add(picUrl);
                                        if (position == i) {
                                            index = urlList.size() - 1;
                                        }
                                    }
                                }
                            }
                            if (urlList.size() > 0) {
                                ImageUtils.startImageViewer(activity, index,
                                        urlList.toArray(new String[urlList.size()]), ImageBrowseActivity.class);
                            }
                            break;
                        case 6:
                            // Tapping a voice row selects it and tapping it again clears the
                            // selection. notifyDataSetChanged rebinds the rows so only the
                            // selected one animates, and the listener is told the position and
                            // whether it is now selected.
                            if (selectedPosition != position) {
                                selectedPosition = position;
                                notifyDataSetChanged();
                                listener.onFlagChanged(position, true);
                            } else {
                                selectedPosition = -1;
                                notifyDataSetChanged();
                                listener.onFlagChanged(position, false);
                            }
                            break;
                    }
                }
            });
            // The dialog gets the row position and this adapter as its callback, so the chosen
            // entry is handled by onItemClick for this message; types without a case here get no
            // menu.
            holder.vTalkText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    switch (item.type) {
                        case 1:
                            ListDialogFactory.showListDialog(activity, true, position, firstMenuLabels, ChatAdapter.this).show();
                            break;
                        case 2:
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            ListDialogFactory.showListDialog(activity, true, position, thirdMenuLabels, ChatAdapter.this).show();
                            break;
                    }
                    // Returning true consumes the long press, so the click handler does not
                    // also run when the finger lifts.
                    return true;
                }
            });
        } catch (Exception e) {
            // Any failure while binding is only printed, and the row is returned as far as it was
            // filled.
            e.printStackTrace();
        }

        // Every touch-down on a row calls listener.onRefreshFinished; returning false leaves the
        // event to the click and long-click handlers.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN ){
                    listener.onRefreshFinished();
                }
                return false;
            }
        });

        return convertView;
    }

    /**
     * Caches the child views of one inflated row. Self holders leave the room and face fields null
     * and peer holders leave vSending and vFailed null, which is why getView checks isSelf before
     * touching them.
     */
    public class ViewHolder {
        //标题
        public TextView tvTalkTime;
        //头像
        public SimpleDraweeView ivPhoto;
        //文字
        public View vTalkText;//，用于复制
        public TextView tvTalkText;
        //语音
        public View vAudio;
        public ImageView ivAudio;
        public TextView tvTalkLength;
        //图片
        public View vPic;
        public SimpleDraweeView ivPic;
        //音视频通话时长/00:00
        public View vCallDuration;
        public ImageView ivCallDuration;
        public TextView tvCallDuration;
        //礼物背包
        public View vPackGift;
        public SimpleDraweeView ivPackBg;
        public TextView tvPackInfo;
        public TextView tvPackInfo2;
        //排行榜
        public View vRanking;
        //房间
        public View vRoomGift;
        public SimpleDraweeView ivHeadBg;
        public TextView tvRoomName;
        public View vRoom;
        public TextView tvRoomName2;
        public TextView tvRoomType;
        //表情
        public View vFaceMsg;
        public SimpleDraweeView ivFaceBg;
        public TextView tvFaceText;
        //状态
        public View vSending;
        public View vFailed;
        public TextView tvGiftOther;
    }
}

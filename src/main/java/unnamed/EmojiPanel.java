/*
 * Builds a paged emoji picker. The constructor looks up the ViewPager and the dots container in
 * the activity. setupPager attaches an EmojiPageAdapter that also listens for page changes. Each
 * page is a seven-column grid that gets its page index and a page size of 20. Clicking a grid item
 * passes its TagValue to the EmojiClickListener. The pager has no adapter until setupPager is
 * called.
 */
package unnamed;

import com.qk.right.R;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EmojiPanel implements AdapterView.OnItemClickListener {
    /**
     * Group 1 captures the text between '[' and ']', which may not contain brackets, parentheses,
     * digits, whitespace or any of | ^ * $. For example "[微笑]" yields 微笑, "[a 1]" does not match,
     * and "[]" matches with an empty group.
     */
    public static final Pattern emojiTagPattern = Pattern.compile("\\[([^(\\]|\\[|(0-9|^\\s*$))]*)\\]", Pattern.CASE_INSENSITIVE);

    /**
     * Names by index, paired with emojiIconIds at the same index; both tables hold 96 entries,
     * which getEmojiName depends on because it bounds-checks against the icon table.
     */
    public static final String emojiNames[] = new String[]{"微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞",
            "闭嘴", "睡", "大哭", "尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过", "酷", "冷汗", "抓狂",
            "吐", "偷笑", "愉快", "白眼", "傲慢", "饥饿", "困", "惊恐", "流汗", "憨笑", "悠闲", "奋斗",
            "咒骂", "疑问", "嘘", "晕", "抓狂", "衰", "骷髅", "敲打", "再见", "擦汗", "抠鼻", "鼓掌",
            "糗大了", "坏笑", "左哼哼", "右哼哼", "哈欠", "鄙视", "委屈", "快哭了", "阴险", "亲亲", "吓",
            "可怜", "好的", "握手", "抱拳", "耶", "勾引", "赞", "抱", "刀", "玫瑰", "凋谢", "吻",
            "心", "心碎", "晚安", "猪头", "爱心眼", "翻白眼", "大笑", "可怕", "无语", "冷漠", "狗带",
            "可爱", "吐舌", "超酷", "冒汗", "寒", "亲一下", "生气", "思考", "睡觉", "口罩", "黑脸",
            "白脸", "恶魔", "拜托", "饭", "鬼", "肌肉", "掌声", "茄子"};

    /**
     * 96 icons at 20 per page give 5 pages, the last holding 16.
     */
    public static final int emojiIconIds[] = new int[]{
            R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3, R.drawable.emoji_4,
            R.drawable.emoji_5, R.drawable.emoji_6, R.drawable.emoji_7, R.drawable.emoji_8,
            R.drawable.emoji_9, R.drawable.emoji_10, R.drawable.emoji_11, R.drawable.emoji_12,
            R.drawable.emoji_13, R.drawable.emoji_14, R.drawable.emoji_15, R.drawable.emoji_16,
            R.drawable.emoji_17, R.drawable.emoji_18, R.drawable.emoji_19, R.drawable.emoji_20,
            R.drawable.emoji_21, R.drawable.emoji_22, R.drawable.emoji_23, R.drawable.emoji_24,
            R.drawable.emoji_25, R.drawable.emoji_26, R.drawable.emoji_27, R.drawable.emoji_28,
            R.drawable.emoji_29, R.drawable.emoji_30, R.drawable.emoji_31, R.drawable.emoji_32,
            R.drawable.emoji_33, R.drawable.emoji_34, R.drawable.emoji_35, R.drawable.emoji_36,
            R.drawable.emoji_37, R.drawable.emoji_38, R.drawable.emoji_39, R.drawable.emoji_40,
            R.drawable.emoji_41, R.drawable.emoji_42, R.drawable.emoji_43, R.drawable.emoji_44,
            R.drawable.emoji_45, R.drawable.emoji_46, R.drawable.emoji_47, R.drawable.emoji_48,
            R.drawable.emoji_49, R.drawable.emoji_50, R.drawable.emoji_51, R.drawable.emoji_52,
            R.drawable.emoji_53, R.drawable.emoji_54, R.drawable.emoji_55, R.drawable.emoji_56,
            R.drawable.emoji_57, R.drawable.emoji_58, R.drawable.emoji_59, R.drawable.emoji_60,
            R.drawable.emoji_61, R.drawable.emoji_62, R.drawable.emoji_63, R.drawable.emoji_64,
            R.drawable.emoji_65, R.drawable.emoji_66, R.drawable.emoji_67, R.drawable.emoji_68,
            R.drawable.emoji_69, R.drawable.emoji_70, R.drawable.emoji_71, R.drawable.emoji_72,
            R.drawable.emoji_73, R.drawable.emoji_74, R.drawable.emoji_75, R.drawable.emoji_76,
            R.drawable.emoji_77, R.drawable.emoji_78, R.drawable.emoji_79, R.drawable.emoji_80,
            R.drawable.emoji_81, R.drawable.emoji_82, R.drawable.emoji_83, R.drawable.emoji_84,
            R.drawable.emoji_85, R.drawable.emoji_86, R.drawable.emoji_87, R.drawable.emoji_88,
            R.drawable.emoji_89, R.drawable.emoji_90, R.drawable.emoji_91, R.drawable.emoji_92,
            R.drawable.emoji_93, R.drawable.emoji_94, R.drawable.emoji_95, R.drawable.emoji_96};
    /**
     * Used to create the pager's inflater and the dot views.
     */
    public Context context;
    public ViewPager viewPager;
	public LinearLayout dotsContainer;
    public EmojiPageAdapter pageAdapter;


    public EmojiClickListener listener;

    /**
     * The activity's layout must already contain emoji_viewPager and v_dots; if either is missing,
     * findViewById returns null and setupPager or the dot creation fails.
     */
    public EmojiPanel(Activity activity, EmojiClickListener listener) {
        this.context = activity;
        activity.getResources();
        viewPager =  activity.findViewById(R.id.emoji_viewPager);
		dotsContainer = activity.findViewById(R.id.v_dots);
        this.listener = listener;

    }

    /**
     * Static accessors that the inner adapter uses to reach the panel's context and dots
     * container.
     */
    public static Context getContext(EmojiPanel panel) {
        return panel.context;
    }

    public static LinearLayout getDotsContainer(EmojiPanel panel) {
        return panel.dotsContainer;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on the grid's adapter returning TagValue items; a null item or a null
        // listener makes the click do nothing.
        TagValue emoji = (TagValue) parent.getItemAtPosition(position);
        if (emoji != null && listener != null) {
            listener.onEmojiSelected(emoji);
        }
    }
    /**
     * Constructing the adapter already creates the dots and highlights page 0; registering it as a
     * page listener keeps the dots in step when the user swipes.
     */
    public void setupPager() {
        pageAdapter = new EmojiPageAdapter(this);
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(pageAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * An out-of-range index returns 0 instead of throwing; for example, index 96 returns 0.
     */
    public int getEmojiIconId(int index) {
        if (index >= 0 && index < emojiIconIds.length) {
            return emojiIconIds[index];
        } else {
            return 0;
        }
    }

    /**
     * An out-of-range index returns an empty string; the check uses the icon table's length, which
     * matches the name table.
     */
    public String getEmojiName(int index) {
        if (index < 0 || index >= emojiIconIds.length) {
            return "";
        } else {
            return emojiNames[index];
        }
    }

    public class EmojiPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        public LayoutInflater inflater;
        public AdapterView.OnItemClickListener itemClickListener;

        public List<ImageView> dots = new ArrayList<>();

        /**
         * updateDots can run in the constructor because getCount depends only on the static icon
         * table.
         */
        public EmojiPageAdapter(AdapterView.OnItemClickListener clickListener) {
            itemClickListener = clickListener;
            inflater = LayoutInflater.from(getContext(EmojiPanel.this));
            updateDots(0);
        }

        /**
         * The 5dp value is both the dot size and the left and right margin, so each dot takes 15dp
         * of width.
         */
        public final void updateDots(int selectedPage) {
            int size = DensityUtils.dpToPx(5.0F);
            // Create dot views if not already created
            while (dots.size() < getCount()) {
                ImageView imageView = new ImageView(getContext(EmojiPanel.this));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(size, 0, size, 0);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                dots.add(imageView);
                getDotsContainer(EmojiPanel.this).addView(imageView);
            }

            for (int i = 0; i < dots.size(); i++) {
                ImageView dot = dots.get(i);
                // Each visible dot is first reset to inactive, then the selected one is switched
                // to active. A page index outside the range leaves every dot inactive.
                if (i < getCount()) {
                    dot.setVisibility(View.VISIBLE);
                    dot.setImageResource(R.drawable.dot_unactive);
                } else {
                    dot.setVisibility(View.GONE);
                }
                if (i == selectedPage) {
                    dot.setImageResource(R.drawable.dot_active);
                }
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // One page per 20 icons, the last page may be partly filled
        @Override
        public int getCount() {
            // Rounds up: 96 / 20 = 4 with remainder 16, so the count becomes 5.
            int count = emojiIconIds.length / 20;
            if (emojiIconIds.length % 20 > 0) {
                count++;
            }
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container by hand; the returned grid is
            // the key that isViewFromObject and destroyItem receive.
            GridView grid = (GridView) this.inflater.inflate(R.layout.gridview_emoji, null);
            grid.setNumColumns(7);
            // Each page's EmojiAdapter gets the page index and the 20-per-page size that getCount
            // assumes.
            grid.setAdapter(new EmojiAdapter(getContext(EmojiPanel.this), EmojiPanel.this, position, 20));
            grid.setOnItemClickListener(itemClickListener);
            container.addView(grid);
            return grid;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    /**
     * Receives the emoji picked from the grid.
     */
    public interface EmojiClickListener {
        void onEmojiSelected(TagValue emoji);
    }
}

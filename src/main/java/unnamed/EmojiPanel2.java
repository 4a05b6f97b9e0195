/*
 * Shows EMOJIS in a ViewPager of grids with 20 per page in 7 columns, and a row of dots below that
 * marks the current page. The constructor only looks up the pager and dots container. setupPager
 * must then be called to create EmojiPagerAdapter, which builds one dot per page and recolours the
 * dots as pages are selected. A tap on a grid cell comes back to onItemClick, which forwards the
 * item to EmojiSelectListener. The page count is computed lazily into a static field shared by
 * every instance.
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
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class EmojiPanel2 implements AdapterView.OnItemClickListener {
    /**
     * 44 entries, which getPageCount turns into three pages.
     */
    public static final String[] EMOJIS = new String[]{
            "😄", "😷", "😂", "😝", "😲",
            "😳", "😱", "😔", "😉", "😌",
            "😒", "😭", "😢", "😏", "😎",
            "😋", "😍", "😘", "😬", "😐",
            "👿", "🌚", "👌", "💪", "👍", "👎",
            "👊", "💤", "🍻", "💝", "🙏", "💰",
            "🎈", "🍭", "🎁", "🎂", "💩", "👀",
            "🐶", "🙈", "🙉", "🍌", "💣", "💔"
    };
    /**
     * A static cache where 0 means "not yet computed". It is shared by all EmojiPanel2 instances.
     */
    public static int pageCount;
    public EmojiPagerAdapter pagerAdapter;
    public Context context;
    public EmojiSelectListener listener;
    public ViewPager viewPager;
    public LinearLayout dotsContainer;

    public EmojiPanel2(Activity activity, View view, EmojiSelectListener emojiSelectListener) {
        this.context = activity;
        this.viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        this.dotsContainer = (LinearLayout) view.findViewById(R.id.viewPagerDots);
        this.listener = emojiSelectListener;
    }

    /**
     * The item comes from the grid's own adapter. Null items, or a missing listener, mean nothing
     * is forwarded.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long j) {
        Object selected = adapterView.getItemAtPosition(index);
        if (selected != null && this.listener != null) {
            this.listener.onSelect(selected);
        }
    }

    public interface EmojiSelectListener {
        void onSelect(Object obj);
    }

    public class EmojiPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * One slot per page, sized once when the adapter is created. instantiateItem fills each
         * slot lazily.
         */
        public View[] pageViews = new View[EmojiPanel2.getPageCountOf(EmojiPanel2.this)];
        public AdapterView.OnItemClickListener itemClickListener;
        public LayoutInflater inflater;

        /**
         * Adds one 6dp square dot per page, with a 6dp left margin on every dot after the first,
         * then highlights page 0. Running this twice would duplicate the dots, which setupPager
         * prevents.
         */
        public EmojiPagerAdapter(AdapterView.OnItemClickListener onItemClickListener) {
            this.itemClickListener = onItemClickListener;
            this.inflater = LayoutInflater.from(EmojiPanel2.getContextOf(EmojiPanel2.this));
            int dp6 = DensityUtils2.dp2px(6.0f);
            for (int i = 0; i < EmojiPanel2.getPageCountOf(EmojiPanel2.this); i++) {
                View dot = new View(EmojiPanel2.getContextOf(EmojiPanel2.this));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp6, dp6);
                if (i > 0) {
                    params.leftMargin = dp6;
                }
                EmojiPanel2.getDotsOf(EmojiPanel2.this).addView(dot, params);
            }
            this.updateDots(0);
        }

        /**
         * With one page or fewer, the whole dot row is hidden. Otherwise the dot at position is
         * black and the others are gray. Any extra child views beyond the page count are set to
         * GONE.
         */
        public final synchronized void updateDots(int position) {
            if (EmojiPanel2.getPageCountOf(EmojiPanel2.this) <= 1) {
                EmojiPanel2.getDotsOf(EmojiPanel2.this).setVisibility(View.INVISIBLE);
            } else {
                int dotsCount = EmojiPanel2.getDotsOf(EmojiPanel2.this).getChildCount();
                for (int i = 0; i < dotsCount; i++) {
                    View dot = EmojiPanel2.getDotsOf(EmojiPanel2.this).getChildAt(i);
                    if (i < EmojiPanel2.getPageCountOf(EmojiPanel2.this)) {
                        dot.setBackgroundResource(i != position ? R.drawable.emoji_dot_gray : R.drawable.emoji_dot_black);
                        dot.setVisibility(View.VISIBLE);
                    } else {
                        dot.setVisibility(View.GONE);
                    }
                }
                EmojiPanel2.getDotsOf(EmojiPanel2.this).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getCount() {
            return EmojiPanel2.getPageCountOf(EmojiPanel2.this);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        /**
         * Once a page's grid is built, it is returned from the cache without being re-added. This
         * stays consistent because destroyItem never removes it from the pager. A new page gets a
         * PageAdapter for page index i with 20 items per page.
         */
        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            if (this.pageViews[i] != null) {
                return pageViews[i];
            }
            GridView gridView = (GridView) this.inflater.inflate(R.layout.home_page_filter_grid_view_2, null);
            gridView.setNumColumns(7);
            gridView.setAdapter(new PageAdapter(EmojiPanel2.getContextOf(EmojiPanel2.this), i, 20));
            gridView.setOnItemClickListener(itemClickListener);
            viewGroup.addView(gridView);
            this.pageViews[i] = gridView;
            return gridView;
        }

        /**
         * Pages are never detached, so every grid created stays in both the pager and pageViews.
         */
        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageScrolled(int i, float f, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            this.updateDots(i);
        }
    }

    /**
     * Ceiling division of the emoji count by 20. For example, (44 - 1) / 20 + 1 = 2 + 1 = 3.
     */
    public final int getPageCount() {
        if (EmojiPanel2.pageCount == 0) {
            EmojiPanel2.pageCount = (EmojiPanel2.EMOJIS.length - 1) / 20 + 1;
        }
        return EmojiPanel2.pageCount;
    }

    /**
     * Returns early on a second call, so the adapter, dots and page listener are set up only once.
     */
    public void setupPager() {
        if (this.pagerAdapter != null) {
            return;
        }
        this.pagerAdapter = new EmojiPagerAdapter(this);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(this.pagerAdapter);
        this.viewPager.setCurrentItem(0);
    }

    /**
     * Returns an empty string for any index outside EMOJIS.
     */
    public static String getEmoji(int position) {
        return position >= 0 && position < EmojiPanel2.EMOJIS.length ? EmojiPanel2.EMOJIS[position] : "";
    }

    /**
     * Returns true for characters outside the XML 1.0 Char ranges: control characters below 0x20
     * other than tab, LF and CR, the surrogates 0xD800 to 0xDFFF, and 0xFFFE and 0xFFFF. Character
     * 0 is also reported as valid. A char never exceeds 65535, so the last range test always
     * passes. For example, 'A' gives false and 0xD83D gives true.
     */
    public boolean isInvalidChar(char var) {
        return var != 0 && var != 9 && var != 10 && var != 13 && (var < 32 || var > 55295) && (var < 57344 || var > 65533) && (65536 > var || var > 1114111);
    }

    /**
     * Static accessors that EmojiPagerAdapter uses to reach the enclosing panel's page count,
     * context and dot row.
     */
    public static int getPageCountOf(EmojiPanel2 emojiPanel2) {
        return emojiPanel2.getPageCount();
    }

    public static Context getContextOf(EmojiPanel2 emojiPanel2) {
        return emojiPanel2.context;
    }

    public static LinearLayout getDotsOf(EmojiPanel2 emojiPanel2) {
        return emojiPanel2.dotsContainer;
    }
}

/*
 * Static helpers for list and text views: underlining a label, scrolling a list to its top,
 * switching load-more on or off by page size, and showing an age derived from a birthday string.
 */
package unnamed;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qk.lib.common.view.rv.XRecyclerView;
import com.qk.lib.common.view.xlv.XListView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ViewUtils {
    public static void underlineText(TextView textView, String text) {
        // An empty argument falls back to the view's current text; if that is empty too, the view
        // is left unchanged.
        if (TextUtils.isEmpty(text)) {
            text = textView.getText().toString();
        }

        if (!TextUtils.isEmpty(text)) {
            SpannableString content = new SpannableString(text);
            content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            textView.setText(content);
        }
    }

    public static void scrollToTop(Object obj) {
        if (obj != null) {
            try {
                if (obj instanceof ListView) {
                    final ListView view = ((ListView) obj);
                    view.smoothScrollToPosition(0);
                    // The delayed setSelection(0) jumps straight to the first row 100 ms later, so
                    // the list ends at the top even if the smooth scroll has not got there.
                    // Exceptions are only printed.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                view.setSelection(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                } else if (obj instanceof RecyclerView) {
                    ((RecyclerView) obj).scrollToPosition(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean updateLoadMore(Object obj, List items, boolean hint) {
        boolean enabled;
        // Fewer than 10 items counts as the last page: for example, 9 items disable loading more
        // and, with hint set, show a toast. Views other than XListView or XRecyclerView are left
        // alone, but the flag is still returned.
        if (items == null || items.size() < 10) {
            enabled = false;
            if (hint) {
                ToastUtil.show("无更多内容");
            }
        } else {
            enabled = true;
        }
        if (obj != null) {
            if (obj instanceof XListView) {
                ((XListView) obj).setPullLoadEnable(enabled);
            } else if (obj instanceof XRecyclerView) {
                ((XRecyclerView) obj).setLoadingMoreEnabled(enabled);
            }
        }
        return enabled;
    }

    public static void showAge(String s, int i, TextView textView) {
        int age = calculateAge(s);
        if (age > 0) {
            textView.setText(Integer.toString(age));
            // Only an i of 2 sets the selected state; an age of 0 hides the view.
            textView.setSelected(i == 2);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public static int calculateAge(String birthday) {
        int age = 0;
        // Expects exactly 10 characters, with year, month and day at fixed positions. The
        // separators are not checked, and non-digits in those positions make parseInt throw
        // NumberFormatException. Any other length, or null, returns 0.
        if (birthday != null && birthday.length() == 10) {
            int year = Integer.parseInt(birthday.substring(0, 4));
            int month = Integer.parseInt(birthday.substring(5, 7));
            int day = Integer.parseInt(birthday.substring(8, 10));
            Calendar now = Calendar.getInstance();
            now.setTime(new Date(AppPaths.currentTime()));
            int yearNow = now.get(Calendar.YEAR);
            int monthNow = now.get(Calendar.MONTH) + 1;
            int dayNow = now.get(Calendar.DAY_OF_MONTH);

            // Example: someone born on day 15 of month 6, checked on day 14 of month 6 twenty-four
            // years later, gets 23, since the birthday has not yet come.
            if (monthNow > month) {
                age = yearNow - year;
            } else if (monthNow == month) {
                if (dayNow >= day) {
                    age = yearNow - year;
                } else {
                    age = (yearNow - year) - 1;
                }
            } else {
                age = (yearNow - year) - 1;
            }

            // 超出12到60范围的年龄按12处理
            if (age < 12 || age > 60) {
                age = 12;
            }
        }
        return age;
    }

}

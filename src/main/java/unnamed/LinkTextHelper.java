/*
 * Turns text with #-delimited segments into clickable spans on a TextView, and also switches list
 * paging on or off. setHyperlinkText and setJumpLinks walk the # pairs in order and pair the i-th
 * pair with the i-th link entry, routing taps through UrlRouter. setContentWithLinks reads a JSON
 * object and marks only its first pair, with a span that ignores taps. When parsing fails, the
 * span builders fall back to the raw text or hide the view.
 */
package unnamed;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.qk.lib.common.base.BaseActivity;
import com.qk.lib.common.view.rv.XRecyclerView;
import com.qk.lib.common.view.xlv.XListView;
import com.qk.right.module.recode.MsgJumpInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkTextHelper {

    /**
     * 设置超链接文本，文本中可以包含多对#号对，一对#号表示一个点击项，点击后跳转到特定页面
     *
     * @param ctx   BaseActivity子类对象
     * @param view  TextView控件
     * @param text  文本
     * @param jsStr 点击项列表的JSON串
     */
    public static void setHyperlinkText(final BaseActivity ctx, TextView view,
                                        String text, String jsStr) {
        // Without link JSON the text is shown as is, # marks included.
        if (TextUtils.isEmpty(jsStr)) {
            view.setText(text);
            return;
        }

        try {
            JSONObject json = new JSONObject(jsStr);
            // A missing key throws here, and the catch below then shows the raw text.
            JSONArray hls = json.getJSONArray("hyperlinks");

            int startIndex;
            int endIndex = 0;
            // remaining loses one # per search, so indexes found in it line up with the fully
            // stripped spannedText. For "a#bc#d", start is 1, remaining becomes "abc#d", end is 3,
            // and the span covers "bc" in "abcd".
            String remaining = text;

            // 循环超链接
            SpannableString spannedText = new SpannableString(text.replace("#", ""));
            // With fewer # pairs than JSON entries, indexOf yields -1 and setSpan throws. That
            // lands in the catch, and no span is kept.
            for(int i = 0; i < hls.length(); i++) {
                // 定位点击串的起始点，修改原文本第一个#为空
                startIndex = remaining.indexOf("#", endIndex);
                remaining = remaining.replaceFirst("#", "");

                // 定位点击串的结束点，修改原文本第一个#为空
                endIndex = remaining.indexOf("#", startIndex + 1);
                remaining = remaining.replaceFirst("#", "");

                final JSONObject hl = hls.getJSONObject(i);
                String value = hl.optString("value");

                // 设置点击特效
                ClickableSpan cs = new ClickableSpan(){

                    @Override
                    public void onClick(View widget) {
                        // The url is read from the captured entry at tap time, and the router gets
                        // the activity passed in.
                        UrlRouter.getInstance().route(ctx, hl.optString("url"), null);
                    }
                };

                // 设置超链接效果
                spannedText.setSpan(cs, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            view.setLinkTextColor(0xFF507DAF);
            view.setMovementMethod(LinkMovementMethod.getInstance());
            // setMovementMethod turns focusable, clickable and long-clickable on, so these calls
            // must come after it. Taps on links still reach the spans through LinkMovementMethod.
            view.setFocusable(false);
            view.setClickable(false);
            view.setLongClickable(false);
            view.setText(spannedText);
        } catch (Exception e) {
            e.printStackTrace();
            view.setText(text);
        }
    }

    /**
     * Colors each # pair with the matching part's color and opens its url on a tap of it; stops at
     * the first missing pair, so extra parts are ignored.
     */
    public static void setJumpLinks(final BaseActivity ctx,
                                    TextView view,
                                    String text,
                                    List<MsgJumpInfo> parts) {
        // Null or empty parts just shows the text.
        if(parts != null && ! parts.isEmpty()) {
            try {
                int startIndex;
                int endIndex = 0;
                String remaining = text;

                // 循环超链接
                SpannableString spannedText = new SpannableString(text.replace("#", ""));
                for (int i = 0; i < parts.size(); i++) {
                    // 定位点击串的起始点，修改原文本第一个#为空
                    startIndex = remaining.indexOf("#", endIndex);
                    remaining = remaining.replaceFirst("#", "");

                    // 定位点击串的结束点，修改原文本第一个#为空
                    endIndex = remaining.indexOf("#", startIndex + 1);
                    remaining = remaining.replaceFirst("#", "");

                    // Checked after both replaceFirst calls. Unlike setHyperlinkText, which relies
                    // on the exception, this keeps the spans already set and still shows the
                    // styled text.
                    if(startIndex == -1 || endIndex == -1) {
                        break;
                    }

                    final MsgJumpInfo hl = parts.get(i);

                    // 设置超链接效果
                    spannedText.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            UrlRouter.getInstance().route(ctx, hl.url, null);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(hl.color);
                        }
                    }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Same order as above: the flags are cleared after setMovementMethod sets them.
                view.setMovementMethod(LinkMovementMethod.getInstance());
                view.setFocusable(false);
                view.setClickable(false);
                view.setLongClickable(false);
                view.setText(spannedText);
            } catch (Exception e) {
                e.printStackTrace();
                view.setText(text);
            }
        } else {
            view.setText(text);
        }
    }

    public static void setContentWithLinks(Activity ctx, TextView tvContent, String text) {
        // Empty text hides the view. Text wrapped in braces is parsed as JSON with content and
        // type; anything else is shown plainly.
        if (TextUtils.isEmpty(text)) {
            tvContent.setVisibility(View.GONE);
        } else if (text.startsWith("{") && text.endsWith("}")) {
            try {
                JSONObject json = new JSONObject(text);
                String linkText = json.getString("content");
                int type = json.getInt("type");
                // 设置点击串
                int startIndex = linkText.indexOf("#");
                int endIndex = linkText.indexOf("#", startIndex + 1);
                MyClickableSpan clickableSpan = new MyClickableSpan();

                SpannableString spanStr = new SpannableString(linkText.replace("#", ""));
                spanStr.setSpan(clickableSpan, startIndex, endIndex - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvContent.setLinkTextColor(0xFF5296D0);
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                tvContent.setFocusable(false);
                tvContent.setClickable(false);
                tvContent.setLongClickable(false);
                tvContent.setText(spanStr);
                tvContent.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure hides the view rather than showing raw JSON.
                tvContent.setVisibility(View.GONE);
            }
        } else {
            tvContent.setText(text);
            tvContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns whether more pages may load. Null data or fewer than 10 items counts as the last
     * page, with an optional toast. Only XListView and XRecyclerView are switched; any other obj
     * is ignored.
     */
    public static boolean updateLoadMore(Object obj, List<?> data, boolean toast) {
        boolean enable = true;

        if(data == null || data.size() < 10) {
            if(toast) {
                ToastUtil.show("无更多内容");
            }

            if(obj != null) {
                if (obj instanceof XListView) {
                    ((XListView) obj).setPullLoadEnable(false);
                } else if (obj instanceof XRecyclerView) {
                    ((XRecyclerView) obj).setLoadingMoreEnabled(false);
                }
            }

            enable = false;
        } else {
            if(obj != null) {
                if (obj instanceof XListView) {
                    ((XListView) obj).setPullLoadEnable(true);
                } else if(obj instanceof XRecyclerView) {
                    ((XRecyclerView) obj).setLoadingMoreEnabled(true);
                }
            }
        }

        return enable;
    }

    /**
     * Draws with the TextView's link color (0xFF5296D0 as set above) without underline and does
     * nothing on tap.
     */
    private static class MyClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
        }
    }
}

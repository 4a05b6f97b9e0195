/*
 * Overlays emoji tags in text with images. toEmojiSpannable wraps the text and calls
 * replaceEmojis. replaceEmojis spans one tag at or after a start offset, then recurses from that
 * tag's end. getEmojiDrawable looks up each tag's inner name in EmojiPanel's tables without regard
 * to case.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;

public class EmojiUtils
{

    public static SpannableString toEmojiSpannable(Context context, String text)
    {

        SpannableString spannable = null;

            spannable = new SpannableString(text);
            try
            {
                // Any exception during spanning makes the whole call return null rather than a
                // partly spanned string.
                replaceEmojis(context, spannable, 0);
            } catch(Exception e)
            {
                return null;
            }
        return spannable;
    }

    public static Drawable getEmojiDrawable(final Context context, final String emojiName)
    {
        if(TextUtils.isEmpty(emojiName))
            return null;
        int index = -1;
        for(int i = 0; i < EmojiPanel.emojiIconIds.length; i++)
        {
            if(emojiName.equalsIgnoreCase(EmojiPanel.emojiNames[i]))
            {
                index = i;
                break;
            }
        }

        Drawable drawable = null;
        if(index < 0)
            return null;
        else
        {
            drawable = context.getResources().getDrawable(EmojiPanel.emojiIconIds[index]);
            // Bounds are set to the intrinsic size so the ImageSpan has a non-empty area to draw
            // in.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        return drawable;
    }

    public static void replaceEmojis(Context context, SpannableString stringText, int start)
    {
        Matcher matcher = EmojiPanel.emojiTagPattern.matcher(stringText);
        while(matcher.find())
        {
            String tmpString = matcher.group();
            // Each call rescans from the beginning, so matches before start, already handled by an
            // earlier call, are skipped.
            if(matcher.start() < start || TextUtils.isEmpty(tmpString) || tmpString.length() < 2)
            {
                continue;
            }
            // Drops the first and last characters of the match, so a 7-character tag yields a
            // 5-character name.
            String emoTitle = tmpString.substring(1, tmpString.length() - 1);
            Drawable id = getEmojiDrawable(context, emoTitle);
            if(id == null)
            {
                continue;
            }
            ImageSpan span = new ImageSpan(id);
            int end = matcher.start() + tmpString.length();
            stringText.setSpan(span, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // continue with the rest of the text after this tag
            if(end < stringText.length())
            {
                // Each call spans only one tag, and the break below ends this call, so later tags
                // are left to the recursive call.
                replaceEmojis(context, stringText, end);
            }

            break;
        }
    }
}

/*
 * Checks pure helpers the pages call: CommonUtil.formatSize, StarSignUtils, KeyboardUtils' URL,
 * input, text and colour parsing, HashUtil, DensityUtils2's image ratio, TextChecker and
 * LinkPatterns. No backend or files are involved, so each test depends only on the arguments it
 * passes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Text, size and hash rules the pages rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormatRulesTest {

    @Test
    public void sizesUseTheLargestFittingUnit() {
        // A negative size is clamped to 0B.
        assertEquals("0B", CommonUtil.formatSize(-5));
        assertEquals("1023B", CommonUtil.formatSize(1023));
        // 1536 / 1024 = 1.5, shown with one decimal.
        assertEquals("1.5K", CommonUtil.formatSize(1536));
        assertEquals("20.0M", CommonUtil.formatSize(20L * 1024 * 1024));
        // 5/4 of a gibibyte shows two decimals, 1.25G, while the megabyte case above keeps one.
        assertEquals("1.25G", CommonUtil.formatSize(5L * 1024 * 1024 * 1024 / 4));
    }

    @Test
    public void starSignChangesOnTheFirstDayOfTheSign() {
        // January 19 and 20 straddle a sign boundary, as do December 21 and 22. Month 13 gives
        // empty text.
        assertEquals("摩羯座", StarSignUtils.getStarSign(1, 19));
        assertEquals("水瓶座", StarSignUtils.getStarSign(1, 20));
        assertEquals("射手座", StarSignUtils.getStarSign(12, 21));
        assertEquals("摩羯座", StarSignUtils.getStarSign(12, 22));
        assertEquals("", StarSignUtils.getStarSign(13, 1));
    }

    @Test
    public void urlParametersAreReadFromTheQuery() {
        String url = "app://open?type=7&index=2&title=a%20b#top";
        // The fragment #top is not part of the last value, and title's %20 decodes to a space.
        assertEquals("7", KeyboardUtils.getUrlParam(url, "type"));
        assertEquals("a b", KeyboardUtils.parseUrlParam(url, "title"));
        // parseUrlParam returns null for an absent key, whereas getUrlParam returns empty text
        // when there is no query.
        assertNull(KeyboardUtils.parseUrlParam(url, "uid"));
        assertEquals("", KeyboardUtils.getUrlParam("app://open", "type"));
        // A link's bare query (Uri.getQuery, no '?') reads the same.
        assertEquals("7", KeyboardUtils.getUrlParam("type=7&index=2", "type"));
        // An empty value for another key does not disturb a lookup of an absent one.
        assertNull(KeyboardUtils.parseUrlParam("type=7&index=", "uid"));
    }

    @Test
    public void oneLineInputCollapsesWhitespace() {
        // Runs of spaces, tabs and newlines become one space and the ends are trimmed; null gives
        // empty text.
        assertEquals("a b c", KeyboardUtils.formatInput("  a \n b\t\tc "));
        assertEquals("", KeyboardUtils.formatInput(null));
    }

    @Test
    public void commentTextJoinsLinesUnlessLineBreaksAreKept() {
        // Without keeping lines, newlines and blank lines collapse to one space. With it, four
        // newlines are cut to two.
        assertEquals("a b", KeyboardUtils.formatText(" a \n\n b ", false));
        assertEquals("a\n\nb", KeyboardUtils.formatText("a\n\n\n\nb", true));
    }

    @Test
    public void colorsParseWithOrWithoutHashAndFallBack() {
        // Six hex digits get full alpha, eight keep their own alpha, and the leading hash is
        // optional. Text that cannot be parsed returns the fallback.
        assertEquals(0xFF507DAF, KeyboardUtils.parseColor("#507DAF", 0));
        assertEquals(0x80112233, KeyboardUtils.parseColor("80112233", 0));
        assertEquals(7, KeyboardUtils.parseColor("red-ish", 7));
    }

    @Test
    public void hashIsLowercaseMd5Hex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.hash("abc"));
        // null is hashed to a fixed digest rather than throwing.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtil.hash(null));
    }

    @Test
    public void imageRatioComesFromTheSizeInTheUrl() {
        // The ratio is width over height. It comes from a WxH suffix (720 / 960 = 0.75) or from w
        // and h query parameters (300 / 200 = 1.5), and text without a size gives the default.
        assertEquals(0.75f, DensityUtils2.getImageRatio("http://h/c/cover_720x960.jpg"), 0.0001f);
        assertEquals(1.5f, DensityUtils2.getImageRatio("http://h/c/a.jpg?w=300&h=200"), 0.0001f);
        assertEquals(DensityUtils2.DEFAULT_IMAGE_RATIO, DensityUtils2.getImageRatio("my draft"), 0f);
    }

    @Test
    public void chatTextWithContactDetailsIsHeldBack() {
        // A phone number is caught whole, and also when split by spaces if the last flag is set;
        // ordinary text returns null.
        assertNotNull(TextChecker.check("加我 13812345678", TextChecker.defaultRules, false));
        assertNotNull(TextChecker.check("138 1234 5678", TextChecker.defaultRules, true));
        assertNull(TextChecker.check("今天天气不错", TextChecker.defaultRules, false));
    }

    @Test
    public void linksInChatTextAreFound() {
        // Returns the first link as text, ending at the space that follows it.
        assertEquals("https://a.example.com/x", LinkPatterns.matchFirst("看 https://a.example.com/x 吧", LinkPatterns.linkPattern, true));
        assertNull(LinkPatterns.matchFirst("没有链接", LinkPatterns.linkPattern, true));
    }
}

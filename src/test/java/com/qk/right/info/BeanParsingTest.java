/*
 * Runs hand-written JSON through the app's bean constructors and list readers, and through Gson
 * and the yitu JSON helper, then asserts what each field holds when its key is missing, null or of
 * the wrong kind. Robolectric runs the tests with a plain Application, so the app's own
 * application class is not started. Each test builds its own input, and no state passes between
 * tests.
 */
package com.qk.right.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.qk.right.yitu.JSON;
import com.qk.right.yitu.model.DetailBean;
import com.qk.right.yitu.model.GetJobResultResponse;
import com.qk.right.yitu.model.PostJobResponse;
import com.qk.right.yitu.model.ResultSentenceV1;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import unnamed.CoverList;
import unnamed.SongInfo;

/**
 * What the beans that read server JSON do when a field is absent or null: defaults, empty lists,
 * dropped items, no crash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeanParsingTest {

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void workWithNoFieldsReadsAsZerosEmptyTextsAndEmptyLists() throws Exception {
        // An empty object leaves every field unset: plain fields read as 0 or "", the image and
        // tag lists are empty rather than null, and the optional parts stay null.
        ShortAudioInfo work = new ShortAudioInfo(json("{}"));

        assertEquals(0, work.id);
        assertEquals("", work.name);
        assertFalse(work.isExistAudio());
        assertTrue(work.imageList.isEmpty());
        assertTrue(work.tagList.isEmpty());
        assertNull(work.shareInfo);
        assertNull(work.subtitleList);
        assertNull(work.extInfo);
        assertNull(work.coverUrl);
    }

    @Test
    public void nullValuesReadAsZeroOrAbsent() throws Exception {
        // Each key is sent as JSON null, and the asserted results match those for an absent key.
        ShortAudioInfo work = new ShortAudioInfo(json(
                "{\"id\":null,\"praise_num\":null,\"is_praise\":null,\"image_list\":null,\"share\":null,\"ext\":null}"));

        assertEquals(0, work.id);
        assertEquals(0, work.praiseNum);
        assertFalse(work.isPraise);
        assertTrue(work.imageList.isEmpty());
        assertNull(work.shareInfo);
        assertNull(work.extInfo);
    }

    @Test
    public void optionalPartsOfAWorkKeepTheirValueWhenARereadLacksThem() throws Exception {
        ShortAudioInfo work = new ShortAudioInfo(json("{\"cover\":\"c.jpg\",\"ext\":{\"font_name\":\"kai\"},\"name\":\"a\"}"));

        // Rereading the same object with {} resets name to "" but keeps cover and ext from the
        // first read. fontColor was already "" because only font_name was sent.
        work.readJson(json("{}"));

        assertEquals("c.jpg", work.coverUrl);
        assertEquals("kai", work.extInfo.fontName);
        assertEquals("", work.extInfo.fontColor);
        assertEquals("", work.name);
    }

    @Test
    public void listsOfAMissingKeyAreEmptyAndSkipEntriesThatAreNoObjects() throws Exception {
        // The key "list" is missing, so the reader returns an empty list that reports no data and
        // whose JSON array has length 0.
        CoverList<ShortAudioInfo> none = ShortAudioInfo.getShortAudioList(json("{}"), "list");
        assertTrue(none.isNoDate());
        assertEquals(0, none.getJson().length());

        // Of the entries 7, {"uid":3} and "x", only the object becomes a user, so the list has
        // size 1 with uid 3.
        CoverList<UserInfo> users = UserInfo.getUserList(json("{\"list\":[7,{\"uid\":3},\"x\"]}"), "list");
        assertEquals(1, users.size());
        assertEquals(3, users.get(0).uid);
    }

    @Test
    public void subtitleWithAMissingKeyIsKeptHalfRead() throws Exception {
        // The test expects the entry to be kept with beginTime 500, durTime 0 and subtitleText
        // null, even though subtitle_text was sent.
        List<ShortAudioInfo.SubTitle> lines = ShortAudioInfo.SubTitle.getSubTitleList(
                json("{\"subtitle_list\":[{\"begin_time\":500,\"subtitle_text\":\"hi\"}]}"), "subtitle_list");

        assertEquals(1, lines.size());
        assertEquals(500, lines.get(0).beginTime);
        assertEquals(0, lines.get(0).durTime);
        assertNull(lines.get(0).subtitleText);
    }

    @Test
    public void commentWithoutIdIsDroppedAndAMissingHotReplyGivesAnEmptyList() throws Exception {
        // The entry without an id is dropped, leaving ids 2 and 3. Id 2 has no hot_reply and gets
        // an empty list, while id 3's empty hot_reply object gives one reply whose name is "".
        CoverList<CommentInfo> comments = CommentInfo.getCommentList(
                json("{\"list\":[{\"content\":\"no id\"},{\"id\":2},{\"id\":3,\"hot_reply\":{}}]}"), "list");

        assertEquals(2, comments.size());
        assertTrue(comments.get(0).hotReplyInfoList.isEmpty());
        assertEquals("", comments.get(0).content);
        assertEquals(1, comments.get(1).hotReplyInfoList.size());
        assertEquals("", comments.get(1).hotReplyInfoList.get(0).name);
    }

    @Test
    public void tagColoursComeWithoutHashAndABadOrMissingOneStaysZero() throws Exception {
        // The colour "FF0000" has no hash and reads as 0xFFFF0000 with full alpha. "zz" is not
        // hex, so bgColor stays 0.
        TagInfo tag = TagInfo.getTagList(json("{\"tag_list\":[{\"text_color\":\"FF0000\",\"bg_color\":\"zz\"}]}")).get(0);

        assertEquals(0xFFFF0000, tag.textColor);
        assertEquals(0, tag.bgColor);
        assertEquals(0, new TagInfo(json("{}")).textColor);
    }

    @Test
    public void userShortFormSkipsProfileFieldsThatTheBaseFormReads() throws Exception {
        JSONObject user = json("{\"uid\":9,\"gender\":2,\"note\":\"n\"}");

        UserInfo shortForm = new UserInfo(user);
        // The same JSON read through getUserBaseList fills gender and note, which the one-argument
        // constructor leaves at 0 and null.
        UserInfo base = UserInfo.getUserBaseList(json("{\"list\":[" + user + "]}"), "list").get(0);

        assertEquals(0, shortForm.sex);
        assertNull(shortForm.note);
        assertEquals(2, base.sex);
        assertEquals("n", base.note);
        assertEquals("", base.head);
    }

    @Test
    public void recognitionJobReplyWithoutRtnOrDataReadsAsZeroAndNull() {
        // Through the JSON helper, a missing rtn reads as 0. Through plain Gson, PostJobResponse's
        // rtn stays null and DetailBean's sentences read as "".
        GetJobResultResponse reply = new JSON().deserialize("{\"message\":\"m\"}", GetJobResultResponse.class);

        assertEquals(0, (int) reply.getRtn());
        assertNull(reply.getData());
        assertEquals("", new Gson().fromJson("{\"startTime\":5}", DetailBean.class).getSentences());
        assertNull(new Gson().fromJson("{}", PostJobResponse.class).getRtn());
    }

    @Test
    public void v1SentenceListsStayEmptyWhenAbsentButTurnNullWhenSentAsNull() {
        // Gson keeps the list's initial empty value when the key is absent, but writes null over
        // it when null is sent.
        ResultSentenceV1 absent = new Gson().fromJson("{}", ResultSentenceV1.class);
        ResultSentenceV1 sentNull = new Gson().fromJson("{\"sentences\":null}", ResultSentenceV1.class);

        assertTrue(absent.getSentences().isEmpty());
        assertNull(sentNull.getSentences());
    }

    @Test
    public void localSongIdThatIsNoNumberReadsAsZero() {
        SongInfo song = new SongInfo();
        song.setId("12");
        assertEquals(12, song.getAudioId());
        // An id that does not parse as a number gives 0 from getAudioId instead of throwing.
        song.setId("abc");
        assertEquals(0, song.getAudioId());
    }
}

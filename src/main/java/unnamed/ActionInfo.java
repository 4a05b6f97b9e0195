package unnamed;

/**
 * One chat message, as stored in the msg_chat table by MsgRepository and shown by ChatAdapter.
 * type: 1 text, 2 picture, 3 call, 5 gift pack, 6 voice, 8/9 room, 11 face message.
 * state: 0 sending, -1 failed, other values sent/received. cmId is the client's id of the message
 * (its local time for messages created here) and sid the server's id; rows are found by either.
 */
public class ActionInfo {
    /**
     * The peer of the conversation.
     */
    public long uid;
    public int idType;
    public long sid;
    public long cmId;
    /**
     * Time of the message in ms.
     */
    public long time;
    public int type;
    public int state;
    public boolean isSelf;
    /**
     * Text of the message (for voice messages the voice file URL).
     */
    public String text;
    /**
     * Picture file name or URL, or the image of a gift/room message.
     */
    public String url;
    public String webUrl;
    /**
     * Voice length in ms.
     */
    public int length;
    /**
     * Line shown under a text message (a prompt such as the blocked-text tip or a failure note).
     */
    public String extra;
    public String info;
    /**
     * Formatted time shown above the message; set when the row is read from the table.
     */
    public String timeText;
    /**
     * Marks the first row of a loaded page, which always shows its time header.
     */
    public boolean pageStart;

    public ActionInfo() {
    }

    /**
     * The client id is taken from time, so a message created here can be stored and found again
     * before the server has given it an id.
     */
    public ActionInfo(long uid, int idType, long sid, long time, int type, int state, boolean isSelf,
                      String text, String url, String webUrl, int length, String extra, String info) {
        this.uid = uid;
        this.idType = idType;
        this.sid = sid;
        this.time = time;
        this.cmId = time;
        this.type = type;
        this.state = state;
        this.isSelf = isSelf;
        this.text = text;
        this.url = url;
        this.webUrl = webUrl;
        this.length = length;
        this.extra = extra;
        this.info = info;
    }

    /**
     * Cuts text to at most max characters; null stays null.
     */
    public static String truncate(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, max);
    }

    @Override
    public String toString() {
        return "ActionInfo{" +
                "uid=" + uid +
                ", idType=" + idType +
                ", sid=" + sid +
                ", cmId=" + cmId +
                ", time=" + time +
                ", type=" + type +
                ", state=" + state +
                ", isSelf=" + isSelf +
                ", text='" + text + '\'' +
                ", url='" + url + '\'' +
                ", webUrl='" + webUrl + '\'' +
                ", length=" + length +
                ", extra='" + extra + '\'' +
                ", info='" + info + '\'' +
                '}';
    }
}

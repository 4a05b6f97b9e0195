package unnamed;

/**
 * A message-center notice, as stored in the msg_vip table by MsgRepository and shown by
 * CardAdapter. type 3 opens webUrl with content as the title; type 5 carries JSON in info (uid,
 * scene, id). picUrl is the sender's head image.
 */
public class Message2 {
    public long sid;
    /**
     * Time of the notice in ms.
     */
    public long tms;
    public int type;
    public String picUrl;
    public String content;
    public String tail;
    public String webUrl;
    public String info;
    /**
     * Formatted time shown above the notice; set when the row is read from the table.
     */
    public String timeText;
    /**
     * Sender name shown on the card. The table keeps no name, so it is the name the message
     * center uses when the server sends none.
     */
    public String nickName = "消息中心";

    public Message2() {
    }

    public Message2(long sid, long tms, int type, String picUrl, String content, String tail, String webUrl, String info) {
        this.sid = sid;
        this.tms = tms;
        this.type = type;
        this.picUrl = picUrl;
        this.content = content;
        this.tail = tail;
        this.webUrl = webUrl;
        this.info = info;
    }

    @Override
    public String toString() {
        return "Message2{" +
                "sid=" + sid +
                ", tms=" + tms +
                ", type=" + type +
                ", picUrl='" + picUrl + '\'' +
                ", content='" + content + '\'' +
                ", tail='" + tail + '\'' +
                ", webUrl='" + webUrl + '\'' +
                ", info='" + info + '\'' +
                '}';
    }
}

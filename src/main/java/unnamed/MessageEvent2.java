package unnamed;

import java.util.List;

/**
 * Event posted on the EventBus between screens: an int code (1001 open the audio pager, 1002
 * profile changed, 1003 praise changed, 1004 comment count, 1011 follow changed, …) and up to three
 * boxed values, plus a list and an extra value for the pager event. Each receiver knows the value
 * types of the codes it handles and unboxes them with casts. The getter synonyms are the names the
 * different screens use for the same slots.
 */
public class MessageEvent2 {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;
    public final List list;
    public final Object extra;

    public MessageEvent2(int type) {
        this(type, null, null, null, null, null);
    }

    public MessageEvent2(int type, Object first) {
        this(type, first, null, null, null, null);
    }

    public MessageEvent2(int type, Object first, Object second) {
        this(type, first, second, null, null, null);
    }

    public MessageEvent2(int type, Object first, Object second, Object third) {
        this(type, first, second, third, null, null);
    }

    /**
     * Pager event: first is the source type, second the position in list.
     */
    public MessageEvent2(int type, Object first, Object second, List list) {
        this(type, first, second, null, list, null);
    }

    public MessageEvent2(int type, Object first, Object second, List list, Object extra) {
        this(type, first, second, null, list, extra);
    }

    private MessageEvent2(int type, Object first, Object second, Object third, List list, Object extra) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
        this.list = list;
        this.extra = extra;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return type;
    }

    public int getWhat() {
        return type;
    }

    public Object getFirst() {
        return first;
    }

    public Object getFirstValue() {
        return first;
    }

    public Object getFirstArg() {
        return first;
    }

    public Object getArg1() {
        return first;
    }

    public Object getPayload() {
        return first;
    }

    public Object getSecond() {
        return second;
    }

    public Object getSecondValue() {
        return second;
    }

    public Object getSecondArg() {
        return second;
    }

    public Object getArg2() {
        return second;
    }

    public Object getArg() {
        return second;
    }

    public Object getThird() {
        return third;
    }

    public Object getThirdValue() {
        return third;
    }

    public Object getThirdArg() {
        return third;
    }

    public Object getArg3() {
        return third;
    }

    public List getList() {
        return list;
    }

    public Object getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "MessageEvent2{type=" + type + ", first=" + first + ", second=" + second
                + ", third=" + third + ", list=" + (list == null ? null : list.size()) + ", extra=" + extra + '}';
    }
}

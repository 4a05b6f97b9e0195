package unnamed;

/**
 * One emoji of the emoji panel: its label (the text written as "[label]" in a message, or "删除"
 * for the delete key) and the drawable resource shown for it (0 when it has none).
 */
public class TagValue {
    public final String label;
    public final int code;

    public TagValue(String label, int code) {
        this.label = label;
        this.code = code;
    }

    @Override
    public String toString() {
        return label;
    }
}

/*
 * Parse event that opens a sequence; it passes anchor, tag, implicit flag, locators and flow style
 * to its parent and matches only the SequenceStart kind.
 */
package unnamed;

public final class SequenceStartEvent extends CollectionStartEvent {

    public SequenceStartEvent(String anchor, String tag, boolean implicit, Locator startMark,
                       Locator endMark, Boolean isFlow) {
        super(anchor, tag, implicit, startMark, endMark, isFlow);
    }

    @Override
    public boolean isKind(ParseEvent.Kind id) {
        return ParseEvent.Kind.SequenceStart == id;
    }
}

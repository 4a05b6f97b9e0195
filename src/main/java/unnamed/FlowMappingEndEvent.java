/*
 * Event marking the end of a flow mapping between two locators; it reports its type as
 * FlowMappingEnd.
 */
package unnamed;

public final class FlowMappingEndEvent extends BaseDirective {


    public FlowMappingEndEvent(Locator startMark, Locator endMark) {
        super(startMark, endMark);
    }

    @Override
    public DirectiveType getType() {
        return DirectiveType.FlowMappingEnd;
    }
}

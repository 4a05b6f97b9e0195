package unnamed;

/**
 * Base of the YAML parser's tokens and events: where it starts and ends in the input, its type,
 * and a description of its arguments for toString.
 */
public abstract class BaseDirective {

    public final Locator startMark;
    public final Locator endMark;

    public BaseDirective(Locator startMark, Locator endMark) {
        this.startMark = startMark;
        this.endMark = endMark;
    }

    public Locator getStartMark() {
        return startMark;
    }

    public Locator getEndMark() {
        return endMark;
    }

    public abstract DirectiveType getType();

    /**
     * The arguments shown by toString; none by default.
     */
    public String describe() {
        return "";
    }

    @Override
    public String toString() {
        return "<" + getClass().getName() + "(" + describe() + ")>";
    }
}

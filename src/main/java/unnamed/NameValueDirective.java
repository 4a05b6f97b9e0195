/*
 * Holds a named directive with an optional pair of values, spanning two source locations. describe
 * prints the name and, when present, both values.
 */
package unnamed;

import java.util.List;

public final class NameValueDirective<T> extends BaseDirective {
    public final String name;
    public final List<T> values;

    public NameValueDirective(String name, List<T> values, Locator start, Locator end) {
        super(start, end);
        this.name = name;
        // A null list is allowed and means the directive has only a name; any non-null list must
        // hold exactly two items, since describe reads indexes 0 and 1.
        if (values != null && values.size() != 2) {
            throw new InvalidArgumentException(
                    "Two strings must be provided instead of " + String.valueOf(values.size()));
        }
        this.values = values;
    }

    @Override
    public String describe() {
        if (values != null) {
            return "name=" + name + ", value=[" + values.get(0) + ", " + values.get(1) + "]";
        }
        return "name=" + name;
    }

    @Override
    public DirectiveType getType() {
        return DirectiveType.Directive;
    }

    public String getName() {
        return name;
    }

    public List<T> getValues() {
        return values;
    }
}

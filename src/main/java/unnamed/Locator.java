package unnamed;

/**
 * A position in a YAML source (where an event or token starts or ends): source name, character
 * index, line and column (both from 0).
 */
public class Locator {

    public final String name;
    public final int index;
    public final int line;
    public final int column;

    public Locator(String name, int index, int line, int column) {
        this.name = name;
        this.index = index;
        this.line = line;
        this.column = column;
    }

    @Override
    public String toString() {
        return " in " + name + ", line " + (line + 1) + ", column " + (column + 1);
    }
}

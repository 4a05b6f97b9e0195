/*
 * A checked exception type with an accessor declared to return an IOException.
 */
package unnamed;

import java.io.IOException;

public final class IoCauseException extends Exception {
    public IOException getIoCause() {
        throw null;
    }
}

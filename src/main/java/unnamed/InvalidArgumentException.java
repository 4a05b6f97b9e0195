package unnamed;

/**
 * Thrown when a YAML token or event is built from invalid arguments.
 */
public class InvalidArgumentException extends RuntimeException {

    public InvalidArgumentException(String message) {
        super(message);
    }
}

package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Convenience methods for Java arrays.
 */
public class ArrayUtils {


    public static <T> List<T> asList(T[] val) {

        return Arrays.asList(val);
    }
}

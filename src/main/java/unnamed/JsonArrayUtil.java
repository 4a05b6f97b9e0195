package unnamed;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON array helpers.
 */
public class JsonArrayUtil {

    /**
     * The array's entries as strings (numbers are turned into text, nulls skipped); an empty list
     * for a null array.
     */
    public static List<String> toStringList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            if (array.isNull(i)) {
                continue;
            }
            list.add(array.optString(i));
        }
        return list;
    }
}

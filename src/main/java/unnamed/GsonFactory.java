package unnamed;

import com.google.gson.GsonBuilder;

/**
 * The Gson setup of the JSON clients: HTML characters in strings are written as they are
 * (not escaped).
 */
public class GsonFactory {

    public GsonBuilder createBuilder() {
        return new GsonBuilder().disableHtmlEscaping();
    }
}

/*
 * Pretty-prints the toString() of any object as JSON to the debug log under tag "devlog". If null,
 * it logs "null". If parsing fails, it logs the raw string and the exception.
 */
package unnamed;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class JsonLogger {

    public static void printJson(Object json) {
        if (json == null) {
            Log.d("devlog", "null");
        } else {
            try {

                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                // Text that is not valid JSON throws here and falls through to the catch.
                JsonElement jsonElement = JsonParser.parseString(json.toString());
                String prettyJson = gson.toJson(jsonElement);
                Log.d("devlog", prettyJson);

            } catch (Exception e) {
                Log.d("devlog", json.toString());
                Log.d("devlog", e.toString());
            }
        }
    }
}

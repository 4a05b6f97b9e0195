/*
 * Callback taking two header maps and the Handler to deliver on.
 */
package unnamed;

import android.os.Handler;

import java.util.HashMap;

public interface ResultCallback3 {
    void dispatch(HashMap<String, String> header, HashMap<String, Object> headers, Handler callbackOn);
}

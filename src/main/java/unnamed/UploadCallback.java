package unnamed;

import java.util.ArrayList;

/**
 * Result of an OSS upload batch: the uploaded URLs, in the order of the files, or a failure.
 */
public interface UploadCallback {
    void onSuccess(ArrayList<String> urls);

    void onFail();
}

/*
 * Callback that receives a file selection as a non-null list of Uris and a non-null list of names.
 */
package unnamed;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 文件选择监听结果监听
 */
public interface FilesSelectedListener {

    void onFilesSelected(@NonNull List<Uri> uriList, @NonNull List<String> nameList);
}

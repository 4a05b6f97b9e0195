/*
 * Holds weak references to the activity and optional fragment that start a media selection, and
 * passes itself to SelectionCreator to build one. Static helpers read the result Intent's extras:
 * selected paths, selected Uris and the original-quality flag. Because the references are weak,
 * getActivity and getFragment return null once those objects have been collected.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qk.lib.common.mediaselect.matisse.SelectionCreator;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

public final class MediaSelector {
    public final WeakReference<Activity> activityRef;
    public final WeakReference<Fragment> fragmentRef;

    public MediaSelector(Activity activity) {
        this(activity, null);
    }

    public MediaSelector(Activity activity, Fragment fragment) {
        activityRef = new WeakReference<>(activity);
        // fragmentRef is never null, because even a null fragment is wrapped. Its get() then
        // returns null.
        fragmentRef = new WeakReference<>(fragment);
    }

    public static MediaSelector from(Activity activity) {
        return new MediaSelector(activity);
    }

    public static List<String> obtainPathResult(Intent data) {
        // Returns null when the extra is absent; data itself must not be null.
        return data.getStringArrayListExtra("extra_result_selection_path");

    }

    public static List<Uri> obtainUriResult(Intent data) {
        return data.getParcelableArrayListExtra("extra_result_selection");
    }

    public static boolean isOriginalEnabled(Intent data) {
        // Reads false when the flag was never put into the Intent.
        return data.getBooleanExtra("extra_result_original_enable", false);
    }

    @Nullable
    public Activity getActivity() {
        return activityRef.get();
    }

    @Nullable
    public Fragment getFragment() {
        return fragmentRef != null ? fragmentRef.get() : null;
    }

    public SelectionCreator selectionCreator(Set<MediaItem> mediaSet, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mediaSet, mediaTypeExclusive);
    }

}

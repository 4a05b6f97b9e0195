package unnamed;

import androidx.annotation.NonNull;

/**
 * A predicate over RefreshKernel layouts, always called with a non-null argument.
 */
public interface ItemFilter {
    /**
     * 是否采纳此项。
     * @param layout 布局
     * @return true,采纳；
     */
    boolean accept(@NonNull RefreshKernel layout);
}

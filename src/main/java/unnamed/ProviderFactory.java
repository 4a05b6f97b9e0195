/*
 * Builds a FlagListener from a Context and RefreshKernel, declared never null.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 创建刷新组件
 */
public interface ProviderFactory {

    @NonNull FlagListener createProvider(@NonNull Context context, @NonNull RefreshKernel kernel);
}

package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Both arguments are marked non-null, so implementations need not check them.
 */
@Deprecated
public interface ResultCallback {

    /**
     * 结果回调
     */
    void onResult(@NonNull Context context, @NonNull ResultData result);
}

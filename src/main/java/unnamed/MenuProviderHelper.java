/*
 * Static hooks taking a MenuProvider and a Menu; both bodies are empty, so calling them does
 * nothing.
 */
package unnamed;

import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;

public final class MenuProviderHelper {
    public static void onPrepareMenu(MenuProvider menuProvider, @NonNull Menu menu) {
    }

    public static void onCreateMenu(MenuProvider menuProvider, @NonNull Menu menu) {
    }
}

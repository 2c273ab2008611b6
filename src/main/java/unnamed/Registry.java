package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookups scan in order, and the first entry whose class is assignable from the query wins.
 * prepend gives an entry priority.
 */
public class Registry {
  public final List<Entry<?>> entries = new ArrayList<>();

  public static final class Entry<T> {
    public final Class<T> dataClass;

    public final Encoder<T> encoder;
    public Entry(@NonNull Class<T> dataClass, @NonNull Encoder<T> encoder) {
      this.dataClass = dataClass;
      this.encoder = encoder;
    }
    public boolean handles(@NonNull Class<?> dataClass) {
      // Also matches subclasses, so an entry for Object matches every class.
      return this.dataClass.isAssignableFrom(dataClass);
    }
  }

  public synchronized <T> void append(@NonNull Class<T> dataClass, @NonNull Encoder<T> encoder) {
    // Duplicates are allowed. An earlier entry shadows later ones for the same class.
    entries.add(new Entry<>(dataClass, encoder));
  }

  @Nullable
  public synchronized <T> Encoder<T> get(@NonNull Class<T> dataClass) {
    for (Entry<?> entry : entries) {
      if (entry.handles(dataClass)) {
        //noinspection unchecked
        return (Encoder<T>) entry.encoder;
      }
    }
    // Returns null when no entry handles the class.
    return null;
  }

  public synchronized <T> void prepend(@NonNull Class<T> dataClass, @NonNull Encoder<T> encoder) {
    entries.add(0, new Entry<>(dataClass, encoder));
  }
}

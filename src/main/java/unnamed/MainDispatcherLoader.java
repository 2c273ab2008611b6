package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

public final class MainDispatcherLoader {
    public static final boolean DEBUG = false;
    @NonNullMarker
    public static final MainDispatcherLoader instance = new MainDispatcherLoader();
    @FieldMarker
    @NonNullMarker
    public static final MainDispatcher mainDispatcher;

    static {
        // The property is read, but its value is not used.
        SystemProps.booleanProperty("kotlinx.coroutines.fast.service.loader", true);
        // Runs once during class initialisation, so every read of mainDispatcher returns the same
        // instance.
        mainDispatcher = instance.loadMainDispatcher();
    }

    public final MainDispatcher loadMainDispatcher() {
        MainDispatcher value;
        try {
            // Uses the factory interface's own class loader. The full list is kept because it is
            // passed again to tryCreate.
            List factories = SequenceCollections.toList(IteratorSequences.asSequence(ServiceLoader.load(DispatcherFactory.class, DispatcherFactory.class.getClassLoader()).iterator()));
            DispatcherFactory service = null;
            Iterator iterator = factories.iterator();
            if (iterator.hasNext()) {
                Object next = iterator.next();
                if (iterator.hasNext()) {
                    // Pick the factory with the highest load priority.
                    int loadPriority = ((DispatcherFactory) next).getLoadPriority();
                    do {
                        Object candidate = iterator.next();
                        int candidatePriority = ((DispatcherFactory) candidate).getLoadPriority();
                        // Strict comparison means that on a tie the factory listed first wins.
                        if (loadPriority < candidatePriority) {
                            next = candidate;
                            loadPriority = candidatePriority;
                        }
                    } while (iterator.hasNext());
                }
                service = (DispatcherFactory) next;
            }
            value = service == null ? null : DispatcherFactories.tryCreate(service, factories);
            // No factory found, or tryCreate returning null, both fall back to a
            // missing-dispatcher placeholder.
            value = value == null ? DispatcherFactories.createMissing(null, null, 3, null) : value;
        } catch (Throwable t) {
            // Any Throwable also gives a placeholder, so class initialisation does not fail here.
            value = DispatcherFactories.createMissing(t, null, 2, null);
        }
        return value;
    }
}

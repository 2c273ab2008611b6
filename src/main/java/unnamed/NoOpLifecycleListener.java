package unnamed;

/**
 * All callbacks are empty. Subclasses can override only the events they need.
 */
public class NoOpLifecycleListener implements LifecycleCallbacks {
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}

package unnamed;

/**
 * A source of events that a Listener can be told about.
 */
public class EventSource {
    public interface Listener {
        void onEvent(EventSource source);
    }
}

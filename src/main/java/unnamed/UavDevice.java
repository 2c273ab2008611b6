package unnamed;

/**
 * Holds the UAV's box message under the name the rectangle view uses.
 */
public class UavDevice {
    public static class UavMessage extends MediaData.MediaMessage {
    }
}

package platform;

/**
 * Game events the native side reports by id; the id is the constant's position.
 */
public enum EventType {
    GAME_HINT_REQUEST;

    /**
     * Returns null for an id that names no event.
     */
    public static EventType fromId(int id) {
        EventType[] values = values();
        return id >= 0 && id < values.length ? values[id] : null;
    }
}

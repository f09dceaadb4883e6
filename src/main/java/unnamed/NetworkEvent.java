package unnamed;

/**
 * The events that a network request reports to its callbacks.
 */
public interface NetworkEvent {

    /**
     * One received piece of the response body.
     */
    interface NetworkDataChunk {
        byte[] getData();

        /** The kind of the chunk; callbacks skip type 2. */
        int getType();
    }

    /**
     * The end of a request, with its basic information.
     */
    interface NetworkResponse2 {
    }
}

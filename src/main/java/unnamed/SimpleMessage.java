package unnamed;

/**
 * Exception with an optional message.
 *
 */
public final class SimpleMessage extends FormException {

    /**
     * Message-less form of this exception.
     */
    public SimpleMessage() {
        // nop
    }

    public SimpleMessage(String message) {
        super(message);
    }
}

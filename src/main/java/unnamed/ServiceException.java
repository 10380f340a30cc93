/*
 * A FormException subtype with no added behaviour; it can be created with or without a message.
 */
package unnamed;

public final class ServiceException extends FormException {
    public ServiceException() {
    }

    public ServiceException(String str) {
        super(str);
    }
}

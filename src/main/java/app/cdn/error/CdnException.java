/*
 * Checked exception type whose four constructors pass an optional message and cause straight to
 * Exception.
 */
package app.cdn.error;

public class CdnException extends Exception {
    public CdnException() {
        super();
    }

    public CdnException(String message) {
        super(message);
    }

    public CdnException(String message, Throwable cause) {
        super(message, cause);
    }

    public CdnException(Throwable cause) {
        super(cause);
    }
}

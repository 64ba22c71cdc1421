/*
 * A checked exception that adds no state or behaviour of its own; its four constructors pass a
 * message, a cause, both or neither straight to Exception.
 */
package app.storage.prefs;

public class PrefsException extends Exception {

    private static final long serialVersionUID = -5643992074719149171L;

    public PrefsException() {
        super();
    }

    public PrefsException(String message) {
        super(message);
    }

    public PrefsException(Throwable cause) {
        super(cause);
    }

    public PrefsException(String message, Throwable cause) {
        super(message, cause);
    }


}

/*
 * Checked exception that carries another exception as its cause.
 */
package account.error;

public class WrappedException extends Exception {

    public WrappedException(Exception e) {
        super(e);
    }
}

package c.e.a.b.b.callback;

/**
 *  CallBack providing propagation event for confirmation line
 */
public interface ConfirmLineCallback {

    /**
     * Invoke by Confirmation fragment
     * @param line line selected
     * @param lineType type of the line
     */
    void onConfirmLine(String line, String lineType);

    /**
     * Invoke by Confirmation fragment
     */
    void onConfirmChangeAccount();
}

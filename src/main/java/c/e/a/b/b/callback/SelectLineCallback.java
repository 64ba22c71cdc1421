package c.e.a.b.b.callback;

/**
 *  CallBack providing propagation event for select line
 */
public interface SelectLineCallback {

    /**
     * Invoke by selection of line fragment
     * @param line line selected
     * @param lineType type of the line
     */
    void onSelectLine(String line, String lineType);

    /**
     * Invoke by selection of line fragment
     */
    void onSelectChangeAccount();
}

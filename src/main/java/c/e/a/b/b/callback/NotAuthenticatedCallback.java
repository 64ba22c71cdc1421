package c.e.a.b.b.callback;

/**
 *  CallBack providing propagation event for not authenticated
 */
public interface NotAuthenticatedCallback {

    /**
     * Invoke by not connected to an account fragment
     */
    void onLogin();

    /**
     * Invoke by not connected to an account fragment
     */
    void onNoClientAccount( );
}

package hp.ov.session;

/**	Exception thrown when no user session can be established.
 */
public class NoSessionException extends Exception {

    /** Create a NoSessionException.
     */
    public NoSessionException() {
        super();
    }
}

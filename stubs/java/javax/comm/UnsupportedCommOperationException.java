/*
 * Stand-in for the javax.comm API, which no registry serves.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {

    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}

/*
 * Stand-in for the javax.comm API, which no registry serves.
 */
package javax.comm;

public class NoSuchPortException extends Exception {

    public NoSuchPortException(String message) {
        super(message);
    }
}

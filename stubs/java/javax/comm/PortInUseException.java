/*
 * Stand-in for the javax.comm API, which no registry serves.
 */
package javax.comm;

public class PortInUseException extends Exception {

    public PortInUseException(String message) {
        super(message);
    }
}

// Stand-in for AE2: thrown when two nodes cannot be connected.
package appeng.api.networking;

public class FailedConnectionException extends Exception {
    public FailedConnectionException(String message) {
        super(message);
    }
}

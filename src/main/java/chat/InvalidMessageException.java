/*
 * Checked exception thrown when a ChatProtocol message fails validation.
 */
package chat;

public class InvalidMessageException extends Exception {

    public InvalidMessageException(String mensaje) {
        super(mensaje);
    }
}

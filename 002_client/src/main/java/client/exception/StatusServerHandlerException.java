/*
 * Checked exception that carries only a message, passed to Exception.
 */
package client.exception;

public class StatusServerHandlerException extends Exception
{
    public StatusServerHandlerException(String message) {
        super(message);
    }
}

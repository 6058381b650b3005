/*
 * Checked exception that carries only a message, passed to Exception.
 */
package client.exception;

public class AuthenticationException extends Exception
{
    public AuthenticationException(String message) {
        super(message);
    }
}

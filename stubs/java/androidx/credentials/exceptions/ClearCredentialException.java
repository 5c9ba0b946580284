// Stand-in for androidx.credentials.
package androidx.credentials.exceptions;

/**
 * Concrete and message-only in this stub; the library's class is abstract and also carries an
 * error type.
 */
public class ClearCredentialException extends Exception {
    public ClearCredentialException(String message) {
        super(message);
    }
}

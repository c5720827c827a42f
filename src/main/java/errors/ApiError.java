/*
 * Unchecked exception whose message is the error text, with code and details exposed as public
 * fields.
 */
package errors;

/** An error for the peer: code, message and details. */
public final class ApiError extends RuntimeException {
    public final String code;
    public final Object details;

    public ApiError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}

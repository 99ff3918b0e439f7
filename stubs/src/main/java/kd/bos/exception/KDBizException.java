/* Stand-in for the platform's business exception. */
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(Throwable cause, ErrorCode errorCode) {
        super(errorCode.getMessage(), cause);
    }

    public KDBizException(ErrorCode errorCode, Throwable cause) {
        super(errorCode.getMessage(), cause);
    }

    /** The error code's message formatted with the arguments. */
    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(String.format(errorCode.getMessage(), args), cause);
    }
}

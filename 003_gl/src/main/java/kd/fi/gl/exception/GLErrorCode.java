package kd.fi.gl.exception;

import kd.bos.exception.ErrorCode;

/**
 * Error codes of the general ledger.
 */
public class GLErrorCode {
    /**
     * Code gl.sys_err, with the message text that goes with it.
     */
    public static final ErrorCode SYS_ERR = new ErrorCode("gl.sys_err", "系统异常，请联系管理员。");
}

/* Stand-in for the platform's error message of an operation: code, level, data entity and text. */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo implements IOperateInfo {
    private String errorCode;
    private String level = ErrorLevel.Error.name();
    private Object pkValue;
    private String title;
    private String message;
    private int dataEntityIndex = -1;

    public OperateErrorInfo() {
    }

    public OperateErrorInfo(String errorCode, ErrorLevel level, Object pkValue) {
        this.errorCode = errorCode;
        this.level = level.name();
        this.pkValue = pkValue;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The place of the data entity in the operation's list, or -1. */
    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public void setDataEntityIndex(int dataEntityIndex) {
        this.dataEntityIndex = dataEntityIndex;
    }

    @Override
    public String getLevel() {
        return level;
    }

    public void setErrorLevel(String level) {
        this.level = level;
    }
}

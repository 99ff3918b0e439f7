/*
 * Stand-in for the platform's result of an operation: success, the ids it went through for, the
 * validators' results and the other error messages.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private boolean success = true;
    private String message;
    private List<Object> successPkIds = new ArrayList<>();
    private final ValidateResultCollection validateResult = new ValidateResultCollection();
    private final List<IOperateInfo> errorInfos = new ArrayList<>();
    private final Map<Object, String> billNos = new HashMap<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds;
    }

    /** The bill number of each data entity of the operation, by its id. */
    public Map<Object, String> getBillNos() {
        return billNos;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public void addErrorInfo(IOperateInfo info) {
        errorInfos.add(info);
    }

    /** The validators' messages, then the other error messages. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> all = new ArrayList<>();
        for (ValidateResult r : validateResult.getValidateErrors()) {
            all.addAll(r.getAllErrorInfo());
        }
        all.addAll(errorInfos);
        return all;
    }
}

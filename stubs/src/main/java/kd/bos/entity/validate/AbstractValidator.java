/*
 * Stand-in for the platform's validator base: the operation hands it the data entities and the
 * option, calls initializeConfiguration and validate, and collects the messages it adds.
 */
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private OperateOption option = OperateOption.create();
    private String entityKey;
    private String operateKey;
    private String operationName;
    private final ValidateResult validateResult = new ValidateResult();

    public abstract void validate();

    public void initializeConfiguration() {
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public ValidateContext getValidateContext() {
        return new ValidateContext(entityKey);
    }

    public ValidatePriority getValidatePriority() {
        return ValidatePriority.Default;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    protected void addMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    protected void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        OperateErrorInfo info = new OperateErrorInfo(getClass().getSimpleName(), level, dataEntity.getBillPkId());
        info.setMessage(message);
        info.setDataEntityIndex(dataEntity.getDataEntityIndex());
        info.setTitle(operationName);
        validateResult.addErrorInfo(info);
    }

    protected void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }
}

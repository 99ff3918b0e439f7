/* Stand-in for the platform's form operation: its key and its options. */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class AbstractOperate {
    private final String operateKey;
    private OperateOption option;
    private String entityId;

    public AbstractOperate(String operateKey, OperateOption option) {
        this.operateKey = operateKey;
        this.option = option == null ? OperateOption.create() : option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
}

/* Stand-in for the platform's context of a validator: the entity being validated. */
package kd.bos.entity.validate;

import kd.bos.entity.BillEntityType;

public class ValidateContext {
    private final String entityKey;

    public ValidateContext(String entityKey) {
        this.entityKey = entityKey;
    }

    public BillEntityType getBillEntityType() {
        return new BillEntityType(entityKey);
    }
}

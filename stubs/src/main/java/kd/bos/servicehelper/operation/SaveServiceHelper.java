/* Stand-in for the platform's save service: writes data entities to their tables. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntitySql;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            EntitySql.save(obj);
        }
        return dataEntities;
    }

    public static OperationResult saveOperate(String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        return OperationServiceHelper.execute("save", entityNumber, dataEntities, option);
    }
}

/*
 * Stand-in for the platform's base data service. Base data here are kept private to their use org,
 * so the data an org may use are those whose "useorg" is that org.
 */
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("useorg", "=", orgId);
    }

    /** The base data that pass the filter and that the org may use (all that pass, for data kept without a use org). */
    public static DynamicObjectCollection queryBaseData(String entityName, Long orgId, QFilter filter, String selectFields) {
        QFilter useFilter = EntitySql.columns(EntitySql.table(entityName)).contains("fuseorgid") ? getBaseDataFilter(entityName, orgId) : null;
        return QueryServiceHelper.query(entityName, selectFields, new QFilter[]{filter, useFilter});
    }
}

/*
 * Stand-in for the platform's base-data control. Base data with a use org ("useorg") are private to
 * that org; other base data are seen by the org that created them ("org") and, when of no org (0),
 * by every org.
 */
package kd.bos.servicehelper.basedata;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        if (EntitySql.columns(EntitySql.table(entityName)).contains("fuseorgid")) {
            return new QFilter("useorg", "=", orgId);
        }
        return new QFilter("org", "in", Arrays.asList(0L, orgId));
    }

    /** The base data that pass the filter and that the org may use (all that pass, for data of no org at all). */
    public static DynamicObjectCollection queryBaseData(String entityName, Long orgId, QFilter filter, String selectFields) {
        java.util.Set<String> columns = EntitySql.columns(EntitySql.table(entityName));
        QFilter useFilter = columns.contains("fuseorgid") || columns.contains("forgid") ? getBaseDataFilter(entityName, orgId) : null;
        return QueryServiceHelper.query(entityName, selectFields, new QFilter[]{filter, useFilter});
    }
}

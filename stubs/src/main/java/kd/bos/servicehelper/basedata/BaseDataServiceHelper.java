/*
 * Stand-in for the platform's base-data service. Here all base data is shared by every org (one
 * control unit), so an org's base-data filter lets every row through.
 */
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("id", "is not null", null);
    }
}

/*
 * Stand-in for the platform's base data service. Base data here are kept private to their use org,
 * so the data an org may use are those whose "useorg" is that org.
 */
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("useorg", "=", orgId);
    }
}

/* Stand-in for the platform's base-data control: an org sees the base data it created and that of no org (shared). */
package kd.bos.servicehelper.basedata;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("org", "in", Arrays.asList(0L, orgId));
    }
}

/* Stand-in for the platform's data reader: fills the references of data entities from their ids. */
package kd.bos.data;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BusinessDataReader {
    public static void loadRefence(Object[] dataEntities, DynamicObjectType type) {
        BusinessDataServiceHelper.loadRefence(dataEntities, type);
    }
}

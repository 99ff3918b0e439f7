/*
 * Reads a DynamicObject's properties by name: the constructor maps each property name of the
 * object's type to its ordinal, and getValueByPropertyName turns a name into that ordinal, reads
 * the value once and caches it for later calls.
 */
package kd.fi.gl.wrap;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

public class DynPropertyWrapper {

    private DynamicObject dynamicObject;
    private Map<String, Integer> propertyNameToIndexMap;
    private Map<String, Object> propertyNameToValueMap;

    public DynPropertyWrapper(DynamicObject accountDyn) {

        this.dynamicObject = accountDyn;
        propertyNameToIndexMap = new HashMap<>(8);
        dynamicObject.getDynamicObjectType().getProperties().forEach(
                property -> {
                    // If two properties share a name, the later ordinal replaces the earlier one.
                    propertyNameToIndexMap.put(property.getName(), property.getOrdinal());
                }
        );
        propertyNameToValueMap = new HashMap<>(8);
    }

    public DynamicObject getDynamicObject() {
        return dynamicObject;
    }


    public int getPropertyIndex(String propertyName) {
        // Unknown names yield -1, which getValueByPropertyName treats as a missing property.
        return propertyNameToIndexMap.getOrDefault(propertyName,-1);
    }

    public Object getValueByPropertyName(String propertyName) {

        // Cached values, null included, are returned without reading the object again, so later
        // changes to the object are not seen.
        if (propertyNameToValueMap.containsKey(propertyName)) {
            return propertyNameToValueMap.get(propertyName);
        }else{

            int propertyIndex = getPropertyIndex(propertyName);
            if (propertyIndex != -1) {
                Object value = dynamicObject.get(propertyIndex);
                propertyNameToValueMap.put(propertyName, value);
                return value;
            }else{
                // Unknown names raise a business exception whose localized message includes the
                // property name.
                throw new KDBizException(String.format(
                        ResManager.loadKDString("当前动态对象不存在%s属性", "AccountProperty_0",
                                "fi-gl-common"), propertyName));
            }
        }


    }
}

/* Stand-in for the platform's property of a data entity type: its name, its index, and setting its value. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    int getOrdinal();

    void setValue(Object dataEntity, Object value);
}

/* Stand-in for the platform's form data model: the values of the one data entity a form edits. */
package kd.bos.entity.datamodel;

public interface IDataModel {
    Object getValue(String name);

    void setValue(String name, Object value);

    /** Sets a field of the entry row at rowIndex, in whichever entry holds the field. */
    void setValue(String name, Object value, int rowIndex);

    int[] batchCreateNewEntryRow(String entryName, int rowCount);

    void deleteEntryData(String entryName);

    void setDataChanged(boolean dataChanged);
}

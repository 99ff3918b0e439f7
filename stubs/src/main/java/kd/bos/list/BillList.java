/* Stand-in for the platform's bill list control: the grid of a list form, showing one bill entity. */
package kd.bos.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.mvc.list.ListModel;

public class BillList {
    private final String key;
    private final String billFormId;
    private final IListModel listModel = new ListModel();

    public BillList(String key, String billFormId) {
        this.key = key;
        this.billFormId = billFormId;
    }

    public String getKey() {
        return key;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public IListModel getListModel() {
        return listModel;
    }
}

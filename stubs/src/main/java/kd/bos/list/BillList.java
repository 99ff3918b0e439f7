/* Stand-in for the platform's bill list control: the grid of a list form, showing one bill entity, and its selected row. */
package kd.bos.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListModel;

public class BillList extends Control {
    private final String billFormId;
    private ListSelectedRow currentSelectedRowInfo;
    private final IListModel listModel = new ListModel();

    public BillList(String key, String billFormId) {
        this(key, billFormId, null);
    }

    public BillList(String key, String billFormId, IFormView view) {
        super(key, view);
        this.billFormId = billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    /** The row the user last clicked or selected. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentSelectedRowInfo;
    }

    public void setCurrentSelectedRowInfo(ListSelectedRow currentSelectedRowInfo) {
        this.currentSelectedRowInfo = currentSelectedRowInfo;
    }

    /** The list model, holding the data provider the list reads through. */
    public IListModel getListModel() {
        return listModel;
    }
}

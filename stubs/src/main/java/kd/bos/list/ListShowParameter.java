/* Stand-in for the platform's parameters of a list to show, such as the picker list of a basedata field. */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private boolean lookUp;
    private String billFormId;
    private boolean showFilter = true;
    private boolean showQuickFilter;

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    /** Whether the list is open to pick a value (a lookup) rather than as a plain list. */
    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public String getBillFormId() {
        return billFormId;
    }

    /** The entity the list shows; the list form is the platform's list of it. */
    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isShowFilter() {
        return showFilter;
    }

    public void setShowFilter(boolean showFilter) {
        this.showFilter = showFilter;
    }

    public boolean isShowQuickFilter() {
        return showQuickFilter;
    }

    public void setShowQuickFilter(boolean showQuickFilter) {
        this.showQuickFilter = showQuickFilter;
    }
}

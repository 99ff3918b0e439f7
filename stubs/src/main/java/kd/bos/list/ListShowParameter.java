/* Stand-in for the platform's parameters of a list to show, such as the picker list of a basedata field. */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private boolean lookUp;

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
}

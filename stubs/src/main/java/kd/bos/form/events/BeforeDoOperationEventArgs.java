/* Stand-in for the platform's event args before a form runs an operation; a plug-in may cancel it. */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BeforeDoOperationEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private boolean cancel;
    private transient ListSelectedRowCollection listSelectedData = new ListSelectedRowCollection();

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }

    /** @param listSelectedData the rows selected on a list when the operation runs */
    public BeforeDoOperationEventArgs(Object source, ListSelectedRowCollection listSelectedData) {
        super(source);
        this.listSelectedData = listSelectedData;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}

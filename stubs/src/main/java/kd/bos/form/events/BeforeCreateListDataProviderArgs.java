/* Stand-in for the platform's event before a list makes its data provider; a plug-in may put in its own. */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.list.IListDataProvider;

public class BeforeCreateListDataProviderArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private transient IListDataProvider listDataProvider;

    /** @param source the bill list control */
    public BeforeCreateListDataProviderArgs(Object source) {
        super(source);
    }

    public IListDataProvider getListDataProvider() {
        return listDataProvider;
    }

    public void setListDataProvider(IListDataProvider listDataProvider) {
        this.listDataProvider = listDataProvider;
    }
}

/* Stand-in for the platform's list plug-in base: the list events a plug-in may handle, and its view. */
package kd.bos.list.plugin;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.IListView;

public abstract class AbstractListPlugin {
    private IListView view;

    public IListView getView() {
        return view;
    }

    public void setView(IListView view) {
        this.view = view;
    }

    /** Fired before the list makes its data provider; the default provider stays unless one is set. */
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }
}

/* Stand-in for the platform's list plug-in base: the list events a plug-in may handle, and its view. */
package kd.bos.list.plugin;

import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;

public abstract class AbstractListPlugin {
    private IListView view;

    public IListView getView() {
        return view;
    }

    public void setView(IListView view) {
        this.view = view;
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    /** Fired before the list makes its data provider; the default provider stays unless one is set. */
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }

    /** Fired when the user clicks a hyperlink cell; unless cancelled the list opens the row's bill. */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    /** Fired after the list ran an operation on its selected rows. */
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
    }
}

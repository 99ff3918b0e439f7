/* Stand-in for the platform's list plug-in base: the list events a plug-in may handle, and its view. */
package kd.bos.list.plugin;

import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;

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

    public IPageCache getPageCache() {
        return view.getService(IPageCache.class);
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

    /** Fired before the list queries its rows; the plug-in may change the filters. */
    public void setFilter(SetFilterEvent e) {
    }

    /** Fired before the list opens the bill of a row. */
    public void beforeShowBill(BeforeShowBillFormEvent e) {
    }

    /** Fired before a toolbar item's click takes effect. */
    public void beforeItemClick(BeforeItemClickEvent evt) {
    }

    /** Fired before an operation runs on the selected rows; the plug-in may set its options or cancel it. */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    /** Fired when a filter column reads its items; the plug-in may add filters on them. */
    public void filterColumnSetFilter(SetFilterEvent args) {
    }

    /** Fired on the filter panel's search. */
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
    }

    /** Fired when the filter panel is set up. */
    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    /** Fired before the filter panel opens the picker of a field. */
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    }
}

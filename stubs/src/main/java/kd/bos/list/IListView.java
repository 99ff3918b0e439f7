/* Stand-in for the platform's list view: the open list form of one bill entity. */
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();

    /** A service of the view, such as its IPageCache. */
    <T> T getService(Class<T> serviceType);

    /** Reads the list's rows again. */
    void refresh();

    /** Reads the selected rows again. */
    void refreshWithSelected();
}

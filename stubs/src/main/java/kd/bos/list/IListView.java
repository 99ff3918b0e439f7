/* Stand-in for the platform's list view: the open list form of one bill entity. */
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();

    /** Reloads the list's rows. */
    void refresh();

    /** Reloads the selected rows. */
    void refreshWithSelected();

    /** A service of the view, such as its IPageCache. */
    <T> T getService(Class<T> serviceType);
}

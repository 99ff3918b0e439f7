/* Stand-in for the platform's list view: the open list form of one bill entity. */
package kd.bos.list;

public interface IListView {
    String getBillFormId();
}

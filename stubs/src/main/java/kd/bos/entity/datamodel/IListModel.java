/* Stand-in for the platform's list model: the data provider a list reads its pages through. */
package kd.bos.entity.datamodel;

import kd.bos.entity.list.IListDataProvider;

public interface IListModel {
    IListDataProvider getProvider();

    void setProvider(IListDataProvider provider);
}

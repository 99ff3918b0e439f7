/* Stand-in for the platform's list model: holds the data provider of a list. */
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.list.IListDataProvider;

public class ListModel implements IListModel {
    private IListDataProvider provider;

    @Override
    public IListDataProvider getProvider() {
        return provider;
    }

    @Override
    public void setProvider(IListDataProvider provider) {
        this.provider = provider;
    }
}

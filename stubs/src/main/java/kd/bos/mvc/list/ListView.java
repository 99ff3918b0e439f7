/* Stand-in for the platform's list view: a list form held in memory, with its bill list control. */
package kd.bos.mvc.list;

import kd.bos.list.BillList;
import kd.bos.list.IListView;

public class ListView implements IListView {
    private final BillList billList;
    private final String pageId = java.util.UUID.randomUUID().toString();

    public ListView(String billFormId) {
        this.billList = new BillList("billlistap", billFormId);
    }

    @Override
    public String getBillFormId() {
        return billList.getBillFormId();
    }

    /** The id of this open list page. */
    public String getPageId() {
        return pageId;
    }

    public BillList getBillList() {
        return billList;
    }
}

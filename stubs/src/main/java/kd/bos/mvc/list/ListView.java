/*
 * Stand-in for the platform's list view: a list form held in memory, with its bill list control,
 * page cache and control filters; it records the messages it shows and the forms it opens. The
 * Host prints the rows once, so a refresh reads nothing more.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.list.IListView;

public class ListView implements IListView {
    private final BillList billList;
    private final String pageId = java.util.UUID.randomUUID().toString();
    private final FormShowParameter formShowParameter = new FormShowParameter();
    private final ControlFilters controlFilters = new ControlFilters();
    private final Map<String, String> cache = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }
    };
    private final List<String> messages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public ListView(String billFormId) {
        this.billList = new BillList("billlistap", billFormId);
        formShowParameter.setFormId("bos_list");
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

    public ControlFilters getControlFilters() {
        return controlFilters;
    }

    /** A list has no data model of one entity. */
    @Override
    public IDataModel getModel() {
        return null;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceType) {
        return serviceType == IPageCache.class ? (T) pageCache : null;
    }

    @Override
    public <T extends Control> T getControl(String key) {
        return null;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
    }

    @Override
    public void showTipNotification(String message) {
        messages.add(message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        messages.add(message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void invokeOperation(String operateKey, OperateOption option) {
        messages.add("operation " + operateKey);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void refreshWithSelected() {
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }
}

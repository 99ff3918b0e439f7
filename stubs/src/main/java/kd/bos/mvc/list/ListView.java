/*
 * Stand-in for the platform's list view: a list form held in memory, with its bill list control.
 * It records what the list shows (messages, forms opened) and counts its refreshes for the Host;
 * it holds the control filters the list query applies.
 */
package kd.bos.mvc.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.bill.BillShowParameter;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.AbstractFormView;

public class ListView extends AbstractFormView implements IListView {
    private final BillList billList;
    private final String pageId = java.util.UUID.randomUUID().toString();
    private final ListShowParameter formShowParameter = new ListShowParameter();
    private final Map<String, Control> controls = new HashMap<>();
    private int refreshCount;
    private final ControlFilters controlFilters = new ControlFilters();

    public ListView(String billFormId) {
        this.billList = new BillList("billlistap", billFormId, this);
        formShowParameter.setFormId(billFormId);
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

    public int getRefreshCount() {
        return refreshCount;
    }

    @Override
    public void refresh() {
        refreshCount++;
        log.add("refresh");
    }

    @Override
    public void refreshWithSelected() {
        refreshCount++;
        log.add("refresh selected");
    }

    public ControlFilters getControlFilters() {
        return controlFilters;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceType) {
        return serviceType == IPageCache.class ? (T) getPageCache() : null;
    }

    /** A list holds no bill model. */
    @Override
    public IDataModel getModel() {
        return null;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** The bill list control by its key in any letter case, as the platform's keys are; else a plain control. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        if (billList.getKey().equalsIgnoreCase(key)) {
            return (T) billList;
        }
        return (T) controls.computeIfAbsent(key.toLowerCase(), k -> new Control(k, this));
    }

    @Override
    public void setVisible(Boolean isVisible, String... keys) {
        log.add("visible " + String.join(",", keys) + "=" + isVisible);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        log.add("confirm " + listener.getCallBackId() + " (" + options + "): " + message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        String filters = parameter instanceof ListShowParameter
                ? " filters " + ((ListShowParameter) parameter).getListFilterParameter().getQFilters() : "";
        String shown = parameter instanceof ListShowParameter && ((ListShowParameter) parameter).getBillFormId() != null
                ? "list " + ((ListShowParameter) parameter).getBillFormId() : "form " + parameter.getFormId();
        String pk = parameter instanceof BillShowParameter ? " pk " + ((BillShowParameter) parameter).getPkId() : "";
        log.add(shown + pk + " " + parameter.getOpenStyle().getShowType() + " " + parameter.getCustomParams() + filters);
    }

    @Override
    public void invokeOperation(String operateKey, OperateOption option) {
        log.add(operateKey + ": no built-in action");
    }
}

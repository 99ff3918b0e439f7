/*
 * Stand-in for the platform's bill form view: opens a new or stored entity with its plug-ins,
 * fires the events a user's actions fire, runs the built-in save, and records what the form shows
 * (messages, confirmations, forms opened, visibility) for the Host to print.
 */
package kd.bos.mvc.form;

import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.Save;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.impl.EntitySql;

public class FormView extends AbstractFormView {
    private final FormShowParameter formShowParameter;
    private final List<AbstractBillPlugIn> plugins;
    private final BillModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, FormShowParameter> shownForms = new HashMap<>();
    private final Map<String, ConfirmCallBackListener> confirms = new HashMap<>();

    public FormView(FormShowParameter formShowParameter, List<AbstractBillPlugIn> plugins) {
        this.formShowParameter = formShowParameter;
        this.plugins = plugins;
        this.model = new BillModel(formShowParameter.getFormId(), e -> plugins.forEach(p -> p.propertyChanged(e)));
    }

    /** Opens the form on a new entity (pk null) or a stored one, firing the events of opening. */
    public void open(Object pk) {
        for (AbstractBillPlugIn plugin : plugins) {
            plugin.setView(this);
            plugin.initialize();
        }
        plugins.forEach(p -> p.registerListener(new EventObject(this)));
        if (pk == null) {
            model.createNewData();
            plugins.forEach(p -> p.afterCreateNewData(new EventObject(this)));
        } else {
            if (!model.load(pk)) {
                throw new IllegalArgumentException("no " + formShowParameter.getFormId() + " with id " + pk);
            }
            plugins.forEach(p -> p.afterLoadData(new EventObject(this)));
        }
        plugins.forEach(p -> p.afterBindData(new EventObject(this)));
    }

    /** A user's click on a control. */
    public void click(String key) {
        getControl(key).click();
    }

    /** A shown form closing with its return data, or a message box closing with an answer. */
    public void close(String formIdOrCallBackId, Object returnData) {
        ConfirmCallBackListener confirm = confirms.remove(formIdOrCallBackId);
        if (confirm != null) {
            MessageBoxResult result = MessageBoxResult.valueOf(String.valueOf(returnData));
            ((AbstractBillPlugIn) confirm.getPlugin()).confirmCallBack(new MessageBoxClosedEvent(this, confirm.getCallBackId(), result));
            return;
        }
        FormShowParameter shown = shownForms.remove(formIdOrCallBackId);
        if (shown == null || shown.getCloseCallBack() == null) {
            throw new IllegalArgumentException("no open dialog " + formIdOrCallBackId);
        }
        ((AbstractBillPlugIn) shown.getCloseCallBack().getPlugin())
                .closedCallBack(new ClosedCallBackEvent(this, shown.getCloseCallBack().getActionId(), returnData));
    }

    public Map<String, Boolean> getVisible() {
        return visible;
    }

    @Override
    public BillModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** An entry is an entry grid, a reference of the header or of an entry a basedata field. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            String entity = model.getEntity();
            if (EntitySql.entryTable(entity, k) != null) {
                return new EntryGrid(k, this);
            }
            String refEntity = EntitySql.refEntity(entity, k);
            for (String entry : EntitySql.entries(entity)) {
                refEntity = refEntity != null ? refEntity : EntitySql.refEntity(entity + "." + entry, k);
            }
            return refEntity != null ? new BasedataEdit(k, this, refEntity) : new Control(k, this);
        });
    }

    @Override
    public void setVisible(Boolean isVisible, String... keys) {
        for (String key : keys) {
            visible.put(key, isVisible);
        }
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        // The message box is only recorded, never shown. It waits until close is called with this
        // callback id and the name of a MessageBoxResult, where the platform waits for the user's
        // answer.
        confirms.put(listener.getCallBackId(), listener);
        log.add("confirm " + listener.getCallBackId() + " (" + options + "): " + message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // No form opens here; the parameter is kept by form id until close hands the given return
        // data to its close callback. A second form with the same id replaces the first.
        shownForms.put(parameter.getFormId(), parameter);
        String filters = parameter instanceof ListShowParameter
                ? " filters " + ((ListShowParameter) parameter).getListFilterParameter().getQFilters() : "";
        log.add("form " + parameter.getFormId() + " " + parameter.getOpenStyle().getShowType() + " "
                + parameter.getCustomParams() + filters);
    }

    /** Tells the plug-ins before the operation; unless one cancels it, a save stores the entity. */
    @Override
    public void invokeOperation(String operateKey, OperateOption option) {
        // Of all operation keys, only "save" acts here; any other key is only logged once the
        // plug-ins have seen the before event. No afterDoOperation reaches the plug-ins. The
        // platform instead runs the operation configured for the key and then calls
        // afterDoOperation.
        AbstractOperate operate = "save".equals(operateKey) ? new Save(operateKey, option) : new AbstractOperate(operateKey, option);
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(operate);
        for (AbstractBillPlugIn plugin : plugins) {
            plugin.beforeDoOperation(args);
            if (args.isCancel()) {
                log.add(operateKey + ": cancelled");
                return;
            }
        }
        if ("save".equals(operateKey)) {
            EntitySql.save(model.getDataEntity());
            model.setDataChanged(false);
            log.add(operateKey + ": saved id " + model.getValue("id"));
        } else {
            log.add(operateKey + ": no built-in action");
        }
    }
}

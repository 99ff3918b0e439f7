package kd.fi.gl.formplugin.voucher.mc.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.fi.gl.business.vo.voucher.mc.IMCVoucherModel;
import kd.fi.gl.business.vo.voucher.mc.MCTmplVoucherModel;
import kd.fi.gl.business.vo.voucher.mc.MCVoucherModel;
import kd.fi.gl.formplugin.voucher.VoucherEditView;
import kd.fi.gl.formplugin.voucher.args.EntryExRateArg;
import kd.fi.gl.formplugin.voucher.args.EntryGridBindDataExRateArg;
import kd.fi.gl.formplugin.voucher.mc.service.handler.AbstractMCFormEventHandler;
import kd.fi.gl.formplugin.voucher.mc.service.handler.ExRateHandler;

/**
 * The multi-local-currency side of one voucher edit form: its voucher model, its form view and its
 * handlers, each made once per form.
 */
public class MCVoucherFormService {

    /**
     * Keyed by the VoucherEditView instance, so a new VoucherEditView over the same form gets its
     * own service; synchronized for use from several threads.
     */
    private static final Map<VoucherEditView, MCVoucherFormService> SERVICES = Collections.synchronizedMap(new WeakHashMap<>());

    private final VoucherEditView view;

    private final MCVoucherFormView formView;

    private final Map<Class<?>, AbstractMCFormEventHandler> handlers = new HashMap<>();

    private MCVoucherFormService(VoucherEditView view) {
        this.view = view;
        this.formView = new MCVoucherFormView(view);
    }

    /**
     * The service of the form, made on first use.
     */
    public static MCVoucherFormService get(VoucherEditView view) {
        return SERVICES.computeIfAbsent(view, MCVoucherFormService::new);
    }

    public VoucherEditView getView() {
        return view;
    }

    /**
     * The form's voucher as it is now; a template's has no rate date, rate type or rate of its own.
     * Made anew on each call, so values it keeps follow a changed org or book type.
     */
    public IMCVoucherModel getMCVoucherModel() {
        return view.isTemplate() ? new MCTmplVoucherModel(view.getVoucherEditModel())
                : new MCVoucherModel(view.getVoucherEditModel());
    }

    public MCVoucherFormView getMCVoucherFormView() {
        return formView;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getHandler(Class<T> type) {
        // One handler per type, made through its no-argument constructor and bound to this service
        // before it is returned; synchronized so two threads never make two.
        return (T) handlers.computeIfAbsent(type, k -> {
            try {
                // A type that is not an AbstractMCFormEventHandler fails this cast with
                // ClassCastException.
                AbstractMCFormEventHandler handler = (AbstractMCFormEventHandler) k.getDeclaredConstructor().newInstance();
                handler.setService(this);
                return handler;
            } catch (ReflectiveOperationException e) {
                // A handler without a usable no-argument constructor fails here as an
                // IllegalStateException.
                throw new IllegalStateException(e);
            }
        });
    }

    public void setExRateType(EntryExRateArg arg) {
        // Every rate call goes to the one ExRateHandler of this form.
        getHandler(ExRateHandler.class).setExRateType(arg);
    }

    public void setExRateType(EntryGridBindDataExRateArg arg) {
        getHandler(ExRateHandler.class).setExRateType(arg);
    }

    public void setExRate(EntryExRateArg arg) {
        getHandler(ExRateHandler.class).setExRate(arg);
    }

    public boolean isExistsForeignCurrencyEntry(DynamicObjectCollection entries) {
        return getHandler(ExRateHandler.class).isExistsForeignCurrencyEntry(entries);
    }
}

/*
 * Brings the multi-local-currency logic into the voucher and template edit forms. initialize must
 * run first, because it builds the view wrapper that every later step reads and, on a template,
 * registers the row listener. afterBindData sets column visibility and then either rebuilds the
 * template rows or refreshes each voucher row's rate type and decides whether the foreign-currency
 * columns show. propertyChanged passes each change to the listeners; on a voucher it also
 * refreshes the columns and local currency when the org or book type changes, and the row's rate
 * type and rate when its currency changes.
 */
package kd.fi.gl.formplugin.voucher;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import com.google.common.collect.Table;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.fi.gl.business.service.voucher.option.helper.VoucherArgConfigServiceHelper;
import kd.fi.gl.business.service.voucher.option.key.ArgKey;
import kd.fi.gl.formplugin.voucher.args.EntryExRateArg;
import kd.fi.gl.formplugin.voucher.args.EntryGridBindDataExRateArg;
import kd.fi.gl.formplugin.voucher.mc.service.MCVoucherFormService;
import kd.fi.gl.formplugin.voucher.mc.service.handler.ColumnVisibleHandler;
import kd.fi.gl.formplugin.voucher.mc.service.handler.LocalCurrencyHandler;
import kd.fi.gl.formplugin.voucher.mc.service.handler.TmplVoucherOnUpdateHandler;
import kd.fi.gl.formplugin.voucher.mc.service.impl.MulLocalExRateService;
import kd.fi.gl.formplugin.voucher.mc.tmpl.MCTemplateRowBuilder;
import kd.fi.gl.formplugin.voucher.service.IVoucherEditExRateService;
import kd.fi.gl.formplugin.voucher.template.IRowBuilder;
import kd.fi.gl.formplugin.voucher.template.TemplateVoucherContext;
import kd.fi.gl.formplugin.voucher.valuechange.IRowValueChangedListener;
import kd.fi.gl.formplugin.voucher.valuechange.events.UpdateRowEventArgs;
import kd.fi.gl.util.ContextUtil;

/**
 * Edit plug-in of the voucher (gl_voucher) and of the voucher template (gl_vouchertemplate), as far
 * as the extra local currencies go: it hands the form's events to the multi-local-currency form
 * service and the exchange-rate service.
 */
public class VoucherEditPlugin extends AbstractBillPlugIn {

    /**
     * Used only on the voucher path, since both afterBindData and propertyChanged return before
     * reaching it on a template.
     */
    private final IVoucherEditExRateService exRateService = new MulLocalExRateService();

    /**
     * Filled only in initialize and only on a template, so on a voucher form the listener loop in
     * propertyChanged does nothing.
     */
    private final List<IRowValueChangedListener> rowValueChangedListeners = new ArrayList<>();

    private VoucherEditView voucherEditView;

    @Override
    public void initialize() {
        voucherEditView = new VoucherEditView(getView());
        if (voucherEditView.isTemplate()) {
            rowValueChangedListeners.add(MCVoucherFormService.get(voucherEditView).getHandler(TmplVoucherOnUpdateHandler.class));
        }
    }

    /**
     * Columns by the voucher's book; a voucher's rows get their rate types as the grid binds them,
     * a template's rows their rates and amounts.
     */
    @Override
    public void afterBindData(EventObject e) {
        MCVoucherFormService.get(voucherEditView).getHandler(ColumnVisibleHandler.class).initVisible();
        DynamicObjectCollection entries = (DynamicObjectCollection) getModel().getValue(VoucherEditModel.ENTRIES);
        if (voucherEditView.isTemplate()) {
            fillTemplateRows(entries);
            return;
        }
        // Read once before the loop, because every row shares the voucher's rate date.
        Date exRateDate = getExRateDate();
        boolean foreign = false;
        long localCurId = voucherEditView.getVoucherEditModel().getLocalCurId();
        for (DynamicObject entry : entries) {
            exRateService.updateExRateType(new EntryGridBindDataExRateArg(voucherEditView, entry, entry.getLong("currency"), exRateDate));
            // Example: with local currency 1 and rows in currencies 1, 0 and 2, the row in 2 sets
            // foreign to true; a row whose currency is 0 never counts as foreign.
            foreign |= entry.getLong("currency") != 0 && entry.getLong("currency") != localCurId;
        }
        // 外币格式：分录有外币，或有多本位币的外币
        getView().setVisible(foreign || exRateService.isExistsForeignCurrencyEntry(voucherEditView, entries),
                "currency", "debitori", "creditori");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // Only the first change in the set is read, so the new value and row index both come from
        // it.
        ChangeData change = e.getChangeSet()[0];
        for (IRowValueChangedListener listener : rowValueChangedListeners) {
            // The listeners run before the template check below, which is how the template handler
            // receives its changes.
            if (listener.isOnUpdate(key)) {
                listener.onUpdate(new UpdateRowEventArgs(key, change.getNewValue(), change.getRowIndex()));
            }
        }
        // On a template, handling stops after the listeners; the org, book type and currency cases
        // below apply to vouchers only.
        if (voucherEditView.isTemplate()) {
            return;
        }
        switch (key) {
            case "org":
            case "booktype":
                MCVoucherFormService service = MCVoucherFormService.get(voucherEditView);
                service.getHandler(ColumnVisibleHandler.class).initVisible();
                service.getHandler(LocalCurrencyHandler.class).setLocalCurrency();
                break;
            case "currency":
                // Both updates share one argument built for the changed row and the current rate
                // date; the rate type is set before the rate.
                EntryExRateArg arg = new EntryExRateArg(voucherEditView, change.getRowIndex(), getExRateDate());
                exRateService.updateExRateType(arg);
                exRateService.updateExRate(arg);
                break;
            default:
                break;
        }
    }

    /**
     * The voucher's rate date: its booked date, or its business date where the org's option says
     * so.
     */
    private Date getExRateDate() {
        VoucherEditModel model = voucherEditView.getVoucherEditModel();
        // The option is read for the voucher's org and the current user and unboxed directly, so
        // it must not be null; when it is true, the business date is used.
        if ((Boolean) VoucherArgConfigServiceHelper.getArgValue(model.getOrgId(), ContextUtil.getUserId(), ArgKey.ratebybizdate)) {
            return model.getBizDate();
        }
        return model.getBookedDate();
    }

    /**
     * The template's rows as the row builder gets them, and its values put into the rows.
     */
    private void fillTemplateRows(DynamicObjectCollection entries) {
        // Collects each row's currency, direction and four amounts by row index, taken from the
        // bound entries, for the template context the row builder reads.
        TableValueSetter valueSetter = new TableValueSetter();
        for (int row = 0; row < entries.size(); row++) {
            DynamicObject entry = entries.get(row);
            valueSetter.set("currency", entry.getLong("currency"), row);
            valueSetter.set("entrydc", entry.getString("entrydc"), row);
            for (String amount : new String[]{"debitlocal", "creditlocal", "debitori", "creditori"}) {
                valueSetter.set(amount, entry.getBigDecimal(amount), row);
            }
        }
        TemplateVoucherContext ctx = new TemplateVoucherContext(voucherEditView, valueSetter);
        IRowBuilder rowBuilder = new MCTemplateRowBuilder(ctx);
        // The builder returns a table keyed by row index and field key; each cell is written back
        // through the edit model into that row of the form.
        Table<Integer, String, Object> values = rowBuilder.values(ctx, entries);
        for (Table.Cell<Integer, String, Object> cell : values.cellSet()) {
            voucherEditView.getVoucherEditModel().setValue(cell.getColumnKey(), cell.getValue(), cell.getRowKey());
        }
    }
}

/*
 * Reacts to a direction change through the view's voucher edit model, one enabled config at a
 * time, so each local currency's debit and credit pair on the changed row is rewritten
 * independently.
 */
package kd.fi.gl.formplugin.voucher.mc.service.handler;

import java.math.BigDecimal;

import kd.fi.gl.business.service.voucher.mc.MulLocalConfig;
import kd.fi.gl.formplugin.voucher.VoucherEditModel;
import kd.fi.gl.formplugin.voucher.valuechange.events.UpdateRowEventArgs;

/**
 * 借贷方向变化
 */
public class EntryDCChangedHandler extends AbstractMCFormEventHandler {

    /**
     * The row's amount in each enabled config moves to the side of the new direction, and the
     * other side is cleared.
     */
    public void onEntryDCChanged(UpdateRowEventArgs args) {
        String entryDC = String.valueOf(args.getNewValue());
        int row = args.getRowIndex();
        VoucherEditModel model = getView().getVoucherEditModel();
        for (MulLocalConfig config : getEnabledConfigs()) {
            String field = config.getLocalAmountField(entryDC);
            // Any field other than the config's debit field is treated as the credit side, so the
            // opposite side is then the debit field.
            String other = field.equals(config.getDebitField()) ? config.getCreditField() : config.getDebitField();
            BigDecimal amount = model.getEntryBigDecimalValue(other, row);
            // A zero on the old side leaves both fields untouched. For example, credit 100 with
            // the new direction debit gives debit 100 and credit 0.
            if (amount.signum() != 0) {
                model.setValue(field, amount, row);
                model.setValue(other, BigDecimal.ZERO, row);
            }
        }
    }
}

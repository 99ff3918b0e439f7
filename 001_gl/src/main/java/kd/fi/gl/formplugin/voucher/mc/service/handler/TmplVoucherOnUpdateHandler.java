/*
 * Reacts to row value changes on template vouchers. A book-type change re-applies column
 * visibility and then the local currency, and a debit/credit direction change is passed to its own
 * handler.
 */
package kd.fi.gl.formplugin.voucher.mc.service.handler;

import kd.fi.gl.formplugin.voucher.valuechange.IRowValueChangedListener;
import kd.fi.gl.formplugin.voucher.valuechange.events.UpdateRowEventArgs;

/**
 * 模板凭证相关监听
 */
public class TmplVoucherOnUpdateHandler extends AbstractMCFormEventHandler implements IRowValueChangedListener {
    @Override
    public void onUpdate(UpdateRowEventArgs args) {
        Object newValue = args.getNewValue();
        // Cleared values are ignored, so removing a book type or a direction triggers no refresh.
        if (newValue == null) {
            return;
        }
        switch (args.getPropKey()) {
            // 更新分录列可见性，模板凭证动态加载分录的币别UI
            case "bookstype":
                getService().getHandler(ColumnVisibleHandler.class).initVisible();
                // 核算口径修改后需要重新设置本位币信息
                getService().getHandler(LocalCurrencyHandler.class).setLocalCurrency();
                break;
            case "entrydc":
                // 借贷方向变化处理
                getService().getHandler(EntryDCChangedHandler.class).onEntryDCChanged(args);
                break;
        }
    }

    @Override
    public boolean isOnUpdate(String propKey) {
        // Accepts every property key; keys other than the two handled in the switch do nothing.
        return true;
    }
}

/*
 * Computes the multi-local-currency exchange rates and debit and credit amounts for the rows of a
 * voucher that is being filled from a template. Each template row's config amounts are copied onto
 * an adapter, which also reads the row's currency, direction, and local and original amounts from
 * the table value setter. All rows then pass together through the standard multi-local entry
 * update. The results are returned as a row-by-field table for the caller to apply.
 */
package kd.fi.gl.formplugin.voucher.mc.tmpl;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.google.common.collect.TreeBasedTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.fi.gl.business.service.voucher.mc.IMulLocalEntryService;
import kd.fi.gl.business.service.voucher.mc.MulLocalConfig;
import kd.fi.gl.business.service.voucher.mc.arg.VoucherEntries;
import kd.fi.gl.business.vo.voucher.IVoucherEntry;
import kd.fi.gl.business.vo.voucher.VoucherEntryStore;
import kd.fi.gl.business.vo.voucher.mc.IMCVoucher;
import kd.fi.gl.business.vo.voucher.mc.IMCVoucherEntry;
import kd.fi.gl.formplugin.voucher.mc.service.MCVoucherFormService;
import kd.fi.gl.formplugin.voucher.template.IRowBuilder;
import kd.fi.gl.formplugin.voucher.template.TemplateVoucherContext;

public class MCTemplateRowBuilder implements IRowBuilder {

    private final IMCVoucher voucher;
    private final MulLocalConfig[] configs;

    public MCTemplateRowBuilder(TemplateVoucherContext ctx) {
        this.voucher = MCVoucherFormService.get(ctx.getVoucherEditView()).getMCVoucherModel();
        // Configs are chosen once, for the organization and book type the voucher has when the
        // builder is created.
        this.configs = MulLocalConfig.enabledConfigs(voucher.getOrgId(), voucher.getBookTypeId());
    }

    @Override
    public Map<String, Object> values(TemplateVoucherContext ctx, DynamicObject entry) {
        return null;
    }

    @Override
    public Table<Integer, String, Object> values(TemplateVoucherContext ctx, DynamicObjectCollection entries) {
        // With no enabled config there is nothing to compute, so an empty table is returned
        // without calling the entry service.
        if (configs.length == 0) {
            return HashBasedTable.create();
        }
        List<IVoucherEntry> entryList = new ArrayList<>(entries.size());
        int row = 0;
        for (DynamicObject entry : entries) {
            // Each adapter captures the current values of row index `row` from the value setter,
            // so the row counter must advance in step with the entries.
            IVoucherEntry voucherEntry = new VoucherEntryValueSetterAdapter(ctx.getValueSetter(), row);
            for (MulLocalConfig config : configs) {
                // 设置金额就行，mulLocalService会自动触发更新多本位金额
                voucherEntry.setBigDecimal(config.getDebitField(), entry.getBigDecimal(config.getDebitField()));
                voucherEntry.setBigDecimal(config.getCreditField(), entry.getBigDecimal(config.getCreditField()));
            }
            entryList.add(voucherEntry);
            row++;
        }
        // 按照标准过程执行一遍
        List<VoucherEntries<IMCVoucherEntry>> results = IMulLocalEntryService.get().updateByEntries(Collections.singletonList(new VoucherEntries(voucher, entryList)));
        // A tree-based table keeps the row keys in ascending order.
        TreeBasedTable<Integer, String, Object> table = TreeBasedTable.create();
        for (VoucherEntries<IMCVoucherEntry> result : results) {
            for (IMCVoucherEntry entry : result.getEntries()) {
                // Sequence numbers are the row index plus one, so subtracting one maps a result
                // back to its grid row; for example, seq 3 maps to row 2.
                row = entry.getSeq() - 1;
                for (MulLocalConfig config : configs) {
                    // 设置汇率、多本位信息
                    table.put(row, config.getExRateField(), entry.getMCExRate(config));
                    table.put(row, config.getDebitField(), entry.getMCDebitAmount(config));
                    table.put(row, config.getCreditField(), entry.getMCCreditAmount(config));
                }
            }
        }
        return table;
    }

    private static class VoucherEntryValueSetterAdapter extends VoucherEntryStore implements IVoucherEntry {
        private static final long serialVersionUID = 9185918334305566057L;

        private VoucherEntryValueSetterAdapter(TableValueSetter valueSetter, int row) {
            // The 1-based sequence is what lets the results be matched back to their rows later.
            this.setSeq(row + 1);
            this.setCurrencyId((Long) valueSetter.get("currency", row));
            this.setEntryDC((String) valueSetter.get("entrydc", row));
            this.setDebitLocAmt((BigDecimal) valueSetter.get("debitlocal", row));
            this.setCreditLocAmt((BigDecimal) valueSetter.get("creditlocal", row));
            this.setDebitOriAmt((BigDecimal) valueSetter.get("debitori", row));
            this.setCreditOriAmt((BigDecimal) valueSetter.get("creditori", row));
        }
    }
}

/*
 * Writes each entry's multi-local-currency rate, rate type, debit and credit for every config back
 * to T_GL_VOUCHERENTRY in one batched UPDATE keyed on FEntryId. The constructor builds the SQL
 * once from the configs, and writeAll binds values in the same config order and the same
 * four-column order, so the two loops must change together.
 */
package kd.fi.gl.business.dao.voucher.mc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.bd.consts.MCT;
import kd.fi.gl.business.dao.voucher.IEntryWriter;
import kd.fi.gl.business.service.voucher.mc.MulLocalConfig;
import kd.fi.gl.business.vo.voucher.mc.IMCVoucherEntry;

/**
 * Writes the exchange rate, rate type and debit and credit amounts of the given configs back to
 * T_GL_VOUCHERENTRY, by entry id.
 */
public class MCEntryWriter<T extends IMCVoucherEntry> implements IEntryWriter<T> {

    private final MulLocalConfig[] configs;

    private final String sql;

    public MCEntryWriter(MulLocalConfig[] configs) {
        this.configs = configs;
        // Four SET clauses per config; two configs give eight placeholders plus the FEntryId one.
        List<String> sets = new ArrayList<>(configs.length * 4);
        for (MulLocalConfig config : configs) {
            sets.add(config.getExRateDbId() + " = ?");
            sets.add(config.getConfig().getVoucherField(MCT.EX_RATE_TYPE).getDbId() + " = ?");
            sets.add(config.getDebitDbId() + " = ?");
            sets.add(config.getCreditDbId() + " = ?");
        }
        this.sql = "UPDATE T_GL_VOUCHERENTRY SET " + String.join(", ", sets) + " WHERE FEntryId = ?";
    }

    @Override
    public void write(T entry) {
        writeAll(Collections.singletonList(entry));
    }

    @Override
    public void writeAll(List<T> entries) {
        // With no configs the SET list would be empty, so nothing is written.
        if (configs.length == 0 || entries.isEmpty()) {
            return;
        }
        List<Object[]> params = new ArrayList<>(entries.size());
        for (T entry : entries) {
            List<Object> values = new ArrayList<>(configs.length * 4 + 1);
            for (MulLocalConfig config : configs) {
                values.add(entry.getMCExRate(config));
                values.add(entry.get(config.getExRateTypeField()));
                values.add(entry.getMCDebitAmount(config));
                values.add(entry.getMCCreditAmount(config));
            }
            // The entry id goes last to match the WHERE placeholder.
            values.add(entry.getEntryId());
            params.add(values.toArray());
        }
        DB.executeBatch(DBRoute.of("gl"), sql, params);
    }
}

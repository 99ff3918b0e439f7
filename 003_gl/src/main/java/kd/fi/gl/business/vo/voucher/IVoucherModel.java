/*
 * Voucher header extended with entry access by row index, so callers read and write entry values
 * by position in the voucher instead of through an entry object. The two-argument setValue takes
 * no row index.
 */
package kd.fi.gl.business.vo.voucher;

import java.math.BigDecimal;

public interface IVoucherModel extends IVoucher {

    long getCurrencyId(int rowIndex);

    String getEntryDC(int rowIndex);

    BigDecimal getDebitLocAmt(int rowIndex);

    BigDecimal getCreditLocAmt(int rowIndex);

    BigDecimal getDebitOriAmt(int rowIndex);

    BigDecimal getCreditOriAmt(int rowIndex);

    BigDecimal getLocAmt(int rowIndex);

    BigDecimal getOriAmt(int rowIndex);

    Object getEntryValue(String idpath, int rowIndex);

    BigDecimal getEntryBigDecimalValue(String key, int rowIndex);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int rowIndex);
}

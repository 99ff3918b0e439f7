/*
 * Backs a voucher entry row with a key-value Context instead of fields. Each getter queries the
 * context under a name taken from VoucherSchema, and each setter registers a value under that same
 * name, so the typed accessors and the generic get and set share one storage. The annotations map
 * the getters to columns of the entry table. Lookups by AmountField go through getBigDecimal,
 * which turns an unset value into zero, while the typed amount getters return whatever the context
 * holds. clone gives the copy its own context taken from store.copy().
 */
package kd.fi.gl.business.vo.voucher;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.fi.bd.model.Context;
import kd.fi.gl.model.schema.VoucherSchema;

@DataEntityTypeAttribute(
	tableName = "T_GL_VOUCHERENTRY"
	, dbRouteKey = "gl"
)
public class VoucherEntryStore implements IVoucherEntry, Serializable, Cloneable {

	private static final long serialVersionUID = -1L;

	private static final VoucherSchema VOUCHER_SCHEMA = VoucherSchema.instance;

	/**
	 * Every property lives here, so adding a property needs no new field, only a name that its
	 * getter and setter share.
	 */
	private Context store = new Context();

	@Override
	@SimplePropertyAttribute(
		alias = "FId"
		, dbType = Types.BIGINT
	)
	public long getId() {
		// Typed as long, so the value stored under this name is unboxed on return.
		return store.query(VOUCHER_SCHEMA.id.toString());
	}

	public void setId(long id) {
		store.registerContext(VOUCHER_SCHEMA.id.toString(), id);
	}

	@Override
	@SimplePropertyAttribute(
		alias = "FEntryId"
		, dbType = Types.BIGINT
			, isPrimaryKey = true
	)
	public long getEntryId() {
		return store.query(VOUCHER_SCHEMA.entryId.toString());
	}

	public void setEntryId(long entryId) {
		store.registerContext(VOUCHER_SCHEMA.entryId.toString(), entryId);
	}

	@Override
	public int getSeq() {
		return store.query(VOUCHER_SCHEMA.entrySeq.toString());
	}

	public void setSeq(int seq) {
		store.registerContext(VOUCHER_SCHEMA.entrySeq.toString(), seq);
	}

	@Override
	@SimplePropertyAttribute(
                    alias = "FCurrencyId"
                    , dbType = Types.BIGINT
            )
	public long getCurrencyId() {
		// Currency is stored under the schema's id-suffixed name from toStringWithID, so a generic
		// get must use that same name to reach it.
		return store.query(VOUCHER_SCHEMA.currency.toStringWithID());
	}

	public void setCurrencyId(long currencyId) {
		store.registerContext(VOUCHER_SCHEMA.currency.toStringWithID(), currencyId);
	}

	@Override
	@SimplePropertyAttribute(
		alias = "FORIGINALDEBIT"
		, dbType = Types.DECIMAL
	)
	public BigDecimal getDebitOriAmt() {
		return store.query(VOUCHER_SCHEMA.debitOri.toString());
	}

	public void setDebitOriAmt(BigDecimal debitOriAmt) {
		store.registerContext(VOUCHER_SCHEMA.debitOri.toString(), debitOriAmt);
	}

	@Override
	@SimplePropertyAttribute(
		alias = "FORIGINALCREDIT"
		, dbType = Types.DECIMAL
	)
	public BigDecimal getCreditOriAmt() {
		return store.query(VOUCHER_SCHEMA.creditOri.toString());
	}

	public void setCreditOriAmt(BigDecimal creditOriAmt) {
		store.registerContext(VOUCHER_SCHEMA.creditOri.toString(), creditOriAmt);
	}

	@Override
	@SimplePropertyAttribute(
		alias = "FLOCALDEBIT"
		, dbType = Types.DECIMAL
	)
	public BigDecimal getDebitLocAmt() {
		return store.query(VOUCHER_SCHEMA.debitLocal.toString());
	}

	public void setDebitLocAmt(BigDecimal debitLocAmt) {
		store.registerContext(VOUCHER_SCHEMA.debitLocal.toString(), debitLocAmt);
	}

	@Override
	@SimplePropertyAttribute(
		alias = "FLOCALCREDIT"
		, dbType = Types.DECIMAL
	)
	public BigDecimal getCreditLocAmt() {
		return store.query(VOUCHER_SCHEMA.creditLocal.toString());
	}

	public void setCreditLocAmt(BigDecimal creditLocAmt) {
		store.registerContext(VOUCHER_SCHEMA.creditLocal.toString(), creditLocAmt);
	}

	@Override
	@SimplePropertyAttribute(
		alias = "FENTRYDC"
		, dbType = Types.NVARCHAR
	)
	public String getEntryDC() {
		// This value drives getLocAmt and getOriAmt: "1" selects the debit amounts and anything
		// else the credit amounts.
		return store.query(VOUCHER_SCHEMA.dc.toString());
	}

	public void setEntryDC(String entryDC) {
		store.registerContext(VOUCHER_SCHEMA.dc.toString(), entryDC);
	}

	@Override
	public BigDecimal getDebit(AmountField field) {
		return getBigDecimal(field.getDebitField());
	}

	@Override
	public BigDecimal getCredit(AmountField field) {
		return getBigDecimal(field.getCreditField());
	}

	@Override
	public Amount getAmount(AmountField field) {
		// Each side is read through getBigDecimal, so an entry with only a debit set yields an
		// Amount whose credit side is zero.
		return new Amount(getBigDecimal(field.getDebitField()), getBigDecimal(field.getCreditField()));
	}

	@Override
	public BigDecimal getBigDecimal(String prop) {
		BigDecimal val;
		// Only lookups by name get this default; getDebitLocAmt and the other typed getters query
		// directly and do not replace an unset value.
		if ((val = store.query(prop)) == null) {
			val = BigDecimal.ZERO;
		}
		return val;
	}

	@Override
	public Object get(String key) {
		return store.query(key);
	}

	@Override
	public void set(String key, Object value) {
		store.registerContext(key, value);
	}

	@Override
	public void setBigDecimal(String field, BigDecimal decimal) {
		// Behaves like set, with no rounding or null check on the value.
		store.registerContext(field, decimal);
	}

	@Override
	public VoucherEntryStore clone() {
		try {
			// super.clone leaves both objects pointing at the same context, so the field is then
			// replaced with store.copy() and writes through the clone go to that copy.
			VoucherEntryStore clone = (VoucherEntryStore) super.clone();
			clone.store = this.store.copy();
			return clone;
		} catch (CloneNotSupportedException e) {
			// Cannot happen in practice because the class implements Cloneable.
			throw new RuntimeException(e);
		}
	}

}

/*
 * Adapts the form's data model to the voucher interface. Header getters read fields of the head,
 * entry getters read the row at an index of the entries collection, and both setters write
 * straight through the data model. The template flag decides which key holds the book type and
 * replaces both dates with the current time.
 */
package kd.fi.gl.formplugin.voucher;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.fi.gl.business.vo.voucher.IVoucherModel;

/**
 * The voucher on the edit form: header values and entry rows (entry "entries") read from and
 * written to the form's data model. A template keeps its book type in "bookstype" and has no
 * dates; its rates are those of today, the date a voucher made from it now gets.
 */
public class VoucherEditModel implements IVoucherModel {

    public static final String ENTRIES = "entries";

    private final IDataModel model;

    private final boolean template;

    public VoucherEditModel(IDataModel model, boolean template) {
        this.model = model;
        this.template = template;
    }

    /**
     * A head field may hold a referenced object, whose id is returned, null, which gives 0, or a
     * plain number; a value of any other type throws ClassCastException at the Number cast.
     */
    private long getHeadId(String key) {
        Object value = model.getValue(key);
        return value instanceof DynamicObject ? ((DynamicObject) value).getLong("id") : value == null ? 0L : ((Number) value).longValue();
    }

    /**
     * The entries collection is looked up again on every call rather than cached; rowIndex must
     * lie within it, or the get throws.
     */
    private DynamicObject getEntry(int rowIndex) {
        return ((DynamicObjectCollection) model.getValue(ENTRIES)).get(rowIndex);
    }

    @Override
    public long getId() {
        return getHeadId("id");
    }

    @Override
    public long getOrgId() {
        return getHeadId("org");
    }

    /**
     * Example: a template's model is read at "bookstype" and a voucher's at "booktype"; either
     * gives 0 when the field is empty.
     */
    @Override
    public long getBookTypeId() {
        return getHeadId(template ? "bookstype" : "booktype");
    }

    @Override
    public Date getBookedDate() {
        // Each call on a template asks for the current time again, so the booked date and business
        // date of a template can differ slightly.
        return template ? TimeServiceHelper.now() : (Date) model.getValue("bookeddate");
    }

    @Override
    public Date getBizDate() {
        return template ? TimeServiceHelper.now() : (Date) model.getValue("bizdate");
    }

    @Override
    public long getLocalCurId() {
        return getHeadId("localcur");
    }

    @Override
    public String getSourceType() {
        return (String) model.getValue("sourcetype");
    }

    @Override
    public DynamicObject getDynamicObject(String field) {
        return (DynamicObject) model.getValue(field);
    }

    @Override
    public long getCurrencyId(int rowIndex) {
        return getEntry(rowIndex).getLong("currency");
    }

    @Override
    public String getEntryDC(int rowIndex) {
        return getEntry(rowIndex).getString("entrydc");
    }

    @Override
    public BigDecimal getDebitLocAmt(int rowIndex) {
        return getEntry(rowIndex).getBigDecimal("debitlocal");
    }

    @Override
    public BigDecimal getCreditLocAmt(int rowIndex) {
        return getEntry(rowIndex).getBigDecimal("creditlocal");
    }

    @Override
    public BigDecimal getDebitOriAmt(int rowIndex) {
        return getEntry(rowIndex).getBigDecimal("debitori");
    }

    @Override
    public BigDecimal getCreditOriAmt(int rowIndex) {
        return getEntry(rowIndex).getBigDecimal("creditori");
    }

    /**
     * By direction: "1" the debit amount, any other the credit amount.
     */
    @Override
    public BigDecimal getLocAmt(int rowIndex) {
        // Example: entrydc "1" with debitlocal 100 and creditlocal 0 gives 100, while entrydc "-1"
        // or an empty direction gives the creditlocal value.
        return "1".equals(getEntryDC(rowIndex)) ? getDebitLocAmt(rowIndex) : getCreditLocAmt(rowIndex);
    }

    @Override
    public BigDecimal getOriAmt(int rowIndex) {
        return "1".equals(getEntryDC(rowIndex)) ? getDebitOriAmt(rowIndex) : getCreditOriAmt(rowIndex);
    }

    @Override
    public Object getEntryValue(String idpath, int rowIndex) {
        // idpath is passed unchanged to the row's get, so it must name a property of the entry
        // row.
        return getEntry(rowIndex).get(idpath);
    }

    @Override
    public BigDecimal getEntryBigDecimalValue(String key, int rowIndex) {
        return getEntry(rowIndex).getBigDecimal(key);
    }

    @Override
    public void setValue(String key, Object value) {
        model.setValue(key, value);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        model.setValue(key, value, rowIndex);
    }
}

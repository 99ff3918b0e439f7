/*
 * Stand-in for the finance base library's config of one extra local currency (a row of
 * t_bd_localcurrencyconfig) with the fields it adds to each entity (t_bd_localcurrencyfield). A
 * book's currency and rate table for it are the book's own fields of this config.
 */
package kd.fi.bd.business.vo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.bd.consts.MCT;
import kd.fi.bd.enums.ConversionMethod;

public class LocalCurrencyConfigVO {
    private static final String VOUCHER = "gl_voucher";
    private static final String BOOK = "gl_accountbook";
    /** gl_acctbalance and gl_initbalance use the same field keys as gl_balance. */
    private static final String BALANCE = "gl_balance";

    private final long id;
    private final String number;
    private final LocaleString name;
    private final ConversionMethod conversionMethod;
    /** entity -> field kind -> field */
    private final Map<String, Map<MCT, MetaField>> fields;

    public LocalCurrencyConfigVO(long id, String number, LocaleString name, ConversionMethod conversionMethod,
            Map<String, Map<MCT, MetaField>> fields) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.conversionMethod = conversionMethod;
        this.fields = fields;
    }

    private MetaField field(String entity, MCT type) {
        Map<MCT, MetaField> entityFields = fields.get(entity);
        return entityFields == null ? null : entityFields.get(type);
    }

    public MetaField getVoucherField(MCT type) {
        return field(VOUCHER, type);
    }

    public Collection<MetaField> getVoucherFields(MCT... types) {
        List<MetaField> list = new ArrayList<>(types.length);
        for (MCT type : types) {
            list.add(getVoucherField(type));
        }
        return list;
    }

    /** The field of this kind in the balance logs (entity gl_balance_log). */
    public MetaField getBalanceLogField(MCT type) {
        return field("gl_balance_log", type);
    }

    /** The field of this kind in the balances (entity gl_balance, the same columns in gl_acctbalance). */
    public MetaField getBalanceField(MCT type) {
        return field("gl_balance", type);
    }

    /** The keys of the balance fields of these kinds, comma-separated, as a query selects them. */
    public String getOrmBalanceFields(MCT... types) {
        return Stream.of(types).map(t -> getBalanceField(t).getMetaId()).collect(Collectors.joining(","));
    }

    public long getId() {
        return id;
    }

    /** The book's field that holds its currency of this config. */
    public String getCurrencyField() {
        MetaField field = field(BOOK, MCT.CURRENCY);
        return field == null ? null : field.getMetaId();
    }

    /** The book's field that holds its rate table of this config. */
    public String getExRateField() {
        MetaField field = field(BOOK, MCT.EX_RATE);
        return field == null ? null : field.getMetaId();
    }

    public LocaleString getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    /** The book's value of its field of this kind, 0 when the book or the field is missing. */
    private long bookValue(MCT type, Long orgId, Long bookTypeId) {
        MetaField field = field(BOOK, type);
        if (field == null) {
            return 0L;
        }
        Long value = DB.query(DBRoute.of("gl"), "SELECT " + field.getDbId()
                + " FROM t_gl_accountbook WHERE forgid = ? AND fbookstypeid = ?", new Object[]{orgId, bookTypeId},
                rs -> rs.next() ? rs.getLong(1) : 0L);
        return value;
    }

    public Long getExRateTableId(Long orgId, Long bookTypeId) {
        return bookValue(MCT.EX_RATE, orgId, bookTypeId);
    }

    public long getCurrencyId(Long orgId, Long bookTypeId) {
        return bookValue(MCT.CURRENCY, orgId, bookTypeId);
    }

    public ConversionMethod getConversionMethod(Long orgId, Long bookTypeId) {
        return conversionMethod;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocalCurrencyConfigVO)) {
            return false;
        }
        LocalCurrencyConfigVO that = (LocalCurrencyConfigVO) o;
        return id == that.id && Objects.equals(number, that.number) && Objects.equals(String.valueOf(name),
                String.valueOf(that.name)) && conversionMethod == that.conversionMethod && fields.equals(that.fields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, number, fields);
    }
}

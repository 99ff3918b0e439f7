/*
 * Stand-in for the finance base library's multi-local-currency config: one extra local currency
 * kind (t_bd_localcurrencyconfig) with the fields it adds to the balance entities
 * (t_bd_localcurrencyfield, entity gl_balance; gl_acctbalance and gl_initbalance use the same keys).
 */
package kd.fi.bd.business.vo;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.fi.bd.consts.MCT;

public class LocalCurrencyConfigVO {
    private final long id;
    private final Map<MCT, MetaField> balanceFields;

    public LocalCurrencyConfigVO(long id, Map<MCT, MetaField> balanceFields) {
        this.id = id;
        this.balanceFields = balanceFields;
    }

    /** The balance field of this kind; null when the config has none. */
    public MetaField getBalanceField(MCT type) {
        return balanceFields.get(type);
    }

    /** The keys of the balance fields of these kinds, comma-separated, as a query selects them. */
    public String getOrmBalanceFields(MCT... types) {
        return Stream.of(types).map(t -> getBalanceField(t).getMetaId()).collect(Collectors.joining(","));
    }
}

/*
 * Stand-in (minimal) for the finance base library's extra local currency: one row of
 * t_bd_localcurrencyconfig. Its fields are named by its sequence N: on voucher entries debitlocalN /
 * creditlocalN (columns fdebitlocalN / fcreditlocalN), in balance logs and balances fdebitlocalN,
 * fcreditlocalN, fbeginlocalN, fyeardebitlocalN, fyearcreditlocalN, fendlocalN.
 */
package kd.fi.bd.business.vo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.fi.bd.consts.MCT;

public class LocalCurrencyConfigVO {
    private final long id;
    private final int seq;

    public LocalCurrencyConfigVO(long id, int seq) {
        this.id = id;
        this.seq = seq;
    }

    public MetaField getVoucherField(MCT type) {
        return type == MCT.DEBIT ? new MetaField("debitlocal" + seq, "fdebitlocal" + seq)
                : new MetaField("creditlocal" + seq, "fcreditlocal" + seq);
    }

    public Collection<MetaField> getVoucherFields(MCT... types) {
        List<MetaField> fields = new ArrayList<>(types.length);
        for (MCT type : types) {
            fields.add(getVoucherField(type));
        }
        return fields;
    }

    public MetaField getBalanceLogField(MCT type) {
        String col = type == MCT.DEBIT ? "fdebitlocal" + seq : "fcreditlocal" + seq;
        return new MetaField(col.substring(1), col);
    }

    public MetaField getBalanceField(MCT type) {
        String col = "f" + type.name().toLowerCase().replace("_", "") + "local" + seq;
        return new MetaField(col.substring(1), col);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocalCurrencyConfigVO && id == ((LocalCurrencyConfigVO) o).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}

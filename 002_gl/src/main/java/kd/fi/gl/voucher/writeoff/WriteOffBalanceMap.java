package kd.fi.gl.voucher.writeoff;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.fi.gl.common.WriteOffBalance;
import kd.fi.gl.voucher.vo.VoucherEntryPK;

/**
 * The balances left to reverse of one voucher's entries, in entry order.
 */
public class WriteOffBalanceMap extends LinkedHashMap<VoucherEntryPK, WriteOffBalance> {

    private static final long serialVersionUID = 1L;

    /** The same balances by the entries' sequence numbers. */
    public Map<Integer, WriteOffBalance> getEntrySeqValueMap() {
        // Keys are the balances' seq values in this map's order. Two balances with the same seq
        // leave only the later one.
        Map<Integer, WriteOffBalance> map = new LinkedHashMap<>(size() * 2);
        values().forEach(x -> map.put(x.getSeq(), x));
        return map;
    }
}

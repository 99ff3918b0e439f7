package kd.fi.gl.reciprocal.simulate.balance;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import kd.bos.algo.DataSet;
import kd.fi.gl.reciprocal.RcpWriteOffUtils;
import kd.fi.gl.reciprocal.ReciprocalScheme;
import kd.fi.gl.reciprocal.simulate.balance.vo.AssistVO;

/**
 * Collects the open items left by a simulated write-off and gives them back as an aging data set.
 * Each assist item (flex field) is a column holding the item's assist value, filled only where the
 * org's account carries that assist item.
 */
public abstract class AgingResult {

    protected final ReciprocalScheme scheme;
    /** The flex field columns, in name order. */
    protected final TreeSet<String> flexFields = new TreeSet<>();

    protected AgingResult(ReciprocalScheme scheme) {
        this.scheme = scheme;
        // Only the keys present now are copied; addOpenItem adds any others it meets.
        flexFields.addAll(scheme.getAssistVOMap().keySet());
    }

    /** Adds an item still open after the write-off, aged up to the given date. */
    public void addOpenItem(RcpWriteOffUtils.Item item, Date agingDate, Map<String, AssistVO> assistVOMap) {
        Map<String, String> flexValues = new TreeMap<>();
        assistVOMap.forEach((flex, assistVO) -> {
            // Every flex of the map becomes a column even when this item's account lacks it; that
            // cell stays empty.
            flexFields.add(flex);
            // Tested against the item's own org and account master id.
            if (assistVO.isAmong(item.account, item.org)) {
                flexValues.put(flex, item.flexValues.get(flex));
            }
        });
        add(item, RcpWriteOffUtils.agingDays(item.bookedDate, agingDate), flexValues);
    }

    protected abstract void add(RcpWriteOffUtils.Item item, int agingDays, Map<String, String> flexValues);

    /** Everything collected so far as one data set. */
    public abstract DataSet agingResult();
}

/*
 * Runs the simulated write-off scheme by scheme: for each org with a book of the scheme's book
 * type and each scheme account, the items are loaded, grouped and offset. Each item still open
 * afterwards goes to the shared aging result. The engine holds no state beyond the schemes and
 * that result, which gathers items across all schemes and groups.
 */
package kd.fi.gl.reciprocal.simulate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.fi.gl.reciprocal.RcpWriteOffUtils;
import kd.fi.gl.reciprocal.ReciprocalContext;
import kd.fi.gl.reciprocal.ReciprocalScheme;
import kd.fi.gl.reciprocal.simulate.balance.AgingResult;
import kd.fi.gl.reciprocal.simulate.balance.result.AgingDetailResult;

/**
 * Simulated write-off in voucher order: per org, account, currency and assist values the debit and
 * credit items offset each other first in, first out; the items left open go to the aging result.
 * Nothing is stored.
 */
public class ReciprocalSimulateEngine {

    private final List<ReciprocalScheme> schemes;
    private final AgingResult agingResult;

    public ReciprocalSimulateEngine(List<ReciprocalScheme> schemes, AgingResult agingResult) {
        this.schemes = schemes;
        this.agingResult = agingResult;
    }

    /** Runs the write-off and returns this run's rows (detail) or the whole result. */
    public DataSet run() {
        // The write-off must run first so the aging result holds this run's open items; a detail
        // result then returns only the rows added since its last read.
        orderWriteOff();
        if (agingResult instanceof AgingDetailResult) {
            return ((AgingDetailResult) agingResult).singleAgingResult();
        }
        return agingResult.agingResult();
    }

    public void orderWriteOff() {
        for (ReciprocalScheme scheme : schemes) {
            ReciprocalContext context = new ReciprocalContext(scheme, true);
            for (Long org : context.getOrgs()) {
                for (Long acctMasterId : scheme.getAccountList()) {
                    // Insertion order keeps the groups in the order their first item was loaded.
                    Map<List<Object>, List<RcpWriteOffUtils.Item>> groups = new LinkedHashMap<>();
                    for (RcpWriteOffUtils.Item item : context.loadItems(org, acctMasterId)) {
                        // Only flex fields whose assist item this account carries in this org go
                        // into the key, so values of other flex fields never split a group; keys
                        // compare by content, so items with equal account, currency and carried
                        // values share one group.
                        Map<String, String> assist = new TreeMap<>();
                        scheme.getAssistVOMap().forEach((flex, assistVO) -> {
                            if (assistVO.isAmong(item.account, org)) {
                                assist.put(flex, item.flexValues.get(flex));
                            }
                        });
                        groups.computeIfAbsent(List.of(item.account, item.currency, assist), k -> new ArrayList<>()).add(item);
                    }
                    for (List<RcpWriteOffUtils.Item> group : groups.values()) {
                        // The offset sets each item's open amount; only items left non-zero, on
                        // either side, are aged.
                        RcpWriteOffUtils.fifo(group);
                        for (RcpWriteOffUtils.Item item : group) {
                            if (item.open.signum() != 0) {
                                agingResult.addOpenItem(item, scheme.getBookedDate(), scheme.getAssistVOMap());
                            }
                        }
                    }
                }
            }
        }
    }
}

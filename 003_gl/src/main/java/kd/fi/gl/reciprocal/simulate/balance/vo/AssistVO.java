package kd.fi.gl.reciprocal.simulate.balance.vo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One assist item (by its flex field) of a reciprocal scheme and, per account master id, the orgs
 * whose account carries it.
 */
public class AssistVO {

    private final String flex;
    private final Map<Long, Set<Long>> acctToOrgs = new HashMap<>(8);

    public AssistVO(String flex) {
        this.flex = flex;
    }

    public AssistVO addAmongOrg(long acctMasterId, Set<Long> orgs) {
        // Adds to the orgs already held for the account, so repeated calls merge.
        acctToOrgs.computeIfAbsent(acctMasterId, k -> new HashSet<>(8)).addAll(orgs);
        return this;
    }

    /** Whether the account of this org carries the assist item. */
    public boolean isAmong(long acctMasterId, long org) {
        Set<Long> orgs = acctToOrgs.get(acctMasterId);
        // An account never added gives false for every org.
        return orgs != null && orgs.contains(org);
    }

    public String getFlex() {
        return flex;
    }

    @Override
    public String toString() {
        return "AssistVO{" + flex + ", " + acctToOrgs + "}";
    }
}

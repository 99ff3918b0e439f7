package kd.fi.gl.reciprocal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * One reciprocal scheme being written off: for real (its open amounts kept in t_gl_rcpitem) or
 * simulated (every voucher amount open).
 */
public class ReciprocalContext {

    private final ReciprocalScheme scheme;
    private final boolean simulate;

    public ReciprocalContext(ReciprocalScheme scheme, boolean simulate) {
        this.scheme = scheme;
        this.simulate = simulate;
    }

    public ReciprocalScheme getScheme() {
        return scheme;
    }

    public boolean isSimulate() {
        return simulate;
    }

    /** The scheme's orgs that have an account book of its book type. */
    public List<Long> getOrgs() {
        List<Long> orgs = new ArrayList<>();
        // Child orgs without a book of the scheme's book type are left out, so none of their
        // accounts are written off.
        for (DynamicObject book : QueryServiceHelper.query("gl_accountbook", "org", new QFilter[]{
                new QFilter("org", "in", scheme.getChildOrgs()), new QFilter("bookstype", "=", scheme.getBookType())})) {
            orgs.add(book.getLong("org"));
        }
        return orgs;
    }

    /** The open items of one org on one of the scheme's accounts, oldest first. */
    public List<RcpWriteOffUtils.Item> loadItems(long org, long acctMasterId) {
        // Passes true only for a real write-off; a simulated context asks for the items with the
        // flag false, which is the class comment's second case.
        return RcpWriteOffUtils.loadItems(scheme.getBookType(), scheme.getBookedDate(), org, acctMasterId,
                scheme.getCurrencyList(), !simulate);
    }
}

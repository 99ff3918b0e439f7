package kd.fi.gl.checkstatus.unit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.checkstatus.checkinfo.AbstractNotice;
import kd.fi.gl.checkstatus.checkinfo.NoticeCheckContext;

/**
 * One unit of the notice check. A unit gathers the notices of the two orgs that belong together
 * and runs the matching checks over each such group; a group matches when the amounts of both
 * sides cancel out. Exactly one of the three checks applies to a group:
 * <ul>
 * <li>one notice on each side: {@link #singleBothCheck}, original amounts in one currency;</li>
 * <li>several on a side, all in one currency: {@link #mulBothOriCheck}, summed original amounts;</li>
 * <li>several on a side, in several currencies: {@link #mulBothLocCheck}, summed local amounts.</li>
 * </ul>
 * A group with notices of one side only is not checked.
 */
public abstract class AbstractNoticeCheckLogicUnit {

    /**
     * Set only by check, and record writes into it, so the check methods work only when called
     * from excute during check.
     */
    private NoticeCheckContext context;

    /** Runs the unit over the context; what the checks find is kept in the context. */
    public void check(NoticeCheckContext checkContext) {
        // Stored before excute runs so the matched groups and messages of this run go to this
        // context.
        this.context = checkContext;
        excute(checkContext);
    }

    protected abstract void excute(NoticeCheckContext checkContext);

    protected void singleBothCheck(List<AbstractNotice> notices) {
        Map<Long, List<AbstractNotice>> sides = sides(notices);
        // Two sides and two notices in all means one notice on each side; every other group is
        // left to the other checks.
        if (sides.size() != 2 || notices.size() != 2) {
            return;
        }
        // Both notices must be in one currency and their original amounts must cancel out: 100 and
        // -100 sum to 0 and match, 100 and -90 do not.
        boolean match = notices.get(0).getCurrencyId().equals(notices.get(1).getCurrencyId())
                && sum(notices, AbstractNotice::getOriAmount).signum() == 0;
        record(notices, match, ResManager.loadKDString("通知单%s与对方通知单的币别或原币金额不一致，不能勾稽。",
                "AbstractNoticeCheckLogicUnit_0", "fi-gl-business"));
    }

    protected void mulBothOriCheck(List<AbstractNotice> notices) {
        Map<Long, List<AbstractNotice>> sides = sides(notices);
        // Two sides with two notices is the single case, so it is skipped here. Mixed currencies
        // are left to mulBothLocCheck.
        if (sides.size() != 2 || notices.size() == 2 || !oneCurrency(notices)) {
            return;
        }
        record(notices, sum(notices, AbstractNotice::getOriAmount).signum() == 0,
                ResManager.loadKDString("通知单%s与对方通知单的原币金额合计不一致，不能勾稽。",
                        "AbstractNoticeCheckLogicUnit_1", "fi-gl-business"));
    }

    protected void mulBothLocCheck(List<AbstractNotice> notices) {
        Map<Long, List<AbstractNotice>> sides = sides(notices);
        // The currency test is the reverse of mulBothOriCheck's, so at most one of the two applies
        // to a group.
        if (sides.size() != 2 || notices.size() == 2 || oneCurrency(notices)) {
            return;
        }
        record(notices, sum(notices, AbstractNotice::getLocalAmount).signum() == 0,
                ResManager.loadKDString("通知单%s与对方通知单的本位币金额合计不一致，不能勾稽。",
                        "AbstractNoticeCheckLogicUnit_2", "fi-gl-business"));
    }

    /** The notices by the org that sent them. */
    private static Map<Long, List<AbstractNotice>> sides(List<AbstractNotice> notices) {
        Map<Long, List<AbstractNotice>> sides = new LinkedHashMap<>(2);
        // The LinkedHashMap keeps the orgs in the order their first notice appears.
        notices.forEach(x -> sides.computeIfAbsent(x.getSendOrgId(), k -> new ArrayList<>()).add(x));
        return sides;
    }

    private static boolean oneCurrency(List<AbstractNotice> notices) {
        return notices.stream().map(AbstractNotice::getCurrencyId).distinct().count() == 1;
    }

    private static BigDecimal sum(List<AbstractNotice> notices, Function<AbstractNotice, BigDecimal> amount) {
        // An empty list sums to zero.
        return notices.stream().map(amount).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private void record(List<AbstractNotice> notices, boolean match, String message) {
        if (match) {
            context.addMatchedGroup(notices);
        } else {
            // Every notice of an unmatched group gets its own message, with its bill number in
            // place of %s.
            notices.forEach(x -> context.addMessage(x, String.format(message, x.getBillNo())));
        }
    }
}

/*
 * Loads the requested notices that are still unchecked, and wraps them for the check units. Each
 * unit records matched groups and messages in a shared context, and then the outcome is saved.
 * Every notice in a matched group is marked checked once. For each pair in a group sent by
 * different orgs, a relation row is written from each notice's side, so one pair gives two rows.
 * The context is returned to the caller with the groups and messages the units left in it.
 */
package kd.fi.gl.checkstatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.impl.EntitySql;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.checkstatus.checkinfo.ACNoticeEntity;
import kd.fi.gl.checkstatus.checkinfo.AbstractNotice;
import kd.fi.gl.checkstatus.checkinfo.NoticeCheckContext;
import kd.fi.gl.checkstatus.unit.AbstractNoticeCheckLogicUnit;
import kd.fi.gl.checkstatus.unit.DapCheckLogicUnit;

/**
 * The notice check (勾稽) of gl_acnotice: takes the given notices that are still unchecked, runs
 * the check units over them, then marks every notice of a matched group checked and logs in
 * gl_acnotice_relation which notices of the other side it was checked against.
 */
public class NoticeCheckExecutor {

    private static final String ENTITY = "gl_acnotice";

    private static final String LOG_ENTITY = "gl_acnotice_relation";

    private static final List<AbstractNoticeCheckLogicUnit> UNITS = Arrays.asList(new DapCheckLogicUnit());

    public static NoticeCheckContext check(String checkType, Collection<Long> noticeIds) {
        List<AbstractNotice> readyCheckDatas = new ArrayList<>(noticeIds.size());
        // Notices already checked, and ids not found, are left out, so the units see only
        // unchecked notices.
        BusinessDataServiceHelper.loadFromCache(ENTITY, new QFilter("id", "in", noticeIds).and(new QFilter("checkstatus", "=", "0")).toArray())
                .values().forEach(x -> readyCheckDatas.add(new ACNoticeEntity(x)));
        NoticeCheckContext context = new NoticeCheckContext(ENTITY, checkType, readyCheckDatas);
        // Units run in list order over the same context, so a later unit sees the groups an
        // earlier one added.
        UNITS.forEach(unit -> unit.check(context));

        // A set, so a notice found in more than one group is updated only once, in the order it
        // was first seen.
        Set<Long> checkedIds = new LinkedHashSet<>();
        List<Object[]> relations = new ArrayList<>();
        for (List<AbstractNotice> group : context.getMatchedGroups()) {
            for (AbstractNotice notice : group) {
                checkedIds.add(notice.getId());
                for (AbstractNotice opNotice : group) {
                    // Only notices from another org are paired; with A1 and A2 from one org and B1
                    // from another, A1 and A2 each get a row to B1, and B1 gets rows to both, four
                    // rows in all.
                    if (!opNotice.getSendOrgId().equals(notice.getSendOrgId())) {
                        relations.add(new Object[]{DB.genLongId(EntitySql.table(LOG_ENTITY)), notice.getId(), opNotice.getId()});
                    }
                }
            }
        }
        DBRoute route = DBRoute.of("gl");
        List<Object[]> checked = new ArrayList<>(checkedIds.size());
        checkedIds.forEach(id -> checked.add(new Object[]{id}));
        // Sets the flag directly in the table.
        DB.executeBatch(route, "UPDATE t_gl_acnotice SET fcheckstatus = '1' WHERE fid = ?", checked);
        DB.executeBatch(route, "INSERT INTO t_gl_acnotice_relation (fid, fnoticeid, fopnoticeid) VALUES (?, ?, ?)", relations);
        return context;
    }
}

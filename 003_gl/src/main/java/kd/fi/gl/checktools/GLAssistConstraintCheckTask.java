/*
 * Checks that table T_GL_ASSIST has an index named IDX_GL_T_GL_ASSIST defined as unique, and saves
 * a failure result when it does not.
 */
package kd.fi.gl.checktools;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;

public class GLAssistConstraintCheckTask implements FIDataCheckTask {
    @Override
    public boolean execute() {
        if (FIDataCheckUtil.isStop()) {
            return false;
        }
        String tenantId = RequestContext.get().getTenantId();
        // These two tenant ids skip the check and report success.
        if ("agilepre".equals(tenantId) || "pretest".equals(tenantId)){
            return true;
        }
        if (!isExistsUniqueIndex()) {
            FIDataCheckUtil.saveResult("glassistindexcheck", "gl", false, ResManager.loadKDString("核算维度组合表缺少唯一索引。","GLAssistConstraintCheckTask_0","fi-gl-common",new Object[0]), this.getClass().getName());
            return false;
        }

        return true;
    }

    private boolean isExistsUniqueIndex() {
        // The index definition is read from the KSQL_INDEXES catalog. A missing row counts as not
        // unique, and only the first row's definition is tested, case-insensitively, for the word
        // unique.
        return DB.query(DBRoute.of("fi"), "select INDEXDEF from KSQL_INDEXES where KSQL_TABNAME = 'T_GL_ASSIST' and KSQL_INDNAME= 'IDX_GL_T_GL_ASSIST'",
                rs -> {
                    if(rs.next()){
                        String indexdef = rs.getString("INDEXDEF");
                        return indexdef.toLowerCase().contains("unique");
                    }
                    return false;
                });
    }
}

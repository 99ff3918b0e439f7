package kd.fi.gl.accountref.handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.gl.accountref.constant.AbstractBalData;
import kd.fi.gl.accountref.constant.SingleAccountRefContext;

/**
 * Base of the handlers that write the switched data: batched statements and deletion by id.
 */
public abstract class AbstractSaveDataHandler implements IAccountRefHandler {

    protected static final DBRoute GL_ROUTE = DBRoute.of("gl");

    @Override
    public abstract void handle(SingleAccountRefContext context);

    /**
     * Every statement goes to the gl route.
     */
    protected void patchExecute(String sql, List<Object[]> params) {
        DB.executeBatch(GL_ROUTE, sql, params);
    }

    /**
     * Deletes the rows of the given table by FID, 5000 ids to a batch.
     */
    protected void deleteBalData(Collection<? extends AbstractBalData> balDatas, String table) {
        String sql = "DELETE FROM " + table + " WHERE FID=?";
        // The list starts at 1024 and grows up to the 5000 flush size.
        List<Object[]> params = new ArrayList<>(1024);
        for (AbstractBalData balData : balDatas) {
            params.add(new Object[] {balData.getId()});
            // Flushes every 5000 ids: 12000 ids run as batches of 5000, 5000 and 2000.
            if (params.size() >= 5000) {
                patchExecute(sql, params);
                params.clear();
            }
        }
        // An empty collection runs no statement.
        if (!params.isEmpty()) {
            patchExecute(sql, params);
        }
    }
}

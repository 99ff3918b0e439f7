package kd.fi.gl.accountref.handler.untrans;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.servicehelper.TimeServiceHelper;
import kd.fi.gl.accountref.constant.AbstractBalData;
import kd.fi.gl.accountref.constant.SingleAccountRefContext;
import kd.fi.gl.accountref.handler.SaveAcccurrentDataHandler;
import kd.fi.gl.accountref.utils.BalanceTransferUtils;

/**
 * Undoes the reciprocal part of a switch: the old rows closed at the context date are in force
 * again, and their copies under the new accounts are deleted.
 */
public class UnTransSaveAcccurrentDataHandler extends SaveAcccurrentDataHandler {

    @Override
    public void handle(SingleAccountRefContext context) {
        // Each old row gets the current time and the far-future end date again, in the order
        // UPDATE_OLDACCT_SQL expects: [now, endDate, id].
        Date now = TimeServiceHelper.now();
        Date endDate = BalanceTransferUtils.getEndDate();
        List<Object[]> updateParams = new ArrayList<>(1024);
        for (AbstractBalData oldBalData : context.getOldBalDatas()) {
            updateParams.add(new Object[] {now, endDate, oldBalData.getId()});
            // Flushes every SPLIT_EXECUTE_COUNT rows so no single batch grows with the number of
            // rows.
            if (updateParams.size() >= SPLIT_EXECUTE_COUNT) {
                patchExecute(UPDATE_OLDACCT_SQL, updateParams);
                updateParams.clear();
            }
        }
        if (!updateParams.isEmpty()) {
            patchExecute(UPDATE_OLDACCT_SQL, updateParams);
        }
        // Every row the context holds under the new accounts is deleted, key by key.
        for (List<AbstractBalData> newBalDatas : context.getAllExistNewAcctBalDatas().values()) {
            deleteBalData(newBalDatas, "T_GL_ACCCURRENT");
        }
    }
}

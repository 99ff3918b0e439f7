package kd.fi.gl.accountref.handler;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.fi.gl.accountref.constant.AbstractBalData;
import kd.fi.gl.accountref.constant.BalData;
import kd.fi.gl.accountref.constant.SingleAccountRefContext;
import kd.fi.gl.accountref.utils.BalanceTransferUtils;

/**
 * Works out the balances under the new accounts from the switch period on, detail and summary:
 * each old balance in force across the switch goes to the new account of its account (old
 * accounts without one carry nothing), opening with the old closing amounts; rows of old accounts
 * that meet on one new key are added up. A key that already has a row under the new account updates
 * that row, any other is inserted.
 */
public class UpdateNoRefFutureBalHandler implements IAccountRefHandler {

    @Override
    public void handle(SingleAccountRefContext context) {
        // Old master id to new master id, used by both the detail and the summary pass.
        Map<Long, Long> newAcctMasterIds = BalanceTransferUtils.getNewAcctMasterIdMap(context);
        buildNewBalData(context.getOldBalDatas(), newAcctMasterIds, context.getAllExistNewAcctBalDatas(),
            context.getInsertBalDatas(), context.getUpdateBalDatas());
        // Same rule for the summary balances, with the summary context's own collections.
        buildNewBalData(context.getAcctSumBalCtx().getOldBalDatas(), newAcctMasterIds,
            context.getAcctSumBalCtx().getExistNewAcctBalDatas(), context.getAcctSumBalCtx().getInsertBalDatas(),
            context.getAcctSumBalCtx().getUpdateBalDatas());
    }

    private void buildNewBalData(Collection<AbstractBalData> oldBalDatas, Map<Long, Long> newAcctMasterIds,
        Map<String, List<AbstractBalData>> existNewBalDatas, Collection<AbstractBalData> insertBalDatas,
        Collection<AbstractBalData> updateBalDatas) {
        // LinkedHashMap keeps the order in which keys first appear, so inserts follow the order of
        // the old rows.
        Map<String, BalData> newBalDatas = new LinkedHashMap<>();
        for (AbstractBalData data : oldBalDatas) {
            BalData oldBalData = (BalData)data;
            Long newAcctMasterId = newAcctMasterIds.get(oldBalData.getAcctMasterId());
            // An old account with no new account carries no balance over.
            if (newAcctMasterId == null) {
                continue;
            }
            BalData newBalData = new BalData();
            newBalData.setAcctMasterId(newAcctMasterId);
            newBalData.setAssgrpId(oldBalData.getAssgrpId());
            newBalData.setCurrencyId(oldBalData.getCurrencyId());
            newBalData.setMeasureUnitId(oldBalData.getMeasureUnitId());
            newBalData.setEndPeriodId(oldBalData.getEndPeriodId());
            // Begin and end both take the old closing amounts; the year debit and credit carry
            // over as they are.
            newBalData.setBeginFor(oldBalData.getEndFor());
            newBalData.setBeginLocal(oldBalData.getEndLocal());
            newBalData.setBeginQty(oldBalData.getEndQty());
            newBalData.setYearDebitFor(oldBalData.getYearDebitFor());
            newBalData.setYearDebitLocal(oldBalData.getYearDebitLocal());
            newBalData.setYearDebitQty(oldBalData.getYearDebitQty());
            newBalData.setYearCreditFor(oldBalData.getYearCreditFor());
            newBalData.setYearCreditLocal(oldBalData.getYearCreditLocal());
            newBalData.setYearCreditQty(oldBalData.getYearCreditQty());
            newBalData.setEndFor(oldBalData.getEndFor());
            newBalData.setEndLocal(oldBalData.getEndLocal());
            newBalData.setEndQty(oldBalData.getEndQty());
            // Old accounts meeting on one new key: the first row is kept and later ones are added
            // into it, e.g. closings 100 and 50 give one row of 150.
            BalData sameKey = newBalDatas.putIfAbsent(newBalData.getKey(), newBalData);
            if (sameKey != null) {
                sameKey.add(newBalData);
            }
        }
        for (BalData newBalData : newBalDatas.values()) {
            List<AbstractBalData> exists = existNewBalDatas.get(newBalData.getKey());
            // No row under the new account for this key yet, so the row is inserted.
            if (exists == null || exists.isEmpty()) {
                insertBalDatas.add(newBalData);
            } else {
                // Only the first existing row of the key takes the amounts, added to what it
                // already holds.
                BalData existBalData = (BalData)exists.get(0);
                existBalData.add(newBalData);
                updateBalDatas.add(existBalData);
            }
        }
    }
}

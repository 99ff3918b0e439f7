/*
 * Compares stored voucher and entry counts with live counts for each account book's current
 * period. It fails on the first count group whose recorded value is off by more than 1 and saves
 * that group's details as the result.
 */
package kd.fi.gl.checktools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.voucher.count.VoucherCount;
import kd.fi.gl.voucher.count.VoucherCountHelper;

public class CheckVoucherCountTask implements FIDataCheckTask {

    @Override
    public boolean execute() {
        DynamicObjectCollection books = QueryServiceHelper.query("gl_accountbook", "org,bookstype,curperiod", null);
        for (DynamicObject book : books) {
            long org = book.getLong("org");
            long booktype = book.getLong("bookstype");
            long period = book.getLong("curperiod");
            // Each map key is one count group (org, book type, period, booked date, bill, check,
            // post and source status), and its tuple holds the recorded voucher count, then the
            // entry count.
            Map<VoucherCount, Tuple<Integer, Integer>> voucherCountTupleMap = VoucherCountHelper.queryVoucherForCount(org, booktype, period);
            for (Map.Entry<VoucherCount, Tuple<Integer, Integer>> entry : voucherCountTupleMap.entrySet()) {
                VoucherCount voucherCount = entry.getKey();
                Tuple<Integer, Integer> count = entry.getValue();
                List<QFilter> qFilterList = new ArrayList<>(8);
                qFilterList.add(new QFilter("org", "=", voucherCount.getOrg()));
                qFilterList.add(new QFilter("booktype", "=", voucherCount.getBooktype()));
                qFilterList.add(new QFilter("period", "=", voucherCount.getPeriod()));
                qFilterList.add(new QFilter("bookeddate", "=", voucherCount.getBookedDate()));
                qFilterList.add(new QFilter("billstatus", "=", voucherCount.getBillSatus()));
                qFilterList.add(new QFilter("ischeck", "=", voucherCount.getIsCheck()));
                qFilterList.add(new QFilter("ispost", "=", voucherCount.getIsPost()));
                qFilterList.add(new QFilter("sourcetype", "=", voucherCount.getSourceType()));

                // A difference of 1 is tolerated: a recorded 10 against 11 live passes, and
                // against 12 fails. The entry count is queried only when the voucher count passes;
                // the voucher query gets a copy of the filter list and the entry query gets the
                // list itself.
                if (Math.abs(count.item1 - VoucherCountHelper.queryVoucherCount(new ArrayList<>(qFilterList))) > 1
                        || Math.abs(count.item2 - VoucherCountHelper.queryEntryCount(qFilterList)) > 1) {
                    FIDataCheckUtil.saveResult("checkVoucherCount", "gl", false, String.format(ResManager.loadKDString("出现数据问题：凭证计数不正确：%1$s", "CheckVoucherCountTask_0", "fi-gl-formplugin", new Object[0]), voucherCount.toString()), CheckVoucherCountTask.class.getName());
                    // The method returns at the first mismatch, so later groups and books go
                    // unchecked.
                    return false;
                }
            }
        }
        return true;
    }
}

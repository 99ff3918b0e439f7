/*
 * Runs the first in, first out automatic write-off of a reciprocal scheme for each org the context
 * gives and each scheme account. For each pair the context loads the open items, which are grouped
 * by account, currency and assist group. RcpWriteOffUtils.fifo offsets each group and lowers the
 * items' open amounts in place, so save must run after all groups are offset to store the reduced
 * amounts.
 */
package kd.fi.gl.reciprocal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Automatic write-off, first in, first out: within each org, account, currency and assist group the
 * open debit and credit items offset each other in booked order. The open amounts go to
 * t_gl_rcpitem and each offset to t_gl_rcpwriteoff.
 */
public class FifoAutoWriteOffService {

    private static final Log LOGGER = LogFactory.getLog(FifoAutoWriteOffService.class);
    private static final DBRoute ROUTE = DBRoute.of("gl");

    private final ReciprocalContext context;

    public FifoAutoWriteOffService(ReciprocalContext context) {
        this.context = context;
    }

    public void autoWriteOff() {
        ReciprocalScheme scheme = context.getScheme();
        for (Long org : context.getOrgs()) {
            for (Long acctMasterId : scheme.getAccountList()) {
                List<RcpWriteOffUtils.Item> items = context.loadItems(org, acctMasterId);
                // LinkedHashMap keeps groups in first-seen order; List.of keys compare by value,
                // so items with equal account, currency and assist group share one group.
                Map<List<Long>, List<RcpWriteOffUtils.Item>> groups = new LinkedHashMap<>();
                for (RcpWriteOffUtils.Item item : items) {
                    groups.computeIfAbsent(List.of(item.account, item.currency, item.assgrp), k -> new ArrayList<>()).add(item);
                }
                List<Object[]> writeOffs = new ArrayList<>();
                groups.values().forEach(group -> writeOffs.addAll(RcpWriteOffUtils.fifo(group)));
                // Runs for every account even with no write-offs, so the item rows are still
                // merged.
                save(items, writeOffs);
                LOGGER.info("auto write-off org {} account {}: {} items, {} write-offs", org, acctMasterId, items.size(), writeOffs.size());
            }
        }
    }

    private void save(List<RcpWriteOffUtils.Item> items, List<Object[]> writeOffs) {
        ReciprocalScheme scheme = context.getScheme();
        List<Object[]> itemParams = new ArrayList<>(items.size());
        for (RcpWriteOffUtils.Item item : items) {
            itemParams.add(new Object[]{item.entryId, item.voucherId, item.org, scheme.getBookType(), item.account, item.currency,
                    item.assgrp, item.bookedDate, item.dc, item.amount, item.open});
        }
        // Upsert keyed on fentryid: a rerun replaces an entry's row instead of adding a second.
        DB.executeBatch(ROUTE, "MERGE INTO t_gl_rcpitem (fentryid, fvoucherid, forgid, fbooktypeid, faccountid, fcurrencyid,"
                + " fassgrpid, fbookeddate, fdc, famount, fopenamount) KEY (fentryid) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", itemParams);
        if (writeOffs.isEmpty()) {
            return;
        }
        // One new id per write-off; ids and writeOffs share indexes.
        long[] ids = DB.genLongIds("t_gl_rcpwriteoff", writeOffs.size());
        List<Object[]> params = new ArrayList<>(writeOffs.size());
        for (int i = 0; i < ids.length; i++) {
            // fifo builds each write-off as (debit item, credit item, amount), so index 0 is the
            // debit side.
            RcpWriteOffUtils.Item debit = (RcpWriteOffUtils.Item) writeOffs.get(i)[0];
            RcpWriteOffUtils.Item credit = (RcpWriteOffUtils.Item) writeOffs.get(i)[1];
            // Org, account, currency and assist group come from the debit item; both sides of a
            // group share them.
            params.add(new Object[]{ids[i], debit.org, scheme.getBookType(), debit.account, debit.currency, debit.assgrp,
                    debit.entryId, credit.entryId, writeOffs.get(i)[2], scheme.getBookedDate()});
        }
        DB.executeBatch(ROUTE, "INSERT INTO t_gl_rcpwriteoff (fid, forgid, fbooktypeid, faccountid, fcurrencyid, fassgrpid,"
                + " fdebitentryid, fcreditentryid, famount, fwriteoffdate) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", params);
    }
}

/*
 * Checks each voucher of a post operation against the posting rules and adds an error message to
 * those that fail. The books of all vouchers are loaded in one cached query by their collected
 * ids. Each voucher then goes through the checks in a fixed order and stops at the first failure,
 * so it gets at most one message. The review check comes last because it reads an org parameter
 * for each voucher that has passed the others.
 */
package kd.fi.gl.voucher.validate;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.util.SystemParamHelper;

/**
 * Post rules: a voucher not yet posted, audited, in an enabled book and in the book's current
 * period; with the org parameter "postaftercheck" it must also have been reviewed (ischeck "c").
 */
public class VoucherPostValidator extends AbstractValidator {

    /**
     * Org-level parameter read through SystemParamHelper with a default of false, so when it is
     * not set the review check is skipped.
     */
    private static final String POST_AFTER_CHECK = "postaftercheck";

    @Override
    public void validate() {
        // Sized to twice the entity count so the set need not grow; duplicate book ids collapse,
        // and each id is queried once.
        Set<Long> bookIds = new HashSet<>(dataEntities.length * 2);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            bookIds.add(dataEntity.getDataEntity().getLong("book_id"));
        }
        // Only id, enable and curperiod are loaded, which is all the checks below read from a
        // book.
        Map<Object, DynamicObject> books = BusinessDataServiceHelper.loadFromCache("gl_accountbook", "id,enable,curperiod",
                new QFilter[]{new QFilter("id", "in", bookIds)});

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject voucher = dataEntity.getDataEntity();
            if (voucher.getBoolean("ispost")) {
                addMessage(dataEntity, ResManager.loadKDString("凭证已过账。", "VoucherPostValidator_0",
                        GLApp.instance.oppluginModule()), ErrorLevel.Error);
                continue;
            }
            if (!"C".equals(voucher.getString("billstatus"))) {
                addMessage(dataEntity, ResManager.loadKDString("只有已审核的凭证才能过账。", "VoucherPostValidator_1",
                        GLApp.instance.oppluginModule()), ErrorLevel.Error);
                continue;
            }
            // A book id missing from the loaded map gives null and gets the same message as a
            // disabled book.
            DynamicObject book = books.get(voucher.getLong("book_id"));
            if (book == null || "0".equals(book.getString("enable"))) {
                addMessage(dataEntity, ResManager.loadKDString("不能操作已禁用账簿的凭证。", "VoucherPostValidator_2",
                        GLApp.instance.oppluginModule()), ErrorLevel.Error);
                continue;
            }
            long curPeriodId = book.getLong("curperiod_id");
            long vchPeriodId = voucher.getLong("period_id");
            // Periods are compared by id, so a smaller id counts as earlier: a voucher in period
            // 100 with a book current period of 101 fails here, and one in period 102 fails at the
            // next check.
            if (vchPeriodId < curPeriodId) {
                addMessage(dataEntity, ResManager.loadKDString("凭证所属期间已经结账，不能过账。", "VoucherPostValidator_3",
                        GLApp.instance.oppluginModule()), ErrorLevel.Error);
                continue;
            }
            if (vchPeriodId > curPeriodId) {
                addMessage(dataEntity, ResManager.loadKDString("凭证所属期间晚于账簿当前期间，不能过账。", "VoucherPostValidator_4",
                        GLApp.instance.oppluginModule()), ErrorLevel.Error);
                continue;
            }
            // Reached only after every earlier check has passed; the review flag is compared with
            // lowercase "c", unlike the uppercase "C" of billstatus.
            if (SystemParamHelper.getBooleanParam(POST_AFTER_CHECK, voucher.getLong("org_id"), false)
                    && !"c".equals(voucher.getString("ischeck"))) {
                addMessage(dataEntity, ResManager.loadKDString("凭证未复核，不能过账。", "VoucherPostValidator_5",
                        GLApp.instance.oppluginModule()), ErrorLevel.Error);
            }
        }
    }
}

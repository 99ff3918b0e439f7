/*
 * Base validator for operations that generate vouchers from final-processing schemes. validate()
 * reads the "openedperiod" option into specifiedPeriodId. It then loads all schemes in the batch
 * from cache in one call and runs checkGenVch on each entity. checkGenVch finds the account book
 * through the scheme's org and book-type references and runs the common checks in a fixed order,
 * stopping at the first failure. After that it calls the check hook, which subclasses override,
 * and adds each string that hook returns as a message. Every message passes through addMessage,
 * which adds a full stop when it is missing.
 */
package kd.fi.gl.finalprocessing.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bd.util.MultiLangPunc;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.finalprocess.service.AbstractEndingProcessingService;
import kd.fi.gl.util.FinalProcessUtil;
import kd.fi.gl.util.TipsUtils;

public abstract class FinalProcessingGenVchValidator extends AbstractValidator {

    /**
     * Property names on the scheme record for the org and book-type references; checkGenVch reads
     * the id of each referenced object through them.
     */
    private String org;
    private String bookstype;

    public FinalProcessingGenVchValidator(String org, String bookstype) {
        this.org = org;
        this.bookstype = bookstype;
    }

    protected abstract AbstractEndingProcessingService getEndingProcessService(
            DynamicObject scheme);

    /**
     * Defaults to 0 and is overwritten on each validate() before any check runs; subclasses read
     * it in check.
     */
    protected long specifiedPeriodId = 0L;

    @Override
    public void validate() {
        OperateOption option = getOption();
        // A missing option gives "0", so the period id becomes 0; a value that is not numeric
        // throws NumberFormatException.
        String openedPeriod = option.getVariableValue("openedperiod", "0");
        specifiedPeriodId = Long.parseLong(openedPeriod);
        if (dataEntities.length > 0) {
            // The type name is taken from the first entity only, so all entities in one batch are
            // loaded as that one type.
            String entityName = dataEntities[0].getDataEntity().getDynamicObjectType().getName();

            List <Object> ids = new ArrayList <>(dataEntities.length);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                ids.add(dataEntity.getBillPkId());
            }
            // One cache load for the whole batch; the map is keyed by primary key, which
            // checkGenVch uses for its lookups.
            Map <Object, DynamicObject> map =
                    BusinessDataServiceHelper.loadFromCache(ids.toArray(), entityName);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                checkSchemeValidity(dataEntity, map);
            }
        }
    }

    private void checkSchemeValidity(ExtendedDataEntity ext,
            Map <Object, DynamicObject> map) {
        // The boolean result is dropped; a failure shows up only through the messages added to the
        // entity.
        checkGenVch(ext, map);
    }

    @Override
    protected void addMessage(ExtendedDataEntity dataEntity, String content) {
        // 为错误信息统一补全句末标点后再添加
        super.addMessage(dataEntity, TipsUtils.safeSuffix(content, MultiLangPunc.fullStop()));
    }

    private boolean checkGenVch(ExtendedDataEntity ext, Map <Object, DynamicObject> map) {
        // 基础校验
        Object pkId = ext.getBillPkId();
        // A pk of 0 counts the same as a missing record; the cast expects the pk to be a Long.
        if (pkId == null || (Long) pkId == 0L || map.get(pkId) == null) {
            addMessage(ext, ResManager.loadKDString("生成凭证失败，请查看该方案是否已被删除",
                    "FinalProcessingGenVchValidator_0", "fi-gl-opplugin"));
            return false;
        }
        DynamicObject scheme = map.get(pkId);
        Long orgId = scheme.getDynamicObject(org).getLong("id");
        Long booktypeId = scheme.getDynamicObject(bookstype).getLong("id");
        // The account book is found from the org id and the book type id.
        AccountBookInfo accountBookInfo = AccSysUtil.getBookFromAccSys(orgId, booktypeId);
        if (accountBookInfo == null) {
            addMessage(ext, ResManager.loadKDString("找不到该方案的账簿信息，请查看是否已被删除",
                    "FinalProcessingGenVchValidator_1", "fi-gl-opplugin"));
            return false;
        }
        // Common checks in order: book disabled, scheme status "0", book not yet through
        // initialization; each adds one message and stops.
        if ("0".equals(accountBookInfo.getEnable())) {
            addMessage(ext, FinalProcessUtil.formatOrgBookMessage(scheme,
                    ResManager.loadKDString("账簿被禁用，不能生成凭证",
                            "FinalProcessingGenVchValidator_2", "fi-gl-opplugin")));
            return false;
        }
        if ("0".equals(scheme.getString("billstatus"))) {
            addMessage(ext, FinalProcessUtil.formatOrgBookMessage(scheme,
                    ResManager.loadKDString("已经禁用的方案不能生成凭证",
                            "FinalProcessingGenVchValidator_3", "fi-gl-opplugin")));
            return false;
        }
        if (!accountBookInfo.isIsendinit()) {
            addMessage(ext, FinalProcessUtil.formatOrgBookMessage(scheme, ResManager
                    .loadKDString("还没有结束初始化", "FinalProcessingGenVchValidator_4",
                            "fi-gl-opplugin")));
            return false;
        }

        // The subclass hook runs only after every common check passes; null or an empty array
        // means success.
        String[] checkArray = check(scheme, accountBookInfo);
        if (checkArray != null && checkArray.length != 0) {
            for (String checkStr : checkArray) {
                addMessage(ext, checkStr);
            }
            return false;
        }
        return true;
    }

    /**
     * Default hook returns null, which checkGenVch treats as no extra errors.
     */
    public String[] check(DynamicObject scheme, AccountBookInfo accountBookInfo) {
        return null;
    }

}

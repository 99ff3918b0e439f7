/*
 * Validates, on save, a period-end exchange-adjustment scheme for an org and book type that have
 * multiple local currencies enabled. Entities without any enabled currency are skipped. For every
 * other entity, the codes chosen in mulcuradjust are checked against the enabled currency numbers.
 * When setcuruencygroup is "2", the locentry rows are also checked against the chosen currencies
 * and the book's base currency. Finally, tarcur is cleared where it does not apply. A failed check
 * stops only its own method, so later checks and the clearing still run for that entity.
 */
package kd.fi.gl.opplugin.finalprocess;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.ext.fi.accountref.AccountBookInfo;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.business.service.LocalCurrencyConfigService;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.gl.constant.GLField;

/**
 * 多本位币参与调汇和目标币别的字段校验器
 */
public class AdjustMulCurSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        // dataEntities is inherited from AbstractValidator and holds the entities being saved.
        for(ExtendedDataEntity dataEntity : this.dataEntities){
            DynamicObject adjustDyn = dataEntity.getDataEntity();
            long orgId = adjustDyn.getLong("org_id");
            long bookTypeId = adjustDyn.getLong("bookstype_id");
            //获取启用的多本位币核算的币别
            Collection<LocalCurrencyConfigVO> localCurConfigs = LocalCurrencyConfigService.queryEnableCurrencies(orgId,
                    bookTypeId);
            if(localCurConfigs.isEmpty()){
                //未启用多本位币核算
                continue;
            }
            //字段值校验
            fieldValueValidate(dataEntity, localCurConfigs);
            designatedCurValidate(dataEntity, localCurConfigs);
            clearTarCur(dataEntity);
        }
    }

    private void fieldValueValidate(ExtendedDataEntity dataEntity, Collection<LocalCurrencyConfigVO> localCurConfigs){
        DynamicObject adjustDyn = dataEntity.getDataEntity();
        //获取启用的多本位币币别编码
        Set<String> mulCurNumSet = localCurConfigs.stream().map(LocalCurrencyConfigVO::getNumber).collect(Collectors.toSet());
        //多本位币是否参与调汇字段校验
        String mulCurChoose = adjustDyn.getString("mulcuradjust");
        if(StringUtils.isNotBlank(mulCurChoose)){
            Set<String> splitSet = new HashSet<>();
            // Splits the choice on commas and drops blank parts, so "A,,B" yields {A, B}.
            Collections.addAll(splitSet, mulCurChoose.split(","));
            splitSet.removeIf(StringUtils::isBlank);
            for(String s : splitSet){
                //参与调汇选项存在未开启的币别编码
                if(!mulCurNumSet.contains(s)){
                    addErrorMessage(dataEntity, ResManager.loadKDString("多本位币参与调汇选项存在未启用的本位币类型，"
                            + "方案无法保存。", "AdjustMulCurSaveValidator_1", "fi-gl-opplugin"));
                    // Only one message is added per entity, however many codes are not enabled.
                    return;
                }
            }
        }
    }

    private void designatedCurValidate(ExtendedDataEntity dataEntity, Collection<LocalCurrencyConfigVO> localCurConfigs){
        DynamicObject adjustDyn = dataEntity.getDataEntity();
        //参与调汇多本位币存在时
        //设置币别组，并且本位币按指定汇率调汇时，要求目标币别为参与调汇的多本位币（包含账簿本位币）
        //获取参与调汇的多本位币币别
        //多本位币是否参与调汇
        String mulCurChoose = adjustDyn.getString("mulcuradjust");
        Set<String> mulCurItems = new HashSet<>();
        if(StringUtils.isNotBlank(mulCurChoose)){
            Collections.addAll(mulCurItems, mulCurChoose.split(","));
            mulCurItems.removeIf(StringUtils::isBlank);
        }
        long orgId = adjustDyn.getLong("org_id");
        long booksType = adjustDyn.getLong("bookstype_id");
        // Converts each chosen currency code to its currency id for this org and book type. Codes
        // that are not enabled are ignored here.
        Set<Long> mulCurIds = new HashSet<>();
        for(LocalCurrencyConfigVO config : localCurConfigs){
            if(mulCurItems.contains(config.getNumber())){
                mulCurIds.add(config.getCurrencyId(orgId, booksType));
            }
        }
        AccountBookInfo bookInfo = new AccountBookInfo(orgId, booksType);
        //设置币别组
        if("2".equals(adjustDyn.getString("setcuruencygroup"))){
            //获取原币币别的目标币别信息
            Map<Long, Set<Long>> oriCurIds = new HashMap<>();
            DynamicObjectCollection setCurEntry = adjustDyn.getDynamicObjectCollection("locentry");
            //按指定汇率调汇时
            if("2".equals(adjustDyn.getString("adjuststyle"))){
                // When some local currency takes part, the base currency joins the set, and any
                // row whose tarcur falls outside that set is rejected.
                if(CollectionUtils.isNotEmpty(mulCurIds)){
                    mulCurIds.add(bookInfo.getBaseCurrencyId());
                    Optional<DynamicObject> first = setCurEntry.stream()
                            .filter(curDyn -> !mulCurIds.contains(curDyn.getLong(GLField.id_("tarcur")))).findFirst();
                    if(first.isPresent() && CollectionUtils.isNotEmpty(mulCurIds)){
                        addErrorMessage(dataEntity, ResManager.loadKDString("目标币不在期末调汇方案对应会计账簿与核算体系的本位币范围内。",
                                "AdjustMulCurSaveValidator_2", "fi-gl-opplugin"));
                        return;
                    }
                }
                // Groups the target currencies by source currency. Duplicate rows collapse inside
                // each set. A row whose source equals its target is rejected.
                for(DynamicObject curDyn : setCurEntry){
                    Long locCurId = curDyn.getLong(GLField.id_("loccurrency"));
                    Set<Long> mulCur = oriCurIds.getOrDefault(locCurId, new HashSet<>());
                    long tarCurId = curDyn.getLong(GLField.id_("tarcur"));
                    mulCur.add(curDyn.getLong(GLField.id_("tarcur")));
                    oriCurIds.put(locCurId, mulCur);
                    if(locCurId == tarCurId){
                        addErrorMessage(dataEntity, ResManager.loadKDString("存在原币币别与目标币别相同的组合，方案无法保存。",
                                "AdjustMulCurSaveValidator_6", "fi-gl-opplugin"));
                        return;
                    }
                }
                //参与调汇本位币
                mulCurIds.add(bookInfo.getBaseCurrencyId());
                //目标本位币合法性校验
                Set<Long> intersection = new HashSet<>(oriCurIds.keySet());
                intersection.retainAll(mulCurIds);
                // Every source currency needs one row for each adjusting currency except itself.
                // Adjusting {L1, L2, B} with sources {X, L1} gives 2*3-1 = 5 rows: three for X and
                // two for L1. If no local currency was chosen, the set is just {B}, so each source
                // needs exactly one row.
                if(((oriCurIds.size()) * (mulCurIds.size()) - intersection.size()) != setCurEntry.size()){
                    addErrorMessage(dataEntity, ResManager.loadKDString("按指定汇率调汇时，需要根据调汇本位币指定原币到目标币的汇率。",
                            "AdjustMulCurSaveValidator_3", "fi-gl-opplugin"));
                    return;
                }
                // The total alone could match while rows are spread unevenly, so each source's
                // target count is checked as well. Duplicate rows also shrink the set and fail
                // here.
                for(Map.Entry<Long, Set<Long>> entry : oriCurIds.entrySet()){
                    if(entry.getValue().size() != (mulCurIds.contains(entry.getKey()) ? mulCurIds.size() - 1 : mulCurIds.size())){
                        addErrorMessage(dataEntity, ResManager.loadKDString("按指定汇率调汇时，需要根据调汇本位币指定原币到目标币的汇率。",
                                "AdjustMulCurSaveValidator_3", "fi-gl-opplugin"));
                        return;
                    }
                }
            }else{
                // For other adjust styles, each source currency may appear only once. The base
                // currency may be a source only when some local currency takes part. Both messages
                // can be added together, since this branch does not return.
                Set<Long> locCurIds = setCurEntry.stream()
                        .map(dynamicObject -> dynamicObject.getLong(GLField.id_("loccurrency"))).collect(Collectors.toSet());
                if(locCurIds.size() != setCurEntry.size()){
                    addErrorMessage(dataEntity, ResManager.loadKDString("存在重复原币币别，方案无法保存。",
                            "AdjustMulCurSaveValidator_4", "fi-gl-opplugin"));
                }
                if(locCurIds.contains(bookInfo.getBaseCurrencyId()) && mulCurIds.isEmpty()){
                    addErrorMessage(dataEntity, ResManager.loadKDString("不能指定账簿本位币作为原币，方案无法保存。",
                            "AdjustMulCurSaveValidator_5", "fi-gl-opplugin"));
                }
            }
        }
    }

    /**
     * 未选择多本位币参与调汇或者未选择按指定汇率调汇时，需要将设置外币币别中的目标币别置空
     * @param dataEntity
     */
    private void clearTarCur(ExtendedDataEntity dataEntity){
        DynamicObject adjustDyn = dataEntity.getDataEntity();
        String mulCurChoose = adjustDyn.getString("mulcuradjust");
        // This runs after both checks even when they added errors, so the targets are cleared on
        // the entity either way.
        if(StringUtils.isBlank(mulCurChoose) || !"2".equals(adjustDyn.getString("adjuststyle"))){
            adjustDyn.getDynamicObjectCollection("locentry").forEach(dynamicObject -> dynamicObject.set("tarcur", null));
        }
    }
}

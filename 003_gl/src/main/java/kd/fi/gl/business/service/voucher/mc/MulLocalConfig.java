/*
 * Wraps each enabled local-currency configuration record in a cached object that resolves the
 * voucher field keys (metadata ids and database ids) for the debit, credit, exchange rate, rate
 * type and currency of that extra local currency. The static helpers ask
 * LocalCurrencyConfigService for the enabled configurations on every call and reuse one wrapper
 * per configuration through FACTORY. They then filter the wrappers by org and book type, or turn
 * them into field keys. Equality and hashing go through the wrapped configuration only, so
 * wrappers can be deduplicated in sets.
 */
package kd.fi.gl.business.service.voucher.mc;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import kd.fi.bd.business.service.LocalCurrencyConfigService;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.consts.MCT;
import kd.fi.bd.enums.ConversionMethod;
import kd.fi.gl.business.vo.voucher.AmountField;
import kd.fi.gl.business.vo.voucher.CurrencyField;

public class MulLocalConfig {

    /**
     * Keyed by the configuration value, so a configuration equal to an earlier one gets back the
     * wrapper built then; no code here removes entries.
     */
    public static Map<LocalCurrencyConfigVO,MulLocalConfig> FACTORY = new ConcurrentHashMap<>(4);

    /**
     * The service is queried on every call; only wrapper construction is cached, once per distinct
     * configuration.
     */
    public static MulLocalConfig[] enabledConfigs() {
        List<LocalCurrencyConfigVO> configs = LocalCurrencyConfigService.queryEnableCurrencies();
        return configs.stream()
                .map(x -> FACTORY.computeIfAbsent(x,MulLocalConfig::new))
                .toArray(MulLocalConfig[]::new);
    }

    /**
     * A config passes only when it is globally enabled and also yields a positive currency id for
     * this org and book type.
     */
    public static MulLocalConfig[] enabledConfigs(long orgId, long bookTypeId) {
        return Arrays.stream(enabledConfigs())
                    .filter(x -> x.isEnabled(orgId, bookTypeId))
                    .toArray(MulLocalConfig[]::new);
    }

    /**
     * Complement of the previous method: globally enabled configs whose currency id for the pair
     * is zero or negative.
     */
    public static MulLocalConfig[] disabledConfigs(Long orgId, Long bookTypeId) {
        return Arrays.stream(enabledConfigs())
                .filter(x -> !x.isEnabled(orgId, bookTypeId))
                .toArray(MulLocalConfig[]::new);
    }

    public static AmountField[] getEnabledAmountFields() {
        return Arrays.stream(enabledConfigs())
                .map(MulLocalConfig::getAmountField)
                .toArray(AmountField[]::new);
    }
    public static AmountField[] getEnabledLocalAmountFields(Long orgId,Long bookTypeId) {
        return Arrays.stream(enabledConfigs(orgId,bookTypeId))
                .map(MulLocalConfig::getAmountField)
                .toArray(AmountField[]::new);
    }

    /**
     * Two keys per config, debit then credit, so the array is twice as long as the enabled config
     * list.
     */
    public static String[] getEnabledAmountFieldKeys() {
        return Arrays.stream(enabledConfigs())
                .flatMap(x -> Stream.of(x.getDebitField(),x.getCreditField()))
                .toArray(String[]::new);
    }

    public static String[] getEnabledCurrencyFieldKeys() {
        return Arrays.stream(enabledConfigs())
                .map(MulLocalConfig::getCurrencyField)
                .toArray(String[]::new);
    }

    /**
     * Three keys per config, in the order debit, credit, exchange rate.
     */
    public static String[] getEnabledEntryFieldKeys() {
        return Arrays.stream(enabledConfigs())
                .flatMap(x -> Stream.of(x.getDebitField(),x.getCreditField(),x.getExRateField()))
                .toArray(String[]::new);
    }

    private final LocalCurrencyConfigVO config;
    private final AmountField amountField;
    /**
     * 多本位币配置类
     * @param config
     */
    MulLocalConfig(LocalCurrencyConfigVO config) {
        this.config = config;
        // Built once here from the configuration's metadata ids; the currency field is paired with
        // the configuration name as a string.
        this.amountField = new AmountField(
                config.getVoucherField(MCT.DEBIT).getMetaId(),
                config.getVoucherField(MCT.CREDIT).getMetaId(),
                config.getVoucherField(MCT.EX_RATE).getMetaId(),
                new CurrencyField(config.getVoucherField(MCT.CURRENCY).getMetaId(), config.getName().toString())
        );
    }

    public LocalCurrencyConfigVO getConfig() {
        return config;
    }

    public AmountField getAmountField() {
        return amountField;
    }

    /**
     * Returns the configuration number, not its name; isUsingLocalCalcMulLocal matches this value
     * against a fixed number.
     */
    public String name() {
        return config.getNumber();
    }

    public String getCurrencyField(){
        return config.getVoucherField(MCT.CURRENCY).getMetaId();
    }

    public String getExRateField() {
        return config.getVoucherField(MCT.EX_RATE).getMetaId();
    }

    public String getExRateTypeField() {
        return config.getVoucherField(MCT.EX_RATE_TYPE).getMetaId();
    }

    public String getDebitField() {
        return config.getVoucherField(MCT.DEBIT).getMetaId();
    }

    public String getCreditField() {
        return config.getVoucherField(MCT.CREDIT).getMetaId();
    }

    public String getCurrencyDbId(){
        return config.getVoucherField(MCT.CURRENCY).getDbId();
    }

    public String getExRateDbId() {
        return config.getVoucherField(MCT.EX_RATE).getDbId();
    }

    public String getDebitDbId() {
        return config.getVoucherField(MCT.DEBIT).getDbId();
    }

    public String getCreditDbId() {
        return config.getVoucherField(MCT.CREDIT).getDbId();
    }

    public Long getExRateTableId(Long orgId, Long bookTypeId) {
        return config.getExRateTableId(orgId,bookTypeId);
    }

    /**
     * Example: a currency id of 0 for the org and book type means the config is not enabled there.
     */
    public boolean isEnabled(Long orgId, Long bookTypeId) {
        return config.getCurrencyId(orgId,bookTypeId) > 0;
    }

    public long getCurrencyId(Long orgId, Long bookTypeId) {
       return config.getCurrencyId(orgId, bookTypeId);
    }

    /**
     * 是否用本位币折算多本位币：仅集团本位币且凭证来源类型不为"2"时，
     * 按折算方式是否为基于本位币折算判断，其他情况均为否
     * @param orgId
     * @param bookTypeId
     * @param voucherSourceType
     * @return
     */
    public boolean isUsingLocalCalcMulLocal (Long orgId, Long bookTypeId,String voucherSourceType){
        if("GrpLocalCurrency".equalsIgnoreCase(name()) && !"2".equalsIgnoreCase(voucherSourceType)){
            return getConfig().getConversionMethod(orgId,bookTypeId) == ConversionMethod.BASE;
        }else{
            return false;
        }
    }
    /**
     * 按借贷方向取多本位币金额字段："1"为借方，其他为贷方
     * @param entryDC
     * @return
     */
    public String getLocalAmountField(String entryDC) {
        // A null direction does not equal "1", so it selects the credit field.
        return "1".equalsIgnoreCase(entryDC)? getDebitField() : getCreditField();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MulLocalConfig that = (MulLocalConfig) o;
        // Only the wrapped configuration is compared, which keeps equals consistent with hashCode
        // and with FACTORY's keys.
        return Objects.equals(config, that.config);
    }

    @Override
    public int hashCode() {
        return Objects.hash(config);
    }
}

/*
 * Fills in the extra local currency amount, exchange rate and rate type on voucher entries.
 * updateByEntryIds reads entries by id in buffered batches, runs each one through MCEntryBuilder,
 * and writes the results in buffered batches inside one required transaction with a sharding hint
 * on the voucher ids. updateByEntries does the same computation in memory and returns wrapped
 * entries. For each voucher, MCEntryBuilder needs setVoucher before build: setVoucher picks that
 * voucher's enabled configs and rebuilds MCExRateReader's caches, which build consults when an
 * entry's amount or rate is zero. Vouchers whose org and book type have no enabled config are
 * skipped.
 */
package kd.fi.gl.business.service.voucher.mc.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.util.CollectionUtils;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.fi.bd.rate.ExchangeRate;
import kd.fi.bd.rate.IRateCalculator;
import kd.fi.bd.rate.RateServiceHelper;
import kd.fi.bd.rate.RateType;
import kd.fi.gl.business.dao.voucher.BufferedEntryReader;
import kd.fi.gl.business.dao.voucher.BufferedEntryWriter;
import kd.fi.gl.business.dao.voucher.IEntryReader;
import kd.fi.gl.business.dao.voucher.IEntryWriter;
import kd.fi.gl.business.dao.voucher.VoucherEntryStoreReader;
import kd.fi.gl.business.dao.voucher.mc.MCEntryWriter;
import kd.fi.gl.business.service.voucher.mc.IMCEntryBuilder;
import kd.fi.gl.business.service.voucher.mc.IMulLocalEntryService;
import kd.fi.gl.business.service.voucher.mc.MCContext;
import kd.fi.gl.business.service.voucher.mc.MulLocalConfig;
import kd.fi.gl.business.service.voucher.mc.arg.VoucherEntries;
import kd.fi.gl.business.service.voucher.mc.arg.VoucherEntryIds;
import kd.fi.gl.business.vo.voucher.IVoucher;
import kd.fi.gl.business.vo.voucher.IVoucherEntry;
import kd.fi.gl.business.vo.voucher.mc.IMCVoucher;
import kd.fi.gl.business.vo.voucher.mc.IMCVoucherEntry;
import kd.fi.gl.business.vo.voucher.mc.MCVoucher;
import kd.fi.gl.business.vo.voucher.mc.MCVoucherEntry;

public class MulLocalEntryServiceImpl implements IMulLocalEntryService {

    /**
     * Batch size shared by the buffered reader and the buffered writer.
     */
    private static final int BUFFER_SIZE = 1000;

    @Override
    public void updateByEntryIds(List<VoucherEntryIds> vouchers) {
        if (CollectionUtils.isEmpty(vouchers)) {
            return;
        }

        // With no globally enabled config, no voucher can pass the per-org filter below, so the
        // loop is skipped.
        if (ArrayUtils.isEmpty(MulLocalConfig.enabledConfigs())) {
            return;
        }
        //过滤空配置的凭证
        List<VoucherEntryIds> enabledVouchers = new ArrayList<>(vouchers.size());
        // Union of the configs used by the kept vouchers, deduplicated through MulLocalConfig
        // equality in first-seen order; the writer gets this union so it covers every config any
        // kept voucher needs.
        Set<MulLocalConfig> configs = new LinkedHashSet<>(2);
        // 过滤掉没启用的, 跳过多本位币字段计算
        for(VoucherEntryIds v:vouchers){
            MulLocalConfig[] bookConfigs = MulLocalConfig.enabledConfigs(v.getVoucher().getOrgId(),v.getVoucher().getBookTypeId());
            if(ArrayUtils.isEmpty(bookConfigs)){
                continue;
            }
            enabledVouchers.add(v);
            configs.addAll(Arrays.asList(bookConfigs));
        }
        if (CollectionUtils.isEmpty(enabledVouchers)) {
            return;
        }

        // Flat list of all entry ids in voucher order, given to the buffered reader up front so it
        // can fetch in batches of BUFFER_SIZE.
        List<Long> allEntryIds = enabledVouchers.stream()
                                                .flatMap(x -> x.getEntryIds()
                                                               .stream())
                                                .collect(Collectors.toList());
        IMCEntryBuilder builder = new MCEntryBuilder();
        // Sharding hint on t_gl_voucher limited to the kept voucher ids (fid in the set).
        HintCondition idCondition = new HintCondition("fid", "in", enabledVouchers.stream()
                                                                                  .map(x -> x.getVoucher()
                                                                                             .getId())
                                                                                  .collect(Collectors.toSet()));
        // Resources close in reverse order, the transaction last. The writer's last buffered batch
        // is written by closing it inside the try, so a failure there also marks the rollback.
        try (TXHandle tx = TX.required();
             ShardingHintContext ignore = ShardingHintContext.createAndSet("t_gl_voucher", idCondition)
                                                             .prepareShardingIndex();
             IEntryReader<IVoucherEntry> reader = new BufferedEntryReader<>(new VoucherEntryStoreReader(), allEntryIds, BUFFER_SIZE);
             IEntryWriter<IMCVoucherEntry> writer = new BufferedEntryWriter<>(
                     new MCEntryWriter<>(configs.toArray(new MulLocalConfig[0])), BUFFER_SIZE)) {
            // The inner catch marks the transaction for rollback before rethrowing; the outer
            // catch then wraps any exception, checked ones from close included, in a
            // RuntimeException.
            try {
                for (VoucherEntryIds voucher : enabledVouchers) {
                    // Must run before this voucher's entries are built, because it resets the
                    // configs and rate caches that build reads.
                    builder.setVoucher(voucher.getVoucher());
                    for (Long entryId : voucher.getEntryIds()) {
                        writer.write(builder.build(reader.read(entryId)));
                    }
                }
                writer.close();
            } catch (Exception ex) {
                tx.markRollback();
                throw ex;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<VoucherEntries<IMCVoucherEntry>> updateByEntries(List<VoucherEntries<IVoucherEntry>> vouchers) {
        if (CollectionUtils.isEmpty(vouchers)) {
            // An empty mutable list is returned rather than null, both here and when no config is
            // enabled.
            return new ArrayList<>(1);
        }

        MulLocalConfig[] configs = MulLocalConfig.enabledConfigs();
        if (ArrayUtils.isEmpty(configs)) {
            return new ArrayList<>(1);
        }

        IMCEntryBuilder builder = new MCEntryBuilder();
        List<VoucherEntries<IMCVoucherEntry>> results = new ArrayList<>(vouchers.size());
        for (VoucherEntries<IVoucherEntry> voucher : vouchers) {
            // 过滤掉没启用的, 跳过多本位币字段计算
            if(ArrayUtils.isEmpty(MulLocalConfig.enabledConfigs(voucher.getVoucher().getOrgId(),voucher.getVoucher().getBookTypeId()))){
                continue;
            }
            VoucherEntries<IMCVoucherEntry> result = new VoucherEntries<>();
            result.setVoucher(voucher.getVoucher());
            result.setEntries(new ArrayList<>(voucher.getEntries().size()));
            builder.setVoucher(voucher.getVoucher());
            for (IVoucherEntry entry : voucher.getEntries()) {
                result.getEntries().add(builder.build(entry));
            }
            results.add(result);
        }
        return results;
    }

    private static class MCEntryBuilder implements IMCEntryBuilder {
        private MulLocalConfig[] configs; // 只取当前凭证启用的,非当前组织启用的不用处理
        private IMCVoucher voucher;
        /**
         * One reader per builder, reused across vouchers; its caches are cleared and refilled on
         * each setVoucher.
         */
        private final MCExRateReader exRateReader = new MCExRateReader();

        @Override
        public void setVoucher(IVoucher voucher) {
            // 缓存凭证的启用的多本位币配置
            configs = MulLocalConfig.enabledConfigs(voucher.getOrgId(),voucher.getBookTypeId());
            // The voucher is wrapped first because the cache rebuild reads the extra currency ids,
            // rate table and rate date from the wrapper.
            this.voucher = new MCVoucher(voucher);
            exRateReader.rebuildCache(configs, this.voucher);
        }

        @Override
        public IMCVoucherEntry build(IVoucherEntry entry) {
            IMCVoucherEntry entryWrap = new MCVoucherEntry(voucher, entry);
            // Each config is handled on its own; when both the amount and the rate are already
            // non-zero, that config's fields are left as they are.
            for(MulLocalConfig config:configs){
                BigDecimal localAmount = entryWrap.getMCLocalAmount(config);
                BigDecimal exRate = entryWrap.getMCExRate(config);
                // Cases: amount 0 and rate 0 takes the rate from the table; rate 0 with amount 100
                // derives the rate from the original amount and 100; amount 0 with rate 6.5
                // derives the amount from 6.5 and the original amount.
                if (localAmount.signum() == 0 || exRate.signum() == 0) {
                    // 多本位币和多本位汇率都为0，走汇率表。
                    if (localAmount.signum() == 0 && exRate.signum() == 0) {
                        ExchangeRate exchangeRate = exRateReader.read(config, entryWrap);
                        // When no rate is cached for the entry's original currency, the entry
                        // keeps its zero amount and rate for this config.
                        if (exchangeRate != null) {
                            exRate = exchangeRate.getValue();
                            IRateCalculator rateCalculator = exchangeRate.getRateType().getRateCalculator();
                            localAmount = rateCalculator.calLocAmount(exRate, entryWrap.getMCOriAmt(config),
                                    voucher.getMCLocalCurAmtPrecision(config));
                            entryWrap.setMCExRateType(config, exchangeRate.getRateType());
                            entryWrap.setMCExRate(config, exRate);
                            entryWrap.setMCLocalAmount(config, localAmount);
                        }
                        //多本位汇率为0，取多本位币后重新计算。
                    } else if (exRate.signum() == 0) {
                        RateType rateType = exRateReader.readType(config, entryWrap);
                        // Precision comes through the reader's cache, not from the voucher,
                        // because calRate takes a rate precision rather than the amount precision.
                        Integer precision = exRateReader.readPrecision(config, entryWrap);
                        exRate = rateType.getRateCalculator()
                                .calRate(entryWrap.getMCOriAmt(config), localAmount, precision);
                        entryWrap.setMCExRateType(config, rateType);
                        entryWrap.setMCExRate(config, exRate);
                        //多本位币为0，按多本位汇率重新计算。
                    } else {
                        RateType rateType = exRateReader.readType(config, entryWrap);
                        localAmount = rateType.getRateCalculator()
                                .calLocAmount(exRate, entryWrap.getMCOriAmt(config),
                                        voucher.getMCLocalCurAmtPrecision(config));
                        entryWrap.setMCExRateType(config, rateType);
                        entryWrap.setMCLocalAmount(config, localAmount);
                    }
                }
            }
            return entryWrap;
        }
    }

    /**
     * Three per-voucher caches keyed by config and currency id: rates, rate types and rate
     * precisions; types and precisions are also filled lazily on a miss.
     */
    private static class MCExRateReader {
        private final MCContext<Long> cache = new MCContext<>();
        private final MCContext<Long> typeCache = new MCContext<>();
        private final MCContext<Long> precisionCache = new MCContext<>();

        private void rebuildCache(MulLocalConfig[] configs, IMCVoucher voucher) {
            // Clearing stops rates from the previous voucher, which may have a different org,
            // table or date, from being reused.
            cache.clear();
            typeCache.clear();
            precisionCache.clear();

            for (MulLocalConfig config : configs) {
                Long mulLocalCurId = voucher.getMCLocalCurId(config);
                Long mulLocalExRateTableId = voucher.getMCExRateTableId(config);
                Date mulLocalExRateDate = voucher.getMCExRateDate(config);

                // In this branch only the voucher's local currency is cached, keyed by its id,
                // with its type and precision filled in ahead of time; otherwise a batch of rates
                // into the extra currency is loaded with a null first argument, and types and
                // precisions are left to lazy lookup.
                if(voucher.isUsingLocalCalcMulLocal(config)){
                    // 需要用本位币折算多本位币
                    long localCurId = voucher.getLocalCurId();
                    cache.put(config,localCurId, RateServiceHelper.getExchangeRate(localCurId, mulLocalCurId,
                            mulLocalExRateTableId, mulLocalExRateDate));
                    typeCache.put(config,localCurId, RateServiceHelper.getRateType(localCurId, mulLocalCurId, mulLocalExRateDate));
                    precisionCache.put(config,localCurId, RateServiceHelper.getRatePrecision(localCurId, mulLocalCurId,
                            mulLocalExRateTableId, mulLocalExRateDate));
                }else{
                    cache.putAll(config,RateServiceHelper.batchGetExchangeRate(null,mulLocalCurId,
                            mulLocalExRateTableId,mulLocalExRateDate));
                }
            }
        }

        private ExchangeRate read(MulLocalConfig config, IMCVoucherEntry entry) {
            // Returns null when nothing is cached for the entry's original currency; build then
            // leaves the entry unchanged.
            return (ExchangeRate) cache.get(config,entry.getMCOriCurId(config));
        }

        private RateType readType(MulLocalConfig config, IMCVoucherEntry entry) {
            Long currencyId = entry.getMCOriCurId(config);
            RateType type = (RateType) typeCache.get(config,currencyId);
            // On a miss the service is queried and the result stored, so later entries in the same
            // currency and voucher reuse it.
            if (type == null) {
                IMCVoucher voucher = entry.getVoucher();
                type = RateServiceHelper.getRateType(currencyId, voucher.getMCLocalCurId(config),
                        voucher.getMCExRateDate(config));
                typeCache.put(config,currencyId, type);
            }
            return type;
        }

        private Integer readPrecision(MulLocalConfig config, IMCVoucherEntry entry) {
            Long currencyId = entry.getMCOriCurId(config);
            Integer precision = (Integer) precisionCache.get(config,currencyId);
            // Same lazy fill as readType, but for the rate precision, which also depends on the
            // voucher's rate table.
            if (precision == null) {
                IMCVoucher voucher = entry.getVoucher();
                precision = RateServiceHelper.getRatePrecision(currencyId, voucher.getMCLocalCurId(config),
                        voucher.getMCExRateTableId(config),voucher.getMCExRateDate(config));
                precisionCache.put(config,currencyId, precision);
            }
            return precision;
        }
    }
}

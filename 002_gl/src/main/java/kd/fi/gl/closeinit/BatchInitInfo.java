/*
 * Collects opening-balance rows for one batch. Each row passed to add records its account, assist
 * group, currency and measure unit ids in sets. It also stores an InitBalInfo under a composite
 * InitBalKey and gathers the values of its comassist1..comassistN columns per index. The sets and
 * the balance map can be read out, replaced, emptied together by clear, or duplicated by copy.
 */
package kd.fi.gl.closeinit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;

public class BatchInitInfo {
    // 核算维度大小
    int comsize;
    // 项目组合
    Set<Long> accounts = new HashSet<>(5000);
    Set<Long> assgrps = new HashSet<>(10000);
    Set<Long> currencys = new HashSet<>(10);
    Set<Long> measureunits = new HashSet<>(10);
    // 核算维度组合
    Map<Integer, Set<Long>> comassist = new HashMap<>(2);
    // 余额组合
    Map<InitBalKey, InitBalInfo> initBals = new HashMap<>(10000);
    /**
     * The empty list set here is replaced by the constructor argument, so the caller's collection
     * is the one kept.
     */
    Collection<LocalCurrencyConfigVO> localCurList = new ArrayList<>(3);
    public BatchInitInfo(int comsize, Collection<LocalCurrencyConfigVO> localCurList){
        this.comsize = comsize;
        this.localCurList = localCurList;
    }

    public void add(Row initBal, long startPeriodId) {
        // 元素组合
        this.accounts.add(initBal.getLong("account"));
        this.assgrps.add(initBal.getLong("assgrp"));
        this.currencys.add(initBal.getLong("currency"));
        this.measureunits.add(initBal.getLong("measureunit"));

        // A later row with an equal key replaces the earlier balance, so the map holds one entry
        // per distinct key.
        this.initBals.put(getKey(initBal), new InitBalInfo(initBal, startPeriodId, this.comsize, localCurList));

        // 辅助核算组合
        for (int i = 1; i <= this.comsize; i ++){
            // The set for each index 1..comsize is created the first time a row reaches that
            // index; with comsize 0 the map stays empty.
            Set<Long> set = comassist.computeIfAbsent(i, x-> new HashSet<>());
            set.add(initBal.getLong("comassist" + i));
        }
    }

    public void setAccounts(Set<Long> accounts) {
        this.accounts = accounts;
    }

    public void setAssgrps(Set<Long> assgrps) {
        this.assgrps = assgrps;
    }

    public void setCurrencys(Set<Long> currencys) {
        this.currencys = currencys;
    }

    public void setMeasureunits(Set<Long> measureunits) {
        this.measureunits = measureunits;
    }

    public void setComassist(Map<Integer, Set<Long>> comassist) {
        this.comassist = comassist;
    }

    public void setInitBals(Map<InitBalKey, InitBalInfo> initBals) {
        this.initBals = initBals;
    }

    public Set<Long> getAccounts(){
        return this.accounts;
    }

    public Set<Long> getAssgrps(){
        return this.assgrps;
    }

    public Set<Long> getCurrencys(){
        return this.currencys;
    }

    public Set<Long> getMeasureunits(){
        return this.measureunits;
    }

    public Map<InitBalKey, InitBalInfo> getInitBal(){
        return this.initBals;
    }

    public Map<Integer, Set<Long>> getComassist(){
        return this.comassist;
    }

    private InitBalKey getKey(Row initBal){
        List<Long> comassist = new ArrayList<>(2);
        // With comsize 2 the key gets [comassist1, comassist2] in column order; with comsize 0 it
        // gets an empty list.
        for (int i = 1; i <= this.comsize; i ++){
            comassist.add(initBal.getLong("comassist" + i));
        }
        return new InitBalKey(initBal.getLong("org"), initBal.getLong("booktype"), initBal.getLong("accounttable"),
                initBal.getLong("account"), initBal.getLong("assgrp"), initBal.getLong("currency"), initBal.getLong("measureunit"), comassist);
    }

    /**
     * Everything is emptied in place. A copy shares these id sets and the comassist map, so its
     * sets empty too, but its own balance map is untouched.
     */
    public void clear(){
        this.accounts.clear();
        this.assgrps.clear();
        this.currencys.clear();
        this.measureunits.clear();
        this.initBals.clear();
        this.comassist.clear();
    }

    /**
     * The id sets and the comassist map are handed over by reference. Only the balance map is
     * rebuilt, with each InitBalInfo cloned, and InitBalInfo.clone may throw
     * CloneNotSupportedException.
     */
    public BatchInitInfo copy() throws CloneNotSupportedException {
        BatchInitInfo info =  new BatchInitInfo(comsize, localCurList);
        info.setAccounts(accounts);
        info.setAssgrps(assgrps);
        info.setComassist(comassist);
        info.setCurrencys(currencys);
        info.setMeasureunits(measureunits);
        Map<InitBalKey, InitBalInfo>  result = new HashMap<>(this.initBals.size());
        for (Map.Entry<InitBalKey, InitBalInfo> entry : this.initBals.entrySet()) {
            InitBalInfo clone = (InitBalInfo) entry.getValue().clone();
            // Each clone gets a new map holding the original's multi-currency entries, so putting
            // or removing keys on one map does not touch the other.
            Map<String, BigDecimal> mulVal = entry.getValue().getMulCurBal().entrySet().stream().collect(Collectors.toMap(x-> x.getKey(), x -> x.getValue()));
            clone.setMulCurBal(mulVal);
            result.put(entry.getKey(), clone);
        }
        info.setInitBals(result);
        return info;
    }
}

/*
 * Helpers for hierarchical long numbers, strings whose segments are joined by a splitter: '!' for
 * orgs and '_' for accounts. The org methods read the org structure of one org view to map org ids
 * to long numbers and back. getAllSuperLevelTable expands each long number into all its ancestor
 * prefixes by 0-based level. The remaining methods work on the strings alone.
 */
package kd.fi.gl.report.accbalance.v2.collect;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.hugein.HugeInConfig;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;

public class TreeNodeUtil {
    public static final char ORG_LONG_NUM_SPLIT = '!';
    public static final char ACCT_LONG_NUM_SPLIT = '_';

    /**
     * 获取组织id 和 longnum 的map
     * @param viewId 组织视图id
     * @param orgs org的id集合
     * @return orgid无序 和 orgLongNumber的map
     */
    public static Map<Long, String> getOrgLongNums(long viewId, Set<Long> orgs){
        Map<Long, String> id2LongNum = new HashMap<>(32);
        QFilter viewF = new QFilter("view", "=", viewId);
        // Below the in-clause threshold the ids go into the query; above it, every row of the view
        // is loaded. The contains check keeps the result the same either way, and ids with no row
        // in the view are left out of the map.
        if(orgs.size()<HugeInConfig.inThreshold()){
            viewF.and("org", "in", orgs);
        }
        BusinessDataServiceHelper.loadFromCache("bos_org_structure", "org.id, longnumber", viewF.toArray()).forEach((key, org) -> {
            long orgId = org.getLong("org.id");
            if(orgs.contains(orgId)){
                id2LongNum.put(orgId, org.getString("longnumber"));
            }
        });

        return id2LongNum;
    }

    /**
     * 获取表示整个树结构的：
     * orgId-longNum Map,
     * longNum对应的level-parentLongNum的值为行，level列，parentNum的表，
     * parentLongNum-orgId的map
     * @param viewId 组织视图id
     * @param orgs orgIds
     */
    public static ThreeTuple<Map<Long, String>, Table<String, Integer, String>, Map<String, Long>> getAllSuperLevelTable(long viewId, Set<Long> orgs){
        Map<Long, String> id2LongNum = getOrgLongNums(viewId, orgs);
        Set<String> longNums = new HashSet<>(id2LongNum.values());
        Table<String, Integer, String> levelTable = getAllSuperLevelTable(longNums, ORG_LONG_NUM_SPLIT);
        // Ids are fetched for every prefix in the table, so any ancestor's long number can be
        // mapped back to an org id.
        Map<String, Long> longNum2id = getOrgNum2IdMap(viewId, new HashSet<>(levelTable.values()));
        return new ThreeTuple<>(id2LongNum, levelTable, longNum2id);
    }

    /**
     *
     * @param viewId 组织视图id
     * @param longNums 各级上级及自身的长编码
     */
    private static Map<String, Long> getOrgNum2IdMap(long viewId, Set<String> longNums){
        Map<String, Long> res = new HashMap<>(32);
        QFilter viewF = new QFilter("view", "=", viewId);
        if(longNums.size()<HugeInConfig.inThreshold()){
            viewF.and("longnumber", "in", longNums);
        }
        BusinessDataServiceHelper.loadFromCache("bos_org_structure", "org.id, longnumber", viewF.toArray()).forEach((key, org) -> {
            String longNum = org.getString("longnumber");
            if(longNums.contains(longNum)) {
                res.put(longNum, org.getLong("org.id"));
            }
        });

        return res;
    }

    /**
     * With '!', a!b!c gives (0, a), (1, a!b) and (2, a!b!c). A long number with no splitter gets
     * only level 0, holding itself.
     */
    public static Table<String, Integer, String> getAllSuperLevelTable(Set<String> fullNums, char splitChar){
        Table<String, Integer, String> longNum2Level2num = HashBasedTable.create();
        for (String fullNum : fullNums) {
            char[] chars = fullNum.toCharArray();
            int level = 0;
            for (int i = 0; i < chars.length; i++) {
                if(chars[i] == splitChar){
                    longNum2Level2num.put(fullNum, level++, fullNum.substring(0, i));
                }
            }
            longNum2Level2num.put(fullNum, level, fullNum);
        }

        return longNum2Level2num;
    }

    public static String getParentOrgLongNum(String myLongNum) {
        int splitIndex = myLongNum.lastIndexOf(ORG_LONG_NUM_SPLIT);
        return splitIndex < 0? null: myLongNum.substring(0, splitIndex);
    }

    /**
     * Unlike the table's levels, this is 1-based: a!b!c gives 3, and a string with no splitter
     * gives 1.
     */
    public static int getLongNumLevel(String longNum, char splitter){
        int splits = 0;
        for (int i = 0; i < longNum.length(); i++) {
            if(splitter == longNum.charAt(i)) {
                splits++;
            }
        }
        return splits + 1;
    }

    public static String getSubLongNumByLevel(String longNum, int level, char splitter){
        int i = 0;
        int splits = 0;
        // The scan stops on the level-th splitter. For a!b!c with level 2 it passes the first '!'
        // (splits 1) and stops on the second (splits 2), returning a!b. A level at or beyond the
        // segment count returns the whole string, and level 0 or less stops at the first splitter,
        // like level 1.
        while (i < longNum.length() && ( splitter != longNum.charAt(i) || ++splits < level)) {
            i++;
        }
        return longNum.substring(0, i);
    }
    public static int getCommonParentLevel(Set<String> childLongNums) {
        if(CollectionUtils.isEmpty(childLongNums)) {
            return -1;
        }
        List<String[]> childLongNumSplits = childLongNums.stream().map(longNum -> longNum.split(String.valueOf(ORG_LONG_NUM_SPLIT))).collect(Collectors.toList());

        // The loop starts at the last segment index of the shortest long number and walks down to
        // 0. It stops at the first index where every long number has the same segment, so {a!b!c,
        // a!b!d} gives 1. The result is 0-based like the table columns, or -1 when no index
        // matches.
        int minLevel = childLongNumSplits.stream().mapToInt(x -> x.length - 1).min().orElse(-1);

        int i = minLevel;
        for (; i >= 0; i--) {
            int finalI = i;
            boolean sameLongNum = childLongNumSplits.stream().map(split -> split[finalI]).distinct().count() == 1;
            if (sameLongNum) {
                break;
            }
        }
        return i;
    }


}

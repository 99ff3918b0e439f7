/*
 * Holds the org lookup maps and the query context and passes them to a new OrgSumTreeNode on each
 * createRoot call. Every root starts with no org rows, while all roots share the same maps.
 */
package kd.fi.gl.report.accbalance.v2.collect.treenode;

import java.util.Map;

import com.google.common.collect.Table;

import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;

/**
 * Makes the root of the org tree from the orgs' long numbers in the org view.
 */
public class OrgTreeFactory {
    private final Map<Long, String> id2LongNum;
    private final Table<String, Integer, String> levelTable;
    private final Map<String, Long> longNum2Id;
    private final AccBalQueryContext context;

    public OrgTreeFactory(Map<Long, String> id2LongNum, Table<String, Integer, String> levelTable,
                          Map<String, Long> longNum2Id, AccBalQueryContext context) {
        this.id2LongNum = id2LongNum;
        this.levelTable = levelTable;
        this.longNum2Id = longNum2Id;
        this.context = context;
    }

    /**
     * Call once per tree; rows added to one root are not seen by another.
     */
    public OrgSumTreeNode createRoot() {
        return new OrgSumTreeNode(id2LongNum, levelTable, longNum2Id, context);
    }
}

package kd.fi.gl.accountref.constant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The summary-balance (T_GL_ACCTBALANCE) part of a switch: its old rows, the rows already under the
 * new accounts by key, and what to insert, update and delete.
 */
public class AcctSumBalContext {

    /**
     * Filled with old-table T_GL_ACCTBALANCE rows of mapped accounts that span the switch.
     */
    private final List<AbstractBalData> oldBalDatas = new ArrayList<>();
    private final List<AbstractBalData> insertBalDatas = new ArrayList<>();
    private final List<AbstractBalData> updateBalDatas = new ArrayList<>();
    private final List<AbstractBalData> deleteBalDatas = new ArrayList<>();
    /**
     * Keyed by BalData.getKey. Several rows can share a key, so each key holds a list.
     */
    private final Map<String, List<AbstractBalData>> existNewAcctBalDatas = new HashMap<>();

    /**
     * The getters return the live collections; callers add to them directly, as BalDataHandler
     * does.
     */
    public Collection<AbstractBalData> getOldBalDatas() {
        return oldBalDatas;
    }

    public Collection<AbstractBalData> getInsertBalDatas() {
        return insertBalDatas;
    }

    public Collection<AbstractBalData> getUpdateBalDatas() {
        return updateBalDatas;
    }

    public Collection<AbstractBalData> getDeleteBalDatas() {
        return deleteBalDatas;
    }

    public Map<String, List<AbstractBalData>> getExistNewAcctBalDatas() {
        return existNewAcctBalDatas;
    }
}

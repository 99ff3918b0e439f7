/*
 * Identifies one opening balance by org, book type, account table, account, assist group,
 * currency, unit and the ordered list of comassist values. Equality and hashing both cover all
 * eight parts, so it can be used as a map key. Its fields have setters, and the list is stored by
 * reference.
 */
package kd.fi.gl.closeinit;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class InitBalKey {
    //核算组织ID
    private long orgId;
    //核算账簿ID
    private long booktypeId;
    //账套ID
    private long accttableId;
    //会计科目ID
    private long accountId;
    //辅助账ID
    private long assgrpId;
    //币别ID
    private long currencyId;
    //计量单位ID
    private long unitId;

    /**
     * The empty list set here is replaced by the constructor argument.
     */
    private List<Long> comassist = new ArrayList<>(2);

    public InitBalKey(long orgId, long booktypeId, long accttableId, long accountId, long assgrpId, long currencyId, long unitId, List<Long> comassist) {
        this.orgId = orgId;
        this.booktypeId = booktypeId;
        this.accttableId = accttableId;
        this.accountId = accountId;
        this.assgrpId = assgrpId;
        this.currencyId = currencyId;
        this.unitId = unitId;
        // The caller's list is kept, not copied. Changing that list, or any setter, while the key
        // sits in a HashMap leaves the entry filed under its old hash.
        this.comassist = comassist;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // The exact class is compared, so an instance of a subclass never equals an InitBalKey.
        if ((o == null) || (getClass() != o.getClass()))
        {
            return false;
        }
        InitBalKey that = (InitBalKey)o;
        // List equality is element by element and order-sensitive, so [1,2] and [2,1] are
        // different keys; Objects.equals treats two null lists as equal.
        return (this.orgId == that.orgId) && (this.booktypeId == that.booktypeId) && (this.accttableId == that.accttableId) && (this.accountId == that.accountId) && (this.assgrpId == that.assgrpId) && (this.currencyId == that.currencyId) && (this.unitId == that.unitId) && (Objects.equals(this.comassist, that.comassist));
    }
    @Override
    public int hashCode()
    {
        // The hash covers the same eight parts as equals, so equal keys always hash alike.
        return Objects.hash(this.orgId, this.booktypeId, this.accttableId, this.accountId, this.assgrpId, this.currencyId, this.unitId, this.comassist);
    }

    public long getOrgId() {
        return this.orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getBooktypeId() {
        return this.booktypeId;
    }

    public void setBooktypeId(long booktypeId) {
        this.booktypeId = booktypeId;
    }

    public long getAccttableId() {
        return this.accttableId;
    }

    public void setAccttableId(long accttableId) {
        this.accttableId = accttableId;
    }

    public long getAccountId() {
        return this.accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getAssgrpId() {
        return this.assgrpId;
    }

    public void setAssgrpId(long assgrpId) {
        this.assgrpId = assgrpId;
    }

    public long getCurrencyId() {
        return this.currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    public long getUnitId() {
        return this.unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    /**
     * The live list is returned, so changes made through it alter this key's equality and hash.
     */
    public List<Long> getComassist() {
        return this.comassist;
    }

    public void setComassist(List<Long> comassist) {
        this.comassist = comassist;
    }
}

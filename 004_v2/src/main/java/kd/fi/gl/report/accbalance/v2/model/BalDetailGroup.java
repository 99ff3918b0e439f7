/*
 * Value key for the detail part of a row, compared by measure unit, assist group and the contents
 * of the common-assist array. createGrp maps any all-zero input to the shared EMPTY instance.
 */
package kd.fi.gl.report.accbalance.v2.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;

/**
 * The detail key of a balance row under its summary key: measure unit, assist group and common
 * assist values; all zero is {@link #EMPTY}.
 */
public class BalDetailGroup implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Has an empty array, so an all-zero group made from several zero assists still returns this
     * same instance.
     */
    public static final BalDetailGroup EMPTY = new BalDetailGroup(0L, 0L, new long[0]);

    private final long measureUnit;
    private final long assgrpId;
    private final long[] comAssistIds;

    private BalDetailGroup(long measureUnit, long assgrpId, long[] comAssistIds) {
        this.measureUnit = measureUnit;
        this.assgrpId = assgrpId;
        this.comAssistIds = comAssistIds;
    }

    public static BalDetailGroup createGrp(AccBalQueryContext context, long measureUnit, long assgrpId, long[] comAssistIds) {
        // Null assists count as none.
        long[] ids = comAssistIds == null ? new long[0] : comAssistIds;
        // allMatch is true for an empty array, so measure unit 0, assgrp 0 and no assists give
        // EMPTY.
        if (measureUnit == 0L && assgrpId == 0L && Arrays.stream(ids).allMatch(id -> id == 0L)) {
            return EMPTY;
        }
        return new BalDetailGroup(measureUnit, assgrpId, ids);
    }

    public long getMeasureUnit() {
        return measureUnit;
    }

    public long getAssgrpId() {
        return assgrpId;
    }

    public long[] getComAssistIds() {
        // Returns the stored array itself; changing it changes this key's equality and hash.
        return comAssistIds;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BalDetailGroup)) {
            return false;
        }
        BalDetailGroup other = (BalDetailGroup) o;
        return measureUnit == other.measureUnit && assgrpId == other.assgrpId
                && Arrays.equals(comAssistIds, other.comAssistIds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(measureUnit, assgrpId) * 31 + Arrays.hashCode(comAssistIds);
    }
}

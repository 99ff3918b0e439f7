package kd.fi.gl.balcal;

/**
 * What every stored balance row holds: its id, the period it is valid from, the period it ends
 * before, and its entry count.
 */
abstract class AbstractData implements Data {

    /**
     * All fields are final: a loaded row keeps the values it was read with.
     */
    private final long id;
    private final long periodId;
    private final long endPeriodId;
    private final int count;

    AbstractData(long id, long periodId, long endPeriodId, int count) {
        this.id = id;
        this.periodId = periodId;
        this.endPeriodId = endPeriodId;
        this.count = count;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getPeriodId() {
        return periodId;
    }

    @Override
    public long getEndPeriodId() {
        return endPeriodId;
    }

    @Override
    public int getCount() {
        return count;
    }
}

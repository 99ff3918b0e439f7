package kd.fi.gl.balcal;

/**
 * A stored balance row: valid from its period up to (not including) its end period.
 */
public interface Data {

    long getId();

    long getPeriodId();

    long getEndPeriodId();

    int getCount();
}

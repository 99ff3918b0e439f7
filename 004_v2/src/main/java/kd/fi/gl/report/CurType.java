package kd.fi.gl.report;

/**
 * The currency a report is asked in: the local currency over all currencies, every currency, or
 * one foreign currency.
 */
public enum CurType {
    /**
     * Parsed from the filter's curtype in upper case; an unknown name throws.
     */
    LOCAL, ALL, FOREIGN
}

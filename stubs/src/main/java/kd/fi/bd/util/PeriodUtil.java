/*
 * Stand-in for the finance base library's period helpers. Balance rows end at a period id or at
 * MAX_PERIOD (open-ended).
 */
package kd.fi.bd.util;

public class PeriodUtil {
    public static final long MAX_PERIOD = 99999999L;
}

/* Stand-in for the platform's row helper; rows of the stand-in's data sets are held in memory already. */
package kd.bos.algo;

public class RowUtil {
    /** A copy of the row that outlives its data set: here the row itself, its values being kept in memory. */
    public static Row persist(Row row) {
        return row;
    }
}

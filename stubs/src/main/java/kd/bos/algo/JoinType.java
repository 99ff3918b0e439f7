/* Stand-in for the platform's join kinds of DataSet.join. */
package kd.bos.algo;

public enum JoinType {
    INNER, LEFT
}

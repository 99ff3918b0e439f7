package kd.fi.gl.report.accbalance.v2.collect;

/**
 * A node of a summing tree: takes source rows and gives the rows of its subtree.
 */
public interface ISumNode<S, R> {
    int getLevel();

    /**
     * Adds one source row to this node or to a child below it.
     */
    void addData(S row);

    R getAllData();
}

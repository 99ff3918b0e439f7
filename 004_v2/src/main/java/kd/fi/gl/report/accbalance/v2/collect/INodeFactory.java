package kd.fi.gl.report.accbalance.v2.collect;

/**
 * Makes the nodes of a summing tree and tells under which child value a row belongs.
 */
public interface INodeFactory<V, S, R> {
    /**
     * The node every row is first added to.
     */
    ISumNode<S, R> createRoot();

    /** The child of parent for the row; null when none may be made. */
    ISumNode<S, R> createChildNode(ISumNode<S, R> parent, S row);

    /** The value of the child of parent the row goes to; null when the row stays with parent. */
    V extractChildValue(ISumNode<S, R> parent, S row);
}

package kd.fi.gl.report.accbalance.v2.collect;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A summing-tree node that routes each row to the child keyed by the factory's child value,
 * making the child on first use; a row with no child value is this node's own leaf data.
 */
public abstract class AbstractSumTreeNode<V, S, R> implements ISumNode<S, R> {
    /**
     * The linked map keeps children in the order of their first row.
     */
    private final Map<V, ISumNode<S, R>> children = new LinkedHashMap<>();
    private INodeFactory<V, S, R> nodeFactory;
    private int level;

    @Override
    public void addData(S row) {
        V childValue = nodeFactory.extractChildValue(this, row);
        if (childValue == null) {
            setLeafData(row);
            return;
        }
        // Rows with equal child values go to the same child, so V needs consistent equals and
        // hashCode.
        ISumNode<S, R> child = children.get(childValue);
        if (child == null) {
            child = nodeFactory.createChildNode(this, row);
            // No child may be made once the row limit is used up: the row is left out.
            if (child == null) {
                return;
            }
            children.put(childValue, child);
        }
        child.addData(row);
    }

    public Map<V, ISumNode<S, R>> getChildren() {
        return children;
    }

    public INodeFactory<V, S, R> getNodeFactory() {
        return nodeFactory;
    }

    public void setNodeFactory(INodeFactory<V, S, R> nodeFactory) {
        this.nodeFactory = nodeFactory;
    }

    @Override
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** The type of this node's children; null when it has none. */
    @SuppressWarnings("rawtypes")
    public Class<? extends ISumNode> getChildType() {
        // Only the first child's class is read, which assumes all children are of one type.
        return children.isEmpty() ? null : children.values().iterator().next().getClass();
    }

    public void close() {
        // Only the children are dropped; the leaf data is kept.
        children.clear();
    }

    protected abstract void setLeafData(S row);

    public abstract V getValue();
}

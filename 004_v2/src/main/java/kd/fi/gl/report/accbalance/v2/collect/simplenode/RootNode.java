package kd.fi.gl.report.accbalance.v2.collect.simplenode;

/**
 * The root of the balance sum tree; it gives no row of its own.
 */
public class RootNode extends AbstractAccBalNode {
    public RootNode() {
        // Null value, as the root stands for no account, currency or org.
        super(null);
    }
}

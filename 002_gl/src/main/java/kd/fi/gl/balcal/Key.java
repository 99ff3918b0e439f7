package kd.fi.gl.balcal;

/**
 * The key a balance or log row is merged and looked up by. The values follow the order of the key
 * columns of the table they are written to.
 */
public interface Key {

    /** The key values of the detail table, in the order of its key columns. */
    Long[] getKeyValues();

    /** The key values of the summary table, in the order of its key columns. */
    Long[] getSumupKeyValues();
}

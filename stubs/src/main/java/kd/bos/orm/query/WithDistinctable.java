/* Stand-in for the platform's marker that asks a query for distinct rows. */
package kd.bos.orm.query;

public class WithDistinctable {
    private static final WithDistinctable DISTINCT = new WithDistinctable();

    public static WithDistinctable get() {
        return DISTINCT;
    }
}

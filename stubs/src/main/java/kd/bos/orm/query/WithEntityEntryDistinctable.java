/* Stand-in for the platform's query option that makes the rows of an entity and its entries distinct. */
package kd.bos.orm.query;

public class WithEntityEntryDistinctable {
    private static final WithEntityEntryDistinctable INSTANCE = new WithEntityEntryDistinctable();

    public static WithEntityEntryDistinctable get() {
        return INSTANCE;
    }
}

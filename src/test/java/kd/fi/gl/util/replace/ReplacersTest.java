/*
 * Checks the two batch replacers against a seeded database. Each replacer reports its results
 * through a callback that the tests record in an insertion-ordered map. For the assist-group
 * replacer these are the group ids per key after finish or flush. For the common assist replacer
 * they are the number and name text per entry after finish.
 */
package kd.fi.gl.util.replace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.gl.TestDb;

class ReplacersTest {
    private static final DBRoute ROUTE = DBRoute.of("test");

    @BeforeEach
    void seed() {
        TestDb.seed("replacers", "host/examples/replace.sql");
    }

    @Test
    void assgrpReplacerSavesOneGroupPerDistinctValueSet() {
        Map<String, Long> ids = new LinkedHashMap<>();
        // The flag is false, and ids::put records the group id given to each key. The resolver
        // supplies 1 only for key "e" and field f0001, and null otherwise.
        AssgrpBatchReplacer<String> replacer = new AssgrpBatchReplacer<>(false, ids::put,
                (obj, field) -> "e".equals(obj) && "f0001".equals(field) ? 1L : null);
        List<String> fields = Arrays.asList("f0001", "f0002");
        replacer.addReplace("a", fields, "{\"f0001\":1,\"f0002\":10}");
        // Only f0001 and f0002 are listed, so b's extra f0003 is ignored and b gets the same group
        // as a.
        replacer.addReplace("b", fields, "{\"f0001\":1,\"f0002\":10,\"f0003\":\"x\"}");
        replacer.addReplace("c", fields, "{\"f0001\":2}");
        // The explicit id 77 is kept for d instead of a saved group.
        replacer.addReplace("d", fields, "{\"f0001\":2,\"f0002\":11}", 77L);
        // e lacks f0001, which the resolver fills with 1, so e's stored values become
        // {"f0001":1,"f0002":11}.
        replacer.addReplace("e", fields, "{\"f0002\":11}");
        replacer.finish();

        assertEquals(ids.get("a"), ids.get("b"));
        assertEquals(77L, ids.get("d"));
        // There are four distinct ids: a/b, c, d's 77 and e. Leaving out 77 gives the three groups
        // counted in the table on the next line.
        assertEquals(3, ids.values().stream().distinct().count() - 1);
        assertEquals(3L, (long) DB.query(ROUTE, "select count(*) from t_gl_assist", rs -> rs.next() ? rs.getLong(1) : 0L));
        assertEquals("{\"f0001\":1,\"f0002\":11}", DB.query(ROUTE, "select fassvals from t_gl_assist where fid = ?",
                new Object[]{ids.get("e")}, rs -> rs.next() ? rs.getString(1) : null));
        assertNotEquals(ids.get("a"), ids.get("c"));
    }

    @Test
    void reloadMasterIdStoresBaseDataByMasterId() {
        Map<String, Long> ids = new LinkedHashMap<>();
        // The flag is true and no resolver is passed. The values are written out with flush rather
        // than finish.
        AssgrpBatchReplacer<String> replacer = new AssgrpBatchReplacer<>(true, ids::put);
        replacer.addReplace("copy", Arrays.asList("f0001"), "{\"f0001\":3}");
        replacer.addReplace("master", Arrays.asList("f0001"), "{\"f0001\":1}");
        replacer.flush();
        // The ids are equal only if value 3 is stored under the same master id as value 1.
        assertEquals(ids.get("master"), ids.get("copy"));
    }

    @Test
    void commonAssistReplacerFillsNumberAndNameOfEachEntry() {
        Map<Long, String> filled = new LinkedHashMap<>();
        // For each entry, the callback records every property as id:number:name, joined by commas.
        CommonAssistValueReplacer<Long> replacer = new CommonAssistValueReplacer<>(1L, (props, entryId) ->
                filled.put(entryId, props.stream().map(p -> p.getId() + ":" + p.getNumber() + ":" + p.getName())
                        .collect(Collectors.joining(","))));
        // Entries 3011 and 3012 share 301, while 3021 uses 302.
        replacer.addReplace(3011L, 3011L, 301L);
        replacer.addReplace(3012L, 3012L, 301L);
        replacer.addReplace(3021L, 3021L, 302L);
        replacer.finish();

        assertEquals("10:R01:Region north,1:C01:Customer one", filled.get(3011L));
        // The second property of 3012 has no value, so it comes back with id 0 and a null number
        // and name.
        assertEquals("11:R02:Region south,0:null:null", filled.get(3012L));
        assertEquals("11:R02:Region south,2:C02:Customer two", filled.get(3021L));
    }
}

/*
 * Sums open amounts into one array per org, account, currency and carried assist values, and
 * renders each sum as one row, in the order its key was first seen.
 */
package kd.fi.gl.reciprocal.simulate.balance.result;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.fi.gl.enums.writeoff.WriteOffField;
import kd.fi.gl.reciprocal.RcpWriteOffUtils;
import kd.fi.gl.reciprocal.ReciprocalScheme;
import kd.fi.gl.reciprocal.simulate.balance.AgingResult;

/**
 * Aging summary: per org, account, currency and assist values, the open amount in all and in the
 * aging bands of 0-30, 31-60, 61-90 and over 90 days.
 */
public class AgingSumarryResult extends AgingResult {

    /**
     * Three key columns, then the five sums in array order: the total and the four bands.
     */
    private static final List<WriteOffField> FIELDS = Arrays.asList(WriteOffField.ORG, WriteOffField.ACCOUNT,
            WriteOffField.CURRENCY, WriteOffField.UNWRITEOFFAMT, WriteOffField.AGING0TO30, WriteOffField.AGING31TO60,
            WriteOffField.AGING61TO90, WriteOffField.AGINGOVER90);

    private final Map<List<Object>, BigDecimal[]> sums = new LinkedHashMap<>();

    public AgingSumarryResult(ReciprocalScheme scheme) {
        super(scheme);
    }

    @Override
    protected void add(RcpWriteOffUtils.Item item, int agingDays, Map<String, String> flexValues) {
        // The key list compares by content, including the flex value map, so items with equal
        // values add into the same array; slot 0 is the total, slots 1 to 4 are the bands.
        BigDecimal[] amounts = sums.computeIfAbsent(Arrays.asList(item.org, item.account, item.currency, flexValues), k -> {
            BigDecimal[] zero = new BigDecimal[5];
            Arrays.fill(zero, BigDecimal.ZERO);
            return zero;
        });
        // Days go to the first band whose upper bound they do not exceed: 30 gives 1, 45 gives 2,
        // 90 gives 3, 91 gives 4; zero or negative days give 1.
        int band = agingDays <= 30 ? 1 : agingDays <= 60 ? 2 : agingDays <= 90 ? 3 : 4;
        amounts[0] = amounts[0].add(item.open);
        amounts[band] = amounts[band].add(item.open);
    }

    @Override
    public DataSet agingResult() {
        List<String> names = new ArrayList<>();
        List<DataType> types = new ArrayList<>();
        FIELDS.forEach(f -> {
            names.add(f.getField());
            types.add(f.getType());
        });
        names.addAll(flexFields);
        flexFields.forEach(f -> types.add(DataType.StringType));
        DataSetBuilder builder = RcpWriteOffUtils.buildWriteOffDs(names, types);
        sums.forEach((key, amounts) -> {
            List<Object> values = new ArrayList<>(key.subList(0, 3));
            values.addAll(Arrays.asList(amounts));
            Map<?, ?> flexValues = (Map<?, ?>) key.get(3);
            // A flex column missing from this key's map, because its account does not carry that
            // assist item, gets null.
            flexFields.forEach(f -> values.add(flexValues.get(f)));
            builder.append(values.toArray());
        });
        return builder.build();
    }
}

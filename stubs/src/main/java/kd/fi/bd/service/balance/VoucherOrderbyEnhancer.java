/*
 * Stand-in for the finance base library's voucher order-by enhancer. Vouchers are stored in the
 * order org, period, booked date: when an order-by begins with org, the period and booked-date
 * terms it lacks are put right after org. A forced enhancer puts its term in even when org does
 * not lead (then at the front). Terms come back joined by "," without spaces.
 */
package kd.fi.bd.service.balance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VoucherOrderbyEnhancer {

    public enum OrderEnhancerEnum {
        PERIOD_ORDER("period"),
        BOOKEDDATE_ORDER("bookeddate");

        private final String field;

        OrderEnhancerEnum(String field) {
            this.field = field;
        }

        public String getField() {
            return field;
        }
    }

    public static String enhanceOrderby(OrderEnhanceParam param) {
        List<String> terms = new ArrayList<>();
        if (param.getOrderBys() != null) {
            for (String term : param.getOrderBys().split(",")) {
                if (!term.trim().isEmpty()) {
                    terms.add(term.trim());
                }
            }
        }
        boolean orgFirst = !terms.isEmpty() && "org".equals(field(terms.get(0)));
        boolean forced = param.getForceEnhancers() != null && param.getForceEnhancers().length > 0;
        if (!orgFirst && !forced) {
            return param.getOrderBys();
        }
        List<OrderEnhancerEnum> enhancers = forced ? Arrays.asList(param.getForceEnhancers())
                : Arrays.asList(OrderEnhancerEnum.PERIOD_ORDER, OrderEnhancerEnum.BOOKEDDATE_ORDER);
        int at = orgFirst ? 1 : 0;
        for (OrderEnhancerEnum enhancer : sorted(enhancers)) {
            if (terms.stream().noneMatch(t -> enhancer.getField().equals(field(t)))) {
                terms.add(at++, enhancer.getField());
            }
        }
        return String.join(",", terms);
    }

    /** Period before booked date, as the vouchers are stored. */
    private static List<OrderEnhancerEnum> sorted(List<OrderEnhancerEnum> enhancers) {
        List<OrderEnhancerEnum> sorted = new ArrayList<>(enhancers);
        sorted.sort(null);
        return sorted;
    }

    private static String field(String term) {
        return term.split("\\s+")[0].toLowerCase(Locale.ROOT);
    }
}

/*
 * Stand-in for the finance base library's quotations: direct (one unit of the original currency
 * is rate units of the local) or indirect (one unit of the local is rate units of the original).
 */
package kd.fi.bd.rate;

import java.math.BigDecimal;
import java.math.RoundingMode;

public enum RateType {
    DIRECT("0", new IRateCalculator() {
        @Override
        public BigDecimal calLocAmount(BigDecimal rate, BigDecimal oriAmount, int precision) {
            return oriAmount.multiply(rate).setScale(precision, RoundingMode.HALF_UP);
        }

        @Override
        public BigDecimal calRate(BigDecimal oriAmount, BigDecimal locAmount, int precision) {
            return oriAmount.signum() == 0 ? BigDecimal.ZERO : locAmount.divide(oriAmount, precision, RoundingMode.HALF_UP);
        }
    }),
    INDIRECT("1", new IRateCalculator() {
        @Override
        public BigDecimal calLocAmount(BigDecimal rate, BigDecimal oriAmount, int precision) {
            return rate.signum() == 0 ? BigDecimal.ZERO : oriAmount.divide(rate, precision, RoundingMode.HALF_UP);
        }

        @Override
        public BigDecimal calRate(BigDecimal oriAmount, BigDecimal locAmount, int precision) {
            return locAmount.signum() == 0 ? BigDecimal.ZERO : oriAmount.divide(locAmount, precision, RoundingMode.HALF_UP);
        }
    });

    private final String value;
    private final IRateCalculator rateCalculator;

    RateType(String value, IRateCalculator rateCalculator) {
        this.value = value;
        this.rateCalculator = rateCalculator;
    }

    public String getValue() {
        return value;
    }

    public IRateCalculator getRateCalculator() {
        return rateCalculator;
    }
}

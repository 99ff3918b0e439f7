/* Stand-in for the finance base library's rate arithmetic of one quotation. */
package kd.fi.bd.rate;

import java.math.BigDecimal;

public interface IRateCalculator {
    /** The local amount of an original amount at this rate, rounded to the amount precision. */
    BigDecimal calLocAmount(BigDecimal rate, BigDecimal oriAmount, int precision);

    /** The rate that turns the original amount into the local amount, rounded to the rate precision. */
    BigDecimal calRate(BigDecimal oriAmount, BigDecimal locAmount, int precision);
}

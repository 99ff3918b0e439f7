package kd.fi.gl.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An exchange rate: direct (amount times rate) or indirect (amount divided by rate), and the
 * precision of the converted amount.
 */
public class RateBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private final boolean direct;
    private final BigDecimal rateVal;
    private final int precision;

    /**
     * Nothing is checked here: a null rate or any precision is kept as given. For example, rate
     * 7.1 turns 100 into 710 when direct and about 14.08 when indirect.
     */
    public RateBean(boolean direct, BigDecimal rateVal, int precision) {
        this.direct = direct;
        this.rateVal = rateVal;
        this.precision = precision;
    }

    public boolean isDirect() {
        return direct;
    }

    public BigDecimal getRateVal() {
        return rateVal;
    }

    public int getPrecision() {
        return precision;
    }
}

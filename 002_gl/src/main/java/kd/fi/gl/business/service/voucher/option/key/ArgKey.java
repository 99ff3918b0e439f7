package kd.fi.gl.business.service.voucher.option.key;

/**
 * Voucher options a user sets per org, each with the value it has when not set.
 */
public enum ArgKey {

    /**
     * 按业务日期取汇率
     */
    ratebybizdate(Boolean.FALSE),
    /**
     * 使用系统时间
     */
    isusesystime(Boolean.FALSE),
    /**
     * 到期日取凭证的业务日期（bizdate）或记账日期（bookeddate）
     */
    expiredate("bizdate");

    /**
     * Its type decides how a stored value is read: a Boolean default turns the stored text into a
     * Boolean.
     */
    private final Object defaultValue;

    ArgKey(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}

package kd.fi.gl.formplugin.voucher.valuechange;

import kd.fi.gl.formplugin.voucher.valuechange.events.UpdateRowEventArgs;

/**
 * Told of value changes on the voucher edit form whose property key it accepts.
 */
public interface IRowValueChangedListener {

    void onUpdate(UpdateRowEventArgs args);

    /**
     * Whether onUpdate should be called for a change of this property key.
     */
    boolean isOnUpdate(String propKey);
}

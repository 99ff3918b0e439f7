package kd.fi.gl.finalprocess.info.scheme;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * An auto-transfer scheme as the period-end service reads it.
 */
public class AutoTransScheme {
    /**
     * The scheme's data object, kept as given; no field of it is read here.
     */
    private final DynamicObject scheme;

    public AutoTransScheme(DynamicObject scheme) {
        this.scheme = scheme;
    }
}

/*
 * Wraps the AutoTransScheme given at construction in a final field, as the period-end service of
 * that one scheme.
 */
package kd.fi.gl.finalprocess.service.impl;

import kd.fi.gl.finalprocess.info.scheme.AutoTransScheme;
import kd.fi.gl.finalprocess.service.AbstractEndingProcessingService;

/**
 * The period-end service of an auto-transfer scheme.
 */
public class AutoTransService extends AbstractEndingProcessingService {
    private final AutoTransScheme scheme;

    public AutoTransService(AutoTransScheme scheme) {
        this.scheme = scheme;
    }
}

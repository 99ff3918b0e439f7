package kd.fi.gl.finalprocess.service;

/**
 * Base of the services that carry out a period-end scheme. Only made by the generate-voucher
 * validators here; the generation itself is not part of this project.
 */
public abstract class AbstractEndingProcessingService {
}

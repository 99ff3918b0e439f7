/*
 * Stand-in for the platform's licence service. No licence is to be had here: every check answers
 * "no licence", and no setting changes that.
 */
package kd.bos.servicehelper.license;

public class LicenseServiceHelper {
    public static LicenseCheckResult checkPerformGroup(String groupNumber) {
        return new LicenseCheckResult(false);
    }
}

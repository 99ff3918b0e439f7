/* Stand-in for the platform's answer to a licence check. */
package kd.bos.servicehelper.license;

public class LicenseCheckResult {
    private final boolean hasLicense;

    LicenseCheckResult(boolean hasLicense) {
        this.hasLicense = hasLicense;
    }

    public Boolean getHasLicense() {
        return hasLicense;
    }
}

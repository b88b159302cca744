// Stand-in for the platform: the licence service's answer; the stand-in licence service grants nothing.
package kd.bos.license.api;

public class LicenseCheckResult {
    public Boolean getHasLicense() {
        return Boolean.FALSE;
    }
}

// Stand-in for the tax base module's licence service: it always refuses.
package kd.taxc.bdtaxr.common.helper.tctb.taxclicense;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.license.api.LicenseCheckResult;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.errorcode.TaxcErrorCode;

public class TaxcLicenseCheckDataServiceHelper {
    /** Data TRUE: the org has no licence for the app. */
    public static TaxResult<Boolean> check(Long orgId, String appId) {
        String message = String.format(ResManager.loadKDString("组织%1$s没有应用%2$s的许可。",
                "TaxcLicenseCheckDataServiceHelper_0", "taxc-bdtaxr"), orgId, appId);
        return new TaxResult<>(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), message, Boolean.TRUE);
    }

    public static TaxResult<LicenseCheckResult> checkTxftPerformGroup(String appId) {
        return new TaxResult<>(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), null, new LicenseCheckResult());
    }
}

/*
 * Checks tax-cloud licenses before features run. orgLicenseCheck asks the license helper about an
 * org and app, and throws a business exception carrying the helper's message when the call returns
 * the success code with data TRUE. particularityLicenseCheck checks the group license for the
 * draft service app, and without it shows an error on the given view and returns false.
 */
package kd.taxc.rdesd.business.license;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.license.api.LicenseCheckResult;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.errorcode.TaxcErrorCode;
import kd.taxc.bdtaxr.common.helper.tctb.taxclicense.TaxcLicenseCheckDataServiceHelper;
import kd.taxc.rdesd.common.constant.RdesdLicenceConstant;

import org.apache.commons.lang3.ObjectUtils;

/**
 * license校验
 */
public class RdesdLicenseCheckBusinessImpl {

    /**
     * 是否开启 licence拦截
     */
    private final static Boolean ISOPENLICENSE = Boolean.TRUE;
    /**
     * App id passed to the group license check in particularityLicenseCheck.
     */
    private final static String DRAFT_SERVICE_APP_ID = "tcdrs";


    /**
     * 普通组织licence校验
     */
    public static void orgLicenseCheck(Long orgId, String appId) {
        // Skips the check when there is no org id or when interception is switched off.
        if (ObjectUtils.isEmpty(orgId) || !ISOPENLICENSE || ObjectUtils.isEmpty(orgId)) {
            return;
        }
        TaxResult<Boolean> license = TaxcLicenseCheckDataServiceHelper.check(orgId, appId);
        // A missing result, data or code is treated as passing.
        if (ObjectUtils.isEmpty(license) || ObjectUtils.isEmpty(license.getData()) || ObjectUtils.isEmpty(license.getCode())) {
            return;
        }
        // Any code other than the success code passes without throwing.
        if (license.getCode().equalsIgnoreCase(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode())) {
            if (license.getData().equals(Boolean.TRUE)) {
                throw new KDBizException(license.getMessage());
            }
        }
    }
    /**
     * 特性licence校验，无许可时提示错误并返回false
     */
    public static Boolean particularityLicenseCheck(IFormView view) {
        // When the switch is off, returns true without calling the helper.
        if (!RdesdLicenceConstant.IS_OPEN_PARTICULARITY_LICENSE_CHECK) {
            return true;
        }
        TaxResult<LicenseCheckResult> taxResult = TaxcLicenseCheckDataServiceHelper.checkTxftPerformGroup(DRAFT_SERVICE_APP_ID);
        // A null result or null data counts as having no license.
        if (taxResult != null && taxResult.getData() != null && taxResult.getData().getHasLicense()) {
            return true;
        }
        view.showErrorNotification(
                ResManager.loadKDString("没有计税底稿服务许可，请联系管理员。"
                        , "RdesdLicenseCheckBusinessImpl_0", "taxc-rdesd", new Object[0]));
        return false;
    }


}

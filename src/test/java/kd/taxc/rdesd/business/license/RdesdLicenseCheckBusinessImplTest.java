/*
 * Tests the two licence checks. The org check should skip a null org and, for an org with no
 * licence, throw the helper's refusal message unchanged. The feature check should return false and
 * show one error on the view.
 */
package kd.taxc.rdesd.business.license;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.taxc.bdtaxr.common.helper.tctb.taxclicense.TaxcLicenseCheckDataServiceHelper;

class RdesdLicenseCheckBusinessImplTest {

    @Test
    void orgLicenseCheckSkipsNoOrgAndThrowsTheRefusal() {
        assertDoesNotThrow(() -> RdesdLicenseCheckBusinessImpl.orgLicenseCheck(null, "rdesd"));
        // No licence is seeded for org 7, so the check is expected to throw. The message must
        // match what TaxcLicenseCheckDataServiceHelper.check returns for the same org and app.
        KDBizException e = assertThrows(KDBizException.class, () -> RdesdLicenseCheckBusinessImpl.orgLicenseCheck(7L, "rdesd"));
        assertEquals(TaxcLicenseCheckDataServiceHelper.check(7L, "rdesd").getMessage(), e.getMessage());
    }

    @Test
    void particularityLicenseCheckShowsTheErrorWithoutLicence() {
        IFormView view = new IFormView("rdesd_fzzmx_detail_rpt");
        assertFalse(RdesdLicenseCheckBusinessImpl.particularityLicenseCheck(view));
        // Exactly one error message is expected on the view, showing that the check reports the
        // problem itself as well as returning false.
        assertEquals(Collections.singletonList("error: 没有计税底稿服务许可，请联系管理员。"), view.getShown());
    }
}

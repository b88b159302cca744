// Stand-in for the tax base module: tax org queries; every user may see every org here.
package kd.taxc.bdtaxr.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.errorcode.TaxcErrorCode;

public class TaxcCombineDataServiceHelper {
    /** The enabled taxpayer tax orgs. */
    public static TaxResult<List<Long>> queryTaxcOrgIdsByIsTaxpayerWithPerm(Long userId) {
        return queryTaxOrgIds(new QFilter("enable", "=", "1"), new QFilter("istaxpayer", "=", "1"));
    }

    /** The enabled tax orgs. */
    public static TaxResult<List<Long>> queryOrgIdByViewWithPerm(Long userId, String viewNumber, boolean isTaxOrg) {
        return queryTaxOrgIds(new QFilter("enable", "=", "1"));
    }

    private static TaxResult<List<Long>> queryTaxOrgIds(QFilter... filters) {
        List<Long> ids = QueryServiceHelper.query("tctb_taxorg", "id", filters).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toList());
        return new TaxResult<>(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), null, ids);
    }
}

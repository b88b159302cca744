/*
 * Resolves tax org ids. One method asks the combined tax data helper for the taxpayer org ids the
 * current user may access. The other two load tax org rows by their org's number, and one of them
 * maps those rows to ids.
 */
package kd.taxc.rdesd.business.taxorg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.errorcode.TaxcErrorCode;
import kd.taxc.bdtaxr.common.helper.TaxcCombineDataServiceHelper;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * 税务组织公共查询
 */
public class RdesdTaxOrgCommonBusiness {

    /**
     * 查询当前用户有权限的纳税主体税务组织id
     */
    public static List<Long> queryTaxcMainOrgIdByIsTaxpayerWithPerm() {
        TaxResult<List<Long>> taxResult = TaxcCombineDataServiceHelper.queryTaxcOrgIdsByIsTaxpayerWithPerm(RequestContext.get().getCurrUserId());
        // The code is compared with the success code case-insensitively. Any other code yields a
        // new empty list, so callers never receive null from this path.
        if (StringUtil.equalsIgnoreCase(TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), taxResult.getCode())) {
            return taxResult.getData();
        }
        return new ArrayList<>();
    }

    /**
     * 根据组织编码查询税务组织
     */
    public static List<DynamicObject> queryTaxcOrgDataByOrgNum(List<String> orgNumbers) {
        // Rows are matched through the org reference's number with "in". Arrays.asList gives a
        // fixed-size list, so callers cannot add or remove elements.
        return Arrays.asList(BusinessDataServiceHelper.load("tctb_taxorg", "id,org",
                new QFilter[]{new QFilter("org.number", "in", orgNumbers)}));
    }

    /**
     * 根据组织编码查询税务组织id
     */
    public static List<Long> queryTaxcOrgByOrgNum(List<String> orgNumbers) {
        // Ids come out in load order, and an org number with no tax org row simply contributes
        // nothing.
        return queryTaxcOrgDataByOrgNum(orgNumbers).stream().map(org -> org.getLong("id")).collect(Collectors.toList());
    }
}

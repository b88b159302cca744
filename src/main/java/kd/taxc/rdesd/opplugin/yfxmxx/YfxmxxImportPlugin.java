/*
 * Customises batch import of research-project records. It narrows the override-key choices to
 * organisation and project. Before saving, it drops each import row whose tax organisation,
 * project under that organisation, or referenced intellectual-property entries fail a check. A
 * failing row is logged as a failure at its start index and removed from the list through the
 * loop's iterator, so only rows that pass go on to be saved. The IPR records for all rows are
 * loaded in one query up front and reused by the per-row check.
 */
package kd.taxc.rdesd.opplugin.yfxmxx;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.taxc.rdesd.business.taxorg.RdesdTaxOrgCommonBusiness;

import org.apache.commons.lang3.ObjectUtils;

public class YfxmxxImportPlugin extends BatchImportPlugin {
    @Override
    public List<ComboItem> getOverrideFieldsConfig() {
        // Matching below ignores case, so a config value such as "ORG" or "BaseProject" is still
        // kept, and every other override option from the parent is dropped.
        List<String> fields = Stream.of("org", "baseproject").collect(Collectors.toList());
        List<ComboItem> comboItems = super.getOverrideFieldsConfig();
        // 仅保留组织、项目作为覆盖字段
        return comboItems.stream().filter(it-> fields.stream().anyMatch(field -> field.equalsIgnoreCase(it.getValue())))
                .collect(Collectors.toList());
    }

    @Override
    protected void beforeSave(List<ImportBillData> datas, ImportLogger logger) {
        super.beforeSave(datas, logger);
        Iterator<ImportBillData> dataIterator = datas.iterator();
        // Collects the gxzscq numbers from every entry of every row so the IPR records can be
        // fetched in one query instead of one per row. Rows without entryentity add nothing, and
        // entries without gxzscq are skipped.
        List<String> highTechNumbers = datas.stream().flatMap(p -> Optional.ofNullable(p.getData().getJSONArray("entryentity")).orElse(new JSONArray())
                .stream().map(t -> ((JSONObject) t).getJSONObject("gxzscq")).filter(Objects::nonNull).map(t -> t.getString("number"))).collect(Collectors.toList());
        // Only id, number and isvalidipr are loaded, which is all the per-row check reads.
        DynamicObject[] highTechIprs = BusinessDataServiceHelper.load("tdm_high_tech_ipr", "id,number,isvalidipr",
                new QFilter[]{new QFilter("number", "in", highTechNumbers)});
        // Checks run in the order organisation, project, IPR. The first failure ends the row's
        // remaining checks, so a row logs at most one failure.
        while (dataIterator.hasNext()) {
            ImportBillData data = dataIterator.next();
            Integer row = data.getStartIndex();
            // 优先校验组织、项目
            String orgNumber = data.getData().getJSONObject("org").getString("number");
            String baseProjectNumber = data.getData().getJSONObject("baseproject").getString("number");
            // The organisation number is resolved to tax organisation ids, and only the first id
            // is used afterwards.
            List<Long> ids = RdesdTaxOrgCommonBusiness.queryTaxcOrgByOrgNum(Collections.singletonList(orgNumber));
            if(CollectionUtils.isEmpty(ids)) {
                logger.log(row, String.format(ResManager.loadKDString("税务组织%1$s不存在。", "YfxmxxImportPlugin_3", "taxc-rdesd", new Object[0]), orgNumber)).fail();
                // The continue after removal is needed because an iterator's remove may be called
                // only once per next().
                remove(datas, dataIterator);
                continue;
            }
            long orgId = ids.get(0);
            // The project must be visible to the resolved organisation under the bd_project
            // base-data filter and carry the imported number. The loaded record is only tested for
            // existence.
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("bd_project", orgId);
            baseDataFilter = baseDataFilter.and(new QFilter("number", "=", baseProjectNumber));
            DynamicObject bdProject = BusinessDataServiceHelper.loadSingle("bd_project", "id,number", new QFilter[]{baseDataFilter});
            if(bdProject == null) {
                logger.log(row, String.format(ResManager.loadKDString("税务组织%1$s不存在税务项目编号%2$s。", "YfxmxxImportPlugin_4", "taxc-rdesd", new Object[0]), orgNumber, baseProjectNumber)).fail();
                remove(datas, dataIterator);
                continue;
            }
            if(! verifyHighTechIprLegality(highTechIprs, data, row, logger)) {
                remove(datas, dataIterator);
            }
        }
    }

    /**
     * 校验 高新企业知识产权信息分录的合法性
     */
    private boolean verifyHighTechIprLegality(DynamicObject[] highTechIprCollection,ImportBillData importData,Integer curRowIndex,
                                              ImportLogger logger) {
        // Flags an entry only when its IPR was loaded and has isvalidipr equal to "0". Numbers
        // with no loaded record are not flagged here. For entries A and B where only B is "0", one
        // failure naming B is logged and false is returned.
        JSONArray highTechIprArray = Optional.ofNullable(importData.getData().getJSONArray("entryentity")).orElse(new JSONArray());
        List<String> invalidNumber = new ArrayList<>();
        for (Object highTechIpr : highTechIprArray) {
            String highTechIprNumber = Optional.ofNullable(((JSONObject) highTechIpr).getJSONObject("gxzscq")).map(p -> p.getString("number")).orElse(null);
            DynamicObject highTechIpObject = Arrays.stream(highTechIprCollection).filter(p -> p.getString("number").equals(highTechIprNumber))
                    .findFirst().orElse(null);
            if (highTechIpObject != null && "0".equals(highTechIpObject.getString("isvalidipr"))) {
                invalidNumber.add(highTechIprNumber);
            }
        }
        if(!invalidNumber.isEmpty()) {
            // All invalid numbers of the row go into a single comma-joined message.
            logger.log(curRowIndex,String.format(ResManager.loadKDString("知识产权编号：【%1$s】已失效，请修改。","YfxmxxImportPlugin_5", "taxc-rdesd", new Object[0]),
                    String.join(",",invalidNumber))).fail();
            return false;
        }
        return true;
    }

    protected boolean isForceBatch() {
        return true;
    }

    /**
     * Drops the element last returned by the iterator, so the caller must have called next()
     * first. The list check skips removal when the list is empty.
     */
    private void remove(List<ImportBillData> data, Iterator<ImportBillData> dataIterator) {
        if (ObjectUtils.isNotEmpty(data)) {
            dataIterator.remove();
        }
    }

}

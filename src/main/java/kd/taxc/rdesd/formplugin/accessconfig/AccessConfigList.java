/*
 * Manages the access-config rule list (rdesd_accessconfig): it sets the default organization
 * filter, checks toolbar clicks before their operations run, and attaches selected rules to
 * sharing schemes. Specified sharing runs in three steps. beforeItemClick validates the selected
 * rows, afterDoOperation opens a scheme list after the operation succeeds, and closedCallBack adds
 * each chosen rule to every picked scheme, skipping access projects the scheme already holds. The
 * enable click rejects selections that would leave two enabled self-use rules for the same
 * organization and access project. beforeShowBill passes the organization filter value to the
 * opened form. Each handler reloads the selected rows through getSelectRowDetail.
 */
package kd.taxc.rdesd.formplugin.accessconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.TaxcCombineDataServiceHelper;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * @description: 取数配置
 **/
public class AccessConfigList extends AbstractListPlugin {

    /**
     * Toolbar item keys compared case-insensitively in beforeItemClick; SPECIFIED_SHARING also
     * serves as the operation key and the close-callback action id.
     */
    private static final String SELF_ITEM_KEY = "tblpriuse";
    private static final String SHARE_ITEM_KEY = "tblshare";
    private static final String SPECIFIED_SHARING = "specified_sharing";
    private static final String ENABLE_ITEM_KEY = "tblenable";
    /**
     * Resource project name passed to every ResManager.loadKDString call.
     */
    private static final String SYSTEM_TYPE = "taxc-rdesd-formplugin";
    private static final String ORG_FILTER = "org.name";
    /**
     * Platform line separator, used to join several validation errors into one message.
     */
    private static final String SEPARATOR = System.getProperty("line.separator");

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        List<FilterColumn> filterColumns = args.getCommonFilterColumns();
        // Only the common filter column on org.name gets a default; other columns are left as they
        // are.
        filterColumns.stream().filter(column -> ORG_FILTER.equals(column.getFieldName())).findFirst().ifPresent(column -> {
            long curUserOrgId = RequestContext.get().getOrgId();
            TaxResult<List<Long>> orgIds = TaxcCombineDataServiceHelper.queryTaxcOrgIdsByIsTaxpayerWithPerm(RequestContext.get().getCurrUserId());
            // No permitted taxpayer organizations means no default is set.
            if(orgIds == null || ObjectUtils.isEmpty(orgIds.getData())){
                return;
            }
            Long defaultOrgId = curUserOrgId;
            // Keeps the user's current organization if it is permitted, otherwise takes the first
            // permitted one; e.g. current 100 with permitted [200, 300] gives 200.
            if (!orgIds.getData().contains(curUserOrgId)){
                defaultOrgId = orgIds.getData().get(0);
            }
            column.setDefaultValue(defaultOrgId.toString());
        });
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if (StringUtil.equalsIgnoreCase(itemKey, SELF_ITEM_KEY) || StringUtil.equalsIgnoreCase(itemKey, SHARE_ITEM_KEY)) {
            //将对应的规则类型放在页面缓存中
            String ruleType = StringUtil.equalsIgnoreCase(itemKey, SELF_ITEM_KEY) ? "private" : "public";
            getPageCache().put("ruleType", ruleType);
            // Returning without cancelling lets the create operation go ahead.
            return;
        } else if (StringUtil.equalsIgnoreCase(itemKey, SPECIFIED_SHARING)) {
            DynamicObject[] selectedRows = getSelectRowDetail();
            // Groups rows by access project id and name, so two selected rules on project 7 named
            // Wages both land under "7_Wages".
            Map<String, List<DynamicObject>> accessProjectAccessConfigMap = Arrays.stream(selectedRows).collect(Collectors.groupingBy(k -> k.getString("accessproject.id") + "_" + k.getString("accessproject.name")));
            StringBuilder message = new StringBuilder();
            accessProjectAccessConfigMap.keySet().stream().forEach(accessProject -> {
                // More than one rule in a group means the selection repeats an access project,
                // which a sharing scheme may not hold.
                if (accessProjectAccessConfigMap.get(accessProject).size() > 1) {
                    message.append(ResManager.loadKDString("同一共享方案中取数项目不能重复，存在取数项目重复的取数规则：", "AccessConfigList_7", SYSTEM_TYPE));
                    for (DynamicObject dynamicObject : accessProjectAccessConfigMap.get(accessProject)) {
                        message.append(String.format("%s %s ", dynamicObject.getString("number"), dynamicObject.getString("accessproject.name")));
                    }
                    message.append("\r\n");
                }
            });
            if (message.length() > 0) {
                getView().showTipNotification(message.toString());
                // Cancelling stops the operation, so afterDoOperation never opens the scheme list.
                evt.setCancel(true);
                return;
            }
            // A row can add two messages, one for being disabled and one for not being a public
            // rule.
            List<String> errorMsgList = new ArrayList<>(3);
            for (DynamicObject row:selectedRows) {
                if (StringUtil.equalsIgnoreCase("0", row.getString("enable"))) {
                    String errorMsg = String.format(ResManager.loadKDString("%1$s:只有可用的数据才能指定共享方案，请重新选择。", "AccessConfigList_8", SYSTEM_TYPE), row.getString("number"));
                    errorMsgList.add(errorMsg);
                }
                if (!StringUtil.equalsIgnoreCase("public", row.getString("ruletype"))) {
                    String errorMsg = String.format(ResManager.loadKDString("%1$s:只有可分配规则才能指定共享方案，请重新选择。", "AccessConfigList_9", SYSTEM_TYPE), row.getString("number"));
                    errorMsgList.add(errorMsg);
                }
            }
            if (!errorMsgList.isEmpty()) {
                // A single error is shown as a notification; several are joined by SEPARATOR and
                // shown as a failed operation result in modal style.
                if (errorMsgList.size() == 1) {
                    getView().showErrorNotification(errorMsgList.get(0));
                }else {
                    String joinErrorMsg = String.join(SEPARATOR, errorMsgList);
                    getView().getFormShowParameter().getOpenStyle().setShowType(ShowType.Modal);
                    OperationResult operationResult = new OperationResult();
                    operationResult.setSuccess(false);
                    operationResult.setMessage(joinErrorMsg);
                    getView().showOperationResult(operationResult);
                }
                // Any error cancels the click, so no sharing scheme is offered.
                evt.setCancel(true);
            }
        } else if (StringUtil.equalsIgnoreCase(itemKey, ENABLE_ITEM_KEY)) {
            DynamicObject[] rows = getSelectRowDetail();
            // Only self-use (private) rules are grouped, keyed by organization id and access
            // project id; public rules are not checked.
            Map<String, List<DynamicObject>> orgAccessProjectMap = Arrays.stream(rows).
                    filter(row -> "private".equals(row.getString("ruletype")))
                    .collect(Collectors.groupingBy(row -> row.getString("org.id") + "_" + row.getString("accessproject.id")));
            // A group of two or more means the selection alone would enable two self-use rules for
            // the same organization and project.
            if (orgAccessProjectMap.values().stream().anyMatch(p -> p.size() > 1)) {
                getView().showErrorNotification(ResManager.loadKDString("创建组织和取数项目相同时，自用规则不允许同时启用多条，请重新选择。", "AccessConfigList_10", SYSTEM_TYPE));
                evt.setCancel(true);
                return;
            }
            // The selected ids are excluded so the database check finds only other records.
            List<Long> ids = Arrays.stream(rows).map(p -> p.getLong("id")).collect(Collectors.toList());
            QFilter idFilter = new QFilter("id", "not in", ids);
            QFilter ruleFilter = new QFilter("ruletype", "=", "private");
            QFilter statusFilter = new QFilter("enable", "=", Boolean.TRUE);
            QFilter conditionFilter = null;
            // Builds an OR of (org AND accessproject) per key; keys "1_5" and "2_9" give (org=1
            // and accessproject=5) or (org=2 and accessproject=9).
            for (String key : orgAccessProjectMap.keySet()) {
                String[] orgAccessProject = key.split("_");
                long orgId = Long.parseLong(orgAccessProject[0]);
                long accessProjectId = Long.parseLong(orgAccessProject[1]);
                QFilter filter = new QFilter("org", "=", orgId).and(new QFilter("accessproject", "=", accessProjectId));
                if (conditionFilter == null) {
                    conditionFilter = filter;
                } else {
                    conditionFilter = conditionFilter.or(filter);
                }
            }
            // conditionFilter stays null when no private rows are selected, so the query is
            // skipped; the four filters are combined, finding any other enabled self-use rule that
            // matches a pair.
            if (conditionFilter != null && QueryServiceHelper.exists("rdesd_accessconfig", new QFilter[]{idFilter, ruleFilter, statusFilter, conditionFilter})) {
                getView().showErrorNotification(ResManager.loadKDString("创建组织和取数项目相同时，自用规则不允许同时启用多条，请重新选择。", "AccessConfigList_10", SYSTEM_TYPE));
                evt.setCancel(true);
            }
        }
    }

    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // Reacts only to the callback registered in afterDoOperation for specified sharing.
        if (StringUtil.equalsIgnoreCase(actionId, SPECIFIED_SHARING)) {
            Object returnData = closedCallBackEvent.getReturnData();
            // Any other return value, such as none when the list closes without a choice, ends the
            // callback with no change.
            if (!(returnData instanceof ListSelectedRowCollection)) {
                return;
            }
            ListSelectedRowCollection returnDataRows = (ListSelectedRowCollection)returnData;
            List<Object> selectedSchemeIds = returnDataRows.stream().map(o -> o.getPrimaryKeyValue()).collect(Collectors.toList());
            DynamicObject[] schemes = BusinessDataServiceHelper.load(selectedSchemeIds.toArray(), EntityMetadataCache.getDataEntityType("rdesd_gq_sharing_scheme"));
            StringBuilder tipMessage = new StringBuilder();
            // Reloads the rules still selected in this list; they are the ones validated before
            // the operation.
            DynamicObject[] selectedRules = getSelectRowDetail();
            for (DynamicObject scheme:schemes) {
                DynamicObjectCollection ruleCollection = scheme.getDynamicObjectCollection("ruleentity");
                Arrays.stream(selectedRules).forEach(selectedRule -> {
                    // Matching is by access project id; a scheme that already has a rule on that
                    // project gets a tip line and no new entry.
                    if (ruleCollection.stream().anyMatch(rule -> rule.getLong("rule.accessproject.id") == selectedRule.getLong("accessproject.id"))) {
                        tipMessage.append(ResManager.loadKDString("共享方案:", "AccessConfigList_11", SYSTEM_TYPE));
                        tipMessage.append(scheme.getString("name"));
                        tipMessage.append(ResManager.loadKDString("存在相同的取数项目:", "AccessConfigList_12", SYSTEM_TYPE));
                        tipMessage.append(String.format("%s %s", scheme.getString("number"),selectedRule.getString("accessproject.name")));
                        tipMessage.append("\r\n");
                    } else {
                        // A new rule entry that references the selected rule by its id.
                        DynamicObject dynamicObject = ruleCollection.addNew();
                        dynamicObject.set("rule", selectedRule.getLong("id"));
                    }
                });
            }
            // Every picked scheme is saved, including those where all rules were skipped.
            SaveServiceHelper.save(schemes);
            // Any skipped rule causes a tip instead of the success message.
            if (StringUtil.isNotBlank(tipMessage)) {
                getView().showTipNotification(tipMessage.toString());
            } else {
                getView().showSuccessNotification(ResManager.loadKDString("指定共享方案成功。", "AccessConfigList_13", SYSTEM_TYPE));
            }
        }
    }

    /**
     * List rows carry only primary keys, so full rule records are loaded to read fields such as
     * ruletype and accessproject.
     */
    private DynamicObject[] getSelectRowDetail() {
        List<Object> ids = getSelectedRows().stream().map(row -> row.getPrimaryKeyValue()).collect(Collectors.toList());
        return BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType("rdesd_accessconfig"));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        if (SPECIFIED_SHARING.equalsIgnoreCase(evt.getOperateKey())) {
            // Opens the sharing scheme list only after the operation succeeds; the true argument
            // requests multi-selection, and closing the list triggers closedCallBack.
            if (evt.getOperationResult().isSuccess()) {
                ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("rdesd_gq_sharing_scheme", true);
                listShowParameter.setCloseCallBack(new CloseCallBack(this, SPECIFIED_SHARING));
                getView().showForm(listShowParameter);
            }
        }
    }

    public void beforeShowBill(BeforeShowBillFormEvent e) {
        // Stays 0 when there is no usable org.id filter value.
        Long filterOrgId = 0L;
        IListView listView = (IListView) this.getView();
        if (listView != null && listView.getControlFilters() != null){
            Map<String, ControlFilter> filterMap = listView.getControlFilters().getFilters();
            Iterator<Map.Entry<String, ControlFilter>> iterator = filterMap.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, ControlFilter> filterEntry = iterator.next();
                // Reads the org.id control filter; a value list of ["12345"] passes 12345 to the
                // form.
                if (StringUtil.equalsIgnoreCase(filterEntry.getKey(),"org.id")){
                    if (!checkFilterValueIsEmpty(filterEntry.getValue())) {
                        filterOrgId = Long.valueOf(filterEntry.getValue().getValue().get(0).toString());
                    }
                }
            }
        }
        // Sent to the opened form as the custom parameter filterOrgId.
        e.getParameter().setCustomParam("filterOrgId", filterOrgId);
    }

    /**
     * Treats a missing or empty value list, or a single blank value, as empty, so Long.valueOf is
     * never given a blank string.
     */
    private boolean checkFilterValueIsEmpty(ControlFilter filter) {
        if (ObjectUtils.isEmpty(filter.getValue())){
            return true;
        }else if (filter.getValue().size() == 1 && StringUtil.isEmpty(filter.getValue().get(0).toString())){
            return true;
        }
        return false;
    }
}

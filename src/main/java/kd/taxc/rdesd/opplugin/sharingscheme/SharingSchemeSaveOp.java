/*
 * A save operation plugin that adds one validator, which checks sharing schemes before they are
 * stored. validate first gathers every number, name, rule number and organization number in the
 * batch. It loads the matching stored schemes, rule records and organization data once, together
 * with the permitted taxpayer organization ids. Each entity then goes through the number, name,
 * rule and organization checks in order, and the first failing check stops the rest. Entities that
 * pass are added to validSchemes, so later entities in the same batch are compared against earlier
 * passing ones. The check methods read the fields filled in by validate and by its loop, so they
 * only work when called from that loop.
 */
package kd.taxc.rdesd.opplugin.sharingscheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.rdesd.business.taxorg.RdesdTaxOrgCommonBusiness;

/**
 * 共享方案保存操作插件
 */
public class SharingSchemeSaveOp extends AbstractOperationServicePlugIn {

    /**
     * Resource project key passed to every localized error message lookup below.
     */
    private static final String SYSTEM_TYPE = "taxc_rdesd_opplugin";

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // 添加自定义校验器
        e.getValidators().add(new ImportSharingSchemeValidator());
    }

    /**
     * 引入共享方案校验器
     */
    public static class ImportSharingSchemeValidator extends AbstractValidator {
        // 数据库中编号、名称或组织与待校验数据相关的共享方案
        private DynamicObject[] sharingSchemes;
        /**
         * Rule records loaded by number; validateSharingRule reads their ruletype and
         * accessproject.id.
         */
        private DynamicObject[] sharingRules;
        /**
         * Ids of taxpayer organizations within the user's permission; every organization listed in
         * a scheme must be among them.
         */
        private List<Long> orgIdList;
        /**
         * Organization data for the batch's organization numbers; a number with no match here is
         * reported as a missing organization.
         */
        private List<DynamicObject> orgList;
        // 已校验通过的共享方案
        private List<DynamicObject> validSchemes;
        /**
         * Entity currently being checked, set by the loop in validate and read by every check
         * method.
         */
        private DynamicObject curData;
        /**
         * An id of 0 makes every loaded scheme count as a possible conflict, since none of them
         * can be this entity.
         */
        private long curDataId;

        @Override
        public void validate() {
            // 共享规则不是基础资料对象时视为高级规则引入
            DynamicObjectCollection ruleentity = this.dataEntities[0].getDataEntity().getDynamicObjectCollection("ruleentity");
            // Only the first rule row of the first entity decides this. When it holds a value that is
            // not an object, the whole batch skips every check below; an empty row is checked.
            if (!ruleentity.isEmpty() && ruleentity.get(0).get("rule") != null
                    && !(ruleentity.get(0).get("rule") instanceof DynamicObject)) {
                // 高级规则引入,不需要校验参数
                return;
            }

            // Values from the whole batch are gathered first, so each lookup below runs as a
            // single query instead of one per entity.
            List<String> sharingSchemeNumbers = new ArrayList<>(this.dataEntities.length);
            List<String> sharingSchemeNames = new ArrayList<>(this.dataEntities.length);
            List<String> sharingRuleNumbers = new ArrayList<>();
            List<String> sharingOrgNumbers = new ArrayList<>();
            for (ExtendedDataEntity dataEntity : this.dataEntities) {
                curData = dataEntity.getDataEntity();
                sharingSchemeNumbers.add(curData.getString("number"));
                sharingSchemeNames.add(curData.getString("name"));
                sharingRuleNumbers.addAll(curData.getDynamicObjectCollection("ruleentity").stream()
                        .map(rule -> rule.getString("rule.number"))
                        .collect(Collectors.toList()));
                sharingOrgNumbers.addAll(curData.getDynamicObjectCollection("orgentity").stream()
                        .map(org -> org.getString("org.number"))
                        .collect(Collectors.toList()));
            }

            // The filters are joined with OR, so a stored scheme is loaded if it shares any one of
            // number, name or organization. Each check method then compares only its own
            // attribute; for example, a scheme with a different number but the same organization
            // fails only the organization check.
            QFilter sharingSchemeFilter = new QFilter("number", "in", sharingSchemeNumbers)
                    .or(new QFilter("name", "in", sharingSchemeNames))
                    .or(new QFilter("org.number", "in", sharingOrgNumbers));
            sharingSchemes = BusinessDataServiceHelper.load("rdesd_gq_sharing_scheme",
                    "id,name,number,orgentity",
                    new QFilter[]{sharingSchemeFilter});

            QFilter sharingRuleFilter = new QFilter("number", "in", sharingRuleNumbers);
            // Rule numbers with no stored record are simply absent from sharingRules, so they pass
            // the private-rule and access-project checks.
            sharingRules = BusinessDataServiceHelper.load("rdesd_accessconfig",
                    "number,ruletype,accessproject.id",
                    new QFilter[]{sharingRuleFilter});

            orgIdList = RdesdTaxOrgCommonBusiness.queryTaxcMainOrgIdByIsTaxpayerWithPerm();
            orgList = RdesdTaxOrgCommonBusiness.queryTaxcOrgDataByOrgNum(sharingOrgNumbers);

            // The order of dataEntities matters: of two entities with the same number, the first
            // passes and the second gets the in-batch duplicate message.
            validSchemes = new ArrayList<>();
            for (ExtendedDataEntity dataEntity : this.dataEntities) {
                curData = dataEntity.getDataEntity();
                curDataId = curData.getLong("id");
                // Because && short-circuits, an entity that fails the number check gets no name,
                // rule or organization messages.
                if (validateNumber(dataEntity)
                        && validateName(dataEntity)
                        && validateSharingRule(dataEntity)
                        && validateSharingOrg(dataEntity)) {
                    validSchemes.add(curData);
                }
            }
        }

        /**
         * 校验编号
         */
        private boolean validateNumber(ExtendedDataEntity dataEntity) {
            // A stored record with the same id as the current entity is skipped, so saving an
            // existing scheme again does not clash with itself.
            if (Arrays.stream(sharingSchemes)
                    .anyMatch(scheme -> (curDataId == 0 || scheme.getLong("id") != curDataId)
                            && scheme.getString("number").equals(curData.getString("number")))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("已存在编号相同的数据",
                        "SharingSchemeSaveOp_16", SYSTEM_TYPE, new Object[0]));
                return false;
            }
            // Only earlier entities that passed every check are compared; for example, if A and B
            // are both numbered X and A passes, B fails here.
            if (validSchemes.stream().anyMatch(p -> p.getString("number").equals(curData.getString("number")))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("引入数据中存在编号相同的数据",
                        "SharingSchemeSaveOp_17", SYSTEM_TYPE, new Object[0]));
                return false;
            }
            return true;
        }

        /**
         * 校验名称
         */
        private boolean validateName(ExtendedDataEntity dataEntity) {
            // Same rule as the number check: a stored scheme with a different id, or any stored
            // scheme when the id is 0, blocks an equal name.
            if (Arrays.stream(sharingSchemes)
                    .anyMatch(scheme -> (curDataId == 0 || scheme.getLong("id") != curData.getLong("id"))
                            && scheme.getString("name").equals(curData.getString("name")))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("已存在名称相同的数据",
                        "SharingSchemeSaveOp_18", SYSTEM_TYPE, new Object[0]));
                return false;
            }
            if (validSchemes.stream().anyMatch(p -> p.getString("name").equals(curData.getString("name")))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("引入数据中存在名称相同的数据",
                        "SharingSchemeSaveOp_19", SYSTEM_TYPE, new Object[0]));
                return false;
            }
            return true;
        }

        /**
         * 校验共享规则
         */
        private boolean validateSharingRule(ExtendedDataEntity dataEntity) {
            // A scheme needs at least one rule row; empty rows, private rules, repeated numbers
            // and shared access projects are rejected in that order.
            DynamicObjectCollection ruleCollection = curData.getDynamicObjectCollection("ruleentity");

            // 校验共享规则范围是否为空
            if (ruleCollection.isEmpty()) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("共享规则范围不能为空",
                        "SharingSchemeSaveOp_20", SYSTEM_TYPE, new Object[0]));
                return false;
            }

            // 校验共享规则
            boolean verifyRuleFlag = false;
            // Empty rule numbers are also collected, but the method returns before the duplicate
            // check whenever one was found.
            List<String> ruleNumbers = new ArrayList<>();
            for (DynamicObject ruleObject : ruleCollection) {
                String ruleNumber = ruleObject.getString("rule.number");
                ruleNumbers.add(ruleNumber);
                if (StringUtil.isEmpty(ruleNumber)) {
                    verifyRuleFlag = true;
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("共享规则编号不能为空",
                            "SharingSchemeSaveOp_21", SYSTEM_TYPE, new Object[0]));
                    continue;
                }

                // Rules of type private cannot be shared. The loop keeps going, so every empty or
                // private row in the entity gets its own message.
                if (Arrays.stream(sharingRules)
                        .anyMatch(rule -> "private".equals(rule.getString("ruletype"))
                                && ruleNumber.equals(rule.getString("number")))) {
                    verifyRuleFlag = true;
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("只有可分配规则可以共享",
                            "SharingSchemeSaveOp_22", SYSTEM_TYPE, new Object[0]));
                }
            }

            if (verifyRuleFlag) {
                return false;
            }

            // Rows are grouped by identical rule number; the method returns at the first group
            // with more than one row, so only one repeated number is reported.
            Map<String, List<String>> ruleNumberMap = ruleNumbers.stream().collect(Collectors.groupingBy(k -> k));
            for (Map.Entry<String, List<String>> ruleNumberEntry : ruleNumberMap.entrySet()) {
                if (ruleNumberEntry.getValue().size() > 1) {
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("存在相同的取数规则编号：%1$s",
                                    "SharingSchemeSaveOp_23", SYSTEM_TYPE, new Object[0]),
                            ruleNumberEntry.getKey()));
                    return false;
                }
            }

            // 取数项目相同的规则不能共享
            Map<String, List<DynamicObject>> accessProjectIdRuleMap = Arrays.stream(sharingRules)
                    .filter(rule -> ruleNumbers.contains(rule.getString("number")))
                    .collect(Collectors.groupingBy(k -> k.getString("accessproject.id")));
            // An AtomicBoolean is used because the lambda below cannot assign a local variable.
            // Every group is reported: for example, if R1 and R2 both point to access project 7,
            // the message lists "R1,R2".
            AtomicBoolean sameAccessProjectFlag = new AtomicBoolean(false);
            accessProjectIdRuleMap.forEach((k, v) -> {
                if (v.size() > 1) {
                    sameAccessProjectFlag.set(true);
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("存在取数项目相同的共享规则：【%1$s】",
                                    "SharingSchemeSaveOp_24", SYSTEM_TYPE, new Object[0]),
                            String.join(",", v.stream().map(p -> p.getString("number")).collect(Collectors.toList()))));
                }
            });
            if (sameAccessProjectFlag.get()) {
                return false;
            }

            return true;
        }

        /**
         * 校验共享组织
         */
        private boolean validateSharingOrg(ExtendedDataEntity dataEntity) {
            // A scheme needs at least one organization row; each row is checked in turn, and the
            // loop reports every failing row before returning.
            DynamicObjectCollection orgCollection = curData.getDynamicObjectCollection("orgentity");

            // 校验共享组织范围是否为空
            if (orgCollection.isEmpty()) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("共享组织范围不能为空",
                        "SharingSchemeSaveOp_25", SYSTEM_TYPE, new Object[0]));
                return false;
            }

            // 校验共享组织
            boolean verifyOrgFlag = false;
            List<String> orgNumbers = new ArrayList<>();
            for (DynamicObject orgObject : orgCollection) {
                String orgNumber = orgObject.getString("org.number");
                orgNumbers.add(orgNumber);

                if (StringUtil.isEmpty(orgNumber)) {
                    verifyOrgFlag = true;
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("共享组织编号不能为空",
                            "SharingSchemeSaveOp_26", SYSTEM_TYPE, new Object[0]));
                    continue;
                }

                // The row's number is looked up in the loaded organization data by the number of
                // its nested org object.
                Optional<DynamicObject> orgOptional = orgList.stream()
                        .filter(org -> org.getDynamicObject("org").getString("number").equals(orgNumber))
                        .findFirst();
                if (orgOptional.isPresent()) {
                    // An organization that exists but is not among the permitted taxpayer ids
                    // fails, and the remaining checks for that row are skipped.
                    if (orgIdList.stream().noneMatch(orgId -> orgId.equals(orgOptional.get().getLong("id")))) {
                        verifyOrgFlag = true;
                        this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("%1$s：组织禁用或者不是纳税主体",
                                "SharingSchemeSaveOp_27", SYSTEM_TYPE, new Object[0]),
                                orgNumber));
                        continue;
                    }

                    // Each organization may belong to only one scheme, so a stored scheme other
                    // than this one that lists the same organization blocks it.
                    Optional<DynamicObject> schemeObjectOptional = Arrays.stream(sharingSchemes)
                            .filter(scheme -> (curDataId == 0 || scheme.getLong("id") != curDataId)
                                    && scheme.getDynamicObjectCollection("orgentity").stream()
                                    .anyMatch(org -> org.getDynamicObject("org").getString("number").equals(orgNumber)))
                            .findFirst();
                    if (schemeObjectOptional.isPresent()) {
                        verifyOrgFlag = true;
                        this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("数据库中已存在组织【%1$s】已关联共享方案【%2$s】",
                                "SharingSchemeSaveOp_29", SYSTEM_TYPE, new Object[0]),
                                orgNumber, schemeObjectOptional.get().getString("number")));
                        continue;
                    }

                    // Earlier schemes in the batch that passed are checked too, so two imported
                    // schemes cannot claim the same organization.
                    Optional<DynamicObject> importSchemeOptional = validSchemes.stream()
                            .filter(scheme -> scheme.getDynamicObjectCollection("orgentity").stream()
                                    .anyMatch(org -> org.getDynamicObject("org").getString("number").equals(orgNumber)))
                            .findFirst();
                    if (importSchemeOptional.isPresent()) {
                        verifyOrgFlag = true;
                        this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("引入数据中已存在组织【%1$s】已关联共享方案【%2$s】",
                                "SharingSchemeSaveOp_30", SYSTEM_TYPE, new Object[0]),
                                orgNumber, importSchemeOptional.get().getString("number")));
                        continue;
                    }
                } else {
                    // No loaded organization data matched this number.
                    verifyOrgFlag = true;
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("%1$s：组织不存在",
                                    "SharingSchemeSaveOp_28", SYSTEM_TYPE, new Object[0]),
                            orgNumber));
                }
            }

            // Repeated rows are only checked once every row refers to a valid, unclaimed
            // organization.
            if (verifyOrgFlag) {
                return false;
            }

            AtomicBoolean repeatedOrgFlag = new AtomicBoolean(false);
            // Every repeated number gets its own message, and the message lists the number once
            // per occurrence, for example "O1,O1" for two rows.
            Map<String, List<String>> orgNumberMap = orgNumbers.stream().collect(Collectors.groupingBy(k -> k));
            orgNumberMap.forEach((k, v) -> {
                if (v.size() > 1) {
                    repeatedOrgFlag.set(true);
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("存在相同的共享组织编号：【%1$s】",
                            "SharingSchemeSaveOp_31", SYSTEM_TYPE, new Object[0]), String.join(",", v)));
                }
            });
            if (repeatedOrgFlag.get()) {
                return false;
            }

            return true;
        }
    }

}

/*
 * Seeds the data store with orgs and their tax orgs, access projects, access rules, a sharing
 * scheme, a declaration draft, ledger rows, declared projects, an import base project, IP records
 * and cost types. It then drives each plugin once, through the same events or helpers the platform
 * would call, and prints the outcome under a heading per step from J1 to J8e. The request
 * context's user and org are set before any step runs. J5 and J6 share one report plugin and view,
 * so the filters picked in J5 are still set when J6 checks the query. J8a to J8e share one list
 * plugin and list view, and select replaces the view's selection before each step that needs one.
 */
package kd.taxc.rdesd.example;

import com.alibaba.fastjson.JSONObject;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.rdesd.business.license.RdesdLicenseCheckBusinessImpl;
import kd.taxc.rdesd.formplugin.accessconfig.AccessConfigList;
import kd.taxc.rdesd.opplugin.declare.GxDraftDeleteOp;
import kd.taxc.rdesd.opplugin.sharingscheme.SharingSchemeSaveOp;
import kd.taxc.rdesd.opplugin.yfxmxx.YfxmxxImportPlugin;
import kd.taxc.rdesd.report.FzzMxDetailRptPlugin;

/**
 * 示例：在替身平台上按平台的方式触发每个插件一次
 */
public class RdesdExample {
    /**
     * JAN and JAN_END are the start and end of the one tax period shared by the draft and the
     * period-bearing ledger rows, so the draft deleted in J4 matches those rows.
     */
    private static final Date JAN = Date.valueOf("2026-01-01");
    private static final Date JAN_END = Date.valueOf("2026-01-31");

    public static void main(String[] args) {
        // Starts from an empty store, so the row counts printed in J4 cover only the rows seeded
        // below.
        DataStore.clear();
        DynamicObject org1 = row("bos_org", "number", "O1", "name", "总部");
        DynamicObject org2 = row("bos_org", "number", "O2", "name", "分部");
        // Each tax org is saved with the id of its org, which is why the ledger and project rows
        // below pass org1.get("id") as their tax org. O1 is a taxpayer and O2 is not.
        row("tctb_taxorg", "id", org1.get("id"), "org", org1, "istaxpayer", "1", "enable", "1");
        row("tctb_taxorg", "id", org2.get("id"), "org", org2, "istaxpayer", "0", "enable", "1");
        DynamicObject project1 = row("rdesd_accessproject", "number", "P1", "name", "人员人工");
        DynamicObject project2 = row("rdesd_accessproject", "number", "P2", "name", "直接投入");
        // All three rules belong to O1. C1 is a shared enabled rule, C2 is a private enabled rule
        // on P2, and C3 is a shared rule on P2 that is disabled. C3 is selected with C1 in J8c to
        // exercise the disabled-rule check.
        DynamicObject shared = row("rdesd_accessconfig", "number", "C1", "org", org1, "accessproject", project1, "ruletype", "public", "enable", "1");
        DynamicObject own = row("rdesd_accessconfig", "number", "C2", "org", org1, "accessproject", project2, "ruletype", "private", "enable", "1");
        DynamicObject disabled = row("rdesd_accessconfig", "number", "C3", "org", org1, "accessproject", project2, "ruletype", "public", "enable", "0");
        DynamicObject scheme = row("rdesd_gq_sharing_scheme", "number", "SC1", "name", "方案一");
        // The draft matches O1 and the JAN period, with the status "A" and template that
        // GxDraftDeleteOpTest treats as the only ones that trigger ledger cleanup.
        DynamicObject draft = row("tpo_declare_main_tsd", "org", org1, "skssqq", JAN, "skssqz", JAN_END, "billstatus", "A", "templatetype", "hnte_fzzhz");
        // Two O1 rows are seeded: one period-bearing row and one row without a period, in the ftbl
        // entity. GxDraftDeleteOpTest expects ftbl rows to be removed on tax org alone, so both
        // are expected to go, while the O2 row is expected to stay.
        row("rdesd_fzz_gx_xm", "taxorg", org1.get("id"), "skssqq", JAN, "skssqz", JAN_END);
        row("rdesd_fzz_gx_ftbl", "taxorg", org1.get("id"));
        row("rdesd_fzz_gx_xm", "taxorg", org2.get("id"), "skssqq", JAN, "skssqz", JAN_END);
        // One declared project per org lets J5 show the project picker narrowing from both to SB1
        // once O1 is chosen.
        row("rdesd_sbxm", "number", "SB1", "org", org1.get("id"));
        row("rdesd_sbxm", "number", "SB2", "org", org2.get("id"));
        row("rdesd_yfxmxx", "number", "YF1", "org", org1.get("id"));
        // PRJ1 is the base project that importRow puts into every import row.
        row("bd_project", "number", "PRJ1", "createorg", org1.get("id"));
        // IPR1 is a valid IP record and IPR2 is not. Import rows 1 and 3 differ only in which of
        // the two they reference.
        row("tdm_high_tech_ipr", "number", "IPR1", "isvalidipr", "1");
        row("tdm_high_tech_ipr", "number", "IPR2", "isvalidipr", "0");
        // CT11's parent field holds CT1's id. J6 sets CT11 as the cost type and CT1 as the parent
        // cost type.
        DynamicObject costParent = row("rdesd_cost_type", "number", "CT1");
        DynamicObject costChild = row("rdesd_cost_type", "number", "CT11", "parent", costParent.get("id"));
        RequestContext.get().setCurrUserId(1L);
        // The current org is O2, a non-taxpayer. J8a therefore prints which org the filter falls
        // back to; the list test expects O1 in that case.
        RequestContext.get().setOrgId(org2.getLong("id"));

        System.out.println("== J1 org licence check");
        // With no org, the check is expected to return without throwing, so the next line always
        // prints.
        RdesdLicenseCheckBusinessImpl.orgLicenseCheck(null, "rdesd");
        System.out.println("no org: passed");
        try {
            // O1 has no licence seeded, so a KDBizException is expected. Its message is printed
            // rather than ending the run.
            RdesdLicenseCheckBusinessImpl.orgLicenseCheck(org1.getLong("id"), "rdesd");
        } catch (KDBizException e) {
            System.out.println("refused: " + e.getMessage());
        }

        System.out.println("== J2 feature licence check");
        System.out.println("licensed: " + RdesdLicenseCheckBusinessImpl.particularityLicenseCheck(new IFormView("rdesd_fzzmx_detail_rpt")));

        System.out.println("== J3 save a sharing scheme");
        // The same number SC2 is saved twice, each time from a fresh object. The first pass shows
        // a normal save, and the second shows the refusal for a number that is already stored.
        for (int i = 0; i < 2; i++) {
            DynamicObject newScheme = new DynamicObject(EntityMetadataCache.getDataEntityType("rdesd_gq_sharing_scheme"));
            newScheme.set("number", "SC2");
            newScheme.set("name", "方案二");
            // Each pass adds one rule line pointing at the shared enabled rule C1 and one org line
            // for O1, a taxpayer that is not linked to any scheme yet.
            newScheme.getDynamicObjectCollection("ruleentity").addNew().set("rule", shared);
            newScheme.getDynamicObjectCollection("orgentity").addNew().set("org", org1);
            OperationResult result = OperationServiceHelper.executeOperate("save", "rdesd_gq_sharing_scheme",
                    new DynamicObject[]{newScheme}, new SharingSchemeSaveOp());
            System.out.println("SC2 saved: " + result.isSuccess() + " " + result.getMessage());
        }

        System.out.println("== J4 delete auxiliary-ledger drafts");
        // The delete runs with GxDraftDeleteOp attached. The loop then prints how many rows of the
        // draft entity and of two ledger entities remain afterwards.
        OperationServiceHelper.executeOperate("delete", "tpo_declare_main_tsd", new DynamicObject[]{draft}, new GxDraftDeleteOp());
        for (String entity : Arrays.asList("tpo_declare_main_tsd", "rdesd_fzz_gx_xm", "rdesd_fzz_gx_ftbl")) {
            System.out.println(entity + " rows left: " + QueryServiceHelper.query(entity, "id", new QFilter[0]).size());
        }

        System.out.println("== J5 report filter pickers");
        FzzMxDetailRptPlugin report = new FzzMxDetailRptPlugin();
        IFormView reportView = new IFormView("rdesd_fzzmx_detail_rpt");
        // The view must be set before registerListener, which is called with a null argument here.
        // The pickers are opened once before and once after a tax org is chosen.
        report.setView(reportView);
        report.registerListener(null);
        System.out.println("tax orgs: " + numbers(reportView.<BasedataEdit>getControl("taxorgfilter").openPicker()));
        System.out.println("projects: " + numbers(reportView.<BasedataEdit>getControl("sbxmfilter").openPicker()));
        reportView.getModel().setValue("taxorgfilter", org1);
        // The lambda supplies taxorgfilter as the changed property's key, so the plugin reacts as
        // if the user had just picked O1 in that field.
        report.propertyChanged(new PropertyChangedArgs(() -> "taxorgfilter"));
        System.out.println("projects of O1: " + numbers(reportView.<BasedataEdit>getControl("sbxmfilter").openPicker()));

        System.out.println("== J6 report query check");
        // queryParam is built once, while every filter is still empty, and the first verifyQuery
        // prints the outcome for that state. The same object is checked again after the fields
        // below are filled.
        ReportQueryParam queryParam = new ReportQueryParam(new FilterInfo(reportView.getModel().getDataEntity(true)));
        System.out.println("query: " + report.verifyQuery(queryParam));
        reportView.getModel().setValue("startdate", JAN);
        reportView.getModel().setValue("enddate", JAN_END);
        // The declared project is loaded with only its id selected, found by number SB1.
        reportView.getModel().setValue("sbxmfilter", BusinessDataServiceHelper.loadSingle("rdesd_sbxm", "id", new QFilter("number", "=", "SB1").toArray()));
        reportView.getModel().setValue("versionfilter", "V1");
        reportView.getModel().setValue("costtypefilter", costChild);
        reportView.getModel().setValue("precosttypefilter", costParent);
        // The source custom param is set on the show parameter before the second check. The line
        // after it prints whatever custom params the plugin left on queryParam.
        reportView.getFormShowParameter().setCustomParam("source", "menu");
        System.out.println("query: " + report.verifyQuery(queryParam) + " " + queryParam.getCustomParam());

        System.out.println("== J7 import R&D project info");
        YfxmxxImportPlugin importPlugin = new YfxmxxImportPlugin();
        importPlugin.setOverrideFieldKeys(Arrays.asList("number", "org", "baseproject"));
        // Each override config item's value is printed, to show how the three keys set on the line
        // above are exposed.
        System.out.println("override keys: " + importPlugin.getOverrideFieldsConfig().stream().map(item -> item.getValue()).collect(Collectors.toList()));
        // Row 1 has a known org and a valid IP record, row 2 names org O9, which does not exist,
        // and row 3 has a valid org but the invalid IPR2. The printed start indexes show which
        // rows the plugin kept.
        List<ImportBillData> kept = importPlugin.importData(Arrays.asList(importRow(1, "O1", "IPR1"), importRow(2, "O9", "IPR1"), importRow(3, "O1", "IPR2")), new ImportLogger());
        System.out.println("rows kept: " + kept.stream().map(ImportBillData::getStartIndex).collect(Collectors.toList()));

        System.out.println("== J8a list default org");
        AccessConfigList list = new AccessConfigList();
        IListView listView = new IListView("rdesd_accessconfig");
        list.setView(listView);
        FilterColumn orgColumn = new FilterColumn("org.name");
        list.filterContainerInit(new FilterContainerInitArgs(Collections.singletonList(orgColumn)));
        // A fresh org.name column is passed in, so any value printed here was set by
        // filterContainerInit.
        System.out.println("default org id: " + orgColumn.getDefaultValue());

        System.out.println("== J8b new self-use rule");
        // The private-use button is expected to cache "private" under ruleType in the page cache,
        // which is read back on the next line.
        list.beforeItemClick(new BeforeItemClickEvent("tblpriuse"));
        System.out.println("ruleType: " + listView.getPageCache().get("ruleType"));

        System.out.println("== J8c specify sharing scheme");
        // The first click selects C1 together with the disabled C3, and its event is discarded.
        // The selection is then narrowed to C1 alone, and that event's cancel flag becomes the
        // success of the operation passed to afterDoOperation.
        select(listView, shared, disabled);
        list.beforeItemClick(new BeforeItemClickEvent("specified_sharing"));
        select(listView, shared);
        BeforeItemClickEvent specify = new BeforeItemClickEvent("specified_sharing");
        list.beforeItemClick(specify);
        OperationResult success = new OperationResult();
        success.setSuccess(!specify.isCancel());
        list.afterDoOperation(new AfterDoOperationEventArgs("specified_sharing", success));
        // afterDoOperation is expected to open the scheme list with a close callback. That
        // callback is invoked directly with SC1 as the chosen row, as if the user had picked it.
        CloseCallBack callBack = listView.getShownForm().getCloseCallBack();
        ListSelectedRowCollection chosen = new ListSelectedRowCollection();
        chosen.add(new ListSelectedRow(scheme.get("id")));
        callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), chosen));
        // SC1 is reloaded from the store, so the printed rule numbers reflect what closedCallBack
        // saved rather than the in-memory row.
        DynamicObject reloaded = BusinessDataServiceHelper.load(new Object[]{scheme.get("id")}, EntityMetadataCache.getDataEntityType("rdesd_gq_sharing_scheme"))[0];
        System.out.println("SC1 rules: " + reloaded.getDynamicObjectCollection("ruleentity").stream().map(rule -> rule.getString("rule.number")).collect(Collectors.toList()));

        System.out.println("== J8d enable rules");
        // Only the private rule C2 is selected. The printed cancel flag tells whether enabling it
        // was refused.
        select(listView, own);
        BeforeItemClickEvent enable = new BeforeItemClickEvent("tblenable");
        list.beforeItemClick(enable);
        System.out.println("enable C2 refused: " + enable.isCancel());

        System.out.println("== J8e open a rule from the list");
        // The list's org.id control filter holds O1's id as a string. beforeShowBill is expected
        // to hand it on as the filterOrgId custom param; the list test expects "5" to become 5L
        // and an empty string to become 0L.
        listView.getControlFilters().getFilters().put("org.id", new ControlFilter(Collections.singletonList(org1.getString("id"))));
        BeforeShowBillFormEvent showBill = new BeforeShowBillFormEvent();
        list.beforeShowBill(showBill);
        System.out.println("filterOrgId: " + showBill.getParameter().getCustomParams().get("filterOrgId"));
    }

    /**
     * fields alternates a field name and its value, so an odd length fails with
     * ArrayIndexOutOfBoundsException and a non-String name fails with ClassCastException. The row
     * is saved before it is returned, and callers read its id from the returned object.
     */
    private static DynamicObject row(String entity, Object... fields) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < fields.length; i += 2) {
            row.set((String) fields[i], fields[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /**
     * Builds lenient JSON with unquoted keys and single-quoted values. org and ipr are spliced in
     * unescaped, so a quote in either breaks parsing. index becomes the row's start index, which
     * J7 prints.
     */
    private static ImportBillData importRow(int index, String org, String ipr) {
        return new ImportBillData(JSONObject.parseObject("{org:{number:'" + org + "'},baseproject:{number:'PRJ1'},"
                + "entryentity:[{gxzscq:{number:'" + ipr + "'}}]}"), index);
    }

    /**
     * Clears the selection first, so each call replaces what was selected before rather than
     * adding to it.
     */
    private static void select(IListView listView, DynamicObject... rows) {
        listView.getSelectedRows().clear();
        Arrays.stream(rows).forEach(row -> listView.getSelectedRows().add(new ListSelectedRow(row.get("id"))));
    }

    /**
     * A null picker result stays null instead of becoming an empty list, so an unopened picker and
     * an empty one print differently.
     */
    private static List<String> numbers(DynamicObject[] rows) {
        return rows == null ? null : Arrays.stream(rows).map(row -> row.getString("number")).collect(Collectors.toList());
    }
}

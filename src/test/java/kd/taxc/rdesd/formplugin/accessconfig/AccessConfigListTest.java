/*
 * Tests the access rule list plugin by firing its list events against a fresh view and a seeded
 * store. Each test clicks or closes forms through the plugin, then reads back what was shown,
 * cached or saved. view.getShown() accumulates messages within a test, so several assertions index
 * into it by click order.
 */
package kd.taxc.rdesd.formplugin.accessconfig;

import static kd.taxc.rdesd.TestRows.newRow;
import static kd.taxc.rdesd.TestRows.row;
import static kd.taxc.rdesd.TestRows.taxOrg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class AccessConfigListTest {
    private final AccessConfigList plugin = new AccessConfigList();
    private final IListView view = new IListView("rdesd_accessconfig");
    /**
     * Set by seed before each test, so every test starts from the same orgs, projects and six
     * rules.
     */
    private DynamicObject org1, org2, p1, c1, c2, c3, c4, c5, c6;

    @BeforeEach
    void seed() {
        DataStore.clear();
        plugin.setView(view);
        // O1 is an enabled taxpayer and O2 is enabled but not a taxpayer.
        org1 = taxOrg("O1", "1", "1");
        org2 = taxOrg("O2", "0", "1");
        p1 = row("rdesd_accessproject", "number", "P1", "name", "人员人工");
        DynamicObject p2 = row("rdesd_accessproject", "number", "P2", "name", "直接投入");
        DynamicObject p3 = row("rdesd_accessproject", "number", "P3", "name", "折旧费用");
        // Every rule belongs to O1. C1 and C2 share project P1 and are public and enabled. C3 is
        // public but disabled. C4 is private and enabled on P3, while C5 and C6 are private and
        // disabled on P3.
        c1 = rule("C1", p1, "public", "1");
        c2 = rule("C2", p1, "public", "1");
        c3 = rule("C3", p2, "public", "0");
        c4 = rule("C4", p3, "private", "1");
        c5 = rule("C5", p3, "private", "0");
        c6 = rule("C6", p3, "private", "0");
    }

    @Test
    void theOrgFilterDefaultsToAPermittedTaxpayerOrg() {
        RequestContext.get().setOrgId(org1.getLong("id"));
        // With the current org set to O1, the default is O1. With O2, a non-taxpayer, the default
        // still falls back to O1. Once the store is cleared there is no permitted org, and the
        // default is null.
        assertEquals(org1.getString("id"), defaultOrg());
        RequestContext.get().setOrgId(org2.getLong("id"));
        assertEquals(org1.getString("id"), defaultOrg());
        DataStore.clear();
        assertNull(defaultOrg());
    }

    @Test
    void newRuleButtonsCacheTheRuleType() {
        click("tblpriuse");
        assertEquals("private", view.getPageCache().get("ruleType"));
        // The second click overwrites the cached rule type, so only the last button pressed
        // counts.
        click("tblshare");
        assertEquals("public", view.getPageCache().get("ruleType"));
    }

    @Test
    void specifyingSchemesChecksTheSelection() {
        // C1 and C2 both use P1, so the first message is a tip naming both rules with their
        // project.
        assertTrue(click("specified_sharing", c1, c2).isCancel());
        assertEquals("tip: 同一共享方案中取数项目不能重复，存在取数项目重复的取数规则：C1 人员人工 C2 人员人工 \r\n", view.getShown().get(0));
        assertTrue(click("specified_sharing", c3).isCancel());
        assertEquals("error: C3:只有可用的数据才能指定共享方案，请重新选择。", view.getShown().get(1));
        // When two rules fail for different reasons, the messages are joined with
        // System.lineSeparator and shown as a modal result. The check on the next-but-two line
        // reads the open style of that last shown form.
        assertTrue(click("specified_sharing", c3, c4).isCancel());
        assertEquals("result: C3:只有可用的数据才能指定共享方案，请重新选择。" + System.lineSeparator()
                + "C4:只有可分配规则才能指定共享方案，请重新选择。", view.getShown().get(2));
        assertEquals(ShowType.Modal, view.getFormShowParameter().getOpenStyle().getShowType());
        // A single enabled public rule passes the check, so the click is not cancelled.
        assertFalse(click("specified_sharing", c1).isCancel());
    }

    @Test
    void closingTheSchemeListAddsTheRulesToTheChosenSchemes() {
        DynamicObject sa = row("rdesd_gq_sharing_scheme", "number", "SA", "name", "方案A");
        DynamicObject sb = row("rdesd_gq_sharing_scheme", "number", "SB", "name", "方案B");
        OperationResult success = new OperationResult();
        success.setSuccess(true);
        select(c1);
        // With a successful operation, the plugin is expected to open a multi-select list of
        // sharing schemes. Its close callback must carry the action id and point back at the
        // plugin, so the close event reaches closedCallBack.
        plugin.afterDoOperation(new AfterDoOperationEventArgs("specified_sharing", success));
        ListShowParameter list = (ListShowParameter) view.getShownForm();
        assertEquals("rdesd_gq_sharing_scheme", list.getBillFormId());
        assertTrue(list.isMultiSelect());
        CloseCallBack callBack = list.getCloseCallBack();
        assertEquals("specified_sharing", callBack.getActionId());
        assertSame(plugin, callBack.getPlugin());
        callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), chosen(sa, sb)));
        assertEquals(Collections.singletonList("success: 指定共享方案成功。"), view.getShown());
        // Each chosen scheme is expected to gain one rule line, for C1, whose project id is P1's.
        assertEquals(Arrays.asList(Collections.singletonList(p1.getLong("id")), Collections.singletonList(p1.getLong("id"))),
                Arrays.stream(reload(sa, sb)).map(AccessConfigListTest::projects).collect(Collectors.toList()));
    }

    @Test
    void aSchemeThatHasTheProjectGetsATipInstead() {
        // SB already holds C2, whose project P1 is the same as C1's. closedCallBack is called
        // directly with SB chosen while C1 is selected, skipping afterDoOperation.
        DynamicObject sb = newRow("rdesd_gq_sharing_scheme", "number", "SB", "name", "方案B");
        sb.getDynamicObjectCollection("ruleentity").addNew().set("rule", c2);
        SaveServiceHelper.save(new DynamicObject[]{sb});
        select(c1);
        plugin.closedCallBack(new ClosedCallBackEvent("specified_sharing", chosen(sb)));
        assertEquals(Collections.singletonList("tip: 共享方案:方案B存在相同的取数项目:SB 人员人工\r\n"), view.getShown());
        // Only a tip is expected, and SB still has its single original rule line, so nothing is
        // added.
        assertEquals(1, reload(sb)[0].getDynamicObjectCollection("ruleentity").size());
    }

    @Test
    void enablingPrivateRulesOnOneOrgAndProjectIsRefused() {
        // C5 and C6 are private rules on the same org and project. C5 alone is also refused
        // because C4, another private rule on O1 and P3, is already enabled. Public C1 and C2 are
        // allowed together.
        assertTrue(click("tblenable", c5, c6).isCancel());
        assertTrue(click("tblenable", c5).isCancel());
        assertEquals(Collections.nCopies(2, "error: 创建组织和取数项目相同时，自用规则不允许同时启用多条，请重新选择。"), view.getShown());
        assertFalse(click("tblenable", c1, c2).isCancel());
    }

    @Test
    void openingARulePassesTheOrgFilter() {
        assertEquals(5L, filterOrgId("5"));
        // An empty org filter value is expected to become 0L rather than fail to parse.
        assertEquals(0L, filterOrgId(""));
    }

    private Object filterOrgId(String value) {
        // The org.id control filter is replaced each call, so earlier values do not leak into the
        // next check.
        view.getControlFilters().getFilters().put("org.id", new ControlFilter(Collections.singletonList(value)));
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent();
        plugin.beforeShowBill(e);
        return e.getParameter().getCustomParams().get("filterOrgId");
    }

    private String defaultOrg() {
        // A fresh column each time means a null default really comes from the plugin, not from an
        // earlier call.
        FilterColumn column = new FilterColumn("org.name");
        plugin.filterContainerInit(new FilterContainerInitArgs(Collections.singletonList(column)));
        return column.getDefaultValue();
    }

    private BeforeItemClickEvent click(String itemKey, DynamicObject... rows) {
        // Replaces the selection, fires the event and returns it, so callers can read isCancel.
        select(rows);
        BeforeItemClickEvent evt = new BeforeItemClickEvent(itemKey);
        plugin.beforeItemClick(evt);
        return evt;
    }

    private void select(DynamicObject... rows) {
        view.getSelectedRows().clear();
        view.getSelectedRows().addAll(chosen(rows));
    }

    private static ListSelectedRowCollection chosen(DynamicObject... rows) {
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        Arrays.stream(rows).forEach(row -> selected.add(new ListSelectedRow(row.get("id"))));
        return selected;
    }

    private static DynamicObject[] reload(DynamicObject... schemes) {
        // Schemes are loaded by id in the order given, so results line up with the arguments.
        return BusinessDataServiceHelper.load(Arrays.stream(schemes).map(scheme -> scheme.get("id")).toArray(),
                EntityMetadataCache.getDataEntityType("rdesd_gq_sharing_scheme"));
    }

    private static List<Long> projects(DynamicObject scheme) {
        // Reads each rule line's project id through the rule reference, one entry per line.
        return scheme.getDynamicObjectCollection("ruleentity").stream()
                .map(rule -> rule.getLong("rule.accessproject.id")).collect(Collectors.toList());
    }

    private DynamicObject rule(String number, DynamicObject project, String ruletype, String enable) {
        return row("rdesd_accessconfig", "number", number, "org", org1, "accessproject", project, "ruletype", ruletype, "enable", enable);
    }
}

/*
 * Tests the report's filter plug-in against a store that is cleared and re-seeded before each
 * test. The tax-org picker lists only some orgs, and the two project pickers need an org and then
 * list only that org's rows. A tax-org change clears both projects. verifyQuery shows one tip for
 * the first missing filter and checks the two cost-type levels. It also copies the form's custom
 * parameters into the query.
 */
package kd.taxc.rdesd.report;

import static kd.taxc.rdesd.TestRows.row;
import static kd.taxc.rdesd.TestRows.taxOrg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.servicehelper.DataStore;

class FzzMxDetailRptPluginTest {
    private final FzzMxDetailRptPlugin plugin = new FzzMxDetailRptPlugin();
    /**
     * The view's pickers come from the metadata entries under this form id. Without a matching
     * entry, getControl gives null and open() would fail.
     */
    private final IFormView view = new IFormView("rdesd_fzzmx_detail_rpt");
    private DynamicObject org1;
    private DynamicObject sbxm1;

    @BeforeEach
    void seed() {
        DataStore.clear();
        org1 = taxOrg("O1", "1", "1");
        DynamicObject org2 = taxOrg("O2", "1", "1");
        // O3 differs from the other orgs only in its last argument, and it is the org left out of
        // the tax-org picker.
        taxOrg("O3", "1", "0");
        sbxm1 = row("rdesd_sbxm", "number", "SB1", "org", org1.get("id"));
        row("rdesd_sbxm", "number", "SB2", "org", org2.get("id"));
        row("rdesd_yfxmxx", "number", "YF1", "org", org1.get("id"));
        row("rdesd_yfxmxx", "number", "YF2", "org", org2.get("id"));
        // The plug-in gets the view before it registers its listeners. open() depends on those
        // listeners for the filtering and cancelling checked below.
        plugin.setView(view);
        plugin.registerListener(null);
    }

    @Test
    void taxOrgPickerListsOnlyEnabledTaxOrgs() {
        assertEquals(Arrays.asList("O1", "O2"), open("taxorgfilter"));
    }

    @Test
    void projectPickersNeedATaxOrgAndListOnlyItsRows() {
        // With no tax org chosen, each project picker is cancelled, so openPicker gives null. Each
        // one adds its own tip, which makes two tips in all.
        assertNull(open("sbxmfilter"));
        assertNull(open("yfxmxxfilter"));
        assertEquals(Collections.nCopies(2, "tip: 请先选择税务组织"), view.getShown());
        view.getModel().setValue("taxorgfilter", org1);
        assertEquals(Collections.singletonList("SB1"), open("sbxmfilter"));
        assertEquals(Collections.singletonList("YF1"), open("yfxmxxfilter"));
    }

    @Test
    void aNewTaxOrgClearsBothProjects() {
        view.getModel().setValue("sbxmfilter", sbxm1);
        // sbxm1 serves here only as a non-null value to be cleared.
        view.getModel().setValue("yfxmxxfilter", sbxm1);
        // The change event is fired directly. The lambda stands in for the changed property and
        // names taxorgfilter, while the model's org value stays unset.
        plugin.propertyChanged(new PropertyChangedArgs(() -> "taxorgfilter"));
        assertNull(view.getModel().getValue("sbxmfilter"));
        assertNull(view.getModel().getValue("yfxmxxfilter"));
    }

    @Test
    void verifyQueryTipsEachMissingItem() {
        ReportQueryParam param = param();
        for (Object[] step : new Object[][]{{"taxorgfilter", org1}, {"startdate", Date.valueOf("2026-01-01")},
                {"sbxmfilter", sbxm1}, {"versionfilter", "V1"}}) {
            assertFalse(plugin.verifyQuery(param));
            view.getModel().setValue((String) step[0], step[1]);
            // enddate is set from the first pass on. So the period tip on pass 2 is caused by the
            // missing startdate alone.
            view.getModel().setValue("enddate", Date.valueOf("2026-01-31"));
        }
        assertEquals(Arrays.asList("tip: 请先选择税务组织", "tip: 请选择会计期间", "tip: 请选择申报项目", "tip: 请选择版本"), view.getShown());
        assertTrue(plugin.verifyQuery(param));
    }

    @Test
    void verifyQueryChecksTheCostTypeLevelAndPassesCustomParams() {
        DynamicObject parent = row("rdesd_cost_type", "number", "CT1");
        // CT11 is a child of CT1 through its parent field.
        DynamicObject child = row("rdesd_cost_type", "number", "CT11", "parent", parent.get("id"));
        fill();
        view.getModel().setValue("costtypefilter", parent);
        view.getModel().setValue("precosttypefilter", child);
        assertFalse(plugin.verifyQuery(param()));
        assertEquals(Collections.singletonList("tip: 上一级费用类型与费用类型不在同一个层级下"), view.getShown());
        view.getModel().setValue("costtypefilter", child);
        view.getModel().setValue("precosttypefilter", parent);
        // The custom parameter is set on the view's show parameter and is expected to appear in
        // the query param's custom params.
        view.getFormShowParameter().setCustomParam("source", "menu");
        ReportQueryParam param = param();
        assertTrue(plugin.verifyQuery(param));
        assertEquals("menu", param.getCustomParam().get("source"));
    }

    /**
     * Fills every required filter so that only the cost-type check can decide the outcome.
     */
    private void fill() {
        view.getModel().setValue("taxorgfilter", org1);
        view.getModel().setValue("startdate", Date.valueOf("2026-01-01"));
        view.getModel().setValue("enddate", Date.valueOf("2026-01-31"));
        view.getModel().setValue("sbxmfilter", sbxm1);
        view.getModel().setValue("versionfilter", "V1");
    }

    private ReportQueryParam param() {
        return new ReportQueryParam(new FilterInfo(view.getModel().getDataEntity(true)));
    }

    /**
     * Gives the numbers of the rows the picker lists, or null when a listener cancelled it.
     */
    private List<String> open(String key) {
        DynamicObject[] rows = view.<BasedataEdit>getControl(key).openPicker();
        return rows == null ? null : Arrays.stream(rows).map(row -> row.getString("number")).collect(Collectors.toList());
    }
}

/*
 * Tests two behaviours of the import plug-in. First, the override-field choices keep only org and
 * baseproject. Second, importData checks each row's tax org, project and IPR. A row that fails is
 * logged to the ImportLogger, marked failed under its start index, and left out of the returned
 * list. The rows that pass come back in their input order.
 */
package kd.taxc.rdesd.opplugin.yfxmxx;

import static kd.taxc.rdesd.TestRows.row;
import static kd.taxc.rdesd.TestRows.taxOrg;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.servicehelper.DataStore;

class YfxmxxImportPluginTest {

    @Test
    void overrideFieldsKeepOnlyOrgAndProject() {
        YfxmxxImportPlugin plugin = new YfxmxxImportPlugin();
        // Of the four keys given, only org and baseproject survive, and they keep the order they
        // had in the input.
        plugin.setOverrideFieldKeys(Arrays.asList("number", "org", "name", "baseproject"));
        assertEquals(Arrays.asList("org", "baseproject"),
                plugin.getOverrideFieldsConfig().stream().map(ComboItem::getValue).collect(Collectors.toList()));
    }

    @Test
    void invalidRowsAreLoggedFailedAndDropped() {
        DataStore.clear();
        // Each org gets one project, PRJ plus its number, created by that org. So PRJO1 belongs to
        // O1 and PRJO2 belongs to O2.
        for (String number : Arrays.asList("O1", "O2")) {
            DynamicObject org = taxOrg(number, "1", "1");
            row("bd_project", "number", "PRJ" + number, "createorg", org.get("id"));
        }
        row("tdm_high_tech_ipr", "number", "IPR1", "isvalidipr", "1");
        // IPR2 is stored with isvalidipr "0", so row 4, which cites it, is the one rejected as
        // lapsed.
        row("tdm_high_tech_ipr", "number", "IPR2", "isvalidipr", "0");
        List<Integer> batchSizes = new ArrayList<>();
        // The override records the batch size when beforeSave is entered, before super runs. A
        // single entry of 6 means all six rows arrive in one call.
        YfxmxxImportPlugin plugin = new YfxmxxImportPlugin() {
            @Override
            protected void beforeSave(List<ImportBillData> datas, ImportLogger logger) {
                batchSizes.add(datas.size());
                super.beforeSave(datas, logger);
            }
        };
        ImportLogger logger = new ImportLogger();
        // Row 6 has no entryentity at all, and row 5 has one entry without gxzscq. Both are kept,
        // so a missing IPR is not an error.
        ImportBillData noEntries = importRow(6, "O2", "PRJO2", null);
        noEntries.getData().remove("entryentity");
        // Rows 2 (org O9 does not exist), 3 (O1 with O2's project) and 4 (lapsed IPR2) fail. Rows
        // 1, 5 and 6 pass.
        List<ImportBillData> kept = plugin.importData(Arrays.asList(importRow(1, "O1", "PRJO1", "IPR1"),
                importRow(2, "O9", "PRJO1", "IPR1"), importRow(3, "O1", "PRJO2", "IPR1"), importRow(4, "O1", "PRJO1", "IPR2"),
                importRow(5, "O2", "PRJO2", null), noEntries), logger);
        assertEquals(Collections.singletonList(6), batchSizes);
        assertEquals(Arrays.asList(1, 5, 6), kept.stream().map(ImportBillData::getStartIndex).collect(Collectors.toList()));
        assertEquals(Arrays.asList("税务组织O9不存在。", "税务组织O1不存在税务项目编号PRJO2。", "知识产权编号：【IPR2】已失效，请修改。"),
                new ArrayList<>(logger.getFailed().values()));
        // The failed keys are the start indexes given to importRow, in the order the rows were
        // logged.
        assertEquals(Arrays.asList(2, 3, 4), new ArrayList<>(logger.getFailed().keySet()));
    }

    /**
     * When ipr is null, the single entry is an empty object {}. The index becomes the row's start
     * index.
     */
    private static ImportBillData importRow(int index, String org, String project, String ipr) {
        return new ImportBillData(JSONObject.parseObject("{org:{number:'" + org + "'},baseproject:{number:'" + project + "'},"
                + "entryentity:[{" + (ipr == null ? "" : "gxzscq:{number:'" + ipr + "'}") + "}]}"), index);
    }
}

/*
 * Tests that deleting a declaration draft clears matching rows from eleven ledger entities. Each
 * entity is seeded with four rows, and the rows left afterwards are compared as "taxorg skssqq"
 * strings.
 */
package kd.taxc.rdesd.opplugin.declare;

import static kd.taxc.rdesd.TestRows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class GxDraftDeleteOpTest {
    private static final Date JAN = Date.valueOf("2026-01-01");
    private static final Date JAN_END = Date.valueOf("2026-01-31");
    private static final Date FEB = Date.valueOf("2026-02-01");
    /**
     * The eleven entities the draft delete is expected to clean: each ledger and its _tp
     * counterpart, plus rdesd_fzz_gx_xm.
     */
    private static final List<String> ENTITIES = Arrays.asList("rdesd_fzz_gx_xm", "rdesd_fzzmx_gx_wft", "rdesd_fzzmx_gx_wft_tp",
            "rdesd_fzz_gx_ftbl", "rdesd_fzz_gx_ftbl_tp", "rdesd_fzz_gx_fthz", "rdesd_fzz_gx_fthz_tp", "rdesd_fzzmx_gx_yft",
            "rdesd_fzzmx_gx_yft_tp", "rdesd_fzz_gx_zc", "rdesd_fzz_gx_zc_tp");

    @BeforeEach
    void seed() {
        DataStore.clear();
        for (String entity : ENTITIES) {
            // Per entity, the rows are: tax org 1 in JAN, tax org 1 in FEB, tax org 2 in JAN, and
            // tax org 1 with no period.
            row(entity, "taxorg", 1L, "skssqq", JAN, "skssqz", JAN_END);
            row(entity, "taxorg", 1L, "skssqq", FEB, "skssqz", Date.valueOf("2026-02-28"));
            row(entity, "taxorg", 2L, "skssqq", JAN, "skssqz", JAN_END);
            row(entity, "taxorg", 1L);
        }
    }

    @Test
    void deletingADraftRemovesItsOrgAndPeriodRows() {
        // The draft itself must be gone. In the two ftbl entities, the row without a period is
        // removed along with the JAN row of tax org 1, leaving two rows. Other entities keep "1
        // null" and have three rows left.
        assertTrue(delete(draft("A", "hnte_fzzhz")).isEmpty());
        for (String entity : ENTITIES) {
            List<String> expected = entity.contains("ftbl") ? Arrays.asList("1 " + FEB, "2 " + JAN)
                    : Arrays.asList("1 " + FEB, "2 " + JAN, "1 null");
            assertEquals(expected, left(entity), entity);
        }
    }

    @Test
    void aDraftOfAnotherStatusOrTemplateRemovesNothing() {
        // Both drafts are deleted, but one has status B and the other has another template, so all
        // four rows must remain in every entity.
        assertTrue(delete(draft("B", "hnte_fzzhz"), draft("A", "other")).isEmpty());
        for (String entity : ENTITIES) {
            assertEquals(4, left(entity).size(), entity);
        }
    }

    private static DynamicObject draft(String billstatus, String templatetype) {
        // The draft's org is given as the raw id 1L, the same value the ledger rows use as their
        // tax org.
        return row("tpo_declare_main_tsd", "org", 1L, "skssqq", JAN, "skssqz", JAN_END,
                "billstatus", billstatus, "templatetype", templatetype);
    }

    /** 删除草稿，返回剩余的草稿 */
    private static List<String> delete(DynamicObject... drafts) {
        OperationServiceHelper.executeOperate("delete", "tpo_declare_main_tsd", drafts, new GxDraftDeleteOp());
        return left("tpo_declare_main_tsd");
    }

    private static List<String> left(String entity) {
        // A missing period shows as "null" through string concatenation, which is how the
        // expectations spell the periodless row.
        return QueryServiceHelper.query(entity, "taxorg,skssqq", new QFilter[0]).stream()
                .map(row -> row.get("taxorg") + " " + row.get("skssqq")).collect(Collectors.toList());
    }
}

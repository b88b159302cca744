/*
 * Tests the sharing scheme save operation through OperationServiceHelper. Each test checks that
 * the save succeeds, or fails with one exact message. seed stores scheme SC0, linked to O4, so
 * tests can exercise the clash between an org and an existing scheme.
 */
package kd.taxc.rdesd.opplugin.sharingscheme;

import static kd.taxc.rdesd.TestRows.newRow;
import static kd.taxc.rdesd.TestRows.row;
import static kd.taxc.rdesd.TestRows.taxOrg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class SharingSchemeSaveOpTest {
    /**
     * o5 exists only as an org with no tax org row. rp is the one private rule, and r1 and r3
     * share a project.
     */
    private DynamicObject o1, o2, o3, o4, o5, r1, r2, r3, rp;

    @BeforeEach
    void seed() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(1L);
        // O1, O2 and O4 are enabled taxpayers, and O3 is enabled but not a taxpayer.
        o1 = taxOrg("O1", "1", "1");
        o2 = taxOrg("O2", "1", "1");
        o3 = taxOrg("O3", "0", "1");
        o4 = taxOrg("O4", "1", "1");
        o5 = row("bos_org", "number", "O5");
        DynamicObject p1 = row("rdesd_accessproject", "number", "P1", "name", "人员人工");
        DynamicObject p2 = row("rdesd_accessproject", "number", "P2", "name", "直接投入");
        r1 = rule("R1", p1, "public");
        r2 = rule("R2", p2, "public");
        r3 = rule("R3", p1, "public");
        rp = rule("RP", p2, "private");
        // SC0 holds R2 and O4, so any later scheme naming O4 clashes with it.
        save(scheme("SC0", Collections.singletonList(r2), Collections.singletonList(o4)));
    }

    @Test
    void aCleanSchemeIsSavedAndATakenNumberIsRefused() {
        assertTrue(save(scheme("SC1", Collections.singletonList(r1), Collections.singletonList(o1))).isSuccess());
        // The second scheme differs from the first in both name and org, so only the taken number
        // can cause the refusal. Exactly one SC1 row must remain.
        DynamicObject again = scheme("SC1", Collections.singletonList(r1), Collections.singletonList(o2));
        again.set("name", "其他名称");
        OperationResult result = save(again);
        assertFalse(result.isSuccess());
        assertEquals("已存在编号相同的数据", result.getMessage());
        assertEquals(1, QueryServiceHelper.query("rdesd_gq_sharing_scheme", "id", new QFilter("number", "=", "SC1").toArray()).size());
    }

    @Test
    void aNumberRepeatedInTheBatchIsRefused() {
        DynamicObject second = scheme("SX", Collections.singletonList(r1), Collections.singletonList(o2));
        second.set("name", "其他名称");
        // Two schemes with the same number in one batch are expected to fail together, so no SX
        // row is stored.
        OperationResult result = save(scheme("SX", Collections.singletonList(r1), Collections.singletonList(o1)), second);
        assertEquals("引入数据中存在编号相同的数据", result.getMessage());
        assertFalse(QueryServiceHelper.exists("rdesd_gq_sharing_scheme", new QFilter("number", "=", "SX").toArray()));
    }

    @Test
    void badRulesAreRefused() {
        List<DynamicObject> orgs = Collections.singletonList(o1);
        assertRefused("共享规则范围不能为空", scheme("S1", Collections.emptyList(), orgs));
        // A singleton list holding null creates a rule line with a null rule, which gives the
        // empty-number message.
        assertRefused("共享规则编号不能为空", scheme("S0", Collections.singletonList(null), orgs));
        assertRefused("只有可分配规则可以共享", scheme("S2", Collections.singletonList(rp), orgs));
        assertRefused("存在相同的取数规则编号：R1", scheme("S3", Arrays.asList(r1, r1), orgs));
        // R1 and R3 both use P1, so the message lists both rule numbers in brackets.
        assertRefused("存在取数项目相同的共享规则：【R1,R3】", scheme("S4", Arrays.asList(r1, r3), orgs));
    }

    @Test
    void badOrgsAreRefused() {
        List<DynamicObject> rules = Collections.singletonList(r1);
        assertRefused("共享组织范围不能为空", scheme("S1", rules, Collections.emptyList()));
        assertRefused("共享组织编号不能为空", scheme("S0", rules, Collections.singletonList(null)));
        // O5 has no tax org row, so it is reported as missing. O3 exists but is not a taxpayer.
        assertRefused("O5：组织不存在", scheme("S2", rules, Collections.singletonList(o5)));
        assertRefused("O3：组织禁用或者不是纳税主体", scheme("S3", rules, Collections.singletonList(o3)));
        assertRefused("数据库中已存在组织【O4】已关联共享方案【SC0】", scheme("S4", rules, Collections.singletonList(o4)));
        assertRefused("存在相同的共享组织编号：【O1,O1】", scheme("S5", rules, Arrays.asList(o1, o1)));
    }

    @Test
    void aStoredSchemeSavedAgainDoesNotClashWithItself() {
        // SC0 is loaded with only its id selected. Saving it again must not count its own link to
        // O4 as a clash.
        DynamicObject stored = BusinessDataServiceHelper.loadSingle("rdesd_gq_sharing_scheme", "id",
                new QFilter("number", "=", "SC0").toArray());
        assertTrue(save(stored).isSuccess());
    }

    private static void assertRefused(String message, DynamicObject scheme) {
        OperationResult result = save(scheme);
        assertFalse(result.isSuccess());
        assertEquals(message, result.getMessage());
    }

    private static OperationResult save(DynamicObject... schemes) {
        return OperationServiceHelper.executeOperate("save", "rdesd_gq_sharing_scheme", schemes, new SharingSchemeSaveOp());
    }

    private static DynamicObject scheme(String number, List<DynamicObject> rules, List<DynamicObject> orgs) {
        // The name is set equal to the number, so a test that wants only the number to clash
        // changes the name afterwards.
        DynamicObject scheme = newRow("rdesd_gq_sharing_scheme", "number", number, "name", number);
        rules.forEach(rule -> scheme.getDynamicObjectCollection("ruleentity").addNew().set("rule", rule));
        orgs.forEach(org -> scheme.getDynamicObjectCollection("orgentity").addNew().set("org", org));
        return scheme;
    }

    private static DynamicObject rule(String number, DynamicObject project, String ruletype) {
        // Rules are saved enabled and without an org, so only their type and project vary between
        // them.
        return row("rdesd_accessconfig", "number", number, "accessproject", project, "ruletype", ruletype, "enable", "1");
    }
}

/*
 * Static helpers that build test rows from name/value pairs, save them, and seed an org together
 * with its tax org. The tax org reuses the org's id.
 */
package kd.taxc.rdesd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 测试数据：替身存储中的行
 */
public final class TestRows {

    private TestRows() {
    }

    /**
     * 未保存的行，字段按 名称, 值 成对给出
     */
    public static DynamicObject newRow(String entity, Object... fields) {
        // Pairs are read two at a time, so an odd count fails with ArrayIndexOutOfBoundsException.
        // The row is returned unsaved, so callers can add entry lines before saving.
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < fields.length; i += 2) {
            row.set((String) fields[i], fields[i + 1]);
        }
        return row;
    }

    /**
     * 保存后的行
     */
    public static DynamicObject row(String entity, Object... fields) {
        DynamicObject row = newRow(entity, fields);
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /**
     * 组织及其税务组织，税务组织id即组织id
     */
    public static DynamicObject taxOrg(String number, String istaxpayer, String enable) {
        // The tax org is saved with the org's own id, which lets tests pass the org id wherever a
        // tax org id is expected.
        DynamicObject org = row("bos_org", "number", number);
        row("tctb_taxorg", "id", org.get("id"), "org", org, "istaxpayer", istaxpayer, "enable", enable);
        return org;
    }
}

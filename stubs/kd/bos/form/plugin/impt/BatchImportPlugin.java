// Stand-in for the platform: the base of an import plug-in, with the host's import call.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;

public class BatchImportPlugin {
    private List<String> overrideFieldKeys = new ArrayList<>();

    /** Host: the field keys the import may match existing rows by. */
    public void setOverrideFieldKeys(List<String> overrideFieldKeys) {
        this.overrideFieldKeys = overrideFieldKeys;
    }

    public List<ComboItem> getOverrideFieldsConfig() {
        return overrideFieldKeys.stream().map(ComboItem::new).collect(Collectors.toList());
    }

    protected void beforeSave(List<ImportBillData> datas, ImportLogger logger) {
    }

    protected boolean isForceBatch() {
        return false;
    }

    /** Host: hands the rows to beforeSave, all at once when isForceBatch, and gives those left to save. */
    public List<ImportBillData> importData(List<ImportBillData> rows, ImportLogger logger) {
        List<List<ImportBillData>> batches = isForceBatch() ? Collections.singletonList(new ArrayList<>(rows))
                : rows.stream().map(row -> new ArrayList<>(Collections.singletonList(row))).collect(Collectors.toList());
        List<ImportBillData> kept = new ArrayList<>();
        for (List<ImportBillData> batch : batches) {
            beforeSave(batch, logger);
            kept.addAll(batch);
        }
        return kept;
    }
}

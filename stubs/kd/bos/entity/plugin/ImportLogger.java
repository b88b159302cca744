// Stand-in for the platform: the import log; it prints each line.
package kd.bos.entity.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImportLogger {
    private final Map<Integer, String> failed = new LinkedHashMap<>();
    private Integer row;
    private String text;

    public ImportLogger log(Integer row, String text) {
        System.out.println("row " + row + ": " + text);
        this.row = row;
        this.text = text;
        return this;
    }

    /** Marks the row last logged failed. */
    public ImportLogger fail() {
        failed.put(row, text);
        return this;
    }

    /** Host: the failed rows, with their texts. */
    public Map<Integer, String> getFailed() {
        return failed;
    }
}

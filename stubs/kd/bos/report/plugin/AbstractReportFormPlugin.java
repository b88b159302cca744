// Stand-in for the platform: the base of a report form plug-in.
package kd.bos.report.plugin;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractReportFormPlugin extends AbstractFormPlugin {
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }
}

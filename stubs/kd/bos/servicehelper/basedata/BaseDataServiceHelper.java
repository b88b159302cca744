// Stand-in for the platform: base data control, here the data that the org created.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }
}

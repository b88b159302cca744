// Stand-in for the tax base module: the base of a declaration list's delete operation.
package kd.taxc.bdtaxr.opplugin.multideclarelist;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class DeclareListDeleteOp extends AbstractOperationServicePlugIn {
    public abstract String getModelNumber();

    protected void businessDelete(List<Object> dataSource) {
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        businessDelete(Arrays.stream(e.getDataEntities()).map(row -> row.get("id")).collect(Collectors.toList()));
    }
}

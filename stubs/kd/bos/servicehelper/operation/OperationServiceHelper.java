// Stand-in for the platform: the operation runner, the platform's part of save and delete.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;

public class OperationServiceHelper {
    /** Host: runs the plug-in's validators; with no error, "save" saves and "delete" deletes the rows. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                                 AbstractOperationServicePlugIn plugIn) {
        AddValidatorsEventArgs args = new AddValidatorsEventArgs();
        plugIn.onAddValidators(args);
        ExtendedDataEntity[] extended = Arrays.stream(dataEntities).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        List<String> errors = new ArrayList<>();
        for (AbstractValidator validator : args.getValidators()) {
            errors.addAll(validator.validate(extended));
        }
        OperationResult result = new OperationResult();
        result.setSuccess(errors.isEmpty());
        result.setMessage(String.join("\n", errors));
        if (!errors.isEmpty()) {
            return result;
        }
        // Only "save" and "delete" change data in this stub, and only "delete" raises
        // beginOperationTransaction, while the platform's operation runner raises that event for
        // any operation that reaches its transaction, save included.
        if ("save".equals(operationKey)) {
            SaveServiceHelper.save(dataEntities);
        } else if ("delete".equals(operationKey)) {
            plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(dataEntities));
            List<Object> ids = Arrays.stream(dataEntities).map(row -> row.get("id")).collect(Collectors.toList());
            DeleteServiceHelper.delete(entityNumber, new QFilter("id", "in", ids).toArray());
        }
        return result;
    }
}

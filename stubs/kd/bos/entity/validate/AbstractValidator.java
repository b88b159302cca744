// Stand-in for the platform: the base of an operation's validator.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private final List<String> errors = new ArrayList<>();

    public abstract void validate();

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(message);
    }

    /** Host: validates the rows and gives the errors. */
    public List<String> validate(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
        validate();
        return errors;
    }
}

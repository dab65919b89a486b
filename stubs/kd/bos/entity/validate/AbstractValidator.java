/*
 * Stand-in for the platform's validator base: the platform hands it the rows and the option, and
 * every message that it adds stops its row.
 */
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private OperateOption option;
    private ErrorLevel errorLevel = ErrorLevel.Error;

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public void setErrorLevel(ErrorLevel errorLevel) {
        this.errorLevel = errorLevel;
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        dataEntity.getMessages().add(errorLevel + ": " + message);
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        dataEntity.getMessages().add(ErrorLevel.Error + ": " + message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        dataEntity.getMessages().add(ErrorLevel.FatalError + ": " + message);
    }
}

/* Stand-in of the host platform: the base of operation validators; a bill with an error drops out. */
package kd.bos.entity.validate;

import java.util.Collections;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private ValidateContext validateContext;
    private String operateKey;
    private OperationResult result;

    /** Called by the operation runner before validate. */
    public void initialize(String entityNumber, String operateKey, ExtendedDataEntity[] dataEntities, OperationResult result) {
        this.validateContext = new ValidateContext(entityNumber);
        this.operateKey = operateKey;
        this.dataEntities = dataEntities;
        this.result = result;
    }

    public Set<String> preparePropertys() {
        return Collections.emptySet();
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    /** The number of the entity validated. */
    public String getEntityKey() {
        return validateContext.getEntityNumber();
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        result.addError(dataEntity.getDataEntity(), message);
    }
}

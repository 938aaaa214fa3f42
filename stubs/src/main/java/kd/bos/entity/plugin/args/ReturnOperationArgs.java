/* Stand-in of the host platform: the event when the operation returns. */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class ReturnOperationArgs extends OperationEventArgs {
    public ReturnOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }
}

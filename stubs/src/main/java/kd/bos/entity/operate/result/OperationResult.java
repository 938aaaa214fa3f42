/* Stand-in of the host platform: the outcome of an operation: success, the ids that went through, messages. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final Set<DynamicObject> failed = Collections.newSetFromMap(new IdentityHashMap<>());

    public boolean isSuccess() {
        return messages.isEmpty();
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<String> getMessages() {
        return messages;
    }

    /** An error of one bill (it drops out of the operation), or of the whole operation when bill is null. */
    public void addError(DynamicObject bill, String message) {
        if (bill != null) {
            failed.add(bill);
        }
        messages.add(bill == null ? message : bill.getPkValue() + ": " + message);
    }

    public boolean hasError(DynamicObject bill) {
        return failed.contains(bill);
    }

    @Override
    public String toString() {
        return "success=" + isSuccess() + " successPkIds=" + successPkIds + " messages=" + messages;
    }
}

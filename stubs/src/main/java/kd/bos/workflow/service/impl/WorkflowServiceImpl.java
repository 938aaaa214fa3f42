/* Stand-in of the host platform: the event centre stores each triggered event with its payload (evt_event). */
package kd.bos.workflow.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.Orm;

public class WorkflowServiceImpl {
    public void triggerEventSubscribe(String eventNumber, String variables) {
        DynamicObject event = new DynamicObject(EntityMetadataCache.getDataEntityType("evt_event"));
        event.set("event", eventNumber);
        event.set("payload", variables);
        Orm.save(new DynamicObject[] {event});
    }
}

/* Stand-in of the host platform: stores objects whole. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.Orm;

public class SaveServiceHelper {
    public static void save(DynamicObject[] dataEntities) {
        Orm.save(dataEntities);
    }
}

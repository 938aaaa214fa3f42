/* Stand-in of the host platform: deletes the objects that pass the filters, with their entries. */
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.Orm;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entityName, QFilter[] filters) {
        List<DynamicObject> objects = Orm.load(entityName, filters);
        objects.forEach(o -> Orm.delete(EntityMetadataCache.getDataEntityType(entityName), "fid", o.getPkValue()));
        return objects.size();
    }
}

/* Stand-in of the host platform: plain rows of selected fields. */
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.Orm;
import kd.bos.orm.query.QFilter;

/**
 * Both methods query through Orm; query copies each row's fields into a new collection.
 */
public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DataSet rows = Orm.query(entityName, selectFields, filters, null);
        DynamicObjectCollection result = new DynamicObjectCollection(null);
        for (Row row : rows) {
            DynamicObject o = result.addNew();
            for (String name : rows.getRowMeta().getFieldNames()) {
                o.set(name, row.get(name));
            }
        }
        return result;
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return Orm.query(entityName, selectFields, filters, orderBy);
    }
}

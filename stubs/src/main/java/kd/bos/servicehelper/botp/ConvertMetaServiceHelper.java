/* Stand-in of the host platform: table definitions (botp_tabledefine: table id -> entity number). */
package kd.bos.servicehelper.botp;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ConvertMetaServiceHelper {
    public static TableDefine loadTableDefine(Long tableId) {
        DynamicObjectCollection tables = QueryServiceHelper.query("botp_tabledefine", "entitynumber",
                new QFilter("tableid", "=", tableId).toArray());
        // Only the entity number is set here; the host's table definition also carries the table
        // id.
        return tables.isEmpty() ? null : new TableDefine(tables.get(0).getString("entitynumber"));
    }
}

/* Stand-in of the host platform: the link tracker (botp_billtracker: target table and bill -> source table and bill). */
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BFTrackerServiceHelper {
    /** The direct upstream links of the bills. */
    public static List<BFRow> loadBillLinkUp(String entityNumber, Long[] billIds, boolean onlyDirect) {
        List<Object> tableIds = QueryServiceHelper.query("botp_tabledefine", "tableid",
                new QFilter("entitynumber", "=", entityNumber).toArray()).stream().map(t -> t.get("tableid")).collect(Collectors.toList());
        QFilter filter = new QFilter("ttableid", "in", tableIds).and("tbillid", "in", billIds);
        List<BFRow> rows = new ArrayList<>();
        for (DynamicObject link : QueryServiceHelper.query("botp_billtracker", "stableid,sbillid", filter.toArray())) {
            rows.add(new BFRow(new BFRowId(link.getLong("stableid"), link.getLong("sbillid"))));
        }
        return rows;
    }
}

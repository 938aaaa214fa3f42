/*
 * Appends missing rows to inspection schemes after an operation on inspection standards. The
 * operation's standards are indexed by id. Every qcbd_inspectpro record that has a flagged entry
 * referencing one of them is loaded. For each such entry, every row of the standard not yet listed
 * in the entry's subprojentry is added as a new subproject row. All loaded schemes are saved
 * together afterwards.
 */
package kd.qmc.qcbd.opplugin;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @desc 检验标准反写检验方案
 */
public class InspectStandardAuditOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The entry rows of each operated standard must be loaded, because they are the source
        // rows compared and copied further down.
        e.getFieldKeys().add("entryentity");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // Collectors.toMap throws IllegalStateException on duplicate keys, so this relies on each
        // operated entity having a distinct id.
        Map<Long, DynamicObject> idAndDynMap = Arrays.stream(dataEntities).collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj));
        Set<Object> idSet = Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).collect(Collectors.toSet());
        // 获取检验方案
        QFilter qFilter = new QFilter("entryentity.inspectstd", "in", idSet);
        qFilter.and("entryentity.joininspectflag", "=", Boolean.TRUE);
        String selectField = "inspectstd,joininspectflag,stdentryid,importseq,subprojentry.seq";
        DynamicObject[] inspectProInfos = BusinessDataServiceHelper.load("qcbd_inspectpro", selectField,
                new QFilter[]{qFilter});
        // A scheme is loaded if it matches the filter, but each of its entries is still checked on
        // its own below.
        for (DynamicObject inspectProInfo : inspectProInfos) {
            DynamicObjectCollection entryEntities = inspectProInfo.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryEntity : entryEntities) {
                DynamicObject inspectStd = entryEntity.getDynamicObject("inspectstd");
                if (inspectStd==null || !entryEntity.getBoolean("joininspectflag")){
                    continue;
                }
                long inspectStdId = inspectStd.getLong("id");
                DynamicObjectCollection subProjEntry = entryEntity.getDynamicObjectCollection("subprojentry");
                // These stdentryid values show which standard rows this scheme entry already
                // holds, so repeating the operation adds nothing twice.
                List<Long> stdEntryIdList = subProjEntry.stream().map(m -> m.getLong("stdentryid")).collect(Collectors.toList());
                if (idAndDynMap.containsKey(inspectStdId)) {
                    DynamicObject dynamicObject = idAndDynMap.get(inspectStdId);
                    DynamicObjectCollection dynEntities = dynamicObject.getDynamicObjectCollection("entryentity");
                    // If the standard has 3 rows and the entry already holds 1, two rows are
                    // added, with seq and importseq 2 and 3.
                    int size = subProjEntry.size();
                    for (DynamicObject dynEntity : dynEntities) {
                        long id = dynEntity.getLong("id");
                        if (!stdEntryIdList.contains(id)) {
                            DynamicObject newSubProj = subProjEntry.addNew();
                            // New rows need their own primary key, taken from the
                            // t_qcbd_schemeproj id sequence.
                            long subEntryId = DB.genLongId("t_qcbd_schemeproj");
                            newSubProj.set("id", subEntryId);
                            newSubProj.set("seq", ++size);
                            newSubProj.set("stdentryid", id);
                            newSubProj.set("importseq", size);
                        }
                    }
                }
            }
        }
        // Every loaded scheme is saved, including those that received no new rows.
        SaveServiceHelper.save(inspectProInfos);
    }
}

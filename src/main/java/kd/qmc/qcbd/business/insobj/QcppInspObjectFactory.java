/*
 * Maintains qcbd_insobj_qcpp inspection objects, each keyed by one source bill entry (source
 * entity, bill id, entry id) and holding one link row per bill line that points at it. The code
 * relies on this call order when saving: iniInspObject keeps the form id, beforeSaveInspObject
 * rejects lines without a source, afterSaveInspObject maps lines to objects, beforeSaveAssBillInfo
 * strips old link rows, afterSaveAssBillInfo adds new rows and writes ids onto the lines,
 * buildInspectSrcInfo fills the first source link, and batchSaveInspObject saves. The shared
 * GlobalSaveInspObjectEventArgs map holds one instance per object across all bills.
 */
package kd.qmc.qcbd.business.insobj;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.qcbd.common.args.insobj.DeleteInspObjectEventArgs;
import kd.qmc.qcbd.common.args.insobj.GlobalSaveInspObjectEventArgs;
import kd.qmc.qcbd.common.args.insobj.IniInspObjectEventArgs;
import kd.qmc.qcbd.common.args.insobj.SaveAssBillInfoEventArgs;
import kd.qmc.qcbd.common.args.insobj.SaveInspObjectEventArgs;
import kd.qmc.qcbd.common.factory.InspObjectFactory;

/**
 * @Description 质量单据的检验对象（qcbd_insobj_qcpp）：每个来源分录一个检验对象，单据每个分录一行关联
 */
public class QcppInspObjectFactory implements InspObjectFactory {
    private static final String INSP_OBJECT = "qcbd_insobj_qcpp";
    /**
     * Link rows are loaded with each object so they can be edited and saved back with it.
     */
    private static final String SELECT = "srcentitynumber,srcbillid,srcentryid,sbillid,sbillentryid,"
            + "entryentity.ass_entity,entryentity.ass_billid,entryentity.ass_billentryid,entryentity.ass_billstatus";
    private final String billFlag;
    /**
     * The name of the bill's entry collection whose lines become inspection objects.
     */
    private final String entryKey;
    /**
     * Set by iniInspObject and used to tag and match link rows. It is null until then.
     */
    private String formId;

    public QcppInspObjectFactory(String billFlag, String entryKey) {
        this.billFlag = billFlag;
        this.entryKey = entryKey;
    }

    @Override
    public String getBillFlag() {
        return billFlag;
    }

    @Override
    public void iniInspObject(IniInspObjectEventArgs args) {
        formId = args.getFormId();
    }

    /**
     * 分录须有来源单据
     */
    @Override
    public void beforeSaveInspObject(SaveInspObjectEventArgs args, GlobalSaveInspObjectEventArgs globalArgs) {
        // Collects the seq of every line that lacks a source bill id or a source entity, so that
        // one message lists them all, for example "2,5".
        StringJoiner seqs = new StringJoiner(",");
        for (DynamicObject entry : args.getSaveBillObj().getDynamicObjectCollection(entryKey)) {
            if (entry.getLong("srcbillid") == 0 || StringUtils.isEmpty(entry.getString("srcbillentity"))) {
                seqs.add(entry.getString("seq"));
            }
        }
        // Cancelling stops the save of this bill.
        if (seqs.length() > 0) {
            args.setCancle(true);
            args.setMessage(String.format(ResManager.loadKDString("第%1$s行没有来源单据，不能生成检验对象。",
                    "QcppInspObjectFactory_0", "qmc-qcbd-opplugin"), seqs));
        }
    }

    /**
     * 按来源分录找到或新建检验对象
     */
    @Override
    public void afterSaveInspObject(SaveInspObjectEventArgs args, GlobalSaveInspObjectEventArgs globalArgs) {
        for (DynamicObject entry : args.getSaveBillObj().getDynamicObjectCollection(entryKey)) {
            args.getEntryInspObjects().put(entry, findOrNewInspObject(entry, globalArgs.getInspObjects()));
        }
    }

    private DynamicObject findOrNewInspObject(DynamicObject entry, Map<Object, DynamicObject> inspObjects) {
        String srcEntity = entry.getString("srcbillentity");
        long srcBillId = entry.getLong("srcbillid");
        long srcEntryId = entry.getLong("srcbillentryid");
        // Objects already gathered in this operation are checked first, so two lines or bills on
        // the same source entry share one instance.
        for (DynamicObject inspObject : inspObjects.values()) {
            if (srcEntity.equals(inspObject.getString("srcentitynumber")) && srcBillId == inspObject.getLong("srcbillid")
                    && srcEntryId == inspObject.getLong("srcentryid")) {
                return inspObject;
            }
        }
        QFilter filter = new QFilter("srcentitynumber", "=", srcEntity);
        filter.and("srcbillid", "=", srcBillId);
        filter.and("srcentryid", "=", srcEntryId);
        // Otherwise the object is loaded by the same three keys, and only the first match is used.
        DynamicObject[] found = BusinessDataServiceHelper.load(INSP_OBJECT, SELECT, filter.toArray());
        DynamicObject inspObject = found.length > 0 ? found[0] : new DynamicObject(EntityMetadataCache.getDataEntityType(INSP_OBJECT));
        if (found.length == 0) {
            // A new object gets its id now because the id is its map key and is written onto the
            // bill line before the save.
            inspObject.set("id", DB.genLongId("t_qcbd_insobj_qcpp"));
            inspObject.set("srcentitynumber", srcEntity);
            inspObject.set("srcbillid", srcBillId);
            inspObject.set("srcentryid", srcEntryId);
        }
        // Registering the object in the shared map lets later lines find it and lets
        // batchSaveInspObject save it.
        inspObjects.put(inspObject.getPkValue(), inspObject);
        return inspObject;
    }

    @Override
    public void structDeleteParams(DynamicObject saveBillObj, SaveAssBillInfoEventArgs args) {
        // Adds the bill's own id, so its earlier link rows are removed before new rows are added.
        args.getDeleteParams().add(saveBillObj.getPkValue());
    }

    /**
     * 先删除本单及指定单据的关联行
     */
    @Override
    public void beforeSaveAssBillInfo(SaveAssBillInfoEventArgs args, GlobalSaveInspObjectEventArgs globalArgs) {
        // The union of the bill's own id and the extra ids in deleteAssID. Duplicates collapse in
        // the set.
        Set<Object> billIds = new HashSet<>(args.getDeleteParams());
        billIds.addAll(args.getDeleteAssID());
        removeAssRows(billIds, globalArgs.getInspObjects());
    }

    /**
     * 每个分录在其检验对象中新增一行关联，分录记下检验对象及关联行
     */
    @Override
    public void afterSaveAssBillInfo(SaveAssBillInfoEventArgs args, GlobalSaveInspObjectEventArgs globalArgs) {
        DynamicObject bill = args.getSaveInspArgs().getSaveBillObj();
        args.getSaveInspArgs().getEntryInspObjects().forEach((entry, inspObject) -> {
            DynamicObject row = inspObject.getDynamicObjectCollection("entryentity").addNew();
            // The row id is assigned at once because the line stores it in chkobjentryid.
            row.set("id", DB.genLongId("t_qcbd_insobj_qcpp_e"));
            row.set("ass_entity", formId);
            // Ids are stored as strings, which is how removeAssRows and InspResultExcute compare
            // ass_billid.
            row.set("ass_billid", bill.getString("id"));
            row.set("ass_billentryid", entry.getString("id"));
            // The row starts with the bill's current status. InspResultExcute updates it on
            // unaudit.
            row.set("ass_billstatus", bill.getString("billstatus"));
            entry.set("chkobjid", inspObject.getPkValue());
            entry.set("chkobjentryid", row.getPkValue());
        });
    }

    /**
     * 检验对象的首个关联单据分录
     */
    @Override
    public void buildInspectSrcInfo(GlobalSaveInspObjectEventArgs globalArgs) {
        for (DynamicObject inspObject : globalArgs.getInspObjects().values()) {
            DynamicObjectCollection rows = inspObject.getDynamicObjectCollection("entryentity");
            // Only an object with no source link yet (sbillid is 0) and at least one row gets one,
            // taken from its first row. An existing sbillid is left as it is.
            if (inspObject.getLong("sbillid") == 0 && !rows.isEmpty()) {
                inspObject.set("sbillid", rows.get(0).getLong("ass_billid"));
                inspObject.set("sbillentryid", rows.get(0).getLong("ass_billentryid"));
            }
        }
    }

    @Override
    public void batchSaveInspObject(GlobalSaveInspObjectEventArgs globalArgs) {
        SaveServiceHelper.save(globalArgs.getInspObjects().values().toArray(new DynamicObject[0]));
    }

    @Override
    public void beforeDeleteInspObject(DeleteInspObjectEventArgs args) {
        // 删除前无需校验
    }

    /**
     * 删除单据的关联行
     */
    @Override
    public void afterDeleteInspObject(DeleteInspObjectEventArgs args) {
        // A fresh map holds only the objects that have rows of the deleted bills, so only those
        // are saved.
        Map<Object, DynamicObject> inspObjects = new LinkedHashMap<>();
        removeAssRows(args.getPkVals(), inspObjects);
        SaveServiceHelper.save(inspObjects.values().toArray(new DynamicObject[0]));
    }

    /**
     * 删除这些单据（本单据类型）的关联行，涉及的检验对象并入inspObjects
     */
    private void removeAssRows(Collection<Object> billIds, Map<Object, DynamicObject> inspObjects) {
        Set<String> ids = new HashSet<>();
        // Ids become strings to match ass_billid. For example, bill id 1001L matches a row holding
        // "1001".
        billIds.forEach(id -> ids.add(String.valueOf(id)));
        // This filter depends on formId, so iniInspObject must have run first.
        QFilter filter = new QFilter("entryentity.ass_entity", "=", formId);
        filter.and("entryentity.ass_billid", "in", ids);
        for (DynamicObject inspObject : BusinessDataServiceHelper.load(INSP_OBJECT, SELECT, filter.toArray())) {
            // putIfAbsent keeps an instance already in the map, so edits made earlier in the
            // operation are not replaced by a fresh load.
            inspObjects.putIfAbsent(inspObject.getPkValue(), inspObject);
        }
        // Rows are removed from every object in the map, including objects gathered before this
        // call.
        for (DynamicObject inspObject : inspObjects.values()) {
            inspObject.getDynamicObjectCollection("entryentity")
                    .removeIf(row -> formId.equals(row.getString("ass_entity")) && ids.contains(row.getString("ass_billid")));
        }
    }
}

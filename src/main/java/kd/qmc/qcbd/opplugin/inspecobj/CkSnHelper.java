/*
 * Copies and updates serial-number relation records (entity sbs_billsnrelation_mmc) for three
 * quality bill types. carrySn4Split reads a serialized map of new entry ids to the entry ids they
 * were split from, and copies the saved entries' relation head and entry rows onto new entries
 * that have none, using batched SQL inserts. writeBackSnCkStatus follows each current-bill entry
 * through qcbd_insobj_qcpp back to its report entry. It then writes each serial number's
 * inspecttype into the report's relation entries and into fqcstatus of bd_snmainfile. Each step
 * checks the first entity's type name itself, so a call only acts on bill types it recognises.
 */
package kd.qmc.qcbd.opplugin.inspecobj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoContext;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CkSnHelper {

    /**
     * 实现原理:根据:billIdNewSeqSaveSeqMap 得到，新的序列与原序列，序列与单据的关系，最好校验数量是否一致。
     */
    public static void carrySn4Split(OperateOption option, DynamicObject[] dataEntities) {
        // The Algo context encloses every DataSet created during the copy, so those datasets are
        // tied to it and released when this block closes.
        try (AlgoContext newContext = Algo.newContext()) {
            doCarrySn4Split(option, dataEntities);
        }
    }

    /**
     * 写回SN的检验状态字段
     */
    public static void writeBackSnCkStatus(DynamicObject[] dataEntities) {
        // All three writers are called every time, but each returns unless the first entity's type
        // name is its own. A single-type array is therefore handled by at most one of them.
        try (AlgoContext newContext = Algo.newContext()) {
            writeBackByCkBill(dataEntities);

            writeBackByBadBill(dataEntities);

            writeBackByPassBill(dataEntities);
        }
    }

    /**
     * Returns quietly unless the option carries a non-empty billIdNewSeqSaveSeqMap and the first
     * entity is qcpp_manubaddeal. The variable is deserialized before the entity array is checked.
     */
    private static void doCarrySn4Split(OperateOption option, DynamicObject[] dataEntities) {
        // 是否满足条件？
        if (!option.containsVariable("billIdNewSeqSaveSeqMap")) {
            return;
        }
        String billIdNewSeqSaveSeqMapStr = option.getVariableValue("billIdNewSeqSaveSeqMap");
        if (StringUtils.isEmpty(billIdNewSeqSaveSeqMapStr)) {
            return;
        }
        // Shape is bill id to (new entry id to saved entry id). For example, {100={201=101,
        // 202=101}} means new entries 201 and 202 on bill 100 both come from saved entry 101.
        @SuppressWarnings("unchecked")
        Map<Long, Map<Long, Long>> billIdNewEntIdSaveEntIdMap =
            (Map<Long, Map<Long, Long>>)SerializationUtils.deSerializeFromBase64(billIdNewSeqSaveSeqMapStr);
        if (dataEntities == null || dataEntities.length < 1) {
            return;
        }
        // Only the first entity's type is checked, so the array is expected to hold a single bill
        // type.
        String entityTypeName = dataEntities[0].getDataEntityType().getName();
        // 是否满足条件？
        if (!"qcpp_manubaddeal".equals(entityTypeName)) {
            return;
        }
        // 1.insert new sn record
        insertNewEntrySnRelation(billIdNewEntIdSaveEntIdMap);

    }

    /**
     * Reads the relation rows of the saved entries and pairs each with the new entry that should
     * receive it. It writes one new head per new entry and one new entry row per source entry row,
     * all inside one new transaction.
     */
    private static void insertNewEntrySnRelation(Map<Long, Map<Long, Long>> billIdNewEntIdSaveEntIdMap) {
        MainEntityType snRelEntityType = EntityMetadataCache.getDataEntityType("sbs_billsnrelation_mmc");
        DataEntityPropertyCollection headProps = snRelEntityType.getProperties();
        EntityType entityType = snRelEntityType.getAllEntities().get("entryentity");
        DataEntityPropertyCollection entryProps = entityType.getProperties();

        // Head and entry properties both have names such as id, so the prefixes keep their columns
        // apart in the flattened dataset built by getSaveSnDs.
        String headPre = "head_";
        String entryPre = "ent_";

        // 原分录的序列号关联数据
        DataSet delSnDs = getSaveSnDs(billIdNewEntIdSaveEntIdMap);
        // 有序列号的新分录id
        Set<Long> hasSnNewEntIds = getHasSnNewEntIds(billIdNewEntIdSaveEntIdMap);
        // Rows hold only new entries that have no relation yet. The inner join below therefore
        // drops saved entries whose new entries are all covered.
        DataSet newEntSaveEntDs = buildNewEntSaveEntDs(billIdNewEntIdSaveEntIdMap, hasSnNewEntIds);
        // A saved entry split into two new entries matches two rows here, so its relation rows
        // come out twice, once per newentryid. Every source column is kept and newentryid is
        // added.
        delSnDs = delSnDs.join(newEntSaveEntDs).on(headPre + "entryid", "entryid")
            .select(delSnDs.getRowMeta().getFieldNames(), new String[] {"newentryid"}).finish();

        List<Object[]> insertHeadParams = new ArrayList<Object[]>(16);
        List<Object[]> insertEntParams = new ArrayList<Object[]>(16);

        // The head SQL has no extra column. The entry SQL appends fid last, and curHeadId is
        // appended last to each entry row to fill that placeholder.
        String insertHeadSql = getInsertSql(headProps, null);

        String insertEntrySql = getInsertSql(entryProps, "fid");
        // requiresNew gives the inserts their own transaction, separate from any transaction the
        // caller holds.
        try (TXHandle txHandle = TX.requiresNew();) {
            try {
                // Maps new entry id to the head id generated for it. Only the first source row for a
                // new entry creates a head, and later rows reuse that id.
                Map<Long, Long> curHeadIdSnIdMap = new HashMap<>(16);
                for (Row row : delSnDs) {

                    List<Object> headParam = new ArrayList<Object>(16);
                    List<Object> entryParam = new ArrayList<Object>(16);
                    Long newEntryId = row.getLong("newentryid");
                    Long curHeadId = curHeadIdSnIdMap.get(newEntryId);
                    if (curHeadId == null) {
                        // 同一新分录的序列号头只插入一条
                        for (IDataEntityProperty headProp : headProps) {
                            // This skip rule and the property order must match getInsertSql exactly;
                            // otherwise parameter positions would not line up with the placeholders.
                            if (StringUtils.isEmpty(headProp.getAlias()) || headProp.isDbIgnore()) {
                                continue;
                            }
                            Object value = row.get(headPre + headProp.getName());
                            // Every head value is copied from the source row except entryid, which
                            // becomes the new entry id, and id, which gets a freshly generated long
                            // id.
                            if ("entryid".equals(headProp.getName())) {
                                value = newEntryId;
                            } else if ("id".equals(headProp.getName())) {
                                // genLongId is called with an empty sequence name. curHeadId takes
                                // this value only when the head type has an id property that passes
                                // the filter above.
                                curHeadId = DB.genLongId("");
                                value = curHeadId;
                            }
                            headParam.add(value);
                        }
                        insertHeadParams.add(headParam.toArray());
                        // 存储
                        curHeadIdSnIdMap.put(newEntryId, curHeadId);
                    }
                    for (IDataEntityProperty entryProp : entryProps) {
                        if (StringUtils.isEmpty(entryProp.getAlias()) || entryProp.isDbIgnore()) {
                            continue;
                        }
                        Object value = row.get(entryPre + entryProp.getName());
                        // The entry row keeps every copied column except its own primary key, so the
                        // new row cannot collide with the source row.
                        if ("id".equals(entryProp.getName())) {
                            value = DB.genLongId(""); // 使用默认序列直接生成。
                        }
                        entryParam.add(value);
                    }
                    // This becomes the fid parent link, tying the entry row to the head inserted for
                    // the same new entry.
                    entryParam.add(curHeadId);
                    insertEntParams.add(entryParam.toArray());
                    // 到一定数量立即写库
                    if (insertEntParams.size() > 10000) {
                        doWrite2Db(insertHeadParams, insertEntParams, insertHeadSql, insertEntrySql);
                    }

                }

                // 批量写库
                if (insertEntParams.size() > 0) {
                    doWrite2Db(insertHeadParams, insertEntParams, insertHeadSql, insertEntrySql);
                }
            } catch (Throwable e) {
                // A failed later batch must not leave the rows already flushed committed.
                txHandle.markRollback();
                throw e;
            }
        }
    }

    /**
     * Builds one select list of every stored head and entry column, aliased with head_ or ent_. It
     * queries relations whose billid is a split bill and whose entryid is a saved entry, sorted by
     * billid.
     */
    private static DataSet getSaveSnDs(Map<Long, Map<Long, Long>> billIdNewEntIdSaveEntIdMap) {
        MainEntityType snRelEntityType = EntityMetadataCache.getDataEntityType("sbs_billsnrelation_mmc");
        DataEntityPropertyCollection headProps = snRelEntityType.getProperties();
        EntityType entityType = snRelEntityType.getAllEntities().get("entryentity");
        DataEntityPropertyCollection entryProps = entityType.getProperties();

        StringBuilder selSb = new StringBuilder();
        String headPre = "head_";
        String entryPre = "ent_";
        for (IDataEntityProperty property : headProps) {
            if (StringUtils.isEmpty(property.getAlias()) || property.isDbIgnore()) {
                continue;
            }
            String propName = property.getName();
            // Entry properties resolve to paths such as entryentity.snnumber, while head
            // properties stay bare.
            String fieldPath = getFieldPath(propName, property.getParent());
            selSb.append(fieldPath).append(" as ").append(headPre).append(property.getName()).append(",");
        }
        for (IDataEntityProperty property : entryProps) {
            if (StringUtils.isEmpty(property.getAlias()) || property.isDbIgnore()) {
                continue;
            }
            String propName = property.getName();
            String fieldPath = getFieldPath(propName, property.getParent());
            selSb.append(fieldPath).append(" as ").append(entryPre).append(property.getName()).append(",");
        }
        // Drops the trailing comma. This assumes at least one head or entry column passed the
        // filter.
        selSb.deleteCharAt(selSb.length() - 1);
        String srcSnSels = selSb.toString();

        // The key set is copied into a new set before being used as the filter value.
        Set<Long> billIds = new HashSet<Long>(billIdNewEntIdSaveEntIdMap.keySet());
        Set<Long> entIds = new HashSet<Long>(16);
        for (Map<Long, Long> values : billIdNewEntIdSaveEntIdMap.values()) {
            entIds.addAll(values.values());
        }

        QFilter filter = new QFilter("billid", QCP.in, billIds);
        filter.and(new QFilter("entryid", QCP.in, entIds));
        DataSet delSnDs = QueryServiceHelper.queryDataSet(CkSnHelper.class.getSimpleName(),
            "sbs_billsnrelation_mmc", srcSnSels, filter.toArray(), "billid asc");
        return delSnDs;
    }

    /**
     * Produces (entryid = saved entry id, newentryid = new entry id) rows, skipping new entries
     * that already have relation records. This way an existing relation is never copied a second
     * time.
     */
    private static DataSet buildNewEntSaveEntDs(Map<Long, Map<Long, Long>> billIdNewEntIdSaveEntIdMap,
        Set<Long> hasSnNewEntIds) {
        RowMeta rowMeta =
            new RowMeta(new Field[] {new Field("entryid", DataType.LongType), new Field("newentryid", DataType.LongType)});
        DataSetBuilder dsBuilder = Algo.create(CkSnHelper.class.getSimpleName()).createDataSetBuilder(rowMeta);
        for (Map<Long, Long> value : billIdNewEntIdSaveEntIdMap.values()) {
            for (Map.Entry<Long, Long> entry : value.entrySet()) {
                if (hasSnNewEntIds.contains(entry.getKey())) {
                    continue;
                }
                dsBuilder.append(new Object[] {entry.getValue(), entry.getKey()});
            }
        }

        DataSet newEntSaveEntDs = dsBuilder.build();
        return newEntSaveEntDs;
    }

    /**
     * Collects every new entry id across all bills, then asks the relation entity which of them
     * already have a record under those bill ids. The returned entryid values are the new entries
     * to skip.
     */
    private static Set<Long> getHasSnNewEntIds(Map<Long, Map<Long, Long>> billIdNewEntIdSaveEntIdMap) {
        Set<Long> ckNewEntIds = new HashSet<>(16);
        for (Map<Long, Long> ent : billIdNewEntIdSaveEntIdMap.values()) {
            ckNewEntIds.addAll(ent.keySet());
        }
        Set<Long> hasSnNewEntIds = new HashSet<>(16);
        QFilter ckFilter = new QFilter("billid", QCP.in, billIdNewEntIdSaveEntIdMap.keySet());
        ckFilter.and(new QFilter("entryid", QCP.in, ckNewEntIds));

        DataSet hasSnDs = QueryServiceHelper.queryDataSet(CkSnHelper.class.getSimpleName(),
            "sbs_billsnrelation_mmc", "entryid", ckFilter.toArray(), null);
        for (Row row : hasSnDs) {
            hasSnNewEntIds.add(row.getLong("entryid"));
        }
        return hasSnNewEntIds;
    }

    /**
     * Heads are written before entries, both through the scm route, because entry rows reference
     * head ids through fid. Both lists are then cleared so the caller can keep filling them.
     */
    private static void doWrite2Db(List<Object[]> insertHeadParams, List<Object[]> insertEntParams, String insertHeadSql,
        String insertEntrySql) {
        DB.executeBatch(new DBRoute("scm"), insertHeadSql, insertHeadParams);
        DB.executeBatch(new DBRoute("scm"), insertEntrySql, insertEntParams);
        insertHeadParams.clear();
        insertEntParams.clear();
    }

    /**
     * The table name is the alias of the first property's parent type. For example, stored
     * properties with aliases fa and fb plus addField fid give "insert into T ( fa,fb,fid) values
     * (?,?,?)". The column order is the collection's iteration order.
     */
    private static String getInsertSql(DataEntityPropertyCollection props, String addField) {
        IDataEntityType parentProp = props.get(0).getParent();
        String tableName = parentProp.getAlias();
        StringBuilder insertHeadSb = new StringBuilder();
        insertHeadSb.append("insert into ").append(tableName).append(" ( ");
        for (IDataEntityProperty prop : props) {
            if (!prop.isDbIgnore() && !StringUtils.isEmpty(prop.getAlias()))
                insertHeadSb.append(prop.getAlias()).append(",");
        }
        if (addField != null) {
            insertHeadSb.append(addField).append(",");
        }
        insertHeadSb.deleteCharAt(insertHeadSb.length() - 1);
        insertHeadSb.append(") values (");
        for (IDataEntityProperty prop : props) {
            if (!prop.isDbIgnore() && !StringUtils.isEmpty(prop.getAlias()))
                insertHeadSb.append("?,");
        }
        if (addField != null) {
            insertHeadSb.append("?,");
        }
        insertHeadSb.deleteCharAt(insertHeadSb.length() - 1);
        insertHeadSb.append(")");
        String insertHeadSql = insertHeadSb.toString();
        return insertHeadSql;
    }

    /**
     * Walks up while the parent is an entry type, prefixing each entry name. A property snnumber
     * under entryentity becomes entryentity.snnumber, and the walk stops at the main entity.
     */
    private static String getFieldPath(String field, IDataEntityType parentProp) {
        if (parentProp instanceof EntryType) {
            field = parentProp.getName() + "." + field;
            return getFieldPath(field, parentProp.getParent());
        } else {
            // IDataEntityType 就是 MainEntityType 其 parentProp为空
            return field;
        }
    }

    /**
     * For qcpp_manuinspec, reads entries from matintoentity. If two entries reference the same
     * inspection-object entry, the last bill id put wins.
     */
    private static void writeBackByCkBill(DynamicObject[] dataEntities) {
        if (dataEntities == null || dataEntities.length < 1) {
            return;
        }
        String entityTypeName = dataEntities[0].getDataEntityType().getName();
        // 是否满足条件？
        if (!"qcpp_manuinspec".equals(entityTypeName)) {
            return;
        }
        // 本单分录id-->单据id
        Map<Long, Long> curEntIdBillIdMap = new HashMap<>(16);
        // 检验对象分录id-->检验对象单据id
        Map<Long, Long> ckObjEntIdBillIdMap = new HashMap<>(16);
        for (DynamicObject billDyc : dataEntities) {
            long curBillId = billDyc.getLong("id");
            DynamicObjectCollection entryDycs = billDyc.getDynamicObjectCollection("matintoentity");
            for (DynamicObject entryDyc : entryDycs) {
                long curEntId = entryDyc.getLong("id");
                long ckObjEntId = entryDyc.getLong("chkobjentryid");
                long ckObjBillId = entryDyc.getLong("chkobjid");
                curEntIdBillIdMap.put(curEntId, curBillId);
                ckObjEntIdBillIdMap.put(ckObjEntId, ckObjBillId);
            }
        }
        doWriteBackSnCkStatus(curEntIdBillIdMap, ckObjEntIdBillIdMap);
    }

    /**
     * Same as writeBackByCkBill, but for qcpp_manubaddeal and its materialentry collection.
     */
    private static void writeBackByBadBill(DynamicObject[] dataEntities) {
        if (dataEntities == null || dataEntities.length < 1) {
            return;
        }
        String entityTypeName = dataEntities[0].getDataEntityType().getName();
        // 是否满足条件？
        if (!"qcpp_manubaddeal".equals(entityTypeName)) {
            return;
        }
        // 本单分录id-->单据id
        Map<Long, Long> curEntIdBillIdMap = new HashMap<>(16);
        // 检验对象分录id-->检验对象单据id
        Map<Long, Long> ckObjEntIdBillIdMap = new HashMap<>(16);
        for (DynamicObject billDyc : dataEntities) {
            long curBillId = billDyc.getLong("id");
            DynamicObjectCollection entryDycs = billDyc.getDynamicObjectCollection("materialentry");
            for (DynamicObject entryDyc : entryDycs) {
                long curEntId = entryDyc.getLong("id");
                long ckObjEntId = entryDyc.getLong("chkobjentryid");
                long ckObjBillId = entryDyc.getLong("chkobjid");
                curEntIdBillIdMap.put(curEntId, curBillId);
                ckObjEntIdBillIdMap.put(ckObjEntId, ckObjBillId);
            }

        }
        doWriteBackSnCkStatus(curEntIdBillIdMap, ckObjEntIdBillIdMap);

    }

    /**
     * Same collection as writeBackByBadBill, but only for qcpp_urgentpass bills.
     */
    private static void writeBackByPassBill(DynamicObject[] dataEntities) {
        if (dataEntities == null || dataEntities.length < 1) {
            return;
        }
        String entityTypeName = dataEntities[0].getDataEntityType().getName();
        // 是否满足条件？
        if (!"qcpp_urgentpass".equals(entityTypeName)) {
            return;
        }
        // 本单分录id-->单据id
        Map<Long, Long> curEntIdBillIdMap = new HashMap<>(16);
        // 检验对象分录id-->检验对象单据id
        Map<Long, Long> ckObjEntIdBillIdMap = new HashMap<>(16);
        for (DynamicObject billDyc : dataEntities) {
            long curBillId = billDyc.getLong("id");
            DynamicObjectCollection entryDycs = billDyc.getDynamicObjectCollection("materialentry");
            for (DynamicObject entryDyc : entryDycs) {
                long curEntId = entryDyc.getLong("id");
                long ckObjEntId = entryDyc.getLong("chkobjentryid");
                long ckObjBillId = entryDyc.getLong("chkobjid");
                curEntIdBillIdMap.put(curEntId, curBillId);
                ckObjEntIdBillIdMap.put(ckObjEntId, ckObjBillId);
            }

        }
        doWriteBackSnCkStatus(curEntIdBillIdMap, ckObjEntIdBillIdMap);
    }

    /**
     * Resolves the report entries behind the current entries, reads the current entries' serial
     * inspect types, and maps them onto the report's relation entries and the serial main records.
     * Both updates are then written.
     */
    private static void doWriteBackSnCkStatus(Map<Long, Long> curEntIdBillIdMap, Map<Long, Long> ckObjEntIdBillIdMap) {
        // reportEntryId-->reportBillId
        Map<Long, Long> reportEntIdBillIdMap = new HashMap<>(16);

        // Matches inspection objects by header and entry id, by source type of one of the two
        // report bills, and by associated bill and entry of the current bill. The associated ids
        // are compared in string form.
        QFilter idF = new QFilter("id", QCP.in, ckObjEntIdBillIdMap.values());
        idF.and(new QFilter("entryentity.id", QCP.in, ckObjEntIdBillIdMap.keySet()));
        idF.and(new QFilter("srcentitynumber", QCP.in, Arrays.asList("sfc_processreportbill", "pom_mftorderreport")));
        idF.and(new QFilter("entryentity.ass_billid", QCP.in, getStrIds(curEntIdBillIdMap.values())));
        idF.and(new QFilter("entryentity.ass_billentryid", QCP.in, getStrIds(curEntIdBillIdMap.keySet())));
        Map<Long, Long> curEntIdReportEntIdMap = new HashMap<>(16);
        DataSet ckObjDs = QueryServiceHelper
            .queryDataSet(CkSnHelper.class.getSimpleName(), "qcbd_insobj_qcpp",
                "sbillid,sbillentryid,srcbillid,srcentryid,entryentity.ass_billid ass_billid,entryentity.ass_billentryid ass_billentryid",
                idF.toArray(), null);
        // The try-with-resources closes the dataset once iteration ends, whatever the outcome.
        try (DataSet ignored = ckObjDs) {
            for (Row row : ckObjDs) {
                Long reportEntId = row.getLong("srcentryid");
                Long reportId = row.getLong("srcbillid");
                reportEntIdBillIdMap.put(reportEntId, reportId);

                // Links each current entry to its report entry through ass_billentryid. This link
                // is what both parameter builders rely on.
                curEntIdReportEntIdMap.put(row.getLong("ass_billentryid"), reportEntId);
            }
        }

        QFilter snF = new QFilter("billid", QCP.in, curEntIdBillIdMap.values());
        snF.and(new QFilter("entryid", QCP.in, curEntIdBillIdMap.keySet()));
        // Reads the current bill's own serial relations, giving per entry a map of serial number
        // to inspecttype. A serial number repeated on one entry keeps its last type.
        DataSet snStaDs = QueryServiceHelper.queryDataSet(CkSnHelper.class.getSimpleName(),
            "sbs_billsnrelation_mmc",
            "billid,entryid,entryentity.snnumber snnumber,entryentity.inspecttype inspecttype",
            snF.toArray(), null);
        // curEntId,<sn,inspectType>
        Map<Long, Map<String, String>> curEntIdSnNoInspectTypeMap = new HashMap<>(16);

        for (Row row : snStaDs) {
            Long billEntId = row.getLong("entryid");
            String inspectType = row.getString("inspecttype");
            Map<String, String> snNoInspectTypeMap =
                curEntIdSnNoInspectTypeMap.computeIfAbsent(billEntId, k -> new HashMap<>(16));
            snNoInspectTypeMap.put(row.getString("snnumber"), inspectType);
        }
        // 是否满足条件？
        if (reportEntIdBillIdMap.isEmpty()) {
            // Without any report entry there is nothing to update, so the method ends here.
            return;
        }
        // 报工分录id-->snnumber-->序列号分录id
        Map<Long, Map<String, Long>> reportEntIdSnNoEntIdMap = getReportEntIdSnNoEntIdMap(reportEntIdBillIdMap);

        // 所有参数对
        List<Object[]> updateReportSnParams = buildUpdateReportSnParams(curEntIdReportEntIdMap, curEntIdSnNoInspectTypeMap,
            reportEntIdSnNoEntIdMap);

        String updateReportSnSql = "UPDATE t_sbs_billsqnrelation_e set finspecttype = ? WHERE fentryid = ? ";
        String updateMainSnSql = "UPDATE t_bd_snmainfile set fqcstatus = ? WHERE fid = ? ";

        // Keys take the form "reportEntryId,serialNumber", so a serial main id is tied to both the
        // report entry and the serial number.
        Map<String, Long> reportEIdSnNoSnIdMap = getSnNoSnIdMap(reportEntIdBillIdMap, reportEntIdSnNoEntIdMap);
        List<Object[]> updateMainParams = buildUpdateMainParams(curEntIdBillIdMap, curEntIdReportEntIdMap,
            curEntIdSnNoInspectTypeMap, reportEIdSnNoSnIdMap);

        // 分两次写库
        try (TXHandle h1 = TX.requiresNew();) {
            try {
                if (updateReportSnParams.size() > 0) {
                    DB.executeBatch(new DBRoute("scm"), updateReportSnSql, updateReportSnParams);
                }
                try (TXHandle h2 = TX.requiresNew();) {
                    if (updateMainParams.size() > 0) {
                        DB.executeBatch(new DBRoute("sys"), updateMainSnSql, updateMainParams);
                    }
                }
            } catch (Throwable e2) {
                h1.markRollback();
                throw e2;
            }
        }

    }

    /**
     * For each current entry with a known bill and report entry, looks up every serial number
     * under the key "reportEntId,snNo". For example, 501 and SN1 give "501,SN1". A found id yields
     * an (inspecttype, fid) pair for t_bd_snmainfile.
     */
    private static List<Object[]> buildUpdateMainParams(Map<Long, Long> curEntIdBillIdMap, Map<Long, Long> curEntIdReportEntIdMap,
        Map<Long, Map<String, String>> curEntIdSnNoInspectTypeMap, Map<String, Long> reportEIdSnNoSnIdMap) {
        List<Object[]> updateMainParams = new ArrayList<Object[]>(16);
        for (Map.Entry<Long, Map<String, String>> entIdSnNoInspectType : curEntIdSnNoInspectTypeMap.entrySet()) {
            Long curEntId = entIdSnNoInspectType.getKey();
            //本单id
            Long curBillId = curEntIdBillIdMap.get(curEntId);
            if (curBillId == null) {
                continue;
            }
            //来源生产报工单分录id
            Long reportEntId = curEntIdReportEntIdMap.get(curEntId);
            if (reportEntId == null) {
                continue;
            }
            Map<String, String> snNoInspectTypeMap = entIdSnNoInspectType.getValue();
            for (Map.Entry<String, String> snNoInspectTypeEnt : snNoInspectTypeMap.entrySet()) {
                String snNo = snNoInspectTypeEnt.getKey();
                String inspectType = snNoInspectTypeEnt.getValue();
                //通过报工分录+序列号 找到序列号主表的id
                Long snMainId = reportEIdSnNoSnIdMap.get(reportEntId + "," + snNo);
                if (snMainId == null) {
                    continue;
                }
                updateMainParams.add(new Object[] {inspectType, snMainId});
            }

        }
        return updateMainParams;
    }

    /**
     * Pairs each current serial number's inspecttype with the relation entry id of the same serial
     * number under the linked report entry. Entries with no report link, or a link of 0, are
     * skipped.
     */
    private static List<Object[]> buildUpdateReportSnParams(Map<Long, Long> curEntIdReportEntIdMap,
        Map<Long, Map<String, String>> curEntIdSnNoInspectTypeMap, Map<Long, Map<String, Long>> reportEntIdSnNoEntIdMap) {
        List<Object[]> updateReportSnParams = new ArrayList<Object[]>(16);
        for (Map.Entry<Long, Map<String, String>> entIdSnNoInspectTypeEnt : curEntIdSnNoInspectTypeMap.entrySet()) {
            Long curEntId = entIdSnNoInspectTypeEnt.getKey();
            Map<String, String> snNoInspectTypeMap = entIdSnNoInspectTypeEnt.getValue();
            Long reportEntId = curEntIdReportEntIdMap.get(curEntId);
            if (reportEntId == null || reportEntId == 0) {
                continue;
            }
            Map<String, Long> snNoEntIdMap = reportEntIdSnNoEntIdMap.get(reportEntId);
            if (snNoEntIdMap == null) {
                continue;
            }
            for (Map.Entry<String, String> snNoInspectType : snNoInspectTypeMap.entrySet()) {
                Long snEntId = snNoEntIdMap.get(snNoInspectType.getKey());
                updateReportSnParams.add(new Object[] {snNoInspectType.getValue(), snEntId});
            }
        }
        return updateReportSnParams;
    }

    /**
     * Reads the report entries' relation rows and groups them as report entry id to serial number
     * to relation entry id. This is the fentryid used in the report update.
     */
    private static Map<Long, Map<String, Long>> getReportEntIdSnNoEntIdMap(Map<Long, Long> reportEntIdBillIdMap) {
        // reportEntId,snno-->snentryid
        Map<Long, Map<String, Long>> reportEntIdSnNoEntIdMap = new HashMap<>(16);
        QFilter reportSnF = new QFilter("billid", QCP.in, reportEntIdBillIdMap.values());
        reportSnF.and(new QFilter("entryid", QCP.in, reportEntIdBillIdMap.keySet()));
        DataSet reportSnDs =
            QueryServiceHelper.queryDataSet(CkSnHelper.class.getSimpleName(), "sbs_billsnrelation_mmc",
                "entryid,entryentity.snnumber snnumber,entryentity.id snentryid", reportSnF.toArray(), null);
        try (DataSet ignored = reportSnDs) {
            for (Row row : reportSnDs) {
                Long entryId = row.getLong("snentryid");
                Long reportEntId = row.getLong("entryid");
                String snNo = row.getString("snnumber");
                Map<String, Long> snNoEntIdMap =
                    reportEntIdSnNoEntIdMap.computeIfAbsent(reportEntId, k -> new HashMap<>(16));
                snNoEntIdMap.put(snNo, entryId);
            }
        }
        return reportEntIdSnNoEntIdMap;
    }

    /**
     * Finds, through the sys move-track tables, which serial main records moved with each report
     * entry. It then reads their numbers from bd_snmainfile and returns a map keyed by
     * "reportEntryId,serialNumber" with the main record id as value.
     */
    private static Map<String, Long> getSnNoSnIdMap(Map<Long, Long> reportEntIdBillIdMap,
        Map<Long, Map<String, Long>> reportEntIdSnNoEntIdMap) {
        // 序列号
        SqlBuilder snMoveSqlSb = new SqlBuilder();
        // The left join keeps a track row even when it has no rel row. appendIn expands each id
        // collection into an IN clause.
        snMoveSqlSb.append("select t1.fbillentryid billentryid,t2.fsnmainfileid snmainfileid "
            + "from t_bd_snmovetrack t1 left join t_bd_snmovetrack_rel t2 on  t1.fid = t2.ftrackid "
            + "where ")
            .appendIn(" t1.fbillid ", reportEntIdBillIdMap.values().toArray()).append(" and ")
            .appendIn(" t1.fbillentryid ", reportEntIdBillIdMap.keySet().toArray());
        DataSet snMoveDs = DB.queryDataSet(CkSnHelper.class.getSimpleName(),
            new DBRoute("sys"),
            snMoveSqlSb);
        // 以生产报工单分录id为维度的中间表
        Map<Long, Set<Long>> reportIdSnIdsMap = new HashMap<>(1);
        for (Row row : snMoveDs) {
            Set<Long> snIds = reportIdSnIdsMap.computeIfAbsent(row.getLong("billentryid"), k -> new HashSet<>(1));
            snIds.add(row.getLong("snmainfileid"));
        }

        Set<Long> allSnIds = new HashSet<>(16);
        for (Set<Long> snIds : reportIdSnIdsMap.values()) {
            allSnIds.addAll(snIds);
        }
        // reportEntId,snNo-->sn_id
        Map<String, Long> reportEIdSnNoSnIdMap = new HashMap<>(1);
        QFilter snMoveF = new QFilter("id", QCP.in, allSnIds);
        DataSet snMainDs =
            QueryServiceHelper.queryDataSet(CkSnHelper.class.getSimpleName(),
                "bd_snmainfile", "id,number", snMoveF.toArray(), null);
        // id, number
        Map<Long, String> snIdSnNoMap = new HashMap<>(16);

        for (Row row : snMainDs) {
            snIdSnNoMap.put(row.getLong("id"), row.getString("number"));
        }
        // If a serial id was not found in bd_snmainfile, its number is null, and the key then ends
        // in "null".
        for (Map.Entry<Long, Set<Long>> entry : reportIdSnIdsMap.entrySet()) {
            Long reportEId = entry.getKey();
            Set<Long> snIds = entry.getValue();
            for (Long snId : snIds) {
                String snNo = snIdSnNoMap.get(snId);
                String reportEIdSnNo = reportEId + "," + snNo;
                reportEIdSnNoSnIdMap.put(reportEIdSnNo, snId);
            }
        }

        return reportEIdSnNoSnIdMap;
    }

    /**
     * Turns each Long into its decimal string, for example 123 becomes "123", so the ids can be
     * compared with the string-typed associated id fields. Duplicates collapse in the set.
     */
    private static Set<String> getStrIds(Collection<Long> ids) {
        Set<String> billIdStrs = new HashSet<String>(16);
        for (Long tmpBillId : ids) {
            billIdStrs.add(String.valueOf(tmpBillId));
        }
        return billIdStrs;
    }
}

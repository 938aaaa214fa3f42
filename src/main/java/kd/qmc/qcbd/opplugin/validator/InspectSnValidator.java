/*
 * Validates the serial numbers recorded on inspection-type bills. validate maps each bill to its
 * ExtendedDataEntity and hands the bills to checkSnValid. checkSnValid loads the serial-number
 * relation records for the bills' entries and their upstream source entries in one query. For each
 * entry it then checks that the serials are contained in the upstream entry's serials, and that
 * serial counts per inspection status match the entry quantities; it also flags unsaved entries
 * and finds duplicate serials among entries sharing a report order, process sequence and
 * operation. getEntryKey chooses which entry collection is read, from the context's entity number.
 * getEntityKey chooses the count rule and the error wording.
 */
package kd.qmc.qcbd.opplugin.validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

public class InspectSnValidator extends AbstractValidator {
    /**
     * Fields read from each relation record: billid and entryid to match it to an entry, and per
     * serial the snnumber and its inspecttype status.
     */
    private final static String SELECT = "id,billtype,entrykey,billid,entryid,entryentity.snnumber,entryentity.inspecttype";

    @Override
    public Set<String> preparePropertys() {
        // Each field is prefixed with the entry collection name from getEntryKey, so every entity
        // loads its own collection; the capacity 4 is only a hint, since nine fields are added.
        Set<String> selectors = new HashSet<>(4);
        String entryKey = getEntryKey();
        selectors.add(entryKey + ".seq");
        selectors.add(entryKey + ".srcbillid");
        selectors.add(entryKey + ".srcbillentryid");
        selectors.add(entryKey + ".processseq");
        selectors.add(entryKey + ".operationno");
        selectors.add(entryKey + ".basequaliqty");
        selectors.add(entryKey + ".baseunqlyqty");
        selectors.add(entryKey + ".baseqty");
        selectors.add(entryKey + ".reporderno");
        return selectors;
    }

    @Override
    public void validate() {
        List<DynamicObject> bills = new ArrayList<>(dataEntities.length);
        Map<Long, ExtendedDataEntity> extDataEntityMap = new HashMap<>();
        // Null slots of dataEntities are skipped; bills sharing an id keep only the last
        // ExtendedDataEntity in the map, and errors for that id go to it.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            if (null != dataEntity) {
                bills.add(dataEntity.getDataEntity());
                extDataEntityMap.put(dataEntity.getDataEntity().getLong("id"), dataEntity);
            }
        }
        checkSnValid(bills, extDataEntityMap);
    }

    private void checkSnValid(List<DynamicObject> bills, Map<Long, ExtendedDataEntity> extDataEntityMap) {
        // Bill ids and source bill ids share one set, and entry ids and source entry ids share one
        // list, so one query fetches the relation records of both the bills and their upstream
        // entries.
        Set<Long> allBillIds = new HashSet<>(bills.size());
        List<Long> allEntryIds = new ArrayList<>(bills.size());
        String entryKey = getEntryKey();
        Map<ExtendedDataEntity, StringJoiner> noSaveSeqJoinerMap = new HashMap<>();
        for (DynamicObject bill : bills) {
            DynamicObjectCollection billEntrys = bill.getDynamicObjectCollection(entryKey);
            for (DynamicObject billEntry : billEntrys) {
                // Ids are added per entry, so a bill with no entries contributes nothing to the
                // query.
                allBillIds.add(bill.getLong("id"));
                allBillIds.add(billEntry.getLong("srcbillid"));
                allEntryIds.add(billEntry.getLong("id"));
                allEntryIds.add(billEntry.getLong("srcbillentryid"));
                // 若物料行是新增的要返回物料行序列号做提示
                if (!billEntry.getDataEntityState().getFromDatabase()) {
                    // Entries not loaded from the database are grouped per bill with their seq
                    // values comma-joined; new rows 3 and 5 give "3,5" for the later save-first
                    // message.
                    noSaveSeqJoinerMap.computeIfAbsent(extDataEntityMap.get(bill.getLong("id")),
                            k -> new StringJoiner(",")).add(billEntry.getString("seq"));
                }
            }
        }
        // The two in-filters are combined with and, so a record must match on both billid and
        // entryid.
        QFilter filter1 = new QFilter("billid", "in", allBillIds);
        QFilter filter2 = new QFilter("entryid", "in", allEntryIds);
        DynamicObject[] sns = BusinessDataServiceHelper.load("sbs_billsnrelation_mmc", SELECT, new QFilter[] {filter1.and(filter2)});
        // Returning here also skips the unsaved-entry messages gathered above.
        if (sns == null || sns.length <= 0) {
            return ;
        }
        // 每个物料行对应的序列号
        Map<String, DynamicObject> snObjs = Arrays.stream(sns)
                .collect(Collectors.toMap(k -> k.getString("billid") + "" + k.getString("entryid"), v -> v));
        // snObjs keys are billid and entryid concatenated with no separator, so bill 12, entry 345
        // gives "12345"; Collectors.toMap throws IllegalStateException if two records produce the
        // same key. This map collects all serials per report order, process sequence and operation
        // key, and reportno_entity records which bills use each report order number.
        Map<String, List<String>> reportNOOprNo_sns = new HashMap<>();
        Map<String, Set<Long>> reportno_entity = new HashMap<>();
        for (DynamicObject inspectBill : bills) {
            // Seq values of failing entries are gathered per bill so each rule yields one message
            // listing every failing row.
            StringJoiner upstreamJoner = new StringJoiner(",");
            StringJoiner countNotRightJoiner = new StringJoiner(",");
            DynamicObjectCollection inspectBillEntrys = inspectBill.getDynamicObjectCollection(entryKey);
            for (DynamicObject inspectBillEntry : inspectBillEntrys) {
                String seq = inspectBillEntry.getString("seq");
                // Both lookup keys are built the same way as the snObjs keys so they find the
                // matching relation record.
                String inspectKey = inspectBill.getString("id") + "" + inspectBillEntry.getString("id");
                // 上游单据的key，只考虑单个上游来源。
                String upbillKey = inspectBillEntry.getString("srcbillid") + "" + inspectBillEntry.getString("srcbillentryid");
                // Report order "R1", process sequence "10" and operation "20" give the key
                // "R1_10_20", which is split back apart in the duplicate check.
                String key = inspectBillEntry.getString("reporderno")
                        + "_" + inspectBillEntry.getString("processseq")
                        + "_" + inspectBillEntry.getString("operationno");
                // Every entry registers its bill under its report order number, so a duplicate
                // found for that report order is reported on all those bills.
                reportno_entity.computeIfAbsent(inspectBillEntry.getString("reporderno"), k -> new HashSet<>()).add(inspectBill.getLong("id"));
                // 这个报工单号对应工序出来的所有序列号
                boolean inspectExistSn = snObjs.containsKey(inspectKey);
                if (inspectExistSn) {
                    DynamicObjectCollection entryInspect = snObjs.get(inspectKey).getDynamicObjectCollection("entryentity");
                    List<String> inspectSn = entryInspect.stream().map(k -> k.getString("snnumber")).collect(Collectors.toList());
                    // Entries without a report order number take no part in the duplicate check.
                    if (!StringUtils.isEmpty(inspectBillEntry.getString("reporderno"))) {
                        reportNOOprNo_sns.computeIfAbsent(key, k -> new ArrayList<>()).addAll(inspectSn);
                    }
                }
                //上游单据不包含序列号
                if (inspectExistSn && !checkSnInUpBill(snObjs.get(inspectKey), snObjs.get(upbillKey))) {
                    // Also recorded when the upstream entry has no relation record, since
                    // checkSnInUpBill then returns false.
                    upstreamJoner.add(seq);
                }
                // 序列号对应数量需要与物料对应的类型数量相匹配
                if (inspectExistSn && !checkSnRespectTypeCountRight(snObjs.get(inspectKey), inspectBillEntry, getEntityKey())) {
                    // Only entries that have serials are counted; entries without a relation
                    // record pass both checks.
                    countNotRightJoiner.add(seq);
                }
            }
            // At most one message per rule per bill, listing the joined row numbers.
            if (upstreamJoner.length() > 0) {
                // 第“%1$s”行,存在上游单据不包含的序列号。
                addErrorMessage(extDataEntityMap.get(inspectBill.getLong("id")),
                        String.format(ResManager.loadKDString("第“%1$s”行,存在上游单据不包含的序列号。", "InspectSnValidator_0", "qmc-qcbd-opplugin"), upstreamJoner));
            }
            if (countNotRightJoiner.length() > 0) {
                // 第“%1$s”行，录入的序列号检验状态，其数量与物料行对应类型数量不匹配。
                String msg = String.format(ResManager.loadKDString("第“%1$s”行，录入的序列号检验状态，其数量与物料行对应类型数量不匹配。", "InspectSnValidator_1", "qmc-qcbd-opplugin"), countNotRightJoiner);
                // The entity-specific wording replaces the generic text for qcpp_manubaddeal and
                // qcpp_manuinspec.
                if ("qcpp_manubaddeal".equals(getEntityKey())) {
                    // 第“%1$s”行，录入的序列号检验状态，其数量与物料行对应处理方式的基本数量不一致。
                    msg = String.format(ResManager.loadKDString("第“%1$s”行，录入的序列号检验状态，其数量与物料行对应处理方式的基本数量不一致。", "InspectSnValidator_2", "qmc-qcbd-opplugin"), countNotRightJoiner);
                } else if ("qcpp_manuinspec".equals(getEntityKey())) {
                    // 第“%1$s”行，录入的序列号检验状态，其数量与物料行对应的合格或不合格基本数量不一致。
                    msg = String.format(ResManager.loadKDString("第“%1$s”行，录入的序列号检验状态，其数量与物料行对应的合格或不合格基本数量不一致。", "InspectSnValidator_3", "qmc-qcbd-opplugin"), countNotRightJoiner);
                }
                addErrorMessage(extDataEntityMap.get(inspectBill.getLong("id")), msg);
            }
        }
        // 若物料行未保存，返回物料行号提示用户先保存后再提交。
        noSaveSeqJoinerMap.forEach((k, v) -> {
            // Each bill with unsaved entries gets one message naming those rows.
            if (v.length() > 0) {
                String msg = String.format(ResManager.loadKDString("单据包含序列号控制，存在分录行“%1$s”未保存，请先保存后再提交。", "InspectSnValidator_7", "qmc-qcbd-opplugin"), v);
                addErrorMessage(k, msg);
            }
        });
        // 同一个工序不同物料行的序列号不能重复。
        Map<String, StringJoiner> reportno_oprno = new HashMap<>();
        Map<String, Boolean> reportno_orderReportTip = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : reportNOOprNo_sns.entrySet()) {
            String key = entry.getKey();
            List<String> allSns = entry.getValue();
            // String.split drops trailing empty strings, so "R1_10_" gives two parts and "R1__"
            // gives one; the length checks then fall back to "".
            String[] split = key.split("_");
            String reportno = split.length >= 1 ? split[0] : "";
            String processseq = split.length >= 2 ? key.split("_")[1] : "";
            String operationno = split.length >= 3 ? key.split("_")[2] : "";
            // A duplicate exists when the list is longer than its set, e.g. [A, B, A] has size 3
            // but only 2 distinct values.
            if (allSns.size() != (new HashSet<>(allSns)).size()) {
                // With an operation number, a process/operation label is appended per report
                // order; without one, only a flag is set for that report order.
                if (StringUtils.isNotEmpty(operationno)) {
                    StringJoiner distinctJoiner = reportno_oprno.computeIfAbsent(reportno, k -> new StringJoiner(","));
                    // 工序序列“%1$s”工序号“%2$s”
                    distinctJoiner.add(String.format(ResManager.loadKDString("工序序列“%1$s”工序号“%2$s”", "InspectSnValidator_5", "qmc-qcbd-opplugin"), processseq, operationno));
                } else {
                    // 存在重复的序列号。
                    reportno_orderReportTip.computeIfAbsent(reportno, k -> true);
                }
            }
        }
        // Every bill that uses the report order gets the message, including bills whose own
        // entries had no duplicate.
        for (Map.Entry<String, StringJoiner> entry : reportno_oprno.entrySet()) {
            String reportno = entry.getKey();
            Set<Long> inspectBillIds = reportno_entity.get(reportno);
            StringJoiner distinctJoiner = reportno_oprno.get(reportno);
            for (Long id : inspectBillIds) {
                // 存在重复的序列号。
               String msg = String.format(ResManager.loadKDString("%1$s存在重复的序列号。", "InspectSnValidator_6", "qmc-qcbd-opplugin"), distinctJoiner);
                addErrorMessage(extDataEntityMap.get(id), msg);
            }
        }
        for (Map.Entry<String, Boolean> entry : reportno_orderReportTip.entrySet()) {
            String reportno = entry.getKey();
            Set<Long> inspectBillIds = reportno_entity.get(reportno);
            // The flag is only ever set to true, so this test always passes for entries in the
            // map.
            if (entry.getValue()) {
                for (Long id : inspectBillIds) {
                    // 存在重复的序列号。
                    String msg = String.format(ResManager.loadKDString("%1$s存在重复的序列号。", "InspectSnValidator_6", "qmc-qcbd-opplugin"), "");
                    addErrorMessage(extDataEntityMap.get(id), msg);
                }
            }
        }
    }

    /**
     * Falls back to materialentry for any other entity number; only qcpp_manuinspec uses
     * matintoentity.
     */
    private String getEntryKey() {
        String entryKey = "materialentry";
        switch (getValidateContext().getEntityNumber()) {
            case "qcpp_manuinspec":
                entryKey = "matintoentity";
                break;
            case "qcpp_manubaddeal":
                entryKey = "materialentry";
                break;
            case "qcpp_manuinspecapply":
                entryKey = "materialentry";
                break;
        }
        return entryKey;
    }

    // 检验单的序列号需全部包含在上游单据的序列号中。
    private boolean checkSnInUpBill(DynamicObject snInspect, DynamicObject snUpStream) {
        // Returns false when the upstream record is missing, when either serial list is empty, or
        // when any inspection serial is absent upstream; containsAll ignores repeats in the
        // inspection list.
        DynamicObjectCollection entryInspect = snInspect.getDynamicObjectCollection("entryentity");
        List<String> inspectSn = entryInspect.stream().map(k -> k.getString("snnumber")).collect(Collectors.toList());
        if (snUpStream == null) {
            return false;
        }
        DynamicObjectCollection upStreamEntry = snUpStream.getDynamicObjectCollection("entryentity");
        List<String> upStreamSn = upStreamEntry.stream().map(k -> k.getString("snnumber")).collect(Collectors.toList());
        if (inspectSn.isEmpty() || upStreamSn.isEmpty() || !(new HashSet<>(upStreamSn)).containsAll(inspectSn)) {
            return false;
        }
        return true;
    }
//    检验单存在上游单据，录入的序列号检验状态，其数量与物料行对应类型数量不匹配
    private boolean checkSnRespectTypeCountRight(DynamicObject snInspect, DynamicObject respectEntry, String entityName) {
        // For qcpp_manuinspec, the qualified base quantity must equal the PASS count and the
        // unqualified one the FAIL count; serials with other statuses are ignored.
        if ("qcpp_manuinspec".equals(entityName)) {
            BigDecimal respectCount = respectEntry.getBigDecimal("basequaliqty");
            BigDecimal unqualiqty = respectEntry.getBigDecimal("baseunqlyqty");
            // intValue truncates and a null quantity counts as 0, so 2.7 qualified expects exactly
            // 2 PASS serials.
            long respectCountNumber = respectCount != null ? respectCount.intValue() : 0;
            long unqualiqtyNumber = unqualiqty != null ? unqualiqty.intValue() : 0;
            DynamicObjectCollection entryInspect = snInspect.getDynamicObjectCollection("entryentity");
            long snValidNum = entryInspect.stream().filter(k -> "PASS".equals(k.getString("inspecttype"))).count();
            long snInValidNum = entryInspect.stream().filter(k -> "FAIL".equals(k.getString("inspecttype"))).count();
            if (respectCountNumber != snValidNum || unqualiqtyNumber != snInValidNum)  {
                return false;
            }
        } else if ("qcpp_manubaddeal".equals(entityName)) {
            // For qcpp_manubaddeal, the mapping records of mpdm_snsta_map for this entity state
            // which serial status goes with each value of a field named by fieldkey; any other
            // entity always returns true.
            long baseqty = respectEntry.getBigDecimal("baseqty") != null ?
                    respectEntry.getBigDecimal("baseqty").intValue() : 0;
            Map<Object, DynamicObject> snstaMap = BusinessDataServiceHelper.loadFromCache("mpdm_snsta_map",
                    "bizentity,fieldkey,billtypeentry.fieldvalue,billtypeentry.snstavalue",
                    new QFilter[] { new QFilter("bizentity.number", "=",entityName)});
            // For each mapping, the entry's field value picks the first billtypeentry row with the
            // same fieldvalue, and the count of serials with that row's status must equal baseqty;
            // mappings with no matching row are skipped.
            for (DynamicObject dealType : snstaMap.values()) {
                String fieldkey = dealType.getString("fieldkey");
                DynamicObjectCollection entrys = dealType.getDynamicObjectCollection("billtypeentry");
                String dealTypeV = getDealTypeValue(fieldkey ,respectEntry);
                Optional<String> snStatus = entrys.stream()
                        .filter(k -> dealTypeV.equals(k.getString("fieldvalue")))
                        .map(k -> k.getString("snstavalue")).findFirst();
                if (snStatus.isPresent()) {
                    String snStatusV = snStatus.get();
                    DynamicObjectCollection entryInspect = snInspect.getDynamicObjectCollection("entryentity");
                    long snValidNum = entryInspect.stream().filter(k -> snStatusV.equals(k.getString("inspecttype"))).count();
                    if (baseqty != snValidNum) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private String getDealTypeValue(String fieldkey, DynamicObject respectEntry) {
        // Yields the sentinel "xxxx" when the entry lacks the field or holds null; a reference
        // value yields its id and any other value its toString, for comparison with fieldvalue.
        String strV = "xxxx";
        if (respectEntry.containsProperty(fieldkey)) {
            Object v = respectEntry.get(fieldkey);
            if (v == null) {
                strV = "xxxx";
            } else if (v instanceof DynamicObject) {
                strV = ((DynamicObject)v).getString("id");
            } else {
                strV =  v.toString();
            }
        }
        return strV;
    }
}

/*
 * Operation plugin that ties a bill's save, submit, delete, audit and unaudit operations to
 * inspection sub-object handling, inspection result processing, upstream status checks and
 * serial-number cleanup. An InspObjectFactory is looked up once from the form id and cached in
 * mInspObjectSevice. Most hooks return early when no factory is found. onAddValidators must run
 * before onPreparePropertys, because the latter reads the cached field directly. Inspection result
 * work runs only when the option variable trigger_inspresult_excute is "true". Audit and unaudit
 * results go either straight to InspResultSendInfoEvt or to the workflow event subscription,
 * depending on a system property.
 */
package kd.qmc.qcbd.opplugin.inspecobj;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.workflow.service.impl.WorkflowServiceImpl;
import kd.qmc.qcbd.business.commonmodel.helper.inspres.InspectResultHelper;
import kd.qmc.qcbd.business.commonmodel.helper.inspres.InspectResultProcessLogHelper;
import kd.qmc.qcbd.business.helper.InspObjectHelper;
import kd.qmc.qcbd.business.inspresult.InspResultExcute;
import kd.qmc.qcbd.common.args.insobj.DeleteInspObjectEventArgs;
import kd.qmc.qcbd.common.args.insobj.GlobalSaveInspObjectEventArgs;
import kd.qmc.qcbd.common.args.insobj.IniInspObjectEventArgs;
import kd.qmc.qcbd.common.args.insobj.SaveAssBillInfoEventArgs;
import kd.qmc.qcbd.common.args.insobj.SaveInspObjectEventArgs;
import kd.qmc.qcbd.common.constant.inspres.InspectResProLogConst;
import kd.qmc.qcbd.common.factory.InspObjectFactory;
import kd.qmc.qcbd.common.util.DynamicObjUtil;
import kd.qmc.qcbd.common.util.ParameterUtil;
import kd.qmc.qcbd.opplugin.evtservice.InspResultSendInfoEvt;
import kd.qmc.qcbd.opplugin.validator.TriggerInspResultValidator;

/**
 * 触发检验子单逻辑插件
 */
public class TriggerInspObjectOp extends AbstractOperationServicePlugIn {

	private static Log logger = LogFactory.getLog(TriggerInspObjectOp.class);
	/**
	 * Compared case-insensitively with the trigger_inspresult_excute option value, so "TRUE" also
	 * enables inspection result handling.
	 */
	private static final String TRUESTR = "true";
	/**
	 * Factory cached for this plugin instance; it stays null when the helper finds no factory for
	 * the form, and the lookup is then repeated on every call.
	 */
	private InspObjectFactory mInspObjectSevice;
    /**
     * 需要执行单据
     */
    private static final String[] needRunArr = { "inspect", "baddeal", "urgentpass" };

    /**
     * 获取单据服务
     * 
     * @return 服务InspObjectFactory
     */
    private InspObjectFactory getInspObjectFactory() {

        String formId = this.billEntityType.getName();
        logger.info("getInspObjectFactory begin formid = :" + formId);

        // Resolves the factory only while the cache is empty, so the helper is queried once per
        // instance unless it keeps returning null.
        if (mInspObjectSevice == null) {
            logger.info("getInspObjectFactory begin query service formid = :" + formId);
            mInspObjectSevice = InspObjectHelper.getInspObjectFactory(formId);
        }

        // Serializes the whole factory into the log on every call, including calls that hit the
        // cache.
        logger.info("getInspObjectFactory begin query service mInspObjectSevice = :"
            + JSON.toJSONString(mInspObjectSevice));
        return mInspObjectSevice;
    }

    /**
     * 前置prepareProp
     * 
     * @param e
     */
    public void beforeOnPreparePropertys(PreparePropertysEventArgs e) {
        // 前置插件

    }

    /**
     * 添加校验规则前
     * 
     * @param e
     */
    public void beforeOnAddValidators(AddValidatorsEventArgs e) {
        InspObjectFactory factory = getInspObjectFactory();
        // Only bill flags listed in needRunArr get the validator; the app id is stored in option
        // variable trigger_appid before the validator is registered.
        if (factory != null && isNeedRun(factory.getBillFlag())) {
            this.getOption().setVariableValue("trigger_appid", this.billEntityType.getAppId());
            e.addValidator(new TriggerInspResultValidator());
        }
    }

    /**
     * 添加校验规则
     * 
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Resolving the factory here fills the cache that onPreparePropertys later reads without a
        // lookup of its own.
        mInspObjectSevice = this.getInspObjectFactory();
        if (mInspObjectSevice != null) {
            IniInspObjectEventArgs argModel = new IniInspObjectEventArgs(this.billEntityType.getAppId());
            argModel.setFormId(this.billEntityType.getName());
            // The factory is initialized with the app id and form id before any validator is
            // added, so beforeOnAddValidators sees an initialized factory.
            mInspObjectSevice.iniInspObject(argModel);
        }
        this.beforeOnAddValidators(e);
        super.onAddValidators(e);

    }

    /**
     * prepareProperties
     * 
     * @param e
     */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// Loaded for every operation, whether or not inspection result handling is enabled.
		e.getFieldKeys().add("srcunitid");

		// Fields needed by inspection result processing are requested only when the option flag is
		// "true".
		if (inspresultExcute()) {
			e.getFieldKeys().add("chkobjid");
			e.getFieldKeys().add("inspfirstentrykey");
			e.getFieldKeys().add("biztype");

			logger.info("call getInspObjectFactory from onPreparePropertys");
			// 针对于不良处理单增加handmethed字段，主要给业务逻辑校验使用
			if (mInspObjectSevice != null
					&& StringUtils.equalsIgnoreCase("baddeal", mInspObjectSevice.getBillFlag())) {
				e.getFieldKeys().add("handmethed");
			}

			// 针对于检验单增加字段，主要给业务逻辑校验使用
			if (mInspObjectSevice != null
					&& StringUtils.equalsIgnoreCase("inspect", mInspObjectSevice.getBillFlag())) {
				e.getFieldKeys().add("qualiqty");
				e.getFieldKeys().add("id");
				e.getFieldKeys().add("chkobjentryid");
				e.getFieldKeys().add("chkobjid");
				e.getFieldKeys().add("basequaliqty");
				e.getFieldKeys().add("samplingresult");
			}

			this.beforeOnPreparePropertys(e);
		}
		
		// Each key is added only when the bill's metadata has the checked property; for example
		// "materialentry.seq" is checked against the "materialentry" entry, so bills without that
		// entry skip it.
		addFieldKey(e, "srcbillid", null);
		addFieldKey(e, "srcbillentryid", null);
		addFieldKey(e, "srcbillentryid", null);
		addFieldKey(e, "srcbillentity", null);
		addFieldKey(e, "chkobjentryid", null);
		addFieldKey(e, "chkobjid", null);
		addFieldKey(e, "materialentry.seq", "materialentry");
		addFieldKey(e, "matintoentity.seq", "matintoentity");
		
 
	}
 

     
    /**
     * 操作事务开启前
     * 
     * @param e
     */
	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		String operationKey = e.getOperationKey();
		// Only unaudit needs inspection result work before the transaction opens; every other key
		// passes through.
		switch (operationKey) {
			case "unaudit":
				this.inspResultExcuteBegin(e);
				break;
			default:
				break;
		}
	}
    /**
     * 操作事务开启后
     * 
     * @param e
     */
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		String operationKey = e.getOperationKey();
		InspObjectFactory factory = this.getInspObjectFactory();

		// A missing factory or a null entity array skips all inspection object work for the
		// transaction.
		if (factory == null || e.getDataEntities() == null) {
			return;
		}

		switch (operationKey) {
			case "submit":
				// On submit, carrySn4Split runs first. A list-level submit stops there, while a
				// form submit falls through to the save handling below.
				CkSnHelper.carrySn4Split(this.getOption(), e.getDataEntities());
				if (InspObjectHelper.isOperateOnList(this.getOption())) {
					break;
				}
				// no break ,go on
			case "save":
				this.saveInspObject(e, factory);
				break;
			case "delete":
				this.deleteInspObject(e, factory);
				break;
			default:
				break;
		}
	}
 
	/**
     * 操作事务完成前
     * 
     * @param e
     */
	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		String operationKey = e.getOperationKey();
		switch (operationKey) {
			case "save":
				// Save runs carrySn4Split and then falls through, so both save and submit end with
				// the upstream status check.
				CkSnHelper.carrySn4Split(this.getOption(), e.getDataEntities());// no break ,go on
			case "submit":
				this.validSbillStatus(e.getDataEntities());
				break;
			case "audit":
				// On audit, the serial-number check status is written back inside the operation
				// transaction.
				CkSnHelper.writeBackSnCkStatus(e.getDataEntities());
				break;
			default:
				break;
		}

	}

    /**
     * 操作事务完成后
     * 
     * @param e
     */
	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {

		super.afterExecuteOperationTransaction(e);
		String operationKey = e.getOperationKey();
		InspObjectFactory factory = this.getInspObjectFactory();
		if (factory == null) {
			return;
		}
		String billFlag = factory.getBillFlag();

		InspResultExcute inspResultExcute = null;
		// The inspection result post-processing runs for every operation key when enabled, before
		// the per-operation switch below.
		if (inspresultExcute()) {
			inspResultExcute = new InspResultExcute(this.billEntityType);
			inspResultExcute.mainAfterExecuteOperationTransaction(this);
		}

        switch (operationKey) {
            case "save":
            case "submit":
                //删除单据已存在合格的数据
                this.delPassStatusSn(e.getDataEntities());
                break;
            case "audit":
            case "unaudit":
                if (this.isNeedRun(billFlag)) {
                    // Result dispatch happens only for flags in needRunArr, and the process log
                    // entries are written before dispatch in either mode.
                    InspectResultProcessLogHelper.batchInsertNew(e.getDataEntities(), e.getOperationKey());

                    //是否不走事件中心处理
                    String dealByEventCenter =
                        ParameterUtil.getQmcSystemProp("dealInspResultWithoutEventCent", this.billEntityType.getAppId());

                    //不走事件中心，直接处理
                    if ("true".equalsIgnoreCase(dealByEventCenter)) {
                        JSONObject requestObj = InspectResultHelper.buildRequestObj(
                            InspectResProLogConst.PROCESSOR_ENUM.S.name(), billFlag, operationKey, e.getDataEntities());
                        InspResultSendInfoEvt.callhandleEvent(requestObj);
                    } else {

                        //走事件中心处理
                        WorkflowServiceImpl service = (WorkflowServiceImpl)ServiceFactory.getService("IWorkflowService");
                        JSONObject requestObj = InspectResultHelper.buildRequestObj(
                            InspectResProLogConst.PROCESSOR_ENUM.E.name(), billFlag, operationKey, e.getDataEntities());
                        JSONObject dockParam = requestObj.getJSONObject("dockParam");
                        service.triggerEventSubscribe(dockParam.getString("event"), requestObj.toJSONString());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 反向回滚检验结果操作
     * 
     * @param e
     */
	@Override
	public void onReturnOperation(ReturnOperationArgs e) {

		String triggerAfterExecute = getOption().getVariableValue("trigger_after_execute", "");
		// Rollback runs only when result handling is enabled and trigger_after_execute is not
		// "true"; with the default "" the rollback still runs.
		if (this.inspresultExcute() && !StringUtils.equalsIgnoreCase(triggerAfterExecute, "true")) {
			new InspResultExcute(this.billEntityType).mainRollbackResOperation(this);
		}

	}
    /**
     * 保存单据开始处理
     * 
     * @param e
     * @param factory
     */
	private void saveInspObject(BeginOperationTransactionArgs e, InspObjectFactory factory) {
		
	    // Shared across all bills of the operation, so per-bill callbacks accumulate into it and a
	    // single batch save follows the loop.
	    GlobalSaveInspObjectEventArgs globalargs = new GlobalSaveInspObjectEventArgs();
	    
        // Each bill gets fresh save args carrying the operation key and entity type.
        for (DynamicObject saveBillObj : e.getDataEntities()) {

            SaveInspObjectEventArgs saveInspArgs = new SaveInspObjectEventArgs();
            saveInspArgs.setOperator(e.getOperationKey());
            saveInspArgs.setBillEntityType(billEntityType);
            
            // 保存回调前置
            saveInspObject(e, saveInspArgs, factory, saveBillObj, globalargs);

            // 保存回调后置
            if (!saveInspArgs.isCancle()) {
                // Associated-bill handling runs only for bills whose save step was not cancelled;
                // it also receives the save args.
                SaveAssBillInfoEventArgs assArgs = new SaveAssBillInfoEventArgs();
                assArgs.setOperator(e.getOperationKey());
                assArgs.setSaveInspArgs(saveInspArgs);
                assArgs.setBillEntityType(billEntityType);
                
                // 保存回调后置处理
                saveAssBillInfo(e, assArgs, factory, saveBillObj, globalargs);
            }
		}

		List<DynamicObject> billObjs = globalargs.getBillObjs();
		// All operation entities are appended to whatever the callbacks already placed in
		// billObjs, using a fresh map for getListObj.
		billObjs.addAll(DynamicObjUtil.getListObj(e.getDataEntities(), new HashMap<>(16)));

		// 构建检验来源信息
		factory.buildInspectSrcInfo(globalargs);
		// 批量保存子单
		factory.batchSaveInspObject(globalargs);

	}
    /**
     * 检验结果保存前处理
     */
	private void inspResultExcuteBegin(BeforeOperationArgs e) {

		// 检验结果处理
		if (this.inspresultExcute()) {
			// A fresh InspResultExcute is created for this call rather than shared with the other
			// hooks.
			new InspResultExcute(this.billEntityType).mainBeforeExecuteResOperationTransaction(e,this);
		}
	}

    /**
     * 删除单据处理
     * 
     * @param e
     * @param factory
     */
	private void deleteInspObject(BeginOperationTransactionArgs e, InspObjectFactory factory) {
		if (factory == null) {
			return;
		}

		DeleteInspObjectEventArgs args = new DeleteInspObjectEventArgs();
		args.setOperator(e.getOperationKey());
		args.setBillEntityType(billEntityType);
		// All bill ids go into one args object, so delete runs a single before/after callback pair
		// for the whole batch, unlike save's per-bill calls.
		List<Object> pkVals = DynamicObjUtil.getIDList(e.getDataEntities());
		args.setPkVals(pkVals);

		// 删除回调前置
		factory.beforeDeleteInspObject(args);
		// The after callback is skipped when the before callback cancels, and no exception is
		// raised in that case.
		if (!args.isCancle()) { // 删除回调后置
			factory.afterDeleteInspObject(args);
		}
	}

    /**
     * 保存单据业务ID信息回调前处理
     * 
     * @param e
     * @param args
     * @param factory
     * @param saveBillObj
     * @param globalargs
     */
	private void saveInspObject(BeginOperationTransactionArgs e, SaveInspObjectEventArgs args,
			InspObjectFactory factory, DynamicObject saveBillObj,
			GlobalSaveInspObjectEventArgs globalargs) {

		// The primary key is cast to Long, so this path expects bills with Long ids.
		args.setSaveBillID((Long) saveBillObj.getPkValue());
		args.setSaveBillObj(saveBillObj);

		factory.beforeSaveInspObject(args, globalargs);

		// The after callback runs only if the before callback left the args uncancelled. The
		// cancel check below then covers a cancel from either callback.
		if (!args.isCancle()) {
			factory.afterSaveInspObject(args, globalargs);
		}

        if (args.isCancle()) {
            // Marks the operation cancelled and throws with the factory's message, so the caller's
            // loop never reaches the next bill.
            e.setCancelOperation(args.isCancle());
            throw new KDBizException(args.getMessage());
        }

    }

    /**
     * 保存单据业务ID信息回调处理
     * 
     * @param e
     * @param args
     * @param factory
     * @param saveBillObj
     * @param globalargs
     */
	private void saveAssBillInfo(BeginOperationTransactionArgs e, SaveAssBillInfoEventArgs args,
			InspObjectFactory factory, DynamicObject saveBillObj, GlobalSaveInspObjectEventArgs globalargs) {

		// 构建删除条件，配置文件也可以根据需求设置标识
		factory.structDeleteParams(saveBillObj, args);
		// 页面取参
		String deleteAssIDStr = this.getOption().getVariableValue("Option_DeleteAssID", "");
		// 非空情况下转set
		if (StringUtils.isNotBlank(deleteAssIDStr)) {
			Set<Object> deleteAssIDs = JSON.parseObject(deleteAssIDStr,
					new TypeReference<Set<Object>>() {
					});

			args.setDeleteAssID(deleteAssIDs);
        }
        // Same pattern as the save step: before, then after only if not cancelled, then throw if
        // either cancelled.
        factory.beforeSaveAssBillInfo(args, globalargs);

        if (!args.isCancle()) {
            // 保存方法
            factory.afterSaveAssBillInfo(args, globalargs);
        }

        if (args.isCancle()) {
            e.setCancelOperation(args.isCancle());
            throw new KDBizException(args.getMessage());
        }
    }

	/**
     * 检验结果是否执行
     * 
     * @return true-是 false-否
     */
	private boolean inspresultExcute() {
		Boolean inspresultExcuteFlag = false;
		// A missing variable defaults to "", so the result is false unless the option is
		// explicitly "true".
		String inspresultExcuteStr = this.getOption().getVariableValue("trigger_inspresult_excute", "");
		if (StringUtils.equalsIgnoreCase(inspresultExcuteStr, TRUESTR)) {
			inspresultExcuteFlag = true;
		}

		return inspresultExcuteFlag;
	}

    /**
     * @description 判断当前单据标识是否需要执行
     * @param billFlag 单据标识
     * @return true-需要执行，false-不需要执行
     */
    private boolean isNeedRun(String billFlag) {
        return ArrayUtils.contains(needRunArr, billFlag);
    }

    /**
     * 校验上游单据状态
     * @param dataEntity
     */
    private void validSbillStatus(DynamicObject[] dataEntity) {
        String checkSbillStatus = ParameterUtil.getQmcSystemProp("checksbillstatus");
        // The upstream check is off unless system property checksbillstatus is "true".
        if(!"true".equalsIgnoreCase(checkSbillStatus)) return;

        // The entity name comes from the first bill, so the array is expected to be non-empty and
        // of a single entity type.
        String entity = dataEntity[0].getDataEntityType().getName();
        String attrValue = ParameterUtil.getQmcSystemProp("ignoresbillstatus_S", entity);
        // Any non-null ignoresbillstatus_S value for this entity, even "false", turns the check
        // off.
        if (null != attrValue) {
            return;
        }

        // Duplicate ids collapse in the set, so each bill is traced once.
        Set<Long> billIds = Arrays.stream(dataEntity).map(x -> x.getLong("id")).collect(Collectors.toSet());
        checkSbillStatus(entity, billIds);
    }
    /**
     * 校验上游单据状态
     * @param billEntity
     * @param billIdSet
     */
    private void checkSbillStatus(String billEntity, Set<Long> billIdSet) {
        String ignoreSavecheck = ParameterUtil.getQmcSystemProp("entity_ignore_savecheck", billEntity);
        // A per-entity property equal to "true" skips the check after the bill ids have been
        // collected.
        if ("true".equalsIgnoreCase(ignoreSavecheck)) return;

        // Loads the upstream link rows of all bills in one call.
        List<BFRow> sourceBillBfs = BFTrackerServiceHelper.loadBillLinkUp(billEntity
            , billIdSet.toArray(new Long[0]), true);
        // Upstream bills are grouped by entity so each source entity is queried once.
        Map<String, HashSet<Long>> sourceBills = dealGetSourceSet(sourceBillBfs);
        for (Map.Entry<String, HashSet<Long>> entry : sourceBills.entrySet()) {
            String sbillEntity = entry.getKey();
            HashSet<Long> sbillIdSet = entry.getValue();
            DynamicObjectCollection billStatus = QueryServiceHelper.query(sbillEntity, "id, billstatus", new QFilter("id", "in", sbillIdSet).toArray());
            // Fails if any upstream id is not found or any status differs from "C". For example,
            // ids {10, 11} with only 10 returned give a size of 1, not 2, and the error is thrown.
            if (billStatus.size() != sbillIdSet.size()  || !billStatus.stream().allMatch(x -> "C".equals(x.get("billstatus")))){
                String errMsg = ResManager.loadKDString("当前单据对应的上游单据未审核。", "TriggerInspObjectOp_0", "qmc-qcbd-opplugin");
                throw new KDBizException(errMsg);
            }
        }
    }

    private Map<String, HashSet<Long>> dealGetSourceSet(List<BFRow> sourceBillBfs) {
        // Caches the main table id to entity number mapping so each table definition is loaded
        // once per call.
        Map<Long, String> idKeyMap = new HashMap<>(16);
        Map<String, HashSet<Long>> returnMap = new HashMap<>(16);

        for (BFRow bfRow : sourceBillBfs) {
            // The source side of each link row supplies the upstream bill id and its main table.
            BFRowId rowId = bfRow.getSId();

            Long sid = rowId.getBillId();
            Long mainTableId = rowId.getMainTableId();
            if (!idKeyMap.containsKey(mainTableId)) {
                TableDefine tableDefine = ConvertMetaServiceHelper.loadTableDefine(mainTableId);
                String entityNumber = tableDefine.getEntityNumber();
                idKeyMap.put(mainTableId, entityNumber);
            }

            String entityKey = idKeyMap.get(mainTableId);
            // Groups ids by entity. For example, rows (table 1, bill 100), (table 1, bill 101) and
            // (table 2, bill 200) give {entity of 1: {100, 101}, entity of 2: {200}}.
            if (returnMap.containsKey(entityKey)) {
                HashSet<Long> idSet = returnMap.get(entityKey);
                idSet.add(sid);
                returnMap.put(entityKey, idSet);
            } else {
                HashSet<Long> idSet = new HashSet<>();
                idSet.add(sid);
                returnMap.put(entityKey, idSet);
            }
        }

        return returnMap;
    }

    private void addFieldKey(PreparePropertysEventArgs e, String field, String checkPropField) {
        // A null checkPropField means the field itself is looked up in the metadata.
        checkPropField = checkPropField == null ? field : checkPropField;
        // Metadata comes from the entity cache by bill name, so only properties defined on that
        // entity type are requested.
        IDataEntityProperty checkProp = EntityMetadataCache.getDataEntityType(billEntityType.getName()).findProperty(checkPropField);
        if (checkProp != null) {
            e.getFieldKeys().add(field);
        }
    }
    /**
     * 删除已经存在合格的物料的序列号信息
     *
     * @param dynamicObjects
     */
    private void delPassStatusSn(DynamicObject[] dynamicObjects) {
        // Runs only for the qcpp_manubaddeal entity; all other bills return at once.
        if (!"qcpp_manubaddeal".equals(billEntityType.getName())) {
            return;
        }
        // Current and source ids are pooled into the same collections so that one query fetches
        // serial rows for both sides.
        Set<Long> allBillIds = new HashSet<>(dynamicObjects.length);
        List<Long> allEntryIds = new ArrayList<>(dynamicObjects.length);
        // Maps "billId_entryId" to "srcBillId_srcEntryId"; for example, bill 5 entry 7 sourced
        // from bill 3 entry 4 gives "5_7" -> "3_4".
        Map<String, String> billIdEntryId_srcBillIdEntryId = new HashMap<>(dynamicObjects.length);

        for (DynamicObject entity : dynamicObjects) {
            DynamicObjectCollection materialEntry = entity.getDynamicObjectCollection("materialentry");
            for (DynamicObject entry : materialEntry) {
                allBillIds.add(entity.getLong("id"));
                allEntryIds.add(entry.getLong("id"));
                allBillIds.add(entry.getLong("srcbillid"));
                allEntryIds.add(entry.getLong("srcbillentryid"));
                billIdEntryId_srcBillIdEntryId.put(entity.getLong("id") + "_" + entry.getLong("id"),
                    entry.getLong("srcbillid") + "_" + entry.getLong("srcbillentryid"));
            }
        }
        // Bills without material entries leave both collections empty, and no query is made.
        if (allBillIds.isEmpty() || allEntryIds.isEmpty()) {
            return;
        }
        // The two IN filters are independent, so crossed bill/entry pairs may come back; only
        // exact keys are matched later.
        QFilter filter1 = new QFilter("billid", "in", allBillIds);
        QFilter filter2 = new QFilter("entryid", "in", allEntryIds);

        List<Object> needDelSNEntryIds = new ArrayList<>(allEntryIds.size());

        DynamicObjectCollection sns =
            QueryServiceHelper.query("sbs_billsnrelation_mmc", "billid,entryid,entryentity.id,"
                + "entryentity.snnumber as snnumber,entryentity.inspecttype as inspecttype", new QFilter[] {filter1.and(filter2)});
        // Serial rows are grouped by the same "billid_entryid" key format built above, so lookups
        // use identical strings.
        Map<String, List<DynamicObject>> snObjs =
            sns.stream().collect(Collectors.groupingBy(k -> k.getString("billid") + "_" + k.getString("entryid")));


        for (DynamicObject dataEntity : dynamicObjects) {
            DynamicObjectCollection billEntrys = dataEntity.getDynamicObjectCollection("materialentry");
            for (DynamicObject billEntry : billEntrys) {
                Long billId = dataEntity.getLong("id");
                Long entryId = billEntry.getLong("id");
                String key = billId + "_" + entryId;
                String srcKey = billIdEntryId_srcBillIdEntryId.get(key);
                // Entries are skipped unless both the current entry and its source entry have
                // serial rows.
                if (snObjs.containsKey(key) && snObjs.containsKey(srcKey)) {
                    List<DynamicObject> billSns = snObjs.get(key);
                    // Collects the source entry's serial numbers whose inspecttype is "PASS".
                    List<String> passSrcSns =
                        snObjs.get(srcKey).stream().filter(k -> "PASS".equals(k.getString("inspecttype")))
                        .map(k -> k.getString("snnumber")).collect(Collectors.toList());
                    // Serial rows on the current entry whose number is among those passed upstream
                    // are marked for deletion. For example, source {A PASS, B other} and current
                    // {A, B} delete only A's row.
                    needDelSNEntryIds.addAll(
                        billSns.stream().filter(k -> passSrcSns.contains(k.getString("snnumber")))
                        .map(k -> k.getLong("entryentity.id")).collect(Collectors.toList()));

                }
            }
        }
        if (!needDelSNEntryIds.isEmpty()) {
            // The delete runs in its own transaction from TX.requiresNew. On failure it is marked
            // for rollback and the exception is rethrown to the operation.
            try (TXHandle tx = TX.requiresNew()) {
                try {
                    SqlBuilder deleteSql = new SqlBuilder();
                    // Deletes rows by fentryid in one IN statement built from the collected
                    // entryentity ids.
                    deleteSql.appendIn("delete from t_sbs_billsqnrelation_e where fentryid ", needDelSNEntryIds);
                    DB.execute(DBRoute.of("scm"), deleteSql);
                } catch (Exception e) {
                    tx.markRollback();
                    throw e;
                }
            }
        }
    }
}

/*
 * After the operation's transaction ends, the bills' ids and bill numbers are passed to
 * KDTXUtils.executeEC. The call also carries the entity name and the class name of the service
 * implementation.
 */
package kd.qmc.qcbd.opplugin;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.kdtx.common.CommonParam;
import kd.qmc.qcbd.common.dtx.KDTXUtils;

public class SnDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // This runs in endOperationTransaction, so the registration happens only after the
        // operation's own transaction work.
        registerDeleteService(dataEntities);
    }

    private void registerDeleteService(DynamicObject[] dataEntities) {
        // Ids and bill numbers are collected in the same array order, so the two lists line up
        // position by position.
        List<Long> billIds = Arrays.stream(dataEntities).map(k -> k.getLong("id")).collect(Collectors.toList());
        List<String> billnos = Arrays.stream(dataEntities).map(k -> k.getString("billno")).collect(Collectors.toList());
        CommonParam commonParam = new CommonParam();
        commonParam.put("ids", billIds);
        // billEntityType is inherited from the base plugin and gives the name of the entity being
        // operated on.
        commonParam.put("entityName", billEntityType.getName());
        KDTXUtils.executeEC("sn_operate_mmc", "sn_delete", "qmc", "qcbd", "qmc"
                , "kd.qmc.qcbd.mservice.dtx.SnDeleteDtxServiceImpl", billEntityType.getName(), billnos, commonParam, null, false);
    }
}

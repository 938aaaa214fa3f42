/*
 * Deletes the serial-number relation records of the bills named in the parameter: entityName is
 * matched against billtype and ids against billid. The class fits the service-class form that
 * KDTXUtils.executeEC runs.
 */
package kd.qmc.qcbd.mservice.dtx;

import java.util.function.Consumer;

import kd.bos.kdtx.common.CommonParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * @Description 删除单据的序列号关联
 */
public class SnDeleteDtxServiceImpl implements Consumer<CommonParam> {
    @Override
    public void accept(CommonParam param) {
        QFilter filter = new QFilter("billtype", "=", param.get("entityName"));
        filter.and("billid", "in", param.get("ids"));
        DeleteServiceHelper.delete("sbs_billsnrelation_mmc", filter.toArray());
    }
}

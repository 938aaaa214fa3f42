/*
 * Prepares and checks urgent pass bills on save. The field-loading step pulls in the bill type and
 * the material entry quantity and unit fields. It also adds source-bill fields when saving or
 * submitting outside a list. Two validators run before the transaction. Then, only when
 * OppUtil.interFaceCheck is true, each material entry gets a missing base unit from its material
 * and a zero base quantity converted from qty. One conversion cache is shared by every bill in the
 * operation.
 */
package kd.qmc.qcbd.opplugin.urgentpass;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.qmc.qcbd.business.helper.InspObjectHelper;
import kd.qmc.qcbd.common.util.BaseUnitQtyConVertUtil;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.qmc.qcbd.common.util.OppUtil;
import kd.qmc.qcbd.common.util.StringQMCUtil;
import kd.qmc.qcbd.opplugin.validator.BillSaveValidator;

/**
 * @Description 紧急放行保存op插件
 */
public class UrgentPassSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        //单据类型
        e.getFieldKeys().add("billtype");
        e.getFieldKeys().add("biztype");
        //物料及数量字段
        e.getFieldKeys().add("materialid");
        e.getFieldKeys().add("unit");
        e.getFieldKeys().add("baseunit");
        e.getFieldKeys().add("qty");
        e.getFieldKeys().add("baseqty");
        e.getFieldKeys().add("materialentry.seq");
        setSrcPreparePropertys(e);

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new BillSaveValidator());
        e.addValidator(new UrgentPassSaveValidator());
    }


    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // Shared by every entry and bill in this call, so repeated unit conversions reuse cached
        // lookups. It lives only for this operation.
        Map<String, DynamicObject> cacheUnitConvertMap = new HashMap<>(10);
        // Evaluated once from the operation options. When it is false, the loop changes nothing.
        Boolean interFaceCheck = OppUtil.interFaceCheck(getOption());
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection("materialentry");
            for (DynamicObject entry : entrys) {
                if (interFaceCheck) {
                    //接口创建时设置基本单位及基本数量
                    setBaseUnitConvDef(entry, cacheUnitConvertMap);
                }
            }
        }
    }

    private void setBaseUnitConvDef(DynamicObject entry, Map<String, DynamicObject> cacheUnitConvertMap) {
        DynamicObject baseUnitObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "baseunit");
        DynamicObject matObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, "materialid");
        BigDecimal qty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entry, "qty");
        BigDecimal baseQty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(entry, "baseqty");

        // Only fills a blank base unit, so an existing one is kept even if it differs from the
        // material's. With no material, the unit stays null.
        if (baseUnitObj == null && matObj != null) {
            baseUnitObj = matObj.getDynamicObject("baseunit");
            entry.set("baseunit", baseUnitObj);
        }
        // Converts only when qty is zero or positive and baseqty is still zero, so a supplied base
        // quantity is never overwritten. For example, qty 5 with baseqty 0 is converted, while qty
        // 5 with baseqty 3 is left alone.
        if (qty.compareTo(BigDecimal.ZERO) >= 0 && baseQty.compareTo(BigDecimal.ZERO) == 0) {
            baseQty = BaseUnitQtyConVertUtil.getBaseQty(entry, "materialid", "unit", "qty", cacheUnitConvertMap);
            // A null conversion result leaves baseqty at zero rather than failing the save.
            if (baseQty != null) {
                entry.set("baseqty", baseQty);
            }
        }
    }


    /**
     * 加载来源单据相关字段
     */
    private void setSrcPreparePropertys(PreparePropertysEventArgs e) {
        String oprType = (String) operateMeta.get("type");
        Boolean isBillList = InspObjectHelper.isOperateOnList(getOption());
        //单据状态变更操作时不需要设置以下值
        if (!isBillList && StringQMCUtil.inside(oprType, new String[]{"save", "submit"})) {
            if (!e.getFieldKeys().contains("srcbillentryid")) {
                e.getFieldKeys().add("srcbillentryid");
            }
            if (!e.getFieldKeys().contains("srcbillentity")) {
                e.getFieldKeys().add("srcbillentity");
            }
            if (!e.getFieldKeys().contains("srcbillid")) {
                e.getFieldKeys().add("srcbillid");
            }
            if (!e.getFieldKeys().contains("srcbillentryseq")) {
                e.getFieldKeys().add("srcbillentryseq");
            }
            if (!e.getFieldKeys().contains("srcsystem")) {
                e.getFieldKeys().add("srcsystem");
            }
            if (!e.getFieldKeys().contains("srcunit")) {
                e.getFieldKeys().add("srcunit");
            }
            // Adds the unit fields through OppUtil. The other keys are checked before adding so
            // that each appears once in the key set.
            OppUtil.setFieldKeys(e, new String[]{"baseunit", "baseqty", "unit"});
            if (!e.getFieldKeys().contains("srcbillnumber")) {
                e.getFieldKeys().add("srcbillnumber");
            }
            if (!e.getFieldKeys().contains("chkobjentryid")) {
                e.getFieldKeys().add("chkobjentryid");
            }
        }
    }
}

/*
 * Hooks a bill type implements to keep inspection objects current when its bills are saved or
 * deleted. The save hooks get per-bill arguments plus a GlobalSaveInspObjectEventArgs shared by
 * the whole operation. This lets objects be collected across bills and saved once by
 * batchSaveInspObject.
 */
package kd.qmc.qcbd.common.factory;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.qcbd.common.args.insobj.DeleteInspObjectEventArgs;
import kd.qmc.qcbd.common.args.insobj.GlobalSaveInspObjectEventArgs;
import kd.qmc.qcbd.common.args.insobj.IniInspObjectEventArgs;
import kd.qmc.qcbd.common.args.insobj.SaveAssBillInfoEventArgs;
import kd.qmc.qcbd.common.args.insobj.SaveInspObjectEventArgs;

/**
 * @Description 检验对象服务：单据保存、删除时维护检验对象
 */
public interface InspObjectFactory {
    /**
     * 单据标识
     */
    String getBillFlag();

    /**
     * Called first with the form id, which an implementation may keep for later hooks.
     */
    void iniInspObject(IniInspObjectEventArgs args);

    void beforeSaveInspObject(SaveInspObjectEventArgs args, GlobalSaveInspObjectEventArgs globalArgs);

    void afterSaveInspObject(SaveInspObjectEventArgs args, GlobalSaveInspObjectEventArgs globalArgs);

    /**
     * 构建删除条件
     */
    void structDeleteParams(DynamicObject saveBillObj, SaveAssBillInfoEventArgs args);

    /**
     * Called before afterSaveAssBillInfo, so old link rows can be cleared before new ones are
     * added.
     */
    void beforeSaveAssBillInfo(SaveAssBillInfoEventArgs args, GlobalSaveInspObjectEventArgs globalArgs);

    void afterSaveAssBillInfo(SaveAssBillInfoEventArgs args, GlobalSaveInspObjectEventArgs globalArgs);

    /**
     * 构建检验来源信息
     */
    void buildInspectSrcInfo(GlobalSaveInspObjectEventArgs globalArgs);

    /**
     * 批量保存检验对象
     */
    void batchSaveInspObject(GlobalSaveInspObjectEventArgs globalArgs);

    void beforeDeleteInspObject(DeleteInspObjectEventArgs args);

    void afterDeleteInspObject(DeleteInspObjectEventArgs args);
}

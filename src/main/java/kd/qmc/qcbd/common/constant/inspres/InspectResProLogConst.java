/*
 * The entity key, loaded fields and status codes of the inspection-result processing log, plus the
 * event key and the processing modes.
 */
package kd.qmc.qcbd.common.constant.inspres;

/**
 * @Description 检验结果处理记录常量
 */
public class InspectResProLogConst {
    public static final String ENTITY = "qcbd_inspresprolog";
    public static final String SELECT = "id,billentity,billid,billno,operation,feedback_status,processstartdate";
    /**
     * 反馈状态：处理中、已处理、失效
     */
    public static final String STATUS_PROCESSING = "P";
    public static final String STATUS_DONE = "S";
    public static final String STATUS_INVALID = "U";
    /**
     * 事件中心的检验结果事件
     */
    public static final String EVENT = "qcbd_inspresult";

    /**
     * 处理方式：S直接处理，E走事件中心
     */
    public enum PROCESSOR_ENUM {
        S, E
    }
}

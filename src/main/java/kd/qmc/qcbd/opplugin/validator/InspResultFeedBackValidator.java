/*
 * Rejects manual handling of inspection result feedback records according to their status. Status
 * U, matched case-insensitively, is always refused. Status P is refused while
 * InspectResultProcessLogHelper.processDateLegal reports the processing start date as not legal.
 * Any other status passes.
 */
package kd.qmc.qcbd.opplugin.validator;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.service.KDDateUtils;
import kd.qmc.qcbd.business.commonmodel.helper.inspres.InspectResultProcessLogHelper;

public class InspResultFeedBackValidator extends AbstractValidator {
	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		Date now = KDDateUtils.now();
		// Read once before the loop, like now, so every record is judged against the same time and
		// the same window.
		int effectiveSeconds = InspectResultProcessLogHelper.getEffectiveSeconds();
		for(ExtendedDataEntity extendedDataEntity : dataEntities){
			DynamicObject entity = extendedDataEntity.getDataEntity();
			String feedbackStatus = entity.getString("feedback_status");
			if(("U").equalsIgnoreCase(feedbackStatus)){
				addErrorMessage(extendedDataEntity,
						ResManager.loadKDString("不允许手工处理“失效”状态的记录。","InspResultFeedBackValidator_1",
								"qmc-qcbd-opplugin")
				);
			}else if(("P").equalsIgnoreCase(feedbackStatus)){
				Date processDate = entity.getDate("processstartdate");
				boolean processDateLegal = InspectResultProcessLogHelper.processDateLegal(processDate);
				if(!processDateLegal){
					// Counts the whole seconds elapsed since processing started. The message asks
					// the user to wait effectiveSeconds minus this value; for example, a window of
					// 60 with 45 elapsed gives 15.
					long processSeconds = (now.getTime()-processDate.getTime())/1000;
					addErrorMessage(extendedDataEntity,
							String.format(ResManager.loadKDString("检验结果状态为“处理中”，请%1$s秒钟后再试。","InspResultFeedBackValidator_0",
									"qmc-qcbd-opplugin")
									,effectiveSeconds-processSeconds
							)
					);
				}
			}
		}
	}
}

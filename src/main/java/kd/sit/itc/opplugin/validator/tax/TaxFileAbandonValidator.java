/*
 * Rejects the abandon operation for any tax file whose status field is already "E", adding one
 * error per such record, while other records pass without a message.
 */
package kd.sit.itc.opplugin.validator.tax;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 个税档案废弃
 */
public class TaxFileAbandonValidator extends AbstractValidator {

    /**
     * Each record is checked on its own, and the loop never stops early, so every
     * already-abandoned record in the batch is reported.
     */
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            if (HRStringUtils.equals(dataEntity.getDataEntity().getString("status"), "E")) {
                addErrorMessage(dataEntity, ResManager.loadKDString(":数据已为废弃状态", "TaxFileAbandonValidator_0", "sit-itc-opplugin", new Object[0]));
            }

        }

    }

}

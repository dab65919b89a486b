/*
 * Validates undoing the submitted mark. A record whose declarestatus is "0" gets one fatal error,
 * and otherwise a record whose reportstatus is "1" gets a different one. Both messages are loaded
 * once, before the loop.
 */
package kd.sit.itc.opplugin.validator.tax;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

import org.apache.commons.lang.StringUtils;

/**
 * @Description 撤销标记报送操作校验(报送状态为未报送的
 *              不允许撤销标记报送,存在已申报个税记录的不允许撤销标记报送)
 */
public class TaxFileUnmarkValidator extends AbstractValidator {

    @Override
    public void validate() {

        String declareStatuMess = ResManager.loadKDString("报送状态为“未报送”，不允许撤销标记报送。",
                "TaxFileUnmarkValidator_0", "sit-itc-opplugin", new Object[0]);
        String reportStatuMess = ResManager.loadKDString("该人员存在已申报的个税记录，不允许撤销标记报送。",
                "TaxFileUnmarkValidator_1", "sit-itc-opplugin", new Object[0]);
        ExtendedDataEntity[] dataEntityArray = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntityArray) {
            DynamicObject dynObject = dataEntity.getDataEntity();
            String declareStatus = dynObject.getString("declarestatus");//报送状态的代码
            String reportStatus = dynObject.getString("reportstatus");//申报状态的代码
            // The else-if gives each record at most one message, with declare status checked
            // first. StringUtils.equals is null-safe, so a null status matches neither code and
            // the record passes.
            if (StringUtils.equals(declareStatus, "0")) {
                this.addFatalErrorMessage(dataEntity, declareStatuMess);
            } else if (StringUtils.equals(reportStatus, "1")) {
                this.addFatalErrorMessage(dataEntity, reportStatuMess);
            }
        }
    }
}
